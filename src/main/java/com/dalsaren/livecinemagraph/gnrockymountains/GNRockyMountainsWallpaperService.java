/*
 * Each createEngine call builds a new MountainsRenderer from the base class's renderer context and
 * wraps it in a GLWallpaperEngine.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import com.dalsaren.livecinemagraph.render.GLWallpaperEngine;
import com.dalsaren.livecinemagraph.core.WallpaperServiceBase;

public class GNRockyMountainsWallpaperService extends WallpaperServiceBase {
	
	@Override
	public GLWallpaperEngine createEngine() {
		MountainsRenderer renderer = new MountainsRenderer(getRendererContext());
		return new GLWallpaperEngine(this, renderer);
	}
}

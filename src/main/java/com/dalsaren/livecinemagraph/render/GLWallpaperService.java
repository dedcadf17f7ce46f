/*
 * Wallpaper service whose engines are GLWallpaperEngine instances built with this service, which
 * also exposes itself as a Context.
 */
package com.dalsaren.livecinemagraph.render;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

public class GLWallpaperService extends WallpaperService {
  public Context asContext() {
    return this;
  }
  
  @Override
  public Engine onCreateEngine() {
    return new GLWallpaperEngine(this);
  }
}

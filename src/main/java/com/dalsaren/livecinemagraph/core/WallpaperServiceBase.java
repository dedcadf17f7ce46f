package com.dalsaren.livecinemagraph.core;

import android.content.Context;

import com.dalsaren.livecinemagraph.render.GLWallpaperEngine;
import com.dalsaren.livecinemagraph.render.GLWallpaperService;

/**
 * Wallpaper service whose engines come from the subclass, each with its own renderer.
 */
public abstract class WallpaperServiceBase extends GLWallpaperService {

  @Override
  public Engine onCreateEngine() {
    // Each call asks the subclass for a new engine. The system may run several at once, such as a
    // preview and the home screen.
    return createEngine();
  }

  public abstract GLWallpaperEngine createEngine();

  protected Context getRendererContext() {
    return asContext();
  }
}

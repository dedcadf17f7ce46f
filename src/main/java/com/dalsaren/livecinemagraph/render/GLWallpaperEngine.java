/*
 * Bridges wallpaper callbacks to a GLThread. Only when a renderer was given does onCreate load the
 * default preferences into it, listen for later changes and start the thread. The surface, size,
 * visibility and destroy callbacks then go to that thread, and preference changes are queued to
 * run on it. Offsets go straight to the renderer, which eases toward them over its next frames.
 * onDestroy stops the thread before it releases the textures.
 */
package com.dalsaren.livecinemagraph.render;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.dalsaren.livecinemagraph.core.GLRendererBase;

/**
 * Wallpaper engine that runs its renderer on a GLThread and hands it the surface, visibility,
 * home-screen offsets and preference changes. Without a renderer it draws nothing.
 */
public class GLWallpaperEngine extends WallpaperService.Engine
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  private final GLWallpaperService service;

  private final GLRendererBase renderer;

  private GLThread glThread;

  private SharedPreferences preferences;

  public GLWallpaperEngine(GLWallpaperService service) {
    // This form leaves renderer null, so onCreate returns early and no thread ever starts.
    this(service, null);
  }

  public GLWallpaperEngine(GLWallpaperService service, GLRendererBase renderer) {
    // Engine is an inner class of WallpaperService, so the outer instance must be named in this
    // qualified super call.
    service.super();
    this.service = service;
    this.renderer = renderer;
  }

  @Override
  public void onCreate(SurfaceHolder surfaceHolder) {
    super.onCreate(surfaceHolder);
    if (renderer == null) {
      return;
    }
    preferences = PreferenceManager.getDefaultSharedPreferences(service.asContext());
    renderer.applyPreferences(preferences);
    preferences.registerOnSharedPreferenceChangeListener(this);
    glThread = new GLThread(renderer, new SimpleConfigChooser(), new DefaultContextFactory(),
        new DefaultWindowSurfaceFactory(), null);
    glThread.start();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences p, String key) {
    // Runs on the GL thread through its queue, not on the thread that delivers the change.
    glThread.queueEvent(() -> renderer.applyPreference(p, key));
  }

  @Override
  public void onSurfaceCreated(SurfaceHolder holder) {
    super.onSurfaceCreated(holder);
    if (glThread != null) {
      glThread.setSurface(holder);
    }
  }

  @Override
  public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    super.onSurfaceChanged(holder, format, width, height);
    if (glThread != null) {
      glThread.setSize(width, height);
    }
  }

  @Override
  public void onSurfaceDestroyed(SurfaceHolder holder) {
    if (glThread != null) {
      glThread.releaseSurface();
    }
    super.onSurfaceDestroyed(holder);
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (glThread == null) {
      return;
    }
    if (visible) {
      glThread.onResume();
    } else {
      glThread.onPause();
    }
  }

  @Override
  public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
      int xPixelOffset, int yPixelOffset) {
    if (renderer != null) {
      renderer.setOffsets(xOffset, yOffset);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (glThread == null) {
      return;
    }
    preferences.unregisterOnSharedPreferenceChangeListener(this);
    // The thread is asked to exit and waited on first, and only after that are the renderer's
    // sprites dropped.
    glThread.requestExitAndWait();
    renderer.releaseTextures();
  }
}

/*
 * Builds and tears down the window surface for EglHelper, whose createSurface passes the
 * SurfaceHolder in as the native window, with no attribute list.
 */
package com.dalsaren.livecinemagraph.render;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * A window surface on the holder that the wallpaper engine was given.
 */
class DefaultWindowSurfaceFactory implements EglWindowSurfaceFactory {
  @Override
  public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
      Object nativeWindow) {
    return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
  }

  @Override
  public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
    // EglHelper.destroySurface unbinds the current surface first, so this surface is no longer
    // current when it is destroyed.
    egl.eglDestroySurface(display, surface);
  }
}

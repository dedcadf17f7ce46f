package com.dalsaren.livecinemagraph.render;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Takes the first RGB 565 config without a depth buffer, which is all the layered 2D scene needs.
 */
class SimpleConfigChooser implements ConfigChooser {
  /**
   * The list is closed by EGL_NONE. Asking for a depth size of 0 means no depth buffer is needed.
   */
  private static final int[] ATTRIBUTES = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
      EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };

  @Override
  public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    EGLConfig[] configs = new EGLConfig[1];
    int[] count = new int[1];
    // Asks for one config. A failed call and zero matches both end in the exception, which is
    // thrown on the GL thread.
    if (!egl.eglChooseConfig(display, ATTRIBUTES, configs, 1, count) || count[0] == 0) {
      throw new IllegalArgumentException("No EGL config matches");
    }
    return configs[0];
  }
}

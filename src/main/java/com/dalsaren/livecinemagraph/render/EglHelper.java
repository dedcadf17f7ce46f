package com.dalsaren.livecinemagraph.render;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL state of one GLThread: display, config, context and window surface. Every call is made on
 * that thread.
 */
class EglHelper {
  private final ConfigChooser configChooser;

  private final EglContextFactory contextFactory;

  private final EglWindowSurfaceFactory surfaceFactory;

  private final GLWrapper glWrapper;

  private EGL10 egl;

  private EGLDisplay eglDisplay;

  private EGLContext eglContext;

  private EGLSurface eglSurface;

  EGLConfig eglConfig;

  EglHelper(ConfigChooser configChooser, EglContextFactory contextFactory,
      EglWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
    this.configChooser = configChooser;
    this.contextFactory = contextFactory;
    this.surfaceFactory = surfaceFactory;
    this.glWrapper = glWrapper;
  }

  /**
   * Connects to the display and creates the context, each only once until finish.
   */
  public void start() {
    if (egl == null) {
      egl = (EGL10) EGLContext.getEGL();
    }
    if (eglDisplay == null) {
      eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
      // The version out-array is filled with major and minor but never read.
      egl.eglInitialize(eglDisplay, new int[2]);
      // The config is chosen once per display. The context and every later surface use it, so they
      // stay compatible.
      eglConfig = configChooser.chooseConfig(egl, eglDisplay);
    }
    if (eglContext == null) {
      eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
    }
  }

  /**
   * Replaces the window surface with one on the holder and makes it current.
   */
  public GL createSurface(SurfaceHolder holder) {
    // A native window holds only one EGL surface at a time, so the old one goes first.
    destroySurface();
    eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, holder);
    // The context must be current on this thread before getGL and any drawing.
    egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    GL gl = eglContext.getGL();
    return glWrapper == null ? gl : glWrapper.wrap(gl);
  }

  public boolean swap() {
    // Returns false when the swap fails; the caller decides what to do.
    return egl.eglSwapBuffers(eglDisplay, eglSurface);
  }

  public void destroySurface() {
    if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
      // Unbinds before destroying, so the surface is never destroyed while current.
      egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
          EGL10.EGL_NO_CONTEXT);
      surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
    }
    // Nulled in every case, so a second call does nothing.
    eglSurface = null;
  }

  /**
   * Destroys the context and lets go of the display.
   */
  public void finish() {
    // The context goes before the display is terminated. After finish, start makes a new display,
    // config and context.
    if (eglContext != null) {
      contextFactory.destroyContext(egl, eglDisplay, eglContext);
      eglContext = null;
    }
    if (eglDisplay != null) {
      egl.eglTerminate(eglDisplay);
      eglDisplay = null;
    }
  }
}

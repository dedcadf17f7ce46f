// Stand-in for the device's EGL, which no machine here has; see README.md, "Stand-ins".
package com.google.android.gles_jni;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL, which no machine here has (the real class calls native code).
 * EGLContext.getEGL() creates it. One display with two configs (RGB 565 without depth, RGBA 8888
 * with 16 bits of depth); contexts whose GL is the GPU stand-in; window surfaces that show
 * nothing. One context is current at a time for the whole process, as the wallpaper has one GL
 * thread; swapping buffers ends the current context's frame. A failed call answers false or
 * EGL_NO_*.
 */
public class EGLImpl implements EGL10 {
  private static final int[][] CONFIGS = {
      { EGL_RED_SIZE, 5, EGL_GREEN_SIZE, 6, EGL_BLUE_SIZE, 5, EGL_ALPHA_SIZE, 0, EGL_DEPTH_SIZE, 0 },
      { EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8, EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16 } };

  private final EGLDisplay display = new EGLDisplayImpl(1);

  private final Set<EGLContext> contexts = new HashSet<>();

  private final Set<EGLSurface> surfaces = new HashSet<>();

  private long nextHandle = 1;

  private boolean initialized;

  /**
   * Kept once for all threads of this instance, unlike EGL, where each thread has its own current
   * context and surface.
   */
  private EGLContext currentContext = EGL_NO_CONTEXT;

  private EGLSurface currentSurface = EGL_NO_SURFACE;

  /** A config is its attribute list, as in CONFIGS. */
  private static final class Config extends EGLConfig {
    final int[] attributes;

    Config(int[] attributes) {
      this.attributes = attributes;
    }

    int get(int attribute) {
      for (int i = 0; i < attributes.length; i += 2) {
        if (attributes[i] == attribute) {
          return attributes[i + 1];
        }
      }
      return 0;
    }
  }

  private boolean ready(EGLDisplay dpy) {
    return display.equals(dpy) && initialized;
  }

  @Override
  public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
    return nativeDisplay == EGL_DEFAULT_DISPLAY ? display : EGL_NO_DISPLAY;
  }

  @Override
  public synchronized boolean eglInitialize(EGLDisplay dpy, int[] version) {
    if (!display.equals(dpy)) {
      return false;
    }
    initialized = true;
    version[0] = 1;
    version[1] = 0;
    return true;
  }

  @Override
  public synchronized boolean eglTerminate(EGLDisplay dpy) {
    if (!display.equals(dpy)) {
      return false;
    }
    initialized = false;
    contexts.clear();
    surfaces.clear();
    currentContext = EGL_NO_CONTEXT;
    currentSurface = EGL_NO_SURFACE;
    return true;
  }

  /** Every config with at least each size that the list asks for. */
  @Override
  public synchronized boolean eglChooseConfig(EGLDisplay dpy, int[] wanted, EGLConfig[] configs,
      int size, int[] count) {
    if (!ready(dpy)) {
      return false;
    }
    int n = 0;
    CONFIG:
    for (int[] attributes : CONFIGS) {
      Config config = new Config(attributes);
      for (int i = 0; wanted[i] != EGL_NONE; i += 2) {
        // An attribute missing from the list reads as 0 here, so asking for any positive value of
        // it, EGL_RENDERABLE_TYPE say, excludes every config, unlike EGL, which matches such
        // attributes by their own rules.
        if (config.get(wanted[i]) < wanted[i + 1]) {
          continue CONFIG;
        }
      }
      if (n < size) {
        configs[n++] = config;
      }
    }
    count[0] = n;
    return true;
  }

  @Override
  public synchronized EGLContext eglCreateContext(EGLDisplay dpy, EGLConfig config,
      EGLContext share, int[] attributes) {
    if (!ready(dpy) || !(config instanceof Config)) {
      return EGL_NO_CONTEXT;
    }
    // The share context and attribute list are ignored here, unlike EGL, which reads the client
    // version and sharing from them.
    EGLContext context = new EGLContextImpl(nextHandle++);
    contexts.add(context);
    return context;
  }

  @Override
  public synchronized boolean eglDestroyContext(EGLDisplay dpy, EGLContext context) {
    if (!ready(dpy)) {
      return false;
    }
    if (context.equals(currentContext)) {
      currentContext = EGL_NO_CONTEXT;
    }
    return contexts.remove(context);
  }

  @Override
  public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config,
      Object nativeWindow, int[] attributes) {
    if (!ready(dpy) || nativeWindow == null) {
      return EGL_NO_SURFACE;
    }
    EGLSurface surface = new EGLSurfaceImpl(nextHandle++);
    surfaces.add(surface);
    return surface;
  }

  @Override
  public synchronized boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
    if (!ready(dpy)) {
      return false;
    }
    if (surface.equals(currentSurface)) {
      currentSurface = EGL_NO_SURFACE;
    }
    return surfaces.remove(surface);
  }

  @Override
  public synchronized boolean eglMakeCurrent(EGLDisplay dpy, EGLSurface draw, EGLSurface read,
      EGLContext context) {
    if (EGL_NO_CONTEXT.equals(context)) {
      currentContext = EGL_NO_CONTEXT;
      currentSurface = EGL_NO_SURFACE;
      return true;
    }
    if (!ready(dpy) || !contexts.contains(context) || !surfaces.contains(draw)
        || !surfaces.contains(read)) {
      return false;
    }
    currentContext = context;
    currentSurface = draw;
    return true;
  }

  @Override
  public synchronized boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
    if (!ready(dpy) || !surface.equals(currentSurface)) {
      return false;
    }
    ((EGLContextImpl) currentContext).gpu.endFrame();
    return true;
  }

  @Override
  public synchronized EGLContext eglGetCurrentContext() {
    return currentContext;
  }

  // The wallpaper calls none of the rest.

  private static UnsupportedOperationException unused() {
    return new UnsupportedOperationException("not used by the wallpaper");
  }

  @Override
  public EGLDisplay eglGetCurrentDisplay() {
    throw unused();
  }

  @Override
  public EGLSurface eglGetCurrentSurface(int readDraw) {
    throw unused();
  }

  @Override
  public boolean eglGetConfigs(EGLDisplay dpy, EGLConfig[] configs, int size, int[] count) {
    throw unused();
  }

  @Override
  public boolean eglGetConfigAttrib(EGLDisplay dpy, EGLConfig config, int attribute, int[] value) {
    throw unused();
  }

  @Override
  public int eglGetError() {
    // Throws here, unlike EGL, which answers the last error code.
    throw unused();
  }

  @Override
  public String eglQueryString(EGLDisplay dpy, int name) {
    throw unused();
  }

  @Override
  public boolean eglWaitGL() {
    throw unused();
  }

  @Override
  public boolean eglWaitNative(int engine, Object bindTarget) {
    throw unused();
  }

  @Override
  public boolean eglReleaseThread() {
    throw unused();
  }

  @Override
  public boolean eglQueryContext(EGLDisplay dpy, EGLContext context, int attribute, int[] value) {
    throw unused();
  }

  @Override
  public boolean eglQuerySurface(EGLDisplay dpy, EGLSurface surface, int attribute, int[] value) {
    throw unused();
  }

  @Override
  public EGLSurface eglCreatePbufferSurface(EGLDisplay dpy, EGLConfig config, int[] attributes) {
    throw unused();
  }

  @Override
  public EGLSurface eglCreatePixmapSurface(EGLDisplay dpy, EGLConfig config, Object pixmap,
      int[] attributes) {
    throw unused();
  }

  @Override
  public boolean eglCopyBuffers(EGLDisplay dpy, EGLSurface surface, Object pixmap) {
    throw unused();
  }
}

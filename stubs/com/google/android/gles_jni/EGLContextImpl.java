// Stand-in for the device's EGL context, which no machine here has; see README.md, "Stand-ins".
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL context (the real one binds native GL): its GL is the GPU
 * stand-in, one per context. EGL10.EGL_NO_CONTEXT is the one with handle 0.
 */
public class EGLContextImpl extends EGLContext {
  final long handle;

  final GpuStandIn gpu = new GpuStandIn();

  private final GL10 gl = gpu.asGL10();

  public EGLContextImpl(long handle) {
    this.handle = handle;
  }

  @Override
  public GL10 getGL() {
    return gl;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EGLContextImpl && ((EGLContextImpl) o).handle == handle;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(handle);
  }
}

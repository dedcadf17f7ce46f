package com.dalsaren.livecinemagraph.render;

import android.opengl.GLSurfaceView;

/**
 * Creates and destroys the EGL window surface of a GLThread, with the GLSurfaceView.EGLWindowSurfaceFactory callbacks unchanged.
 */
interface EglWindowSurfaceFactory extends GLSurfaceView.EGLWindowSurfaceFactory {
}

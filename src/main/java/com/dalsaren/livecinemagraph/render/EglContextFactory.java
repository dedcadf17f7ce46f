package com.dalsaren.livecinemagraph.render;

import android.opengl.GLSurfaceView;

/**
 * Creates and destroys the EGL context of a GLThread, with the GLSurfaceView.EGLContextFactory callbacks unchanged.
 */
interface EglContextFactory extends GLSurfaceView.EGLContextFactory {
}

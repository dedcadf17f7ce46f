package com.dalsaren.livecinemagraph.render;

import android.opengl.GLSurfaceView;

/**
 * Chooses the EGL config of a GLThread, with the GLSurfaceView.EGLConfigChooser callbacks unchanged.
 */
interface ConfigChooser extends GLSurfaceView.EGLConfigChooser {
}

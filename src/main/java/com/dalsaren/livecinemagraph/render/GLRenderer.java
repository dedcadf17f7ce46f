/*
 * Renderer type GLThread drives, adding nothing beyond GLSurfaceView.Renderer's callbacks.
 */
package com.dalsaren.livecinemagraph.render;

import android.opengl.GLSurfaceView;

public interface GLRenderer extends GLSurfaceView.Renderer {
}

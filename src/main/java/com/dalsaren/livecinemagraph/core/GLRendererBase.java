package com.dalsaren.livecinemagraph.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaren.livecinemagraph.render.GLRenderer;
import com.dalsaren.livecinemagraph.render.MathUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of a layered scene in screen pixels, (0,0) at the top left. Layers deeper than
 * baseDepth move against the home-screen scroll, the more the deeper, for a parallax effect.
 */
public abstract class GLRendererBase implements GLRenderer {
  protected final Context context;

  protected final float baseDepth;

  protected float speedMultiplier = 1;

  private boolean nightMode;

  private int viewWidth;

  private int viewHeight;

  private float targetOffsetX;

  private float targetOffsetY;

  private float offsetX;

  private float offsetY;

  public GLRendererBase(Context context, float baseDepth) {
    this.context = context;
    this.baseDepth = baseDepth;
  }

  public void applyPreferences(SharedPreferences p) {
    applyPreference(p, "night_mode");
  }

  /**
   * night_mode picks the layout that the next onSurfaceCreated applies.
   */
  public void applyPreference(SharedPreferences p, String key) {
    if (key.equals("night_mode")) {
      nightMode = p.getBoolean(key, false);
    }
  }

  protected abstract void loadTextures(GL10 gl);

  /**
   * Drops the sprites that loadTextures made.
   */
  public abstract void releaseTextures();

  protected abstract void applyDaySettings();

  protected abstract void applyNightSettings();

  protected abstract void drawLayers(GL10 gl);

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Night mode is read here, so a change made while running shows only when the surface is next
    // created.
    loadTextures(gl);
    if (nightMode) {
      applyNightSettings();
    } else {
      applyDaySettings();
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Kept for getOffsetX and getOffsetY; both stay 0 until the first size arrives.
    viewWidth = width;
    viewHeight = height;
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // Bottom and top are swapped so y grows downward: (0,0) is the top left and one unit is one
    // pixel.
    gl.glOrthof(0, width, height, 0, -1, 1);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    // Eases toward the scroll position, so a jump in offsets glides over a few frames.
    offsetX = MathUtils.lerp(targetOffsetX, offsetX);
    offsetY = MathUtils.lerp(targetOffsetY, offsetY);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    drawLayers(gl);
  }

  /**
   * Home-screen scroll position, each from 0 to 1.
   */
  public void setOffsets(float x, float y) {
    // Only the targets change here; the drawn offsets ease toward them in onDrawFrame.
    targetOffsetX = x;
    targetOffsetY = y;
  }

  /**
   * Horizontal shift in pixels of a layer at the given depth: none at baseDepth.
   */
  public float getOffsetX(float depth) {
    // Example: baseDepth 0.35, depth 0.5, offset 1, width 480 gives -0.15 × 480 = -72 px. Layers
    // shallower than baseDepth move with the scroll instead.
    return -(depth - baseDepth) * offsetX * viewWidth;
  }

  public float getOffsetY(float depth) {
    return -(depth - baseDepth) * offsetY * viewHeight;
  }

  public int getViewWidth() {
    return viewWidth;
  }

  public int getViewHeight() {
    return viewHeight;
  }
}

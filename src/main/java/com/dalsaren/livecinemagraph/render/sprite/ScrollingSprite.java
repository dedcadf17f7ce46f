package com.dalsaren.livecinemagraph.render.sprite;

/**
 * Animated sprite that advances by a speed factor.
 */
public abstract class ScrollingSprite extends TexturedSprite {
  /**
   * Scroll position and low wrap margins, relative to the screen; 0 unless set.
   */
  protected float scrollY;
  protected float marginX;
  protected float marginY;

  public abstract void setSpeedScale(float factor);
  
  @Override
  public boolean isAnimated() {
    return true;
  }

  /**
   * How far past the left edge the sprite may scroll before it wraps: its relative width.
   */
  protected float wrapX() {
    return getRelativeWidth();
  }

  protected float wrapY() {
    return getRelativeHeight();
  }
}

package com.dalsaren.livecinemagraph.render.sprite;

/**
 * Always-visible sprite that advances with elapsed time.
 */
public abstract class ScrollingSprite extends TexturedSprite {
  public abstract void update(float delta);
  
  @Override
  public boolean isVisible() {
    return true;
  }
}

/*
 * Checks how a TexturedSprite turns sizes and positions relative to the screen into a box in
 * pixels, through layout for each alignment pair and through resize when the aspect ratio supplies
 * the missing size.
 */
package com.dalsaren.livecinemagraph.render.sprite;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TexturedSpriteTest {
  private final TexturedSprite sprite = new TexturedSprite();

  private void assertBox(float x, float y, float width, float height) {
    assertEquals(x, sprite.x, 0.01f);
    assertEquals(y, sprite.y, 0.01f);
    assertEquals(width, sprite.width, 0.01f);
    assertEquals(height, sprite.height, 0.01f);
  }

  @Test
  public void layoutPlacesTheSpriteForEachAlignment() {
    sprite.setRelativeWidth(0.25f);
    sprite.setRelativeHeight(0.5f);
    sprite.resize(400, 200);
    sprite.setRelativeX(0.1f);
    sprite.setRelativeY(0.1f);
    // A 100 by 100 box on 400 by 200 gives, for the four indices, x = 0, 400 - 100 = 300, (400 -
    // 100) / 2 = 150 and 0.1 × 400 = 40; y likewise gives 0, 100, 50 and 20.
    float[] xs = { 0, 300, 150, 40 };
    float[] ys = { 0, 100, 50, 20 };
    for (int i = 0; i < 4; i++) {
      sprite.setAlignment(Alignment.values()[i]);
      sprite.setVerticalAlignment(VerticalAlignment.values()[i]);
      sprite.layout(400, 200);
      assertBox(xs[i], ys[i], 100, 100);
    }
    // a relative baseline counts up from the bottom and wins over the relative y
    sprite.setRelativeBaseline(0.2f);
    sprite.layout(400, 200);
    assertBox(40, 60, 100, 100);
  }

  @Test
  public void resizeSizesByTheAspectRatioWhenOneRelativeSizeIsSet() {
    sprite.aspectRatio = 2;
    sprite.setRelativeWidth(0.5f);
    sprite.resize(400, 200);
    assertBox(0, 0, 200, 100);
    assertEquals(0.25f, sprite.getRelativeHeight(), 0);
    sprite.setRelativeWidth(-1);
    sprite.setRelativeHeight(0.25f);
    // Height 0.25 × 200 = 50 and width 50 × 2 = 100; once both sizes are set the ratio is ignored,
    // giving 200 by 50.
    sprite.resize(400, 200);
    assertBox(0, 0, 100, 50);
    sprite.setRelativeWidth(0.5f);
    sprite.resize(400, 200);
    assertBox(0, 0, 200, 50);
  }
}

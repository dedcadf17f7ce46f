package com.dalsaren.livecinemagraph.gnrockymountains;

import com.dalsaren.livecinemagraph.render.sprite.SunSprite;
import com.dalsaren.livecinemagraph.render.sprite.TexturedSprite;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The moving sprites, drawn on a 100x100 screen into a GL10 that keeps each glTranslatef's x and
 * each glRotatef's angle.
 */
public class SceneSpritesTest {
  private final List<Float> moves = new ArrayList<>();
  private final List<Float> turns = new ArrayList<>();
  /**
   * Every GL call returns null; only glTranslatef's x and glRotatef's angle are kept.
   */
  private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
      new Class<?>[] { GL10.class }, (proxy, method, a) -> {
        if (method.getName().equals("glTranslatef")) {
          moves.add((float) a[0]);
        } else if (method.getName().equals("glRotatef")) {
          turns.add((float) a[0]);
        }
        return null;
      });

  /**
   * A relative width of 0.2 on a 100 px screen makes one sprite width 20 px.
   */
  private static <T extends TexturedSprite> T onScreen(T sprite, float x) {
    sprite.setRelativeWidth(0.2f);
    sprite.setRelativeX(x);
    sprite.setRelativeY(0.5f);
    sprite.resize(100, 100);
    sprite.layout(100, 100);
    return sprite;
  }

  @Test
  public void particleSpriteDriftsAndWrapsOnLeavingEitherSide() {
    ParticleSprite right = onScreen(new ParticleSprite(), 0.4f);
    // The first bound is the drift per draw in screen widths: 0.3 here is 30 px.
    right.setBounds(0.3f, 0, 0, 0);
    ParticleSprite left = onScreen(new ParticleSprite(), 0.1f);
    left.setBounds(-0.3f, 0, 0, 0);
    // The two sprites draw in turn, so moves alternate right, left.
    for (int i = 0; i < 4; i++) {
      right.draw(gl, 0, 0);
      left.draw(gl, 0, 0);
    }
    // right: 0.4, 0.7, 1.0, then past 1 it comes back in one width left of 0; left: 0.1, then
    // past one width left of 0 it comes back in at 1
    assertEquals(List.of(40, 10, 70, 100, 100, 70, -20, 40), moves.stream().map(Math::round).toList());
  }

  @Test
  public void particleSpriteAdvanceKeepsTheOvershoot() {
    ParticleSprite sprite = onScreen(new ParticleSprite(), 0.9f);
    // 0.9 + 0.2 = 1.1 is 0.1 past 1. It comes back at -0.2 + 0.1 = -0.1, drawn at -10.
    sprite.advance(0.2f);
    sprite.draw(gl, 0, 0);
    sprite.setRelativeX(-0.1f);
    // -0.1 - 0.15 = -0.25 is 0.05 past -0.2. It comes back at 1 - 0.05 = 0.95, drawn at 95.
    sprite.advance(-0.15f);
    sprite.draw(gl, 0, 0);
    assertEquals(-10f, moves.get(0), 0.01f);
    assertEquals(95f, moves.get(1), 0.01f);
  }

  @Test
  public void boatSwaysWithinItsRangeAndReverses() {
    // The second argument bounds the sway angle. The checks allow the turn to overshoot 5 by up to
    // 0.31.
    BoatLayer boat = onScreen(new BoatLayer(onScreen(new TexturedSprite(), 0), 5), 0.4f);
    boat.setBounds(0, 0, 0, 0);
    for (int i = 0; i < 100; i++) {
      boat.draw(gl, 0, 0);
    }
    float most = turns.stream().max(Float::compare).get();
    float least = turns.stream().min(Float::compare).get();
    assertTrue(most > 4.7f && most < 5.31f);
    assertTrue(least < -4.7f && least > -5.31f);
  }

  @Test
  public void boatWaveCopiesMoveOneWidthApartWithEitherDrift() {
    for (float drift : new float[] { 0.01f, -0.01f }) {
      // from 0.3 or 0.7, so both copies stay on screen for the 40 draws
      BoatLayer boat = onScreen(new BoatLayer(onScreen(new TexturedSprite(), 0), 0), 0.5f - 20 * drift);
      boat.setBounds(drift, 0, 0, 0);
      float wave = Float.NaN;
      for (int i = 0; i < 40; i++) {
        moves.clear();
        boat.draw(gl, 0, 0);
        // the boat, then the wave at each copy
        assertEquals(3, moves.size());
        // The two wave copies are one sprite width, 20 px, apart.
        assertEquals(20f, Math.abs(moves.get(2) - moves.get(1)), 0.01f);
        // The wave moves on every draw.
        assertTrue(moves.get(1) != wave);
        wave = moves.get(1);
      }
    }
  }

  @Test
  public void cloudTakesNewValuesOncePastItsThreshold() {
    Particle cloud = new Particle();
    cloud.init(-0.1f, 0, 0, 100, 100, 0, 0.2f, 0.2f);
    TexturedSprite sprite = new TexturedSprite();
    for (int i = 0; i < 20; i++) {
      cloud.draw(gl, sprite, 0, 0);
    }
    int back = moves.indexOf(100f);
    // it moves left 10 a draw, and comes back at the right edge after passing 20 to 40 left of 0
    assertTrue(back > 0 && moves.get(back - 1) < -10 && moves.get(back - 1) >= -40);
    assertEquals(90f, moves.get(back + 1), 0.01f);
    // After coming back, the cloud has a new speed between 0.44 and 0.48.
    assertTrue(cloud.getSpeed() >= 0.44f && cloud.getSpeed() <= 0.48f);
  }

  @Test
  public void sunTurnsByItsScaledStep() {
    SunSprite sun = onScreen(new SunSprite(), 0.5f);
    sun.setSpeedScale(2);
    sun.draw(gl, 0, 0);
    sun.draw(gl, 0, 0);
    // Turns add up: a step of -0.6 at scale 2, so -0.6 and then -1.2.
    assertEquals(List.of(-0.6f, -1.2f), turns);
  }
}

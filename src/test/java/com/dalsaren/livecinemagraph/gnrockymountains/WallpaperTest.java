/*
 * Runs the whole wallpaper under Robolectric with a new RunningWallpaper for each test, which
 * @After ends, and checks the frames it draws. The tests cover the scene's layers and turning sun,
 * parallax when scrolling, textures reloaded after hiding and showing, and no GLThread left after
 * end.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalsaren.livecinemagraph.gnrockymountains.RunningWallpaper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
  private final RunningWallpaper wallpaper = new RunningWallpaper();

  @After
  public void end() {
    wallpaper.end();
  }

  @Test
  public void drawsTheSceneWithATurningSun() throws InterruptedException {
    List<float[]> first = wallpaper.frame();
    // sky, sun, 2 blue mountains, 8 mountains, river, 8 hills, 5 clouds and 1 or 2 front layers,
    // and of the 3 boats with 2 waves each all but those drifted off screen
    assertTrue(first.size() >= 25);
    // The first quad is the sky, spanning the whole 480x800 surface.
    assertEquals(List.of(0f, 0f, (float) WIDTH, 800f), List.of(first.get(0)[1], first.get(0)[2],
        first.get(0)[3], first.get(0)[4]));
    assertEquals(5, count(first, FIRST_CLOUD, FIRST_CLOUD + 3));
    // A later frame's sun rotation differs from the first, so the sun turns between frames.
    assertNotEquals(first.get(1)[5], wallpaper.frame().get(1)[5], 0.01f);
  }

  @Test
  public void scrollingMovesNearerLayersFurther() throws InterruptedException {
    float river = layer(wallpaper.frame(), RIVER).get(0)[1];
    wallpaper.engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
    // Offsets ease in over several frames, so this waits until the river has moved more than 71
    // pixels, nearly the full 72 that 0.15 of 480 gives.
    List<float[]> scrolled = wallpaper.frame(f -> layer(f, RIVER).get(0)[1] < river - 71);
    // sky at the base depth 0.35 stays; the river at 0.5 moves 0.15 of the width against the scroll
    assertEquals(0f, scrolled.get(0)[1], 0.01f);
    assertEquals(-0.15f * WIDTH, layer(scrolled, RIVER).get(0)[1], 1f);
  }

  @Test
  public void hiddenAndShownReloadsTexturesAndEndStopsTheThread() throws InterruptedException {
    float sky = wallpaper.frame().get(0)[0];
    wallpaper.engine.onVisibilityChanged(false);
    EGL10 egl = (EGL10) EGLContext.getEGL();
    // Polls up to 500 times 10 ms until no EGL context is current, then shows the wallpaper again.
    for (int i = 0; i < 500 && egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT; i++) {
      Thread.sleep(10);
    }
    wallpaper.engine.onVisibilityChanged(true);
    // A sky texture id above the old one shows that the textures were loaded again.
    assertTrue(wallpaper.frame(f -> f.get(0)[0] > sky).size() >= 25);
    wallpaper.end();
    assertFalse(Thread.getAllStackTraces().keySet().stream()
        .anyMatch(t -> t.getName().startsWith("GLThread")));
  }
}

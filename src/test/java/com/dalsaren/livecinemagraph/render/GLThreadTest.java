/*
 * Checks GLThread's drawing rules with a renderer that counts surface creations and frames, and
 * with a proxy SurfaceHolder. Drawing needs both a surface and a nonzero size. Pausing and then
 * releasing the surface stops drawing, and resuming creates the surface again. Queued events run
 * on the thread itself. The test thread watches the shared counters by polling, and exit ends the
 * thread after every test.
 */
package com.dalsaren.livecinemagraph.render;

import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * GLThread's rules, on the EGL and GPU stand-ins, with a renderer that counts its calls.
 */
public class GLThreadTest {
  private final AtomicInteger created = new AtomicInteger();
  private final AtomicInteger frames = new AtomicInteger();
  private final GLThread thread = new GLThread(new GLRenderer() {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      created.incrementAndGet();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
      frames.incrementAndGet();
    }
  }, new SimpleConfigChooser(), new DefaultContextFactory(), new DefaultWindowSurfaceFactory(), null);
  /**
   * Every call on this holder returns null, so it serves only as a non-null handle; a method with
   * a primitive return would make the proxy throw NullPointerException.
   */
  private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
      SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class }, (p, m, a) -> null);

  @After
  public void exit() {
    thread.requestExitAndWait();
  }

  /**
   * Polls every 10 ms for at most 500 rounds, about 5 seconds; passing the current count waits for
   * at least one more frame.
   */
  private void awaitFramesAbove(int n) throws InterruptedException {
    for (int i = 0; i < 500 && frames.get() <= n; i++) {
      Thread.sleep(10);
    }
    assertTrue("drawing", frames.get() > n);
  }

  private int framesDuring(long millis) throws InterruptedException {
    int before = frames.get();
    Thread.sleep(millis);
    return frames.get() - before;
  }

  @Test
  public void drawsOnlyWithASurfaceOfSomeSize() throws InterruptedException {
    thread.start();
    thread.setSize(480, 800);
    assertEquals(0, framesDuring(200));
    thread.setSurface(holder);
    thread.setSize(0, 800);
    // Lets the thread act on the surface and the zero width before counting, so a frame drawn in
    // between at the earlier 480 by 800 isn't counted.
    Thread.sleep(50);
    assertEquals(0, framesDuring(200));
    thread.setSize(480, 800);
    awaitFramesAbove(0);
  }

  @Test
  public void pauseReleasesTheSurfaceAndResumeCreatesItAgain() throws InterruptedException {
    thread.setSurface(holder);
    thread.setSize(480, 800);
    thread.start();
    awaitFramesAbove(0);
    assertEquals(1, created.get());
    thread.onPause();
    thread.releaseSurface();
    assertEquals(0, framesDuring(200));
    thread.setSurface(holder);
    thread.onResume();
    awaitFramesAbove(frames.get());
    // A second onSurfaceCreated shows the surface was made anew after the release.
    assertEquals(2, created.get());
  }

  @Test
  public void queuedEventsRunOnTheThreadEvenWhilePausedAndExitEndsIt() throws InterruptedException {
    thread.onPause();
    thread.start();
    AtomicReference<Thread> ranOn = new AtomicReference<>();
    thread.queueEvent(() -> ranOn.set(Thread.currentThread()));
    for (int i = 0; i < 500 && ranOn.get() == null; i++) {
      Thread.sleep(10);
    }
    assertSame(thread, ranOn.get());
    thread.requestExitAndWait();
    assertFalse(thread.isAlive());
    // Calls releaseSurface after the thread has ended; the test passes only if that returns
    // without throwing.
    thread.releaseSurface();
  }
}

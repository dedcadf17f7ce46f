package com.dalsaren.livecinemagraph.gnrockymountains;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;

/**
 * The wallpaper as the system runs it: service, engine, a 480x800 surface, shown. Frames come from
 * the GPU stand-in: quads of {texture id, left, top, right, bottom, rotation}. Texture ids follow
 * MountainsRenderer.loadTextures, counted from the sky's.
 */
class RunningWallpaper {
  /**
   * The ids below count from the sky's texture id, which is the first quad of every frame.
   */
  static final int WIDTH = 480;
  static final int RIVER = 12;
  static final int FIRST_BOAT = 23;
  static final int FIRST_CLOUD = 26;
  static final int MOUNTAIN_FRONT = 30;

  final WallpaperService.Engine engine;
  private final SurfaceHolder holder;

  RunningWallpaper() {
    // onCreateEngine only builds the engine; the calls below follow the order in which the system
    // brings a wallpaper up.
    engine = Robolectric.buildService(GNRockyMountainsWallpaperService.class).create().get()
        .onCreateEngine();
    holder = engine.getSurfaceHolder();
    engine.onCreate(holder);
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGB_565, WIDTH, 800);
    engine.onVisibilityChanged(true);
  }

  void end() {
    engine.onVisibilityChanged(false);
    engine.onSurfaceDestroyed(holder);
    engine.onDestroy();
  }

  /** The first frame finished after this call that passes the test. */
  @SuppressWarnings("unchecked")
  List<float[]> frame(Predicate<List<float[]>> test) throws InterruptedException {
    EGL10 egl = (EGL10) EGLContext.getEGL();
    List<float[]> last = null;
    // Polls every 20 ms for up to 10 s.
    for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
      Object gl = egl.eglGetCurrentContext().getGL();
      // The handler of the current context's GL proxy also hands out the last finished frame.
      List<float[]> frame = ((Supplier<List<float[]>>) Proxy.getInvocationHandler(gl)).get();
      // The identity check skips a list already seen. The first poll only records, so frames
      // finished before the call never count.
      if (last != null && frame != last && !frame.isEmpty() && test.test(frame)) {
        return frame;
      }
      last = frame;
      Thread.sleep(20);
    }
    fail("no such frame in 10 s");
    return null;
  }

  List<float[]> frame() throws InterruptedException {
    return frame(f -> true);
  }

  /** Quads of the texture that is the given number after the sky's. */
  static List<float[]> layer(List<float[]> frame, int index) {
    // Example: RIVER 12 picks the quads whose id is the sky's plus 12.
    return frame.stream().filter(q -> q[0] == frame.get(0)[0] + index).toList();
  }

  /**
   * Both bounds are inclusive.
   */
  static long count(List<float[]> frame, int from, int to) {
    return frame.stream().filter(q -> q[0] >= frame.get(0)[0] + from && q[0] <= frame.get(0)[0] + to)
        .count();
  }
}

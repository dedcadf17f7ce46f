// Stand-in for the device's GPU, which no machine here has; see README.md, "Stand-ins".
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU, which no machine here has: an OpenGL ES 1 GL10 that shows nothing but
 * keeps track of what each frame draws. It hands out texture ids and follows bind, the modelview
 * matrix (load, push, pop, translate, rotate about z) and the vertex pointer; each glDrawArrays
 * is one quad: {texture id, left, top, right, bottom, rotation in degrees} on screen. A frame
 * ends at eglSwapBuffers; every PRINT_EVERY frames one line of it is printed. As a Supplier it
 * gives the quads of the last finished frame (reach it with Proxy.getInvocationHandler).
 */
final class GpuStandIn implements InvocationHandler, Supplier<List<float[]>> {
  static final int PRINT_EVERY = 100;

  private int nextTexture = 1;

  private int boundTexture;

  private int matrixMode = GL10.GL_MODELVIEW;

  /** Modelview as {a, b, c, d, tx, ty}: x' = a x + c y + tx, y' = b x + d y + ty. */
  private float[] matrix = { 1, 0, 0, 1, 0, 0 };

  private final ArrayDeque<float[]> stack = new ArrayDeque<>();

  private FloatBuffer vertices;

  private int vertexSize;

  private List<float[]> frame = new ArrayList<>();

  private volatile List<float[]> lastFrame = List.of();

  private int frames;

  GL10 asGL10() {
    return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
        this);
  }

  @Override
  public List<float[]> get() {
    return lastFrame;
  }

  void endFrame() {
    lastFrame = frame;
    frame = new ArrayList<>();
    if (++frames % PRINT_EVERY == 0) {
      StringBuilder line = new StringBuilder(String.format(Locale.ROOT,
          "GPU stand-in: frame %d, %d quads:", frames, lastFrame.size()));
      for (float[] q : lastFrame) {
        line.append(String.format(Locale.ROOT, " #%d %.0f,%.0f %.0fx%.0f", (int) q[0], q[1], q[2],
            q[3] - q[1], q[4] - q[2]));
        if (q[5] != 0) {
          line.append(String.format(Locale.ROOT, " %.1f°", q[5]));
        }
      }
      System.out.println(line);
    }
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] a) {
    float[] m = matrix;
    switch (method.getName()) {
      case "glGenTextures":
        for (int i = 0; i < (int) a[0]; i++) {
          ((int[]) a[1])[(int) a[2] + i] = nextTexture++;
        }
        break;
      case "glBindTexture":
        boundTexture = (int) a[1];
        break;
      case "glMatrixMode":
        matrixMode = (int) a[0];
        break;
      case "glLoadIdentity":
        if (matrixMode == GL10.GL_MODELVIEW) {
          matrix = new float[] { 1, 0, 0, 1, 0, 0 };
        }
        break;
      // Push and pop here always act on the modelview, whatever glMatrixMode chose, unlike GL.
      case "glPushMatrix":
        stack.push(m.clone());
        break;
      case "glPopMatrix":
        matrix = stack.pop();
        break;
      case "glTranslatef": {
        float x = (float) a[0];
        float y = (float) a[1];
        m[4] += m[0] * x + m[2] * y;
        m[5] += m[1] * x + m[3] * y;
        break;
      }
      case "glRotatef": {
        // Only the sign of the axis's z counts here, unlike GL, which rotates about any axis.
        double r = Math.toRadians((float) a[0]) * Math.signum((float) a[3]);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        matrix = new float[] { m[0] * cos + m[2] * sin, m[1] * cos + m[3] * sin,
            m[2] * cos - m[0] * sin, m[3] * cos - m[1] * sin, m[4], m[5] };
        break;
      }
      case "glVertexPointer":
        vertexSize = (int) a[0];
        vertices = (FloatBuffer) a[3];
        break;
      case "glDrawArrays":
        // Every mode is taken as one quad's bounding box here, unlike GL, which draws by the mode.
        frame.add(quad((int) a[1], (int) a[2]));
        break;
      case "equals":
        return proxy == a[0];
      case "hashCode":
        return System.identityHashCode(proxy);
      case "toString":
        return "GL10 stand-in";
      default:
        break;
    }
    Class<?> type = method.getReturnType();
    return type == int.class ? 0 : type == boolean.class ? false : null;
  }

  /** Bounding box on screen of the given vertices, with the bound texture and the rotation. */
  private float[] quad(int first, int count) {
    float[] m = matrix;
    float left = Float.MAX_VALUE;
    float top = Float.MAX_VALUE;
    float right = -Float.MAX_VALUE;
    float bottom = -Float.MAX_VALUE;
    for (int i = first; i < first + count; i++) {
      float x = vertices.get(i * vertexSize);
      float y = vertices.get(i * vertexSize + 1);
      float sx = m[0] * x + m[2] * y + m[4];
      float sy = m[1] * x + m[3] * y + m[5];
      left = Math.min(left, sx);
      top = Math.min(top, sy);
      right = Math.max(right, sx);
      bottom = Math.max(bottom, sy);
    }
    float rotation = (float) Math.toDegrees(Math.atan2(m[1], m[0]));
    return new float[] { boundTexture, left, top, right, bottom, rotation };
  }
}

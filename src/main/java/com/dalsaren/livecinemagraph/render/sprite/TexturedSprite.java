/*
 * Draws one textured quad whose pixel size comes from screen-relative dimensions and the bitmap's
 * aspect ratio, and whose position comes from alignment rules. loadTexture decodes and uploads the
 * bitmap and records its aspect ratio. resize turns relative sizes into pixel width and height and
 * rebuilds the quad at the origin. layout uses those sizes to set x and y. draw(gl, dx, dy) skips
 * quads lying wholly off screen, then translates to x+dx, y+dy and draws. Relative fields hold -1
 * when unset, and that choice decides which dimension follows the other.
 */
package com.dalsaren.livecinemagraph.render.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturedSprite {
  private FloatBuffer vertexBuffer;

  protected FloatBuffer textureBuffer;

  /**
   * Four vertices of three floats each, in triangle-strip order (x,y), (x,y+h), (x+w,y),
   * (x+w,y+h); the 200-unit square lasts only until setRect rewrites it.
   */
  private float[] vertices = { 0.0f, 0.0f, 0.0f, 0.0f, 200.0f, 0.0f, 200.0f, 0.0f, 0.0f, 200.0f, 200.0f, 0.0f };

  /**
   * Pairs one (u,v) with each vertex in the same order, so v=0 maps to the vertex row at y.
   */
  protected float[] texCoords = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f };

  protected int[] textureIds = new int[1];

  protected float width;

  protected float height;

  /**
   * -1 marks a value as unset; resize, layout and the getters test the sign to choose which value
   * drives size and position.
   */
  protected float relativeHeight = -1.0f;
  protected float relativeWidth = -1.0f;
  protected float relativeY = -1.0f;
  protected float relativeBottom = -1.0f;
  protected float relativeRight = -1.0f;

  protected float x;

  protected float y;

  protected float alpha = 1.0f;

  protected float blue = 1.0f;

  protected float green = 1.0f;

  protected float red = 1.0f;

  /**
   * Scales all four color components, which the GL_ONE source blend needs for premultiplied color;
   * 0 skips drawing entirely.
   */
  protected float opacity = 1.0f;

  /**
   * Fraction of screen width used as x by DEFAULT horizontal layout.
   */
  protected float scrollX;

  private float depth;

  protected float aspectRatio = 1.0f;

  /**
   * Set by resize and used by draw to skip quads that lie wholly off screen.
   */
  protected float screenWidth;

  protected float screenHeight;

  private int blendSrc = GL10.GL_ONE;

  private int blendDst = GL10.GL_ONE_MINUS_SRC_ALPHA;

  private float textureFilter = GL10.GL_LINEAR;

  private VerticalAlignment verticalAlign;

  private Alignment horizontalAlign;

  public TexturedSprite() {
    // GL reads these arrays through a pointer, so they must be direct buffers in native byte
    // order, at 4 bytes per float.
    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
    vbb.order(ByteOrder.nativeOrder());

    vertexBuffer = vbb.asFloatBuffer();
    vertexBuffer.put(vertices);
    vertexBuffer.position(0);

    ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
    tbb.order(ByteOrder.nativeOrder());
    textureBuffer = tbb.asFloatBuffer();
    textureBuffer.put(texCoords);
    textureBuffer.position(0);

    verticalAlign = VerticalAlignment.DEFAULT;
    horizontalAlign = Alignment.DEFAULT;
    opacity = 1.0f;
  }

  public void resize(float screenWidth, float screenHeight) {
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;

    // E.g. relativeWidth 0.5, screen 1080 wide, aspect 2 gives width 540 and height 270; if only
    // relativeHeight is set, width follows height instead.
    if (relativeHeight < 0) {
      width = relativeWidth * screenWidth;
      height = width / aspectRatio;
    } else {
      if (relativeWidth < 0) {
        height = relativeHeight * screenHeight;
        width = height * aspectRatio;
      } else {
        width = relativeWidth * screenWidth;
        height = relativeHeight * screenHeight;
      }
    }

    // The quad stays at the origin. Its position is applied by translation in draw.
    setRect(0f, 0f, width, height);
  }

  /**
   * Writes only the x and y of each vertex, so z stays 0; clear then put rewrites the whole buffer
   * and rewinds it for GL.
   */
  public void setRect(float x, float y, float width, float height) {
    vertices[0] = x;
    vertices[1] = y;
    vertices[3] = x;
    vertices[4] = y + height;
    vertices[6] = x + width;
    vertices[7] = y;
    vertices[9] = x + width;
    vertices[10] = y + height;

    vertexBuffer.clear();
    vertexBuffer.put(vertices);
    vertexBuffer.position(0);
  }

  public void setAlignment(Alignment alignment) {
    horizontalAlign = alignment;
  }

  public void setVerticalAlignment(VerticalAlignment align) {
    verticalAlign = align;
  }

  /**
   * Draws at the origin under the current matrix; blending is left enabled afterwards, while
   * texture and client states are turned off again.
   */
  public void draw(GL10 gl) {
    if (opacity != 0.0f) {
      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(blendSrc, blendDst);
      gl.glFrontFace(GL10.GL_CW);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
      gl.glColor4f(red * opacity, green * opacity, blue * opacity, opacity);
      // 12 floats / 3 gives the 4 strip vertices, i.e. two triangles.
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glDisable(GL10.GL_TEXTURE_2D);
    }
  }

  /**
   * Skips drawing when the quad lies wholly outside the screen; e.g. width 100 at px -150 is
   * skipped, while px -50 still draws.
   */
  public void draw(GL10 gl, float dx, float dy) {
    float px = x + dx;
    float py = y + dy;

    if (px > screenWidth) {
      return;
    }

    if (px < -width) {
      return;
    }

    if (py > screenHeight) {
      return;
    }

    if (py < -height) {
      return;
    }

    if (opacity == 0.0f) {
      return;
    }

    gl.glPushMatrix();
    gl.glTranslatef(px, py, 0);
    draw(gl);
    gl.glPopMatrix();
  }

  /**
   * inScaled false keeps the resource at its pixel size rather than scaling it by density; a
   * 400x200 bitmap gives aspectRatio 2.
   */
  public void loadTexture(GL10 gl, Context context, int resource) {
    
    BitmapFactory.Options options = new BitmapFactory.Options();
    // keep the bitmap at its original size
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resource, options);

    aspectRatio = (float) bmp.getWidth() / bmp.getHeight();

    // Each call creates a new texture name in textureIds[0], replacing the reference to any
    // earlier one.
    gl.glGenTextures(1, textureIds, 0);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, textureFilter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, textureFilter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);

    // texImage2D has already copied the pixels into GL, so the bitmap can be freed.
    bmp.recycle();
  }

  public boolean isAnimated() {
    return false;
  }

  public float getAlpha() {
    return alpha;
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }

  /**
   * Reads the width and height set by resize, so a resize must come first for aligned positions to
   * be right; e.g. ALIGN_RIGHT on 1080 with width 540 gives x 540.
   */
  public void layout(float screenWidth, float screenHeight) {

    switch (horizontalAlign) {
    case ALIGN_LEFT:
      x = 0;
      break;

    case ALIGN_RIGHT:
      x = screenWidth - width;
      break;

    case ALIGN_CENTER:
      x = (screenWidth - width) * 0.5f;
      break;

    default:
      x = scrollX * screenWidth;
      break;
    }

    switch (verticalAlign) {
    case ALIGN_TOP:
      y = 0;
      break;

    case ALIGN_BOTTOM:
      y = screenHeight - height;
      break;

    case ALIGN_CENTER:
      y = (screenHeight - height) * 0.5f;
      break;

    default:
      // relativeBottom counts up from the bottom edge; e.g. screen 1920 high, relativeBottom 0.1,
      // height 270 gives y = 1920 - 192 - 270 = 1458.
      if (relativeBottom >= 0) {
        y = screenHeight - (relativeBottom * screenHeight) - height;
      } else {
        if (relativeRight >= 0) {
          y = screenHeight - (relativeRight * screenWidth) - height;
        } else {
          y = relativeY * screenHeight;
        }
      }
      break;
    }
  }

  /**
   * Falls back to relativeHeight times aspect ratio, e.g. 0.25 × 2 = 0.5, and to 0 when neither is
   * set.
   */
  public float getRelativeWidth() {
    if (relativeWidth >= 0) {
      return relativeWidth;
    } else {
      if (relativeHeight >= 0) {
        return relativeHeight * aspectRatio;
      } else {
        return 0;
      }
    }
  }

  public void setRelativeX(float scrollX) {
    this.scrollX = scrollX;
  }

  /**
   * Falls back to relativeWidth divided by aspect ratio, and to 0 when neither is set.
   */
  public float getRelativeHeight() {
    if (relativeHeight >= 0) {
      return relativeHeight;
    } else {
      if (relativeWidth >= 0) {
        return relativeWidth / aspectRatio;
      } else {
        return 0;
      }
    }
  }

  public void setRelativeY(float y) {
    relativeY = y;
  }

  /**
   * When set to 0 or more, layout uses it in preference to relativeY.
   */
  public void setRelativeBaseline(float bottom) {
    relativeBottom = bottom;
  }

  public void setRelativeWidth(float width) {
    relativeWidth = width;
  }

  public void setRelativeHeight(float height) {
    relativeHeight = height;
  }

  /**
   * Overwritten by the next layout call.
   */
  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  /**
   * Leaves the vertex buffer unchanged; the drawn quad changes only through setRect or resize.
   */
  public void setWidth(float width) {
    this.width = width;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  /**
   * Parallax depth handed to the renderer's getOffsetX and getOffsetY.
   */
  public float getDepth() {
    return depth;
  }

  public void setDepth(float depth) {
    this.depth = depth;
  }
}

package com.dalsaren.livecinemagraph.render;

import javax.microedition.khronos.opengles.GL;

/**
 * Callers use the returned GL object in place of the one passed in.
 */
interface GLWrapper {
  /**
   * Returns a GL interface that wraps the one passed in.
   */
  GL wrap(GL gl);
}

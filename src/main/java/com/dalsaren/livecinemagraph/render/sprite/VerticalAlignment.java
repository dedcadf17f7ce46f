/*
 * Vertical placement options; DEFAULT uses relative baseline or relative Y.
 */
package com.dalsaren.livecinemagraph.render.sprite;

public enum VerticalAlignment {
  ALIGN_TOP, ALIGN_BOTTOM, ALIGN_CENTER, DEFAULT
}

package com.dalsaren.livecinemagraph.render.sprite;

public enum Alignment {
  /**
   * DEFAULT makes layout take x from scrollX times the screen width.
   */
  ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER, DEFAULT
}

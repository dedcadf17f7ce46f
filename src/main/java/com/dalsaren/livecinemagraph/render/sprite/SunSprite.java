package com.dalsaren.livecinemagraph.render.sprite;

import javax.microedition.khronos.opengles.GL10;

public class SunSprite extends ScrollingSprite {
  private float rotationSpeed = 0.3F;
  
  private float rotationStep = rotationSpeed;
  
  private float rotation = 0.0F;
  
  @Override
  public void setSpeedScale(float factor) {
   // rotationSpeed is scaled by the speed factor, e.g. 0.3 × 2 gives 0.6 degrees per draw.
   rotationStep = rotationSpeed * factor;
  }
  
  @Override
  public void draw(GL10 gl, float dx, float dy) {
    // Rotation advances once per draw, by the step from the latest setSpeedScale.
    rotation += rotationStep;
    
    // Resets to 0 past 360, dropping the excess.
    if (rotation > 360) rotation = 0;
    float centerX = x + dx + width * 0.5f;
    float centerY = y + dy + height * 0.5f;
    
    // rotate around the sprite's center
    gl.glPushMatrix();
    // Translate, rotate, then translate back, so the sprite turns about its own center.
    gl.glTranslatef(centerX, centerY, 0); 
    gl.glRotatef(-rotation, 0, 0, 1);
    gl.glTranslatef(-centerX, -centerY, 0);
    super.draw(gl, dx, dy);
    gl.glPopMatrix();
  }
}

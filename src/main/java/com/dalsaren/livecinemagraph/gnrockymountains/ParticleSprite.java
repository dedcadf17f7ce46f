/*
 * Moves a sprite across the screen by a random step on each axis every frame, and picks a new step
 * when it goes out of bounds. setBounds sets the random ranges and speed, and picks the first
 * step; setSpeedScale scales the current step. Each draw first lays the sprite out again at the
 * screen size stored by resize or layout.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import com.dalsaren.livecinemagraph.render.sprite.ScrollingSprite;
import javax.microedition.khronos.opengles.GL10;

public class ParticleSprite extends ScrollingSprite {
    protected float offsetX;
    protected float offsetY;
    protected float baseX;
    protected float baseY;
    protected float rangeX;
    protected float rangeY;
    protected float originX;
    protected float originY;
    protected float scaledOffsetX;
    protected float scaledOffsetY;
    protected float speedScale;

    @Override
    public void setSpeedScale(float factor) {
        speedScale = factor;

        scaledOffsetX = offsetX * speedScale;
        scaledOffsetY = offsetY * speedScale;
    }

    @Override
    public void resize(float screenWidth, float screenHeight) {
        originX = screenWidth;
        originY = screenHeight;

        super.resize(screenWidth, screenHeight);
    }

    @Override
    public void draw(GL10 gl, float dx, float dy) {
        // Runs layout again with the stored screen size before each draw.
        layout(originX, originY);

        super.draw(gl, dx, dy);

        // move the sprite forward
        scrollX += scaledOffsetX;
        // X grows and Y shrinks by the scaled step each frame, so positive offsets move it right
        // on X and toward lower scrollY.
        scrollY -= scaledOffsetY;

        if (isOutOfBounds()) {
            respawn();
        }
    }

    @Override
    public void layout(float screenWidth, float screenHeight) {
        originX = screenWidth;
        originY = screenHeight;

        super.layout(screenWidth, screenHeight);
    }

    /**
     * Call this before drawing: until it runs, both offsets stay zero and the sprite never moves.
     */
    public void setBounds(float x, float y, float width, float height) {
        baseX = x;
        baseY = y;
        rangeX = width;
        rangeY = height;
        speedScale = 1;

        respawn();
    }

    // picks a new random drift and wraps the sprite around if it left the screen
    protected void respawn() {
        // Example: baseX 0.001 and rangeX 0.002 give an offsetX between 0.001 and just under
        // 0.003.
        offsetX = baseX + ((float) Math.random() * rangeX);
        offsetY = baseY + ((float) Math.random() * rangeY);

        // setSpeedScale only rescales the current offset, so the scaled step must be recomputed
        // here or the new drift would be ignored.
        scaledOffsetX = offsetX * speedScale;
        scaledOffsetY = offsetY * speedScale;

        // Past 1 it jumps to -wrapX, and below -wrapX it jumps to 1. Positions between those
        // values stay where they are, and only the step changes.
        if (scrollX > 1f) {
            scrollX = -wrapX();
        } else if (scrollX < -wrapX()) {
            scrollX = 1f;
        }

        if (scrollY > 1f) {
            scrollY = -wrapY();
        } else if (scrollY < -wrapY()) {
            scrollY = 1f;
        }
    }

    protected boolean isOutOfBounds() {
        return scrollX > 1f || scrollX < -marginX || scrollY > 1f || scrollY < -marginY;
    }

    public void advance(float dx) {
        scrollX += dx;

        // Example: scrollX 0.9 plus dx 0.2 gives 1.1, which becomes 0.1 minus wrapX, so the
        // overshoot is kept.
        if (scrollX > 1) {// offscreen right of the scroller
            scrollX -= 1 + wrapX();
        } else if (scrollX < -wrapX()) {// offscreen left of the scroller
            scrollX += (1 + wrapX());
        }
    }
}

/*
 * Moves one cloud from right to left in relative screen units and draws it with a borrowed sprite.
 * init stores the motion ranges and starts at a random x, draw places the sprite, then moves x and
 * y by the scaled step and calls reset once x falls below minus the cloud's width, which picks new
 * random motion and restarts at x = 1.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import com.dalsaren.livecinemagraph.render.sprite.TexturedSprite;

import javax.microedition.khronos.opengles.GL10;

public class Particle {

	private float baseX;
	private float baseY;
	private float baseSpeed;
	private float speedRange;
	private float offsetX;
	private float offsetY;
	private float stepX;
	private float stepY;
	private float currentSpeed;
	private float resetThreshold;
	private float minX;
	private float wrapRange;
	private float spreadX;
	private float spreadY;
	private float speedScale;
	private float width;
	private float height;
	private float x;
	private float y;

	
	// picks new random movement values once the particle has left the screen
	private void reset() {

		// Uses the threshold left by the previous reset, because it is reassigned further down;
		// with minX 0.2, range 0.2 and an old threshold of 0.3 the speed is 0.44 + 0.04 * 0.5 =
		// 0.46.
		currentSpeed = baseSpeed + speedRange * (1f - (resetThreshold - minX) / wrapRange);
		
		offsetX = baseX + (float) (Math.random() * spreadX);
		offsetY = baseY + (float) (Math.random() * spreadY);

		stepX = offsetX * speedScale;
		stepY = offsetY * speedScale;

		resetThreshold = minX + (float) (Math.random() * wrapRange);
		
		x = 1;
		y = (float) Math.random() * 0.5f;
	}


	public float getSpeed() {
		return currentSpeed;
	}


	public void setSpeedScale(float scale) {
	
		speedScale = scale;
		
		stepX = offsetX * speedScale;
		stepY = offsetY * speedScale;
	}
	
	
	public void init(float baseX, float spreadX, float spreadY, float width, float height, 
			float baseSpeed, float minX, float wrapRange) {

		this.baseX = baseX;
		this.spreadX = spreadX;
		this.spreadY = spreadY;
		this.width = width;
		this.height = height;
		this.baseY = 0;
		this.baseSpeed = 0.44f;
		this.speedRange = 0.04f;
		this.minX = minX;
		this.wrapRange = wrapRange;
		this.speedScale = 1;

		reset();
		x = (float) Math.random();
	}

	public void draw(GL10 gl, TexturedSprite sprite, float posX, float posY) {

		sprite.setRelativeWidth(this.resetThreshold);
		sprite.setRelativeX(x);
		sprite.setRelativeY(y);
		sprite.layout(width, height);
		sprite.resize(width, height);
		sprite.draw(gl, posX, posY);

		x += stepX;
		y -= stepY;
		
		if (x < -resetThreshold) {
			reset();	
		}
	}
}

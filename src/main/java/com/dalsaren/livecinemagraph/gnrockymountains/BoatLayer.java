package com.dalsaren.livecinemagraph.gnrockymountains;

import com.dalsaren.livecinemagraph.render.sprite.TexturedSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * A boat sprite that can rock around its center and carries two copies of a wave sprite beneath
 * it.
 */
public class BoatLayer extends ParticleSprite {

	private TexturedSprite sprite;
	private int swayRange;
	private float swayAngle;
	private float swayDirection;
	private float baseSpeed;
	private float speed;
	private float direction;
	private float headX;
	private float tailX;
	private float drift;

	public BoatLayer(TexturedSprite waveSprite, int swayRange) {

		sprite = waveSprite;
		this.swayRange = swayRange;
		// Start at a random point in the sway so several boats do not rock in step.
		swayAngle = (float) (Math.random() * swayRange);
		baseSpeed = 0.3f;
		speed = baseSpeed;	
		swayDirection = 1;
	}	

	@Override
	public void setSpeedScale(float factor) {

		super.setSpeedScale(factor);
		// Sway speed follows the speed scale, so the movement speed preference also speeds up
		// the rocking.
		speed = baseSpeed * factor;
	}


	@Override
	public void resize(float screenWidth, float screenHeight) {

		super.resize(screenWidth, screenHeight);

		// Wave height is a quarter of the boat width; for a 200 wide boat the wave is 50 high.
		sprite.setWidth(width);
		float waveHeight = width * 0.25f;
		sprite.setHeight(waveHeight);
		sprite.resize(screenWidth, screenHeight);

		sprite.setWidth(width);
		sprite.setHeight(waveHeight);
		sprite.setRect(0, 0, width, waveHeight);
		// The wave top sits 30% of its own height above the boat's bottom edge, so it overlaps the
		// hull.
		float waveY = this.y + height - waveHeight * 0.3f;
		sprite.setY(waveY);
	}

    @Override
    public void draw(GL10 gl, float posX, float posY) {
    	
        if (swayRange > 0) {

        	// rock the boat back and forth around its center
        	swayAngle += speed * swayDirection;	
        	drift += 0.0001f * swayDirection;

    		// Reverse once the angle passes the range, so it swings between about -swayRange and
    		// +swayRange.
    		if ((swayAngle > swayRange) || (swayAngle < -swayRange)) {
    			swayDirection *= -1;
    		}

    		// Rotate about the boat's on-screen center: translate there, rotate, then translate
    		// back.
    		float centerX = this.x + posX + width * 0.5f;
    		float centerY = this.y + posY + height * 0.5f;
    		gl.glPushMatrix();
    		
    		gl.glTranslatef(centerX, centerY, 0);
    		gl.glRotatef(-swayAngle, 0, 0, 1);
    		gl.glTranslatef(-centerX, -centerY, 0);
        }
        
        super.draw(gl, posX, posY);

        if (swayRange > 0) {
        	// Must pair with the push above, or the matrix stack would grow every frame.
        	gl.glPopMatrix();
        }

        // The waves move whenever the boat drifts, in either direction.
        if (direction != 0.0f) {

    		float moveAmount = scaledOffsetX * originX;
    		headX -= moveAmount;
    		tailX -= moveAmount;
        }

        // After respawn both copies are at 0; place the tail one width away on the side given by
        // direction.
        if (headX == tailX) {
    		headX = this.x;
    		tailX = headX + width * direction;
        }

        // two wave copies wrap around each other to form an endless strip
        if (headX > (this.x + width)) {
        	headX = tailX - width;
        } else if (headX < (this.x - width)) {
        	headX = tailX + width;
        }

        if (tailX > (this.x + width)) {
        	tailX = headX - width;
        } else if (tailX < (this.x - width)) {
        	tailX = headX + width;
        }

		// The same wave sprite is drawn twice, once at each copy's position.
		sprite.setX(headX);
		sprite.draw(gl, posX, posY);

		sprite.setX(tailX);
		sprite.draw(gl, posX, posY);
    }

    
    @Override
    public void layout(float screenWidth, float screenHeight) {

    	super.layout(screenWidth, screenHeight);
		// Same wave placement as in resize, so a new layout keeps the wave under the hull.
		float waveHeight = width * 0.25f;
		float waveY = this.y + height - waveHeight * 0.3f;
		sprite.setY(waveY);
    }

	
	@Override
	protected void respawn() {

		super.respawn();
		
		headX = 0;
		tailX = 0;
		
		// Gives +1 or -1 from the sign of the drift; with zero drift this is 0/0 and yields NaN.
		direction = scaledOffsetX / Math.abs(scaledOffsetX);
	}
}

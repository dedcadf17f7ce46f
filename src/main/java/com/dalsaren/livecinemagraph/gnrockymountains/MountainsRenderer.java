/*
 * Builds and animates a layered mountain and river scene for a GL wallpaper. loadTextures creates
 * the sprite groups, applyDaySettings or applyNightSettings place them in relative screen units,
 * onSurfaceChanged resizes and lays them out for the view, and drawLayers draws them every frame
 * from sky to foreground. Shared preferences feed the same state: how many clouds are drawn, the
 * movement speed factor, and whether boats and foreground layers are drawn. The speed factor is
 * kept in speedScale so it can be applied again whenever sprites are created or resized.
 * releaseTextures nulls every group, so loadTextures must run again before anything draws, places
 * or resizes them.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dalsaren.livecinemagraph.core.GLRendererBase;
import com.dalsaren.livecinemagraph.render.sprite.Alignment;
import com.dalsaren.livecinemagraph.render.sprite.ScrollingSprite;
import com.dalsaren.livecinemagraph.render.sprite.SunSprite;
import com.dalsaren.livecinemagraph.render.sprite.TexturedSprite;
import com.dalsaren.livecinemagraph.render.sprite.VerticalAlignment;

import javax.microedition.khronos.opengles.GL10;

public class MountainsRenderer extends GLRendererBase {

	/**
	 * Size of the cloud pool; the clouds_no preference decides how many of these are drawn, never
	 * more than this count.
	 */
	private final static int MAX_PARTICLES = 10;

	/**
	 * Allocated once in the constructor and reused; onSurfaceChanged reinitialises every slot,
	 * including those beyond particleCount.
	 */
	private Particle[] particles = new Particle[MAX_PARTICLES];
	/**
	 * Number of leading particles drawn each frame, derived from clouds_no; a value of zero or
	 * below draws none.
	 */
	private int particleCount;
	private boolean blurredVisible;
	/**
	 * Both flags are false until applyPreference reads them, and then default to true when the key
	 * is absent.
	 */
	private boolean boatsVisible;
	/**
	 * drawLayers draws boatLayers from boatOffset for boatCount entries, so offset plus count must
	 * stay within the array length; loadTextures sets them so all three boats are drawn.
	 */
	protected int boatOffset;
	protected int boatCount;
	/**
	 * Last factor passed to updateLayers, starting at 1; applied again in loadTextures and
	 * onSurfaceChanged because those create or resize sprites after the preference was read.
	 */
	protected float speedScale;
	/**
	 * Four shared cloud textures; each visible particle borrows one in turn when drawn.
	 */
	protected TexturedSprite[] cloudSprites;
	protected TexturedSprite[] skyLayers;
	/**
	 * Each tiled group holds four sprites that the day and night settings spread side by side
	 * across the width.
	 */
	protected ParticleSprite[] mountainLayers;
	protected ParticleSprite[] nearMountainLayers;
	protected TexturedSprite riverLayer;
	protected ParticleSprite[] hillLayers;
	protected ParticleSprite[] farHillLayers;

	protected BoatLayer[] boatLayers;
	/**
	 * Wave strips handed to the boats: waveNear is shared by boats 0 and 2, waveFar belongs to
	 * boat 1.
	 */
	protected TexturedSprite waveNear;
	protected TexturedSprite waveFar;
	protected ParticleSprite[] frontLayers;
	
	/**
	 * Creates every particle up front so updateLayers can set their speed scale before the surface
	 * exists; their size and motion ranges are set later by init in onSurfaceChanged.
	 */
	public MountainsRenderer(Context context) {
		super(context, 0.350f);

		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
		}

    	particleCount = 0;
    	speedScale = 1;
	}

	
	@Override
	public void applyPreferences(SharedPreferences p) {
	
		// The base class settings are applied first, then the four scene keys one at a time
		// through applyPreference.
		super.applyPreferences(p);
		applyPreference(p, "clouds_no");
		applyPreference(p, "movements_speed");
		applyPreference(p, "blurred_visibility");
		applyPreference(p, "boats_visibility");
	}


	@Override
	public void applyPreference(SharedPreferences p, String key) {
	
		super.applyPreference(p, key);
	
		if (key.equals("clouds_no")) {
	
		    // The stored percentage becomes a fraction capped at 1; for example 50 gives 0.5 and
		    // so 5 clouds, while 150 is capped to 1 and gives all 10.
		    float c = p.getInt(key, 50) * 0.01f;
		    if (c > 1) c = 1;
		    particleCount = (int) (c * MAX_PARTICLES);
	
		} else if (key.equals("movements_speed")) {
	
	    	// The speed string is parsed as a float, so a non-numeric value throws
	    	// NumberFormatException; the parsed value is multiplied by the inherited
	    	// speedMultiplier before it reaches every layer.
	    	updateLayers(Float.parseFloat(p.getString(key, "1")) * speedMultiplier);
	
		} else if (key.equals("boats_visibility")) {
	
	    	boatsVisible = p.getBoolean(key, true);
	    	
	    } else if (key.equals("blurred_visibility")) {
	
	    	blurredVisible = p.getBoolean(key, true);
	    	
	    } else if (key.equals("launcher_icon_enabled")) {
	    	// This key is not among those applyPreferences passes here; it enables or disables
	    	// SetWallpaperActivity through the package manager, which controls whether that
	    	// activity shows in the launcher, and DONT_KILL_APP keeps the running process alive
	    	// during the change.
	    	boolean enable = p.getBoolean(key, true);
	
	    	PackageManager pm = context.getPackageManager();
	    	// The component is named by full package and class strings, so renaming the package or
	    	// the activity requires changing them here as well.
	    	ComponentName name = new ComponentName("com.dalsaren.livecinemagraph.gnrockymountains", "com.dalsaren.livecinemagraph.gnrockymountains.SetWallpaperActivity");
	
	    	if (enable) {
	    		pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	    	} else {
	    		pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	    	}
	    }
	}


	/**
	 * Pushes one speed factor into every particle and every existing layer. The null checks let it
	 * run before loadTextures and after releaseTextures, when the arrays are null. Only animated
	 * sky and front sprites are scaled, and the river and cloud sprites are left alone because
	 * clouds move through their particles.
	 */
	private void updateLayers(float factor) {
	
		for (int i = 0; i < particles.length; i++) {
			particles[i].setSpeedScale(factor);
		}

		if (skyLayers != null) {
	
		    for (int i = 0; i < skyLayers.length; i++) {
		
		        // The cast assumes every animated sky sprite is a ScrollingSprite.
		        if (skyLayers[i] != null && skyLayers[i].isAnimated()) {
		        	((ScrollingSprite) skyLayers[i]).setSpeedScale(factor);
		        }
		    }
		}
		
		if (mountainLayers != null) {
	
			for (int i = 0; i < mountainLayers.length; i++) {
	
				if (mountainLayers[i] != null) {
					mountainLayers[i].setSpeedScale(factor);
			    }
			}
		}

		if (nearMountainLayers != null) {
	
		    for (int i = 0; i < nearMountainLayers.length; i++) {
		
		        if (nearMountainLayers[i] != null) {
		        	nearMountainLayers[i].setSpeedScale(factor);
		        }
		    }
		}

		if (hillLayers != null) {
	
		    for (int i = 0; i < hillLayers.length; i++) {
		
		        if (hillLayers[i] != null) {
		        	hillLayers[i].setSpeedScale(factor);
		        }
		    }
		}

		if (farHillLayers != null) {
		
		    for (int i = 0; i < farHillLayers.length; i++) {
		
		        if (farHillLayers[i] != null) {
		            farHillLayers[i].setSpeedScale(factor);
		        }
		    }
		}

		if (boatLayers != null) {
	
		    for (int i = 0; i < boatLayers.length; i++) {
		
		        if (boatLayers[i] != null) {
		            boatLayers[i].setSpeedScale(factor);
		        }
		    }
		}

		if (frontLayers != null) {
	
		    for (int i = 0; i < frontLayers.length; i++) {
		
		        if (frontLayers[i] != null && frontLayers[i].isAnimated()) {
		        	frontLayers[i].setSpeedScale(factor);
		        }
		    }
		}

		// Stored after every layer has the factor, so later rebuilds in loadTextures and
		// onSurfaceChanged reuse the same value.
		speedScale = factor;
	}

	    
	/**
	 * Lays out every group for the day scene in relative units. It indexes fixed slots, so
	 * loadTextures must have created the arrays first, and each tiled group needs at least two
	 * sprites, or length minus one is zero and the step becomes infinite.
	 */
	@Override
	protected void applyDaySettings() {
	
		// skyLayers[1] is the SunSprite and slots 2 and 3 hold the mt_blu sprites; skyLayers[0]
		// keeps the full-screen layout set in loadTextures.
		skyLayers[1].setRelativeWidth(0.08f);
		skyLayers[1].setRelativeX(0.5f);
		skyLayers[1].setRelativeY(0.3f);
	
		skyLayers[2].setRelativeWidth(0.5f);
		skyLayers[2].setRelativeBaseline(0.31f);
		skyLayers[2].setRelativeX(0.1f);
	
		skyLayers[3].setRelativeWidth(0.5f);
		skyLayers[3].setRelativeBaseline(0.31f);
		skyLayers[3].setRelativeX(0.6f);
	
		// Tiles the group evenly: with four sprites the step is 1/3, giving x at 0, 1/3, 2/3 and
		// 1, each sprite one step wide.
		float step = 1f / (mountainLayers.length - 1);
		
		for (int i = 0; i < mountainLayers.length; i++) {
			mountainLayers[i].setRelativeX(i * step);
			mountainLayers[i].setRelativeWidth(step);
			mountainLayers[i].setRelativeBaseline(0.3f);
		}
	
		float halfStep = step * 0.5f;
		
		for (int i = 0; i < nearMountainLayers.length; i++) {
			nearMountainLayers[i].setRelativeX(i * step);
			nearMountainLayers[i].setRelativeWidth(step);
			// The near row takes the same slots as the far row and is then advanced by half a
			// step, 1/6 for four sprites.
			nearMountainLayers[i].advance(halfStep);
			nearMountainLayers[i].setRelativeBaseline(0.3f);
		}
	
		riverLayer.setRelativeHeight(0.32f);
		riverLayer.setRelativeWidth(1);
		riverLayer.setAlignment(Alignment.ALIGN_LEFT);
		riverLayer.setVerticalAlignment(VerticalAlignment.ALIGN_BOTTOM);
	
		// The step is recomputed from the hill count, which may differ from the mountain count.
		step = 1f / (hillLayers.length - 1);
		
		for (int i = 0; i < hillLayers.length; i++) {
			hillLayers[i].setRelativeX(i * step);
			hillLayers[i].setRelativeWidth(step);
			hillLayers[i].setRelativeBaseline(0.32f);
		}
	
		halfStep = step * 0.5f;
		
		for (int i = 0; i < farHillLayers.length; i++) {
			farHillLayers[i].setRelativeX(i * step);
			farHillLayers[i].setRelativeWidth(step);
			farHillLayers[i].advance(halfStep);
			farHillLayers[i].setRelativeBaseline(0.3f);
		}
	
		// Boats get a new random horizontal position each time these settings are applied, so
		// switching between day and night reshuffles them.
		for (int i = 0; i < boatLayers.length; i++) {
			boatLayers[i].setRelativeWidth(0.07f);
			boatLayers[i].setRelativeX((float) Math.random());
		}
	
		// boats come in groups of three, each one a bit lower on the water
		for (int i = 0; i < boatLayers.length; i++) {
			
		    // Only every third index fires and sets that boat and the two before it; with three
		    // boats only i = 2 fires, giving baselines 0.27, 0.25 and 0.235, and boats after the
		    // last full group of three get no baseline here.
		    if (i % 3 == 2) {
		    	boatLayers[i - 2].setRelativeBaseline(0.27f);
		    	boatLayers[i - 1].setRelativeBaseline(0.25f);
		    	boatLayers[i].setRelativeBaseline(0.235f);
		    }
		}
	
		// The first front layer is sized by height and the second by width; both get a random x
		// each time.
		frontLayers[0].setRelativeHeight(0.6f);
		frontLayers[0].setRelativeX((float) Math.random());
		frontLayers[0].setVerticalAlignment(VerticalAlignment.ALIGN_BOTTOM);
	
		frontLayers[1].setRelativeWidth(0.3f);
		frontLayers[1].setRelativeX((float) Math.random());
		frontLayers[1].setRelativeBaseline(0.3f);
	}


	/**
	 * Same structure as the day layout with night values: a different sun size and position, wider
	 * mt_blu sprites, smaller baseline values for mountains and hills, and wider boats with
	 * smaller baselines; a change to the tiling or grouping rules must be made in both methods.
	 */
	@Override
	protected void applyNightSettings() {	

		skyLayers[1].setRelativeWidth(0.09f);
		skyLayers[1].setRelativeX(0.5f);
		skyLayers[1].setRelativeY(0.2f);

		skyLayers[2].setRelativeWidth(0.9f);
		skyLayers[2].setRelativeBaseline(0.23f);
		skyLayers[2].setRelativeX(0.1f);

		skyLayers[3].setRelativeWidth(0.9f);
		skyLayers[3].setRelativeBaseline(0.23f);
		skyLayers[3].setRelativeX(0.6f);

		float step = 1f / (mountainLayers.length - 1);		
		for (int i = 0; i < mountainLayers.length; i++) {
			mountainLayers[i].setRelativeX(i * step);
			mountainLayers[i].setRelativeWidth(step);
			mountainLayers[i].setRelativeBaseline(0.27f);
		}

		float halfStep = step * 0.5f;
		
		for (int i = 0; i < nearMountainLayers.length; i++) {

			nearMountainLayers[i].setRelativeX(i * step);
			nearMountainLayers[i].setRelativeWidth(step);
			nearMountainLayers[i].advance(halfStep);
			nearMountainLayers[i].setRelativeBaseline(0.27f);
		}

		riverLayer.setRelativeHeight(0.3f);
		riverLayer.setRelativeWidth(1);
		riverLayer.setAlignment(Alignment.ALIGN_LEFT);
		riverLayer.setVerticalAlignment(VerticalAlignment.ALIGN_BOTTOM);

		step = 1f / (hillLayers.length - 1);
		
		for (int i = 0; i < hillLayers.length; i++) {
			hillLayers[i].setRelativeX(i * step);
			hillLayers[i].setRelativeWidth(step);
			hillLayers[i].setRelativeBaseline(0.3f);
		}

		halfStep = step * 0.5f;
		
		for (int i = 0; i < farHillLayers.length; i++) {
			farHillLayers[i].setRelativeX(i * step);
			farHillLayers[i].setRelativeWidth(step);
			farHillLayers[i].advance(halfStep);
			farHillLayers[i].setRelativeBaseline(0.29f);
		}

		for (int i = 0; i < boatLayers.length; i++) {

			boatLayers[i].setRelativeWidth(0.1f);
			boatLayers[i].setRelativeX((float) Math.random());
		}

		for (int i = 0; i < boatLayers.length; i++) {
			
		    // Night baselines for each group of three are 0.25, 0.2 and 0.17, again leaving any
		    // trailing partial group unset.
		    if (i % 3 == 2) {
		    	boatLayers[i - 2].setRelativeBaseline(0.25f);
		    	boatLayers[i - 1].setRelativeBaseline(0.2f);
		    	boatLayers[i].setRelativeBaseline(0.17f);
		    }
		}

		frontLayers[0].setRelativeHeight(0.5f);
		frontLayers[0].setRelativeX((float) Math.random());
		frontLayers[0].setVerticalAlignment(VerticalAlignment.ALIGN_BOTTOM);

		frontLayers[1].setRelativeWidth(0.3f);
		frontLayers[1].setRelativeX((float) Math.random());
		frontLayers[1].setRelativeBaseline(0.3f);
	}

	/**
	 * Creates every sprite, loads its texture from a drawable resource and sets its depth.
	 * drawLayers passes that depth to getOffsetX and getOffsetY, so sprites with equal depth
	 * always get equal offsets. Apart from the full-screen sky, relative placement is left to
	 * applyDaySettings or applyNightSettings, and pixel sizes to onSurfaceChanged.
	 */
	@Override
	protected void loadTextures(GL10 gl) {

		skyLayers = new TexturedSprite[4];
		
		skyLayers[0] = new TexturedSprite();
		skyLayers[0].loadTexture(gl, context, R.drawable.sky);
		skyLayers[0].setAlignment(Alignment.ALIGN_LEFT);
		skyLayers[0].setVerticalAlignment(VerticalAlignment.ALIGN_TOP);
		skyLayers[0].setRelativeWidth(1);
		skyLayers[0].setRelativeHeight(1);
		skyLayers[0].setDepth(0.35f); 
		
		// The casts that follow are needed because the array is typed as TexturedSprite while
		// slots 1 to 3 hold SunSprite and ParticleSprite objects.
		skyLayers[1] = new SunSprite();
		skyLayers[1].loadTexture(gl, context, R.drawable.sun);
		skyLayers[1].setDepth(0.35f);
		((SunSprite) skyLayers[1]).setSpeedScale(-speedScale);
		
		skyLayers[2] = new ParticleSprite();
		skyLayers[2].loadTexture(gl, context, R.drawable.mt_blu_1);
		skyLayers[2].setDepth(0.38f);
		((ParticleSprite) skyLayers[2]).setBounds(-0.0001f, 0, -0.0001f, 0);
		
		skyLayers[3] = new ParticleSprite();
		skyLayers[3].loadTexture(gl, context, R.drawable.mt_blu_2);
		skyLayers[3].setDepth(0.38f);
		((ParticleSprite) skyLayers[3]).setBounds(-0.0001f, 0, -0.0001f, 0);
		
		// Every sprite in a group gets the same bounds and depth in the loop; only the texture
		// differs per slot.
		mountainLayers = new ParticleSprite[4];
		for (int i = 0; i < mountainLayers.length; i++) {
			mountainLayers[i] = new ParticleSprite();
			mountainLayers[i].setBounds(-0.0003f, 0, 0, 0);
			mountainLayers[i].setDepth(0.4f);
		}
		
		mountainLayers[0].loadTexture(gl, context, R.drawable.mt_1);
		mountainLayers[1].loadTexture(gl, context, R.drawable.mt_2);
		mountainLayers[2].loadTexture(gl, context, R.drawable.mt_3);
		mountainLayers[3].loadTexture(gl, context, R.drawable.mt_4);
	
		nearMountainLayers = new ParticleSprite[4];
		for (int i = 0; i < nearMountainLayers.length; i++) {
			nearMountainLayers[i] = new ParticleSprite();
			nearMountainLayers[i].setBounds(-0.0003f, 0, 0, 0);
			nearMountainLayers[i].setDepth(0.45f);
		}
		
		nearMountainLayers[0].loadTexture(gl, context, R.drawable.mt_5);
		nearMountainLayers[1].loadTexture(gl, context, R.drawable.mt_6);
		nearMountainLayers[2].loadTexture(gl, context, R.drawable.mt_7);
		// The last near-mountain slot reuses the mt_3 image that mountainLayers[2] also shows.
		nearMountainLayers[3].loadTexture(gl, context, R.drawable.mt_3);

		riverLayer = new TexturedSprite();
		riverLayer.loadTexture(gl, context, R.drawable.river);
		riverLayer.setDepth(0.5f);
		
		hillLayers = new ParticleSprite[4];
		for (int i = 0; i < hillLayers.length; i++) {
			hillLayers[i] = new ParticleSprite();
			hillLayers[i].setBounds(-0.0006f, 0, 0, 0);
			hillLayers[i].setDepth(0.5f);
		}
		
		hillLayers[0].loadTexture(gl, context, R.drawable.hill_1);
		hillLayers[1].loadTexture(gl, context, R.drawable.hill_2);
		hillLayers[2].loadTexture(gl, context, R.drawable.hill_3);
		hillLayers[3].loadTexture(gl, context, R.drawable.hill_4);

		farHillLayers = new ParticleSprite[4];
		for (int i = 0; i < farHillLayers.length; i++) {
			farHillLayers[i] = new ParticleSprite();
			farHillLayers[i].setBounds(-0.0006f, 0, 0, 0);
			farHillLayers[i].setDepth(0.55f);
		}
		
		farHillLayers[0].loadTexture(gl, context, R.drawable.hill_5);
		farHillLayers[1].loadTexture(gl, context, R.drawable.hill_6);
		farHillLayers[2].loadTexture(gl, context, R.drawable.hill_7);
		farHillLayers[3].loadTexture(gl, context, R.drawable.hill_8);

		waveNear = new TexturedSprite();
		waveNear.loadTexture(gl, context, R.drawable.wave_1);
		waveNear.setDepth(0.7f);

		waveFar = new TexturedSprite();
		waveFar.loadTexture(gl, context, R.drawable.wave_2);
		waveFar.setDepth(0.7f);
		
		// Exactly three boats, matching the groups of three used for the day and night baselines;
		// boatOffset and boatCount are set so all three are drawn.
		boatLayers = new BoatLayer[3];
		boatOffset = 0;
		boatCount = boatLayers.length;
		
		// Boats 0 and 2 pass a sway range of 0, so BoatLayer skips the rotation for them; boat 1
		// rocks back and forth to a little over 5 degrees either way, since glRotatef takes
		// degrees.
		boatLayers[0] = new BoatLayer(waveNear, 0);
		boatLayers[0].loadTexture(gl, context, R.drawable.boat_1);
		boatLayers[0].setDepth(0.7f);
		boatLayers[0].setBounds(-0.001f, 0, -0.002f, 0);
		
		boatLayers[1] = new BoatLayer(waveFar, 5);
		boatLayers[1].loadTexture(gl, context, R.drawable.boat_3);
		boatLayers[1].setDepth(0.8f);
		boatLayers[1].setBounds(0.0002f, 0, 0.0001f, 0);

		// Boat 2 shares waveNear with boat 0 and its resize and layout run after boat 0's in
		// onSurfaceChanged, so its wave size and Y are the ones left on the shared sprite, while
		// BoatLayer sets the wave X again before every draw.
		boatLayers[2] = new BoatLayer(waveNear, 0);
		boatLayers[2].loadTexture(gl, context, R.drawable.boat_2);
		boatLayers[2].setDepth(0.85f);
		boatLayers[2].setBounds(0.0002f, 0, 0.0002f, 0);

		// Cloud sprites get no depth; drawLayers uses each particle's speed in its place.
		cloudSprites = new TexturedSprite[4];

		cloudSprites[0] = new TexturedSprite();
		cloudSprites[0].loadTexture(gl, context, R.drawable.cloud_1);

		cloudSprites[1] = new TexturedSprite();
		cloudSprites[1].loadTexture(gl, context, R.drawable.cloud_2);
		
		cloudSprites[2] = new TexturedSprite();
		cloudSprites[2].loadTexture(gl, context, R.drawable.cloud_3);
		
		cloudSprites[3] = new TexturedSprite();
		cloudSprites[3].loadTexture(gl, context, R.drawable.cloud_4);
		
		// Foreground sprites get the largest depths, 0.95 and 1, and are drawn only while
		// blurredVisible is set.
		frontLayers = new ParticleSprite[2];

		frontLayers[0] = new ParticleSprite();
		frontLayers[0].loadTexture(gl, context, R.drawable.mt_front);
		frontLayers[0].setDepth(0.95f);
		frontLayers[0].setBounds(-0.001f, 0, -0.001f, 0);
		
		frontLayers[1] = new ParticleSprite();
		frontLayers[1].loadTexture(gl, context, R.drawable.cloud_front);
		frontLayers[1].setDepth(1f);
		frontLayers[1].setBounds(-0.002f, 0, -0.001f, 0);
	}

		
    /**
     * Drops the references to every sprite group so the fields read as null; updateLayers checks
     * for that, but drawLayers, onSurfaceChanged and the day and night settings do not, so
     * loadTextures must run before any of them again.
     */
    @Override
    public void releaseTextures() {

        if (skyLayers != null) {
            for (int i = 0; i < skyLayers.length; i++) {
                skyLayers[i] = null;
            }
            skyLayers = null;
        }
        
        if (mountainLayers != null) {
            for (int i = 0; i < mountainLayers.length; i++) {
                mountainLayers[i] = null;
            }
            mountainLayers = null;
        }

        if (nearMountainLayers != null) {
            for (int i = 0; i < nearMountainLayers.length; i++) {
                nearMountainLayers[i] = null;
            }
            nearMountainLayers = null;
        }
        
        riverLayer = null;
        
        if (hillLayers != null) {
            for (int i = 0; i < hillLayers.length; i++) {
                hillLayers[i] = null;
            }
            hillLayers = null;
        }

        if (farHillLayers != null) {
            for (int i = 0; i < farHillLayers.length; i++) {
                farHillLayers[i] = null;
            }
            farHillLayers = null;
        }
                
        if (boatLayers != null) {
            for (int i = 0; i < boatLayers.length; i++) {
                boatLayers[i] = null;
            }
            boatLayers = null;
        }

        if (frontLayers != null) {
            for (int i = 0; i < frontLayers.length; i++) {
                frontLayers[i] = null;
            }
            frontLayers = null;
        }

        if (cloudSprites != null) {
            for (int i = 0; i < cloudSprites.length; i++) {
                cloudSprites[i] = null;
            }
            cloudSprites = null;
        }

    }


	/**
	 * Draws one frame in a fixed order from sky to foreground, giving each sprite the offset for
	 * its depth; the order here, not the depth value, decides which group is drawn after which, so
	 * farHillLayers at depth 0.55 are drawn after hillLayers at 0.5.
	 */
	@Override
	protected void drawLayers(GL10 gl) {

		for (int i = 0; i < skyLayers.length; i++)	{
			float x = skyLayers[i].getDepth();
			float posX = getOffsetX(x);
			float posY = getOffsetY(x);
			skyLayers[i].draw(gl, posX, posY);
		}

		for (int i = 0; i < mountainLayers.length; i++) {
			float x = mountainLayers[i].getDepth();
			float posX = getOffsetX(x);
			float posY = getOffsetY(x);
			mountainLayers[i].draw(gl, posX, posY);	
		}

		for (int i = 0; i < nearMountainLayers.length; i++) {
			float x = nearMountainLayers[i].getDepth();
			float posX = getOffsetX(x);
			float posY = getOffsetY(x);
			nearMountainLayers[i].draw(gl, posX, posY);	
		}
		
		float p = riverLayer.getDepth();
		float posX = getOffsetX(p);
		float posY = getOffsetY(p);
	
		riverLayer.draw(gl, posX, posY);
	
		for (int i = 0; i < hillLayers.length; i++) {
			float x = hillLayers[i].getDepth();
			posX = getOffsetX(x);
			posY = getOffsetY(x);
			hillLayers[i].draw(gl, posX, posY);	
		}

		for (int i = 0; i < farHillLayers.length; i++) {
			float x = farHillLayers[i].getDepth();
			posX = getOffsetX(x);
			posY = getOffsetY(x);
			farHillLayers[i].draw(gl, posX, posY);	
		}
		
	    // A hidden boat is not drawn, and its sway and wave positions change only inside
	    // BoatLayer.draw, so its motion pauses until boats are shown again.
	    if (boatsVisible) {
	
		    for (int i = boatOffset; i < boatOffset + boatCount; i++) {
		        float x = boatLayers[i].getDepth();
		        posX = getOffsetX(x);
		        posY = getOffsetY(x);
		        boatLayers[i].draw(gl, posX, posY);	
		    }
	    }
	
		// clouds cycle through the available cloud textures
		int k = 0;
		// Only the first particleCount particles move and draw, and the rest keep their state;
		// textures are used in turn, so five clouds use sprites 0, 1, 2, 3 and then 0 again.
		for (int i = 0; i < particleCount; i++) {			
			// The particle's current speed is passed where the other layers pass their depth, so
			// clouds with different speeds get different offsets.
			float x = particles[i].getSpeed();
			posX = getOffsetX(x);
			posY = getOffsetY(x);
			particles[i].draw(gl, cloudSprites[k++], posX, posY);
			if (k >= cloudSprites.length) k = 0;
		}
	
		if (blurredVisible) {
	
			for (int i = 0; i < frontLayers.length; i++) {
		        float x = frontLayers[i].getDepth();
		        posX = getOffsetX(x);
		        posY = getOffsetY(x);
		        frontLayers[i].draw(gl, posX, posY);	
			}
		}
	}


	/**
	 * Resizes and lays out every sprite for the new view, resize before layout, then restores the
	 * stored speed scale; at the end every particle, including those not drawn, is reinitialised
	 * with new random positions.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	
		super.onSurfaceChanged(gl, width, height);
		
		// Every layer is sized to the new view and then rescaled, because the speed scale set
		// earlier depends on the old size.
		for (int i = 0; i < skyLayers.length; i++) {
			skyLayers[i].resize(getViewWidth(), getViewHeight());
			skyLayers[i].layout(getViewWidth(), getViewHeight());
	
			if (skyLayers[i].isAnimated()) {
				((ScrollingSprite) skyLayers[i]).setSpeedScale(speedScale);
	        }
	    }
	
		for (int i = 0; i < mountainLayers.length; i++) {
			mountainLayers[i].resize(getViewWidth(), getViewHeight());
			mountainLayers[i].layout(getViewWidth(), getViewHeight());
			mountainLayers[i].setSpeedScale(speedScale);
		}
	
		for (int i = 0; i < nearMountainLayers.length; i++) {
			nearMountainLayers[i].resize(getViewWidth(), getViewHeight());
			nearMountainLayers[i].layout(getViewWidth(), getViewHeight());
			nearMountainLayers[i].setSpeedScale(speedScale);
		}

		// The river has no speed scale to restore.
		riverLayer.resize(getViewWidth(), getViewHeight());
		riverLayer.layout(getViewWidth(), getViewHeight());
	
		for (int i = 0; i < hillLayers.length; i++) {
			hillLayers[i].resize(getViewWidth(), getViewHeight());
			hillLayers[i].layout(getViewWidth(), getViewHeight());
			hillLayers[i].setSpeedScale(speedScale);
		}

		for (int i = 0; i < farHillLayers.length; i++) {
			farHillLayers[i].resize(getViewWidth(), getViewHeight());
			farHillLayers[i].layout(getViewWidth(), getViewHeight());
			farHillLayers[i].setSpeedScale(speedScale);
		}
				
		for (int i = 0; i < boatLayers.length; i++) {
			boatLayers[i].resize(getViewWidth(), getViewHeight());
			boatLayers[i].layout(getViewWidth(), getViewHeight());
			boatLayers[i].setSpeedScale(speedScale);
		}

		for (int i = 0; i < frontLayers.length; i++) {
			frontLayers[i].resize(getViewWidth(), getViewHeight());
			frontLayers[i].layout(getViewWidth(), getViewHeight());
			frontLayers[i].setSpeedScale(speedScale);
		}

		// The cloud sprites are sized here as well, but Particle.draw sets their relative size and
		// position and calls layout and resize again before every draw.
		for (int i = 0; i < cloudSprites.length; i++) {
			cloudSprites[i].resize(getViewWidth(), getViewHeight());
			cloudSprites[i].layout(getViewWidth(), getViewHeight());
		}

		// Clouds wrap somewhere between 0.2 and 0.4 past the left edge; the range here is 0.2.
		float maxX = 0.4f;
		float minX = 0.2f;
		float wrapRange = maxX - minX;
	
		for (int i = 0; i < particles.length; i++) {
			// Each particle moves between 0.0003 and 0.0006 to the left per frame at scale 1 and
			// has no vertical motion, because the y base and spread come out as 0.
			particles[i].init(-0.0003f, -0.0003f, 0, getViewWidth(), getViewHeight(), 
			    baseDepth, minX, wrapRange);
			// init resets the particle's speed scale to 1, so the current scale must be applied
			// afterwards.
			particles[i].setSpeedScale(speedScale);
		}
	}
}

/*
 * Starts SetWallpaperActivity under Robolectric and checks the one intent it starts: the
 * change-live-wallpaper action carrying the GNRockyMountainsWallpaperService component. It also
 * checks that the activity is already finishing.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperActivityTest {

  @Test
  public void opensTheLiveWallpaperPreviewAtThisWallpaperAndFinishes() {
    SetWallpaperActivity entry = Robolectric.setupActivity(SetWallpaperActivity.class);
    // Robolectric records started activities instead of launching them, so the intent can be read
    // back here.
    Intent started = shadowOf(entry).getNextStartedActivity();
    assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
    assertEquals(new ComponentName(entry, GNRockyMountainsWallpaperService.class),
        started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    assertTrue(entry.isFinishing());
  }
}

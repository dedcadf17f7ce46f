/*
 * Checks the settings path end to end on the Robolectric application's default SharedPreferences.
 * The preference screen must list every key, and stored values must shape the first frame of a
 * newly started wallpaper. Edits made while it runs must change later frames, and the launcher
 * icon setting must enable or disable the SetWallpaperActivity component.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dalsaren.livecinemagraph.core.SeekBarPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalsaren.livecinemagraph.gnrockymountains.RunningWallpaper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private final SharedPreferences preferences =
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  @Test
  public void screenShowsEveryPreferenceAndStoresTheCloudsAsAnInt() {
    PreferenceActivity screen = Robolectric.setupActivity(PreferencesActivity.class);
    for (String key : List.of("clouds_no", "movements_speed", "blurred_visibility",
        "boats_visibility", "launcher_icon_enabled", "night_mode")) {
      assertNotNull(key, screen.findPreference(key));
    }
    assertTrue(screen.findPreference("clouds_no") instanceof SeekBarPreference);
    // Attaching the SeekBarPreference persisted its XML default through setValue, so the int 50 is
    // stored before any dialog opens.
    assertEquals(50, preferences.getInt("clouds_no", 0));
  }

  @Test
  public void wallpaperStartsWithTheStoredSettings() throws InterruptedException {
    // commit writes synchronously, so the values are stored before the engine's onCreate reads
    // them.
    preferences.edit().putInt("clouds_no", 100).putBoolean("boats_visibility", false)
        .putBoolean("night_mode", true).commit();
    RunningWallpaper wallpaper = new RunningWallpaper();
    List<float[]> frame = wallpaper.frame();
    wallpaper.end();
    // clouds_no 100 gives 10 clouds, twice the 5 that the default gives, and boats off draws none
    // of the three boat textures.
    assertEquals(10, count(frame, FIRST_CLOUD, FIRST_CLOUD + 3));
    assertEquals(0, count(frame, FIRST_BOAT, FIRST_BOAT + 2));
    // the night layout's river is 0.3 of the height, the day's 0.32
    float[] river = layer(frame, RIVER).get(0);
    // On the 800-pixel height, 0.3 gives 240 where 0.32 would give 256.
    assertEquals(240f, river[4] - river[2], 0.01f);
  }

  @Test
  public void changedSettingsChangeWhatTheRunningWallpaperDraws() throws InterruptedException {
    RunningWallpaper wallpaper = new RunningWallpaper();
    // Waits for a frame with the default 5 clouds and the front mountain layer, so the change
    // below is measured against the defaults.
    wallpaper.frame(f -> count(f, FIRST_CLOUD, FIRST_CLOUD + 3) == 5
        && count(f, MOUNTAIN_FRONT, MOUNTAIN_FRONT) == 1);
    preferences.edit().putInt("clouds_no", 0).putBoolean("boats_visibility", false)
        .putBoolean("blurred_visibility", false).putString("movements_speed", "0").commit();
    // Changes reach the renderer through the GL thread's queue, so the frames drawn before that
    // still show clouds, and this wait skips them.
    List<float[]> frame = wallpaper.frame(f -> count(f, FIRST_CLOUD, FIRST_CLOUD + 3) == 0);
    // Index 1 is the sun quad, and field 5 is its rotation.
    float sun = frame.get(1)[5];
    List<float[]> next = wallpaper.frame();
    wallpaper.end();
    assertEquals(0, count(frame, FIRST_BOAT, FIRST_BOAT + 2));
    assertEquals(0, count(frame, MOUNTAIN_FRONT, MOUNTAIN_FRONT + 1));
    // at speed 0 the sun stands still
    assertEquals(sun, next.get(1)[5], 0f);
  }

  @Test
  public void launcherIconSettingTogglesTheLauncherEntry() throws InterruptedException {
    RunningWallpaper wallpaper = new RunningWallpaper();
    PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
    ComponentName entry = new ComponentName(RuntimeEnvironment.getApplication(),
        SetWallpaperActivity.class);
    for (boolean enabled : new boolean[] { false, true }) {
      preferences.edit().putBoolean("launcher_icon_enabled", enabled).commit();
      int wanted = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
          : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
      // Polls up to 500 times 10 ms, about 5 s, for the component state to follow the stored
      // setting.
      for (int i = 0; i < 500 && packages.getComponentEnabledSetting(entry) != wanted; i++) {
        Thread.sleep(10);
      }
      assertEquals(wanted, packages.getComponentEnabledSetting(entry));
    }
    wallpaper.end();
  }
}

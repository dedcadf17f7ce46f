/*
 * Walks through the app as the system would drive it and prints each step. A
 * GNRockyMountainsWallpaperService engine is created, given a 480x800 surface, shown, scrolled to
 * the last home screen and torn down. Next the launcher activity's started intent is printed, and
 * last the settings screen's keys, titles and stored values.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: does the system's part for the wallpaper, the launcher entry and the
 * settings screen, and prints what each did. The GPU stand-in prints the frames drawn. Not part
 * of the test run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

  @Test
  public void start() throws InterruptedException {
    GNRockyMountainsWallpaperService service =
        Robolectric.buildService(GNRockyMountainsWallpaperService.class).create().get();
    // The engine callbacks come in the platform's order: create, surface created, surface changed,
    // then visible. The teardown below reverses it.
    WallpaperService.Engine engine = service.onCreateEngine();
    SurfaceHolder holder = engine.getSurfaceHolder();
    engine.onCreate(holder);
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
    engine.onVisibilityChanged(true);
    System.out.println("Wallpaper shown at 480x800, home screen 0");
    // The sleeps give the GL thread time to draw frames at each step.
    Thread.sleep(2000);
    // An xOffset of 1 with a step of 0.25 is the last of five home screens, and the renderer eases
    // toward it over the following frames.
    engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
    System.out.println("Scrolled to the last home screen");
    Thread.sleep(2000);
    engine.onVisibilityChanged(false);
    engine.onSurfaceDestroyed(holder);
    engine.onDestroy();
    System.out.println("Wallpaper hidden and ended");

    SetWallpaperActivity picker = Robolectric.setupActivity(SetWallpaperActivity.class);
    Intent started = shadowOf(picker).getNextStartedActivity();
    System.out.println("Launcher entry started " + started + " with component "
        + started.getExtras().get(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        + (picker.isFinishing() ? ", and finished" : ""));

    PreferenceActivity settings = Robolectric.setupActivity(PreferencesActivity.class);
    PreferenceScreen screen = settings.getPreferenceScreen();
    System.out.println("Settings screen \"" + settings.getTitle() + "\":");
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      // The value is read from the screen's SharedPreferences map, so a key not yet written prints
      // null.
      System.out.println("  " + screen.getPreference(i).getKey() + ": "
          + screen.getPreference(i).getTitle() + " = "
          + screen.getSharedPreferences().getAll().get(screen.getPreference(i).getKey()));
    }
  }
}

/*
 * Hands off to the system's live wallpaper chooser. onCreate builds the change-live-wallpaper
 * intent with the subclass's component as its extra, starts it and finishes at once, so this
 * activity keeps no screen of its own.
 */
package com.dalsaren.livecinemagraph.core;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry that opens the system's live wallpaper preview at this app's wallpaper.
 */
public abstract class WallpaperPickerBase extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getAppLabel());
    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, getWallpaperComponent());
    startActivity(intent);
    finish();
  }

  protected abstract ComponentName getWallpaperComponent();

  protected abstract String getAppLabel();
}

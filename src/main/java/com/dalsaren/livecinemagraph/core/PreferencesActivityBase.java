package com.dalsaren.livecinemagraph.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen on the default SharedPreferences, which the wallpaper engine reads.
 */
public abstract class PreferencesActivityBase extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The preferences come from the subclass's XML resource, added once when the screen is
    // created.
    addPreferencesFromResource(getPreferencesResId());
  }

  protected abstract int getPreferencesResId();
}

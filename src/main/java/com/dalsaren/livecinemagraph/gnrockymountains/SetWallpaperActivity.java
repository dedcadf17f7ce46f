/*
 * Supplies the base picker with this package's wallpaper service as its component and the app_name
 * string as its label; MountainsRenderer can disable this activity.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import android.content.ComponentName;

import com.dalsaren.livecinemagraph.core.WallpaperPickerBase;

public class SetWallpaperActivity extends WallpaperPickerBase {
    @Override
    protected ComponentName getWallpaperComponent() {
        return new ComponentName(this, GNRockyMountainsWallpaperService.class);
    }

    @Override
    protected String getAppLabel() {
        return getResources().getString(R.string.app_name);
    }
}

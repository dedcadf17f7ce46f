/*
 * Keeps an int percentage for a preference screen. When the preference is attached, the value
 * comes from storage or from the XML default. Each time the dialog opens it is shown on a new
 * SeekBar running from 0 to 100, and it is written back only when the dialog is confirmed and any
 * change listener accepts it.
 */
package com.dalsaren.livecinemagraph.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Stores a percentage, an int from 0 to 100, picked with a SeekBar in a dialog.
 */
public class SeekBarPreference extends DialogPreference {
  private int value;

  private SeekBar seekBar;

  public SeekBarPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected View onCreateDialogView() {
    seekBar = new SeekBar(getContext());
    seekBar.setMax(100);
    seekBar.setProgress(value);
    return seekBar;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult && callChangeListener(seekBar.getProgress())) {
      setValue(seekBar.getProgress());
    }
  }

  private void setValue(int value) {
    this.value = value;
    persistInt(value);
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    return a.getInt(index, 0);
  }

  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    // Even a default applied here goes through setValue, so it is persisted at once;
    // getPersistedInt falls back to the current field when nothing is stored.
    setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
  }
}

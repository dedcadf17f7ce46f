/*
 * Supplies the prefs XML resource as the preference layout of this settings screen.
 */
package com.dalsaren.livecinemagraph.gnrockymountains;

import com.dalsaren.livecinemagraph.core.PreferencesActivityBase;

public class PreferencesActivity extends PreferencesActivityBase {
	
	@Override
	protected int getPreferencesResId() {
		return R.xml.prefs;
	}
}

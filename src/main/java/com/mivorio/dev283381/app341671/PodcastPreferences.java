/*
 * Shows the podcast settings screen from an XML preference resource and keeps list preferences'
 * summaries showing the label of the chosen entry. onCreate builds the screen and finds the
 * play-mode list, onResume fills its summary and registers for changes, and
 * onSharedPreferenceChanged refreshes summaries after that. The static getDefaultPlayMode reads
 * the same stored setting for code that never opens this screen.
 */
package com.mivorio.dev283381.app341671;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference defaultPlayModePreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		// This key must match the one getDefaultPlayMode reads, so the summary and the stored
		// value describe the same setting.
		defaultPlayModePreference = (ListPreference) getPreferenceScreen()
				.findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set summary to be the user-description for the selected value
		defaultPlayModePreference.setSummary(defaultPlayModePreference
				.getEntry().toString());
		// Listen for changes to any preference key
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Any changed key is looked up on this screen; a key with no preference here gives null,
		// which fails the instanceof check and is skipped.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}

	/**
	 * Returns the stored play mode by enum constant name, falling back to STREAM when nothing is
	 * stored or no preferences object is available.
	 */
	public static SourceType getDefaultPlayMode(Context context) {
		SourceType result = SourceType.STREAM;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs != null) {
			result = SourceType.valueOf(prefs.getString(
					"DEFAULT_PLAY_MODE", SourceType.STREAM.name()));
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}
}

package kr.dradavan.distance;

import android.preference.Preference;

/**
 * Takes a chosen list value, which must be a decimal integer string, as the entry index and shows
 * that entry as the summary.
 */
class ListPrefChangeListener implements Preference.OnPreferenceChangeListener {
    final PrefActivity activity;

    ListPrefChangeListener(PrefActivity activity) {
        this.activity = activity;
    }

    public boolean onPreferenceChange(Preference preference, Object objValue) {
        // A non-numeric value throws NumberFormatException here.
        this.activity.listPref.setValueIndex(Integer.valueOf(objValue.toString()));
        this.activity.listPref.setSummary(this.activity.listPref.getEntry());
        // Returning true lets the preference store the new value.
        return true;
    }
}

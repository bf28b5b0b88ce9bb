/*
 * Builds the settings screen from an XML preference list inside a layout that adds a close button;
 * the unit list shows its current choice.
 */
package kr.dradavan.distance;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/** Settings screen; SmartDistance reads the settings on resume. */
public class PrefActivity extends PreferenceActivity {
    ListPreference listPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        addPreferencesFromResource(R.xml.preferences);

        listPref = (ListPreference) findPreference("distanceunit");
        // Before any change, the summary shows the label of the stored unit; later changes are
        // handed to ListPrefChangeListener.
        listPref.setSummary(listPref.getEntry());
        listPref.setOnPreferenceChangeListener(new ListPrefChangeListener(this));

        findViewById(R.id.button_close).setOnClickListener(new CloseClickListener(this));
    }
}

/*
 * Activity for editing the distance stored under the "speeddistance" preference. onResume loads
 * the saved text and the unit from "distanceunit" (1 shows feet, anything else meters) and wires
 * both buttons; onClick checks the entry against the unit's range, then saves and closes.
 */
package kr.dradavan.distance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** 거리를 입력하는 다이얼로그 창 클래스 */
public class DialogDistance extends AppCompatActivity implements View.OnClickListener {

	private SharedPreferences prefs;
	private int unit;
	private String savedDistance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_distance);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Kept for onClick, which reuses it when the field is left empty.
        savedDistance = prefs.getString("speeddistance", "10.0");
        ((EditText) findViewById(R.id.distance)).setText(savedDistance);

        unit = Integer.valueOf(prefs.getString("distanceunit", "0"));
        if (unit==1) {
            ((TextView)findViewById(R.id.unit)).setText(getText(R.string.dialog_unit_feet));
        } else {
            ((TextView)findViewById(R.id.unit)).setText(getText(R.string.dialog_unit_meter));
        }

        Button OkButton = findViewById(R.id.button_ok);
		OkButton.setOnClickListener(this);
        Button CancelButton = findViewById(R.id.button_cancel);
		CancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		SharedPreferences.Editor editor;

		switch (view.getId()) {
		case R.id.button_ok:
            String distancetext = ((EditText) findViewById(R.id.distance)).getText().toString();
			if (distancetext.length() == 0) {
				distancetext = savedDistance;
			}
			try {
				float distancevalue = Float.valueOf(distancetext);
				// Meters must lie in 2–500 and feet in 6–2000; a unit other than 0 or 1 matches
				// neither test, so any number passes.
				if ((unit==0 && (distancevalue < 2 || distancevalue > 500)) || (unit==1 && (distancevalue < 6f || distancevalue > 2000))) {
					float min_range = (unit==1) ? 6f : 2;
					float max_range = (unit==1) ? 2000f : 500;
					String units = (unit==1) ? " ft" : " m";
					Toast.makeText(this, getString(R.string.dialog_range_distance) + min_range + " - " + max_range + units, Toast.LENGTH_SHORT).show();
					// Entering 1.5 in meters shows "...2.0 - 500.0 m", and this break skips saving
					// and finish(), leaving the dialog open for correction.
					break;
				}
			} catch (NumberFormatException e) {
                // Text that does not parse is swapped for the unit's default and still saved.
                if (unit==1) {
                    distancetext = "30.0";
                } else {
                    distancetext = "10.0";
                }
				e.printStackTrace();
			}
			editor = prefs.edit();
			editor.putString("speeddistance", distancetext);
			editor.apply();
		// OK has no break, so after saving it falls through here and closes the activity.
		case R.id.button_cancel:
			finish();
			break;
		}
	}
}

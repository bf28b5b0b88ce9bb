/*
 * Activity for editing the target height stored under the "targetheight" preference. onResume
 * loads the saved text and the unit from "distanceunit" and attaches both buttons; onClick
 * validates the entry for that unit, then saves it and closes.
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

/** 대상 높이를 입력하는 다이얼로그 창 클래스 */
public class DialogHeight extends AppCompatActivity implements View.OnClickListener {

	private SharedPreferences prefs;
	private int unit;
	private String savedHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_height);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // onClick falls back to this value when the field is empty.
        savedHeight = prefs.getString("targetheight", "1.7");
        ((EditText) findViewById(R.id.height)).setText(savedHeight);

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
            String heighttext = ((EditText) findViewById(R.id.height)).getText().toString();
			if (heighttext.length() == 0) {
				heighttext = savedHeight;
			}
			try {
				float heightvalue = Float.valueOf(heighttext);
				// Meters must lie in 0.1–1000 and feet in 0.5–3000; any other unit value skips
				// both tests.
				if ((unit==0 && (heightvalue < 0.1f || heightvalue > 1000f)) || (unit==1 && (heightvalue < 0.5f || heightvalue > 3000f))) {
					float min_range = (unit==1) ? 0.5f : 0.1f;
					float max_range = (unit==1) ? 3000f : 1000f;
					String units = (unit==1) ? " ft" : " m";
					Toast.makeText(this, getString(R.string.dialog_range_distance) + min_range + " - " + max_range + units, Toast.LENGTH_SHORT).show();
					// Entering 0.05 in meters shows "...0.1 - 1000.0 m", using the distance range
					// message, and the break leaves the dialog open unsaved.
					break;
				}
			} catch (NumberFormatException e) {
                // An entry that is not a number becomes the unit's default height and is saved
                // anyway.
                if (unit==1) {
                    heighttext = "5.6";
                } else {
                    heighttext = "1.7";
                }
				e.printStackTrace();
			}
			editor = prefs.edit();
			editor.putString("targetheight", heighttext);
			editor.apply();
		// Reached by fall-through after OK saves, so both buttons end by closing the activity.
		case R.id.button_cancel:
			finish();
			break;
		}
	}
}

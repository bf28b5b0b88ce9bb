/*
 * Activity for editing the target width stored under the "targetwidth" preference. onResume loads
 * the saved text and unit and sets up both buttons; onClick validates the entry against the unit's
 * range, then stores it and finishes.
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

/** 대상 폭을 입력하는 다이얼로그 창 클래스 */
public class DialogWidth extends AppCompatActivity implements View.OnClickListener {

	private SharedPreferences prefs;
	private int unit;
	private String savedWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_width);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Remembered so an empty field on OK saves this value again.
        savedWidth = prefs.getString("targetwidth", "4.5");
        ((EditText) findViewById(R.id.width)).setText(savedWidth);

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
            String widthtext = ((EditText) findViewById(R.id.width)).getText().toString();
			if (widthtext.length() == 0) {
				widthtext = savedWidth;
			}
			try {
				float widthvalue = Float.valueOf(widthtext);
				// Meters must lie in 0.1–1000 but feet only in 0.5–300; a unit other than 0 or 1
				// accepts any number.
				if ((unit==0 && (widthvalue < 0.1f || widthvalue > 1000f)) || (unit==1 && (widthvalue < 0.5f || widthvalue > 300f))) {
					float min_range = (unit==1) ? 0.5f : 0.1f;
					float max_range = (unit==1) ? 300f : 1000f;
					String units = (unit==1) ? " ft" : " m";
					Toast.makeText(this, getString(R.string.dialog_range_distance) + min_range + " - " + max_range + units, Toast.LENGTH_SHORT).show();
					// Entering 400 in feet shows "...0.5 - 300.0 ft", and the break skips both
					// saving and closing.
					break;
				}
			} catch (NumberFormatException e) {
                // Unparseable input falls back to the unit's default width, which is then saved.
                if (unit==1) {
                    widthtext = "15.0";
                } else {
                    widthtext = "4.5";
                }
				e.printStackTrace();
			}
			editor = prefs.edit();
			editor.putString("targetwidth", widthtext);
			editor.apply();
		// OK falls through to this case after saving, so it too closes the activity.
		case R.id.button_cancel:
			finish();
			break;
		}
	}
}

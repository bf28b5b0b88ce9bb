/*
 * Shows a scrollable usage guide, built in code from three step images and two texts, unless the
 * user opted out or camera permission is missing. Its negative button sets "visitdistance" to
 * false, which makes every later call return before building anything.
 */
package kr.dradavan.distance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class HowToDialog {

	// how to use dialog
	public void showHowToDialog(final Context context) {
		SharedPreferences databasePref = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag defaults to true, so the guide shows on first use.
		boolean isShowDialog = databasePref.getBoolean("visitdistance", true);
		if (!isShowDialog || ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// The builder takes its theme from the context when it is created, so the light theme is
		// set first and the transparent one restored after show.
		context.setTheme(R.style.MyTheme_Light);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// If building the content throws, the dialog still opens with whatever views were added
		// before the failure.
		try {
			ScrollView scroll = new ScrollView(context);
			LinearLayout linear = new LinearLayout(context);
			scroll.addView(linear);
			linear.setOrientation(LinearLayout.VERTICAL);
			// Padding is in raw pixels, not density-scaled units.
			linear.setPadding(10, 10, 10, 10);

			builder.setView(scroll);
			builder.setTitle(R.string.menu_howtouse);

			ImageView imageview = new ImageView(context);
			imageview.setImageResource(R.drawable.distance_step1);
			linear.addView(imageview);

			TextView textview = new TextView(context);
			// Text size 15 is in scale-independent pixels, so it follows the user's font setting.
			textview.setTextSize(15);
			textview.setText(R.string.distance_visitmsg1);
			linear.addView(textview);

			imageview = new ImageView(context);
			imageview.setImageResource(R.drawable.distance_step2);
			linear.addView(imageview);

			textview = new TextView(context);
			textview.setTextSize(15);
			textview.setText(R.string.distance_visitmsg2);
			linear.addView(textview);

			imageview = new ImageView(context);
			imageview.setImageResource(R.drawable.distance_step3);
			linear.addView(imageview);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		builder.setPositiveButton(R.string.ok,
				(dialogInterface, i) -> {
					try {
						dialogInterface.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				});

		// The opt-out persists before dismissing, so it holds even if the dismiss throws.
		builder.setNegativeButton(R.string.noshow_msg,
				(dialog, which) -> {
					SharedPreferences database = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = database.edit();

					editor.putBoolean("visitdistance", false);
					editor.apply();
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		context.setTheme(R.style.MyTheme_TRANSPARENT_d);
	}

}

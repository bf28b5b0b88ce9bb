/*
 * A dialog preference with a slider that stores the raw slider position as an int and shows it as
 * a speed percentage from 25% to 400%. onCreateDialogView builds the layout and loads the stored
 * position, and onBindDialogView then applies the max and that position. Every slider move is
 * persisted at once and passed to change listeners, so confirming the dialog needs no extra step.
 * Cancelling moves the slider back to the position loaded at open, which persists that value
 * again.
 */
package kr.dradavan.distance;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarSpeed extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Fallback when android:defaultValue is absent; mDefaultValue is also the fallback when
     * reading the persisted int.
     */
    private static final int DEFAULT_VALUE = 50;
    private int mDefaultValue;
    private int mMaxValue      = 100;
    private int mCurrentValue  = 0;
    /**
     * Fixed edge labels; their text does not follow mMaxValue.
     */
    private String mMinSpeedDis = "   25%  <<";
    private String mRefeSpeedDis = "100%";
    private String mMaxSpeedDis = ">>  400%   ";

    private SeekBar mSeekBar;
    private TextView mSpeedText;
    /**
     * Reused for all three labels, so after onCreateDialogView it refers to the right-hand one.
     */
    private TextView mSpeedDisplay;

    private Context mContext;

    public SeekBarSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        setDialogIcon(R.drawable.drawer_calibrate);

        // Both attributes are read from the android namespace; when absent, 50 and 100 apply.
        mDefaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue",DEFAULT_VALUE);
        mMaxValue     = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","max",100);

    }

    // Maps the slider position to a speed percentage (25% at 0 up to 400% at 100)
    private int calculateSpeed(int progress) {

        // Worked values: 10 → 35, 24 → 49, 25 → 50, 55 → 110, 65 → 140, 75 → 190, 85 → 260, 100 →
        // 400; the second and third branches give the same doubling.
        if (progress<25) {
            progress = progress+25;
        } else if (progress < 50) {
            progress = progress*2;
        } else if (progress < 60) {
            progress = progress*2;
        } else if (progress < 70) {
            progress = progress*4-120;
        } else if (progress < 80) {
            progress = progress*6-260;
        } else if (progress < 90) {
            progress = progress*8-420;
        } else {
            progress = progress*10-600;
        }

        return progress;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // Max is set before progress so that a position above the SeekBar's default max of 100 is
        // not clamped.
        mSeekBar.setMax(mMaxValue);
        mSeekBar.setProgress(mCurrentValue);
    }

    @Override
    protected View onCreateDialogView() {

        LinearLayout.LayoutParams params;

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20,20,20,20);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mSpeedText = new TextView(mContext);
        mSpeedText.setTextSize(26);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.addView(mSpeedText, params);

        mSeekBar = new SeekBar(mContext);

        // The stored position is reread each time the dialog is built; without persistence,
        // mCurrentValue keeps the value from onSetInitialValue.
        if (shouldPersist())
            mCurrentValue = getPersistedInt(mDefaultValue);

        mSeekBar.setOnSeekBarChangeListener(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(mSeekBar, params);

        RelativeLayout relLayout = new RelativeLayout(mContext);

        // min speed
        mSpeedDisplay = new TextView(mContext);
        mSpeedDisplay.setTextSize(18);
        mSpeedDisplay.setText(mMinSpeedDis);
        RelativeLayout.LayoutParams relParams
                    = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relLayout.addView(mSpeedDisplay, relParams);

        // ref 100% speed
        mSpeedDisplay = new TextView(mContext);
        mSpeedDisplay.setTextSize(18);
        mSpeedDisplay.setText(mRefeSpeedDis);
        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relLayout.addView(mSpeedDisplay, relParams);


        // max speed
        mSpeedDisplay = new TextView(mContext);
        mSpeedDisplay.setTextSize(18);
        mSpeedDisplay.setText(mMaxSpeedDis);
        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relLayout.addView(mSpeedDisplay, relParams);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(relLayout, params);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // On cancel the slider goes back to the position loaded at open; that fires
        // onProgressChanged, which persists it again and undoes moves already saved. On OK nothing
        // more is needed.
        if (!positiveResult) {
            mSeekBar.setProgress(mCurrentValue);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newval, boolean fromTouch) {

        // oldval keeps the raw slider position, while newval becomes the percentage used only for
        // display.
        int oldval = newval;
        newval = calculateSpeed(newval);

        String speedPercent = String.valueOf(newval);

        // Shows the start percentage and the current one; for example, opened at 50 and moved to
        // 75 gives "100％ → 190％".
        mSpeedText.setText(calculateSpeed(mCurrentValue) + "％ → " + speedPercent + "％");

        if (shouldPersist()) {
            // The value is stored on every move, not on OK, and it is the position rather than the
            // percentage.
            persistInt(oldval);
        }

        callChangeListener(oldval);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);

        // Restoring reads the stored position, or 0 when persistence is off; otherwise the given
        // default is unboxed as an Integer.
        if (restore)
            mCurrentValue = shouldPersist()?getPersistedInt(mDefaultValue):0;
        else
            mCurrentValue = (Integer)defaultValue;
    }

    /**
     * Touch start and stop need no handling; all the work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seek) {	}

    @Override
    public void onStopTrackingTouch(SeekBar seek) {	}

}

/*
 * Recolors every icon and text inside a toolbar to one color. tintToolbar builds a SRC_IN filter
 * from the color and passes it to tintView for each direct child, and tintView walks the view tree
 * recursively, filtering image and menu-item drawables and setting text color. setToolbarColor
 * stores the color and tints once, and onLayout tints again after every layout pass so children
 * added later match.
 */
package kr.dradavan.distance;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class CustomToolbar extends Toolbar {

    // 메뉴 아이콘 색상을 변경하는 코드
    int toolbarColor;
    Context context;
    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context) {
        super(context);
        this.context = context;
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void tintView(View v, ColorFilter filter, int color) {
        if (v instanceof ImageButton) {
            ImageButton iv = (ImageButton)v;
            // Alpha is reset to opaque before filtering so an earlier dimmed alpha does not fade
            // the icon; an ImageButton passes through both this block and the ImageView one below,
            // since ImageButton extends ImageView.
            iv.getDrawable().setAlpha(255);
            iv.getDrawable().setColorFilter(filter);
        }
        if (v instanceof ImageView) {
            ImageView iv = (ImageView)v;
            iv.getDrawable().setAlpha(255);
            iv.getDrawable().setColorFilter(filter);
        }
        if (v instanceof AutoCompleteTextView)
            ((AutoCompleteTextView)v).setTextColor(color);
        // AutoCompleteTextView and EditText extend TextView, so their text color is set here as
        // well as in their own checks.
        if (v instanceof TextView)
            ((TextView)v).setTextColor(color);
        if (v instanceof EditText)
            ((EditText)v).setTextColor(color);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
                tintView(((ViewGroup)v).getChildAt(i), filter, color);
            }
        }
        // ActionMenuView is also a ViewGroup, so its children were already visited above; this
        // pass also filters each menu item's four compound drawables, skipping null slots.
        if (v instanceof ActionMenuView) {
            for (int i = 0; i < ((ActionMenuView) v).getChildCount(); i++) {

                final View innerView = ((ActionMenuView) v).getChildAt(i);

                if (innerView instanceof ActionMenuItemView) {
                    int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
                    for (int j = 0; j < drawablesCount; j++) {
                        if (((ActionMenuItemView) innerView).getCompoundDrawables()[j] != null) {
                            ((ActionMenuItemView) innerView).getCompoundDrawables()[j].setColorFilter(filter);
                        }
                    }
                }
            }
        }
    }

    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        tintToolbar(this, this.toolbarColor);
    }

    public static void tintToolbar(Toolbar toolbar, int color) {
        // SRC_IN keeps each drawable's shape and alpha but replaces its colors with the given one.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        for (int i=0; i < toolbar.getChildCount(); i++) {
            tintView(toolbar.getChildAt(i), filter, color);
        }
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // toolbarColor holds 0 until setToolbarColor is called, and each layout tints with
        // whatever it holds.
        tintToolbar(this, this.toolbarColor);
    }
}

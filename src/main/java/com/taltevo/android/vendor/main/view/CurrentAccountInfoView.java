package com.taltevo.android.vendor.main.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.rest.ui.user.SceneDTO;

/**
 * The toolbar's view of the current scene's name; tapping it is handed to the OnClick.
 * Its view carries {@link #VIEW_TAG}, so that a toolbar can find and replace an earlier one.
 */
public class CurrentAccountInfoView {

    public static final String VIEW_TAG = "current_account_info_view";

    public enum Style {
        GREY, WHITE
    }

    public interface OnClick {
        void onClick();
    }

    private final Activity mActivity;
    private final TextView mView;

    public CurrentAccountInfoView(Activity activity, final OnClick onClick) {
        mActivity = activity;
        mView = new TextView(activity);
        mView.setTag(VIEW_TAG);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick();
            }
        });
        setStyle(Style.WHITE);
        update();
    }

    public View getView() {
        return mView;
    }

    public void setStyle(Style style) {
        mView.setTextColor(style == Style.GREY ? Color.DKGRAY : Color.WHITE);
    }

    /** Shows the current scene's name, or that the user is a tourist. */
    public void update() {
        SceneDTO scene = SceneHelper.getCurrentScene();
        if (!LocalPreferences.isLoggedIn(mActivity) || scene == null || scene.getName() == null) {
            mView.setText(R.string.current_account_tourist);
        } else {
            mView.setText(scene.getName());
        }
    }
}

/*
 * Shows a latitude and longitude, passed as double extras by actionActivity, centred in a single
 * TextView under the location title.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * Shows where a place is: its coordinates.
 */
public class ShowLocationActivity extends BaseFragmentActivity {

    /**
     * Keys shared by actionActivity and onCreate; both sides must use the same pair.
     */
    private static final String EXTRA_NAME_LATITUDE = "latitude";
    private static final String EXTRA_NAME_LONGITUDE = "longitude";

    public static void actionActivity(Context context, double latitude, double longitude) {
        Intent intent = new Intent(context, ShowLocationActivity.class);
        intent.putExtra(EXTRA_NAME_LATITUDE, latitude);
        intent.putExtra(EXTRA_NAME_LONGITUDE, longitude);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.show_location_title));
        // A missing extra reads as 0, so a screen opened without actionActivity shows 0 for that
        // coordinate.
        double latitude = getIntent().getDoubleExtra(EXTRA_NAME_LATITUDE, 0);
        double longitude = getIntent().getDoubleExtra(EXTRA_NAME_LONGITUDE, 0);
        TextView tvLocation = new TextView(this);
        tvLocation.setGravity(Gravity.CENTER);
        // The two doubles fill the format string's arguments in order, latitude first.
        tvLocation.setText(getString(R.string.show_location_coordinates, latitude, longitude));
        setContentView(tvLocation);
    }
}

/*
 * Lists the regions read from a bundled JSON array and returns the tapped region to the caller.
 * actionActivityForResult starts this screen for a result. onCreate parses the raw resource into
 * mRegions and shows one row per region. onItemClick serialises mRegions[position] to JSON, sets
 * it as the extra of a RESULT_OK result and finishes; leaving without a tap returns no data.
 */
package com.taltevo.android.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.region.RegionCodeDTO;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Picks a country or region (R.raw.region_codes); the pick comes back as JSON under
 * "region_json".
 */
public class ChoiceCountryAndRegionActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private RegionCodeDTO[] mRegions;

    public static void actionActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChoiceCountryAndRegionActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.choice_region_title));

        mRegions = readRegions();
        String[] items = new String[mRegions.length];
        for (int i = 0; i < mRegions.length; i++) {
            // Each row shows the name, two spaces and the code. The row at index i stands for
            // mRegions[i], which onItemClick relies on.
            items[i] = mRegions[i].getName() + "  " + mRegions[i].getRegionCode();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    private RegionCodeDTO[] readRegions() {
        InputStreamReader reader = new InputStreamReader(getResources().openRawResource(R.raw.region_codes), Charset.forName("UTF-8"));
        // The reader is closed in finally whether parsing succeeds or throws. A failure to close
        // is only printed, so it cannot replace the parsed result.
        try {
            return new Gson().fromJson(reader, RegionCodeDTO[].class);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("region_json", GsonHelper.toJson(mRegions[position]));
        setResult(RESULT_OK, data);
        finish();
    }
}

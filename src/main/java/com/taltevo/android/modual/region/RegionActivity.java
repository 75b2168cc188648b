/*
 * A city picker built on two parallel resource arrays, one of ids and one of names. request starts
 * it for a result; a tap returns the chosen id and name with RESULT_OK and finishes the screen.
 */
package com.taltevo.android.modual.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * Picks a city (R.array.region_ids / R.array.region_names); the result carries "region_id" and
 * "region_name".
 */
public class RegionActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    public static final String KEY_REGION_ID = "region_id";
    public static final String KEY_REGION_NAME = "region_name";

    private int[] mRegionIds;
    private String[] mRegionNames;

    public static void request(Activity activity, int requestCode) {
        // The caller matches the reply to this screen by requestCode in its onActivityResult.
        activity.startActivityForResult(new Intent(activity, RegionActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.region_choose_title));
        // region_ids and region_names must have the same length and order, because a row's
        // position indexes both.
        mRegionIds = getResources().getIntArray(R.array.region_ids);
        mRegionNames = getResources().getStringArray(R.array.region_names);

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mRegionNames));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The int id is widened to long in the result; for example, a tap on row 2 returns
        // mRegionIds[2] and mRegionNames[2].
        data.putExtra(KEY_REGION_ID, (long) mRegionIds[position]);
        data.putExtra(KEY_REGION_NAME, mRegionNames[position]);
        setResult(RESULT_OK, data);
        finish();
    }
}

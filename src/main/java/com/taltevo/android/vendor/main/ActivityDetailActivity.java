/*
 * Shows one activity's subject in a plain TextView. actionActivity passes the activity as a JSON
 * string under KEY_ACTIVITY_JSON. onCreate parses that string with GsonHelper into an ActivityDTO
 * and makes the subject the screen's only view.
 */
package com.taltevo.android.vendor.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;

/**
 * An activity's detail, from the activity's JSON.
 */
public class ActivityDetailActivity extends BaseFragmentActivity {

    public static final String KEY_ACTIVITY_JSON = "key_activity_json";

    public static void actionActivity(Context context, String activityJson) {
        Intent intent = new Intent(context, ActivityDetailActivity.class);
        intent.putExtra(KEY_ACTIVITY_JSON, activityJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_detail_title));
        ActivityDTO activity = GsonHelper.fromJson(getIntent().getStringExtra(KEY_ACTIVITY_JSON), ActivityDTO.class);
        TextView subject = new TextView(this);
        // When parsing gives null, the view shows no text instead of failing on getSubject.
        subject.setText(activity == null ? null : activity.getSubject());
        setContentView(subject);
    }
}

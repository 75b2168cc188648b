/*
 * One editor screen with two modes. claim starts it with no extras, while modify passes the family
 * as JSON under KEY_FAMILY. onCreate picks the title from whether that extra is present.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.family.FamilyDTO;

/**
 * Claims a new address, or modifies the family record passed as JSON under KEY_FAMILY.
 */
public class AddressEditorActivity extends BaseFragmentActivity {

    public static final String KEY_FAMILY = "key_family";

    public static void claim(Activity activity) {
        activity.startActivity(new Intent(activity, AddressEditorActivity.class));
    }

    public static void modify(Activity activity, FamilyDTO family) {
        Intent intent = new Intent(activity, AddressEditorActivity.class);
        // onCreate only checks whether this extra exists, not what it holds, to choose the modify
        // title.
        intent.putExtra(KEY_FAMILY, GsonHelper.toJson(family));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(getIntent().hasExtra(KEY_FAMILY) ? R.string.address_modify_title : R.string.address_claim_title));
    }
}

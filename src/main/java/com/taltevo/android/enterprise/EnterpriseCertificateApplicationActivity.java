package com.taltevo.android.enterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * Applies for the certification of the user at a company: a new application, or one for the
 * entity (id and type) the user is already waiting at.
 */
public class EnterpriseCertificateApplicationActivity extends BaseFragmentActivity {

    public static final String KEY_ENTITY_ID = "key_entity_id";
    public static final String KEY_ENTITY_TYPE = "key_entity_type";

    public static void actionActivity(Context context) {
        context.startActivity(new Intent(context, EnterpriseCertificateApplicationActivity.class));
    }

    public static void actionActivity(Context context, long entityId, String entityType) {
        Intent intent = new Intent(context, EnterpriseCertificateApplicationActivity.class);
        intent.putExtra(KEY_ENTITY_ID, entityId);
        intent.putExtra(KEY_ENTITY_TYPE, entityType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.enterprise_certificate_title));
    }
}

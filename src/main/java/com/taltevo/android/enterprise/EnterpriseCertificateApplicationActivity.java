package com.taltevo.android.enterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.enterprise.fragment.EnterpriseCertificateApplicationCreateFragment;

/**
 * Applies for the certification of the user at a company: a new application, or one for the
 * entity (id and type) the user is already waiting at.
 */
public class EnterpriseCertificateApplicationActivity extends BaseFragmentActivity {

    public static final String KEY_ENTITY_ID = "key_entity_id";
    public static final String KEY_ENTITY_TYPE = "key_entity_type";

    public static void actionActivity(Context context) {
        context.startActivity(buildIntent(context));
    }

    public static void actionActivity(Context context, long entityId, String entityType) {
        Intent intent = buildIntent(context);
        intent.putExtra(KEY_ENTITY_ID, entityId);
        intent.putExtra(KEY_ENTITY_TYPE, entityType);
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, EnterpriseCertificateApplicationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.enterprise_certificate_title));
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, EnterpriseCertificateApplicationCreateFragment.class.getName(),
                    getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

package com.taltevo.android.enterprise;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.enterprise.fragment.EnterpriseDetailFragment2;

/**
 * The user's company (EnterpriseDetailFragment2 over the intent's extras). Leaving it or applying
 * again changes the user's contacts.
 */
public class EnterpriseInfoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, EnterpriseDetailFragment2.class.getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** The listeners of the app's context (e.g. the contact list) reload. */
    public void onEnterpriseContactsStatusChanged() {
        TaltevoApp.onContextChanged();
    }
}

package com.taltevo.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The screen FragmentLaunch opens: it shows the named fragment under the passed title.
 */
public class FragmentLaunchActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mActionBarTitle);
        if (savedInstanceState != null) {
            // the fragment manager brings the fragment back itself
            return;
        }
        Bundle args = new Bundle(getIntent().getExtras());
        String className = args.getString(FragmentLaunch.KEY_FRAGMENT_CLASS_NAME);
        args.remove(FragmentLaunch.KEY_FRAGMENT_CLASS_NAME);
        Fragment fragment = Fragment.instantiate(this, className, args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}

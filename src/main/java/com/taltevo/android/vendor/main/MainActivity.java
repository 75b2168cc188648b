package com.taltevo.android.vendor.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;

import com.taltevo.android.R;
import com.taltevo.android.app.version.VersionChecker;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.vendor.main.fragment.MainFragment;

/**
 * The app's main screen: MainFragment (the tabs) under the screen's own toolbar, whose
 * background alpha the tabs set. Checks for a new version once, silently.
 */
public class MainActivity extends BaseFragmentActivity {

    private static final String TAG_MAIN_FRAGMENT = "main_fragment";

    private Toolbar mToolbar;
    private MainFragment mMainFragment;

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (savedInstanceState == null) {
            mMainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, mMainFragment, TAG_MAIN_FRAGMENT).commit();
            VersionChecker.checkUp(this, true);
        } else {
            mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAIN_FRAGMENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MainFragment asks for the camera (request 0) through this activity before it scans; its
        // location request (1) needs no answer, as the shake's scan goes on either way.
        if (requestCode == 0 && PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, mMainFragment))
            return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public MainFragment getMainFragment() {
        return mMainFragment;
    }

    /** 0 transparent .. 255 opaque; larger values are opaque. */
    public void updateToolbarAlpha(int alpha) {
        mToolbar.getBackground().mutate().setAlpha(Math.min(alpha, 255));
    }
}

/*
 * Opens the password reset screen. actionActivity starts it with an intent that carries no extras,
 * and onCreate sets only the title after the base activity's setup; no content view is set here.
 */
package com.taltevo.android.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;

/**
 * Password reset screen.
 */
public class PasswordForgottenActivity extends BaseFragmentActivity {

    public static void actionActivity(Context context) {
        context.startActivity(new Intent(context, PasswordForgottenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.password_forgotten_title));
    }
}

/*
 * Shows a phone-and-password sign-in screen: it starts a background sync service, asks for a
 * bundle of runtime permissions, and then either sends the user on to another screen or builds the
 * form. initData runs only once the permission step is done: right away when every checked group
 * is already granted, otherwise from the grant or deny callback. Pressing sign in validates the
 * fields, hashes the password and sends a logon request, with this activity as the callback. On
 * success it sends a local broadcast that makes every listening instance finish, then opens the
 * main screen or relaunches the app. A picked region comes back through onActivityResult, and a
 * layout listener hides the logo while the keyboard is up.
 */
package com.taltevo.android.user.account;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.DeveloperOptionsActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.LogonRequest;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionCallback;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionField;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.services.SyncActivitiesService;
import com.taltevo.android.support.common.Vendor;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.widget.SeePasswordToggleView;
import com.taltevo.android.vendor.main.AppGuidanceActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.LogonCommand;

import java.io.IOException;

public class LogonActivity extends BaseFragmentActivity implements View.OnClickListener, RestCallback, PermissionUtils.PermissionListener {

    /**
     * Intent extra key; only fromTourist sets it, and parseArguments reads it back into
     * mIsFormTourist.
     */
    private static final String KEY_FROM_TOURIST = "key_from_tourist";

    /**
     * True when opened through fromTourist. It decides which of the close icon and the hang-out
     * link is shown, and whether a successful logon relaunches the app or opens the main screen.
     */
    private boolean mIsFormTourist = false;

    private ImageView mImageClose;
    private ImageView mImageLogo;
    private TextView mTvHangOut;

    private EditText mEtPhone;
    private EditText mEtPassword;
    private Button mBtnSignIn;

    private TextView mTvRegionCode;
    /**
     * Request code passed to the region picker and matched again in onActivityResult.
     */
    private final static int REQUEST_CODE_REGION = 101;
    /**
     * Stays null until the picker returns a region, so logon hands null to
     * LoginUtils.getRegionCode when the user never picked one.
     */
    private RegionCodeDTO mCurrentRegion;
    /**
     * Set by onResume and cleared by the next global layout callback, so the layout pass that
     * follows a resume skips the keyboard check.
     */
    private boolean resume = false;

    /**
     * NEW_TASK together with CLEAR_TASK starts this screen in a fresh task and removes every other
     * activity in that task, so back cannot return to a signed-in screen; NEW_TASK also lets a
     * non-activity context call this.
     */
    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, LogonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens on top of the current back stack and marks the launch as coming from tourist mode.
     */
    public static void fromTourist(Context context) {
        Intent intent = new Intent(context, LogonActivity.class);
        intent.putExtra(KEY_FROM_TOURIST, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动service
        SyncActivitiesService.startService(this);

        // check permissions
        if (!PermissionUtils.hasPermissionForLocation(LogonActivity.this)) {
            // The branches test permission groups in order, but each one requests the same nine
            // permissions. Once a request is made, initData is deferred to onPermissionGranted or
            // onPermissionDenied; the final else runs it at once when every checked group is
            // already granted.
            PermissionUtils.requestPermissions(LogonActivity.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.RECORD_AUDIO
            }, null, null, 0);
        } else if (!PermissionUtils.hasPermissionForStorage(LogonActivity.this)) {
            PermissionUtils.requestPermissions(LogonActivity.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.RECORD_AUDIO
            }, null, null, 0);
        } else if (!PermissionUtils.hasPermissionForPhone(LogonActivity.this)) {
            PermissionUtils.requestPermissions(LogonActivity.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.RECORD_AUDIO
            }, null, null, 0);
        } else if (!PermissionUtils.hasPermissionForCamera(LogonActivity.this)) {
            PermissionUtils.requestPermissions(LogonActivity.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.RECORD_AUDIO
            }, null, null, 0);
        } else if (!PermissionUtils.hasPermissionForContacts(this)){
            PermissionUtils.requestPermissions(LogonActivity.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.RECORD_AUDIO
            }, null, null, 0);
        } else if (!PermissionUtils.hasPermissionForAudio(LogonActivity.this)) {
            PermissionUtils.requestPermissions(LogonActivity.this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.RECORD_AUDIO
            }, null, null, 0);
        } else  {
            initData();
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // The form is built even when permissions are granted, so the screen never stays blank.
        initData();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // The form is also built when permissions are denied, so sign-in works without them.
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils looks at the result first; when it reports the result as handled, the
        // base class never sees it.
        if (PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, LogonActivity.this))
            return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fields can still be null here because the views are built only after the permission
        // step, which may finish after the first resume.
        if (null != mEtPhone)
            mEtPhone.clearFocus();

        if (null != mEtPassword)
            mEtPassword.clearFocus();

        // Consumed by mOnGlobalLayoutListener to skip exactly one layout pass.
        resume = true;
    }

    /**
     * Runs once the permission step ends. A signed-in user goes straight to the main screen. On
     * first open, a non-empty guidance asset folder leads to the guidance screen and leaves the
     * first-time flag set. A null or empty listing clears the flag so later launches skip this
     * check. An IOException leaves the flag unchanged and falls through to building the form.
     */
    private void initData() {
        if (LocalPreferences.isLoggedIn(LogonActivity.this)) {
            MainActivity.actionActivity(LogonActivity.this);
            finish();
            // Returning here keeps a finishing activity from inflating its layout and registering
            // the receiver.
            return;
        }
        else if(LocalPreferences.getBoolean(LogonActivity.this, "pref_key_first_time_open", true)) {
            try {
                String[] strings = getAssets().list("InnoSpring");

                if (null == strings ) {
                    LocalPreferences.saveBoolean(LogonActivity.this, "pref_key_first_time_open", false);
                }else if (strings.length > 0) {
                    AppGuidanceActivity.actionActivity(LogonActivity.this);
                    finish();
                    return ;
                } else {
                    LocalPreferences.saveBoolean(LogonActivity.this, "pref_key_first_time_open", false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 适配窗体大小
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

        } else {
            // Only KitKat and newer clear the translucent navigation flag; older versions keep the
            // window as it is.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_account_sign_in);

        // parseArguments must run before initViews, because initViews reads mIsFormTourist to
        // decide which views are visible.
        registLogonInReceiver();
        parseArguments();
        initViews();
        initListeners();
    }

    /**
     * Finishes this screen when a logon_in broadcast carries state 3. A broadcast without the
     * extra also counts as 3 because of the default value. onRestComplete sends this broadcast, so
     * every instance that registered this receiver closes after a successful logon.
     */
    private BroadcastReceiver mLogonInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.taltevo.android.innospring.localaction.logon_in".equals(action)) {
                int logonState = intent.getIntExtra("key_logon_state", 3);
                if (logonState == 3) finish();
            }
        }
    };

    /**
     * Goes through LocalBroadcastManager, so only broadcasts sent inside this process arrive;
     * onDestroy unregisters it.
     */
    private void registLogonInReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.taltevo.android.innospring.localaction.logon_in");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLogonInReceiver, intentFilter);
    }

    private void parseArguments() {
        // With no intent, mIsFormTourist keeps its default of false.
        if (getIntent() == null) {

        } else {
            mIsFormTourist = getIntent().getBooleanExtra(KEY_FROM_TOURIST, false);
        }
    }

    private int mShowPaintedEggshell;
    private ExplosionField mExplosionField;

    private View mTopLayout;
    private SeePasswordToggleView mSeePasswordToggleView;

    private void initViews() {
        mExplosionField = ExplosionField.attach2Window(this);

        mTopLayout = findViewById(R.id.top_layout);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

        } else {
            // On KitKat and newer, the top layout is padded by the status bar height so its
            // content starts below the status bar.
            mTopLayout.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
        }

        mImageClose = (ImageView) findViewById(R.id.iv_close);
        // Exactly one of the close icon and the hang-out link is visible, chosen by
        // mIsFormTourist.
        mImageClose.setVisibility(mIsFormTourist ? View.VISIBLE : View.GONE);

        mImageLogo = (ImageView) findViewById(R.id.img_logo);
        mImageLogo.setImageResource(R.drawable.ic_account_launcher);

        mTvHangOut = (TextView) findViewById(R.id.tv_hangout);
        mTvHangOut.setVisibility(mIsFormTourist ? View.GONE : View.VISIBLE);

        mTvRegionCode = (TextView) findViewById(R.id.tv_region_code);

        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnSignIn = (Button) findViewById(R.id.btn_sign_in);
        mSeePasswordToggleView = (SeePasswordToggleView) findViewById(R.id.see_password_toggle_view);
        // Binds the show-password toggle to the password field it controls.
        mSeePasswordToggleView.setEditText(mEtPassword);

        getWindow().setBackgroundDrawable(null);

        TextView tvCopyright = (TextView) findViewById(R.id.tv_copyright);
        tvCopyright.setText(Vendor.copyright());

        // When an earlier account is stored, the phone field is filled and focus moves to the
        // password; otherwise the phone field takes focus.
        String phone = LocalPreferences.getString(LogonActivity.this, "pref_key_last_logon_account", "");
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
            mEtPhone.clearFocus();
            mEtPassword.requestFocus();
        } else {
            mEtPhone.requestFocus();
        }

        LoginUtils.configRegionPickerVisible(findViewById(R.id.layout_region_code),findViewById(R.id.iv_phone));

        // Sets the starting button state here, because the text watcher is attached only later, in
        // initListeners.
        refreshSignInButtonStatus();
    }

    private void initListeners() {
        setOnClickListener(R.id.iv_close);
        setOnClickListener(R.id.img_logo);
        setOnClickListener(R.id.layout_region_code);
        setOnClickListener(R.id.btn_sign_in);
        setOnClickListener(R.id.tv_password_forgetten);
        setOnClickListener(R.id.tv_regist);
        setOnClickListener(R.id.tv_copyright);
        setOnClickListener(R.id.tv_hangout);

        mEtPhone.addTextChangedListener(mTextWatcher);
        mEtPassword.addTextChangedListener(mTextWatcher);

        initKeyBoardListener();
    }

    private void setOnClickListener(int resId) {
        // Each id given here must exist in activity_account_sign_in; a missing one leaves v null
        // and the next line throws.
        View v = findViewById(resId);
        v.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped for every request code, including those the
        // base class would handle.
        if (resultCode != RESULT_OK)
            return ;

        switch (requestCode) {
            case REQUEST_CODE_REGION:
                if (data == null) {
                    break;
                }
                String jsonString = data.getStringExtra("region_json");
                // The picker's JSON extra is parsed into a RegionCodeDTO, and its region code
                // becomes the label text.
                mCurrentRegion = GsonHelper.fromJson(jsonString, RegionCodeDTO.class);
                mTvRegionCode.setText(mCurrentRegion.getRegionCode());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.img_logo:
            case R.id.tv_copyright:
                toDevOptions(v);
                break;
            case R.id.layout_region_code:
                ChoiceCountryAndRegionActivity.actionActivityForResult(LogonActivity.this, REQUEST_CODE_REGION);
                break;
            case R.id.btn_sign_in:
                // Stops here when validation fails; check has already shown any toast it needs.
                if (!check()) {
                    return ;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the request starts, also when no field holds the focus.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                logon();
                break;
            case R.id.tv_regist:
                SignUpActivity.actionActivity(this);
                break;
            case R.id.tv_password_forgetten:
                PasswordForgottenActivity.actionActivity(this);
                break;
            case R.id.tv_hangout:
                // Opens the main screen without finishing this one, so back returns to the sign-in
                // form.
                MainActivity.actionActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLogonInReceiver);
        super.onDestroy();
    }

    private void toDevOptions(View view) {
        mShowPaintedEggshell++;
        if (mShowPaintedEggshell > 5)
            ;
        else
            return ;

        mShowPaintedEggshell = 0;
        mExplosionField.explode(view, new ExplosionCallback() {
            @Override
            public void onExplosionEnd() {
                DeveloperOptionsActivity.action(LogonActivity.this);
            }
        });
    }

    /**
     * Only afterTextChanged does work; it recomputes the button state after each edit to either
     * field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSignInButtonStatus();
        }
    };

    /**
     * Release builds enable the button only when both fields hold text according to
     * Utils.isNullString. For example, a filled phone and an empty password leave it disabled.
     * Debug builds never touch the button, so its layout default stays and check alone decides.
     */
    private void refreshSignInButtonStatus() {
        if (StaticUtils.isDebuggable()) {
            // debug builds leave the button state untouched
        } else {
            if (null == mEtPhone) {
                mBtnSignIn.setEnabled(false);
            } else if (Utils.isNullString(mEtPhone.getText().toString())) {
                mBtnSignIn.setEnabled(false);
            } else if (null == mEtPassword) {
                mBtnSignIn.setEnabled(false);
            } else if (Utils.isNullString(mEtPassword.getText().toString())) {
                mBtnSignIn.setEnabled(false);
            } else {
                mBtnSignIn.setEnabled(true);
            }
        }
    }

    /**
     * fillinPassword runs first, so in debug builds an empty password is filled in before it is
     * checked. The tests run in order and stop at the first failure: empty phone, then a phone
     * that fails LoginUtils.checkPhone in a China region, then empty password. The China-region
     * failure shows no toast from this method.
     */
    private boolean check() {
        fillinPassword();

        boolean check = false;

        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_phone);
        } else if (LoginUtils.isChinaRegion(mTvRegionCode.getText().toString())
                && !LoginUtils.checkPhone(mEtPhone)) {

        } else if (TextUtils.isEmpty(mEtPassword.getText())) {
            ToastManager.showToastShort(this, R.string.sign_in_no_password);
        } else {
            check = true;
        }

        return check;
    }

    private void fillinPassword() {
        // Works only in debuggable builds, and only when a phone is entered and the password field
        // is empty; otherwise the fields stay as they are.
        if (!StaticUtils.isDebuggable()) {
            return ;
        }

        String mobile = mEtPhone.getText().toString();
        if (Utils.isNullString(mobile)) {
            return ;
        }

        String password = mEtPassword.getText().toString();
        if (!Utils.isNullString(password)) {
            return ;
        }

        mEtPassword.setText("123456");
    }

    /**
     * Builds the logon command from the entered phone and the SHA-256 digest of the password,
     * never the plain text. It adds the stored device ID, the build's namespace and the region
     * code from mCurrentRegion. The request reports back to this activity through
     * onRestStateChanged, onRestComplete and onRestError.
     */
    private void logon() {
        LogonCommand cmd = new LogonCommand();
        cmd.setUserIdentifier(mEtPhone.getText().toString());
        cmd.setPassword(EncryptUtils.digestSHA256(mEtPassword.getText().toString()));
        cmd.setDeviceIdentifier(LocalPreferences.getDeviceID(this));

        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setRegionCode(LoginUtils.getRegionCode(mCurrentRegion));
        LogonRequest request = new LogonRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // mLogonInReceiver in this instance also receives state 3. That broadcast is what closes
        // this screen in the tourist branch, which never calls finish itself.
        Intent intent = new Intent("com.taltevo.android.innospring.localaction.logon_in");
        intent.putExtra("key_logon_state", 3);
        LocalBroadcastManager.getInstance(LogonActivity.this).sendBroadcast(intent);

        if (mIsFormTourist) {
            // Relaunching the app's launch intent with CLEAR_TOP brings the launcher activity back
            // to the top of the stack.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        } else {
            MainActivity.actionActivity(LogonActivity.this);
            finish();
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorMessage) {
        // A failed logon marks the local session as offline.
        LocalPreferences.offLine(LogonActivity.this);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, com.taltevo.android.volley.vendor.RestRequestBase.RestState newState) {
        // Progress is shown while the request runs and hidden when it ends, whether it finishes
        // normally or quits; IDEL changes nothing.
        switch (newState) {
            case IDEL:
                break;
            case RUNNING:
                showProgress(getString(R.string.logining));
                break;
            case DONE:
            case QUIT:
                hideProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Broadcasts the exit authorization state before the default back handling closes this
        // screen.
        sendAppExitBroadcast(this);
        super.onBackPressed();
    }

    /**
     * Static and public, so any component with a context can send the same exit broadcast.
     */
    public static void sendAppExitBroadcast(Context context) {
        Intent intent = new Intent("com.taltevo.android.innospring.localaction.authorization");
        intent.putExtra(AuthKeys.KEY_AUTHORIZATION, AuthorizationState.EXIT.code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void initKeyBoardListener() {
        // The listener watches the content view, which is the view that keyboard detection
        // measures.
        final View decorView = getWindow().getDecorView().findViewById(android.R.id.content);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Skips the first layout pass after a resume and clears the flag, so the next pass is
            // checked as usual.
            if (resume) {
                resume = false;
                return;
            }

            final View decorView = getWindow().getDecorView().findViewById(android.R.id.content);
            View logoView = findViewById(R.id.layout_image_logo);
            // The logo area is hidden while SmileyUtils.isKeyboardShown reports the keyboard as
            // open, and shown again once it closes.
            logoView.setVisibility(SmileyUtils.isKeyboardShown(decorView) ? View.GONE : View.VISIBLE);
        }
    };

}

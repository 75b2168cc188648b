/*
 * Shows a swipeable series of guide images read from the app's assets and, on the last page, a
 * sign-in form with links to sign-up, password recovery, region choice and entering the main
 * screen without signing in. onCreate loads the images first; with none it hands over to the logon
 * screen and stops, so the later setup can rely on a non-empty image array. Sign-in runs from the
 * button click through check() and logon() to a REST request whose callbacks drive a progress
 * dialog and, on success, a local logon broadcast and the switch to MainActivity. A local receiver
 * also leaves for MainActivity when the logged-in state is broadcast, and a layout listener
 * toggles the logo area from a keyboard check.
 */
package com.taltevo.android.vendor.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.taltevo.android.support.common.Vendor;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.ChoiceCountryAndRegionActivity;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.user.account.PasswordForgottenActivity;
import com.taltevo.android.user.account.SignUpActivity;
import com.taltevo.android.user.account.widget.SeePasswordToggleView;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.LogonCommand;

import java.io.IOException;
import java.io.InputStream;

/**
 * 引导页
 */
public class AppGuidanceActivity extends BaseFragmentActivity implements View.OnClickListener, RestCallback {

    /**
     * Request code for ChoiceCountryAndRegionActivity; onActivityResult matches it to read the
     * chosen region back.
     */
    private static final int REQUEST_CODE_REGION = 101;

    /**
     * Attached to the window in initViews; toDevOptions animates the tapped view with it before
     * opening the developer options.
     */
    private ExplosionField explosionField;
    private ViewPager mPager;
    private ImageView imgLogo;
    /**
     * Container for the sign-in options; options() toggles it, and it starts hidden until the last
     * guide page is shown.
     */
    private RelativeLayout layoutOptions;

    private SeePasswordToggleView mSeePasswordToggleView;
    private EditText mEtPassword;
    private EditText mEtPhone;
    private Button mBtnSignIn;
    private TextView mTvRegionCode;
    /**
     * Set only from onActivityResult; the phone check in check() reads the region from the text of
     * mTvRegionCode instead.
     */
    private RegionCodeDTO mCurrentRegion;

    private MyPagerAdapter mAdapter;
    /**
     * Guide images in the order the asset folder lists them; null or empty makes onCreate skip the
     * guide, and the pager and page listener index it directly.
     */
    private BitmapDrawable[] mIds;
    private int mShowPaintedEggshell;   //显示彩蛋的次数.

    /**
     * Starts the guide from any activity with no flags or extras.
     */
    public static void actionActivity(Activity activity) {
        Intent intent = new Intent(activity, AppGuidanceActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guidance);

        // The first-time flag is cleared as soon as the guide is created, even when it then
        // redirects to logon because no images exist.
        LocalPreferences.saveBoolean(this, "pref_key_first_time_open", false);

        loadDataFromAsserts();

        // Without images there is nothing to page through, so the logon screen takes over;
        // returning here also keeps initViews from reading a null array.
        if(null == mIds || 0 == mIds.length){
            LogonActivity.actionActivity(this);
            finish();
            return;
        }

        initViews();
        initListeners();

        // Registered only on the path that shows the guide; onDestroy unregisters it, and
        // onRestComplete does so earlier after a successful logon.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                new IntentFilter("com.taltevo.android.innospring.localaction.logon_in"));

    }

    @Override
    public void onBackPressed() {
        // The exit authorization broadcast goes out before the default back handling finishes this
        // activity.
        sendAppExitBroadcast(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null checks cover the early-return path of onCreate, where initViews never ran and
        // the fields stay null.
        if(mEtPhone != null){
            mEtPhone.clearFocus();
        }

        if(mEtPassword != null){
            mEtPassword.clearFocus();
        }

        // Tells the global layout listener to skip its first pass after resuming.
        resume = true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 发送退出应用的广播
     */
    private void sendAppExitBroadcast(Context context) {
        Intent intent = new Intent("com.taltevo.android.innospring.localaction.authorization");
        intent.putExtra(AuthKeys.KEY_AUTHORIZATION, AuthorizationState.EXIT.code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_logo:
            case R.id.tv_copyright:
                toDevOptions(v);
                break;
            case R.id.btn_sign_in:
                if (!check()) {
                    return;
                }

                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the logon request starts; the tapped button's window
                // is the form's, whether or not a field holds the focus.
                manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                logon();
                break;
            case R.id.tv_regist:
                SignUpActivity.actionActivity(this);
                break;
            case R.id.tv_password_forgetten:
                PasswordForgottenActivity.actionActivity(this);
                break;
            // Opens the main screen without signing in and, unlike a successful logon, leaves this
            // activity in place.
            case R.id.tv_hangout:
                MainActivity.actionActivity(this);
                break;
            case R.id.tv_region_code:
                ChoiceCountryAndRegionActivity.actionActivityForResult(this
                        , REQUEST_CODE_REGION);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than OK is dropped before the switch, so super never sees cancelled
        // results for other request codes either.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_REGION:
                if (data == null)
                    break;
                String regioncodeJson = data.getStringExtra("region_json");
                // The region screen returns its choice as JSON under region_json; only its region
                // code is shown in the text view.
                mCurrentRegion = GsonHelper.fromJson(regioncodeJson, RegionCodeDTO.class);
                mTvRegionCode.setText(mCurrentRegion.getRegionCode());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void initViews() {
        mPager = (ViewPager) findViewById(R.id.pager);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        imgLogo.setImageResource(R.drawable.ic_account_launcher);
        layoutOptions = (RelativeLayout) findViewById(R.id.layout_options);
        layoutOptions.setVisibility(View.GONE);

        mTvRegionCode = (TextView) findViewById(R.id.tv_region_code);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mSeePasswordToggleView = (SeePasswordToggleView) findViewById(R.id.see_password_toggle_view);
        mSeePasswordToggleView.setEditText(mEtPassword);
        mBtnSignIn = (Button) findViewById(R.id.btn_sign_in);

        TextView textView = (TextView) findViewById(R.id.tv_copyright);
        textView.setText(Vendor.copyright());

        // With a single image the first page is also the last, so the options are shown at once;
        // otherwise they wait for onPageSelected.
        if(mIds.length > 1){
            this.options(false);
        }else{
            this.options(true);
        }

        mAdapter = new MyPagerAdapter(this);
        mPager.setAdapter(mAdapter);
        explosionField = ExplosionField.attach2Window(this);

        // 配置地区码选择按钮的显示
        LoginUtils.configRegionPickerVisible(findViewById(R.id.layout_region_code)
                , findViewById(R.id.iv_phone));
    }

    private void initListeners() {
        setOnClickListener(R.id.img_logo);
        setOnClickListener(R.id.tv_region_code);
        setOnClickListener(R.id.btn_sign_in);
        setOnClickListener(R.id.tv_password_forgetten);
        setOnClickListener(R.id.tv_regist);
        setOnClickListener(R.id.tv_copyright);
        setOnClickListener(R.id.tv_hangout);

        // 手机号码
        mEtPhone.addTextChangedListener(mTextWatcher);
        // 密码
        mEtPassword.addTextChangedListener(mTextWatcher);

        // Example with three images: selecting index 2 shows the options, and swiping back to
        // index 1 or 0 hides them again.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int selectedIndex) {
                if (selectedIndex == mIds.length - 1) {
                    options(true);
                    return;
                }
                options(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Installed last, once the views it reads have been looked up.
        initKeyBoardListener();

    }

    private void setOnClickListener(int id) {
        findViewById(id).setOnClickListener(this);
    }

    /**
     * Builds one page per image on demand; the inflated page itself is the key handed to the
     * pager, which is why isViewFromObject compares by identity and destroyItem removes it
     * directly.
     */
    class MyPagerAdapter extends PagerAdapter {

        private Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // mIds is non-empty here because the adapter is created only after the check in
            // onCreate.
            return mIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.pager_item_app_guidance, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.pager_item);
            BitmapDrawable drawable = mIds[position];
            imageView.setImageBitmap(drawable.getBitmap());
            view.setTag(drawable);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Enables sign in only when both fields exist and hold text; in debuggable builds it returns
     * first, so the button keeps whatever state it had.
     */
    private void refreshSignInButtonStatus() {
        if (StaticUtils.isDebuggable()) {
            return;
        }

        if (mEtPhone == null) {
            mBtnSignIn.setEnabled(false);
            return;
        }

        if (Utils.isNullString(mEtPhone.getText().toString())) {
            mBtnSignIn.setEnabled(false);
            return;
        }

        if (mEtPassword == null) {
            mBtnSignIn.setEnabled(false);
            return;
        }

        if (Utils.isNullString(mEtPassword.getText().toString())) {
            mBtnSignIn.setEnabled(false);
            return;
        }

        mBtnSignIn.setEnabled(true);
    }

    /**
     * Attached to both fields, so every edit to either rechecks the sign-in button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            refreshSignInButtonStatus();
        }
    };

    /**
     * Example: taps one to five only count up; the sixth resets the count to 0 and explodes the
     * tapped view, opening developer options when the animation ends.
     */
    private void toDevOptions(View v) {
        mShowPaintedEggshell++;
        if (mShowPaintedEggshell <= 5) {
            return;
        }
        mShowPaintedEggshell = 0;

        explosionField.explode(v, new ExplosionCallback() {

            @Override
            public void onExplosionEnd() {
                DeveloperOptionsActivity.action(AppGuidanceActivity.this);
            }
        });
    }

    /**
     * Leaves mIds null when the listing fails or the folder is empty; each name is loaded through
     * getDrawable, which yields null for a file it cannot open.
     */
    private void loadDataFromAsserts(){
        //获得项目中所有在InnoSpring文件夹下的图片的名称;
        try {
            String[] list = getAssets().list("InnoSpring");
            if (null != list && list.length > 0) {
                int length = list.length;
                mIds = new BitmapDrawable[length];
                for (int i = 0; i < length; ++i) {
                    mIds[i] = getDrawable("InnoSpring/" + list[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 根据资源文件名,获得{@link BitmapDrawable}.
     * @param fileName 文件名称.
     */
    private BitmapDrawable getDrawable(String fileName) {
        // Returns null when opening fails; the BitmapDrawable stream constructor decodes the
        // bitmap right away, so closing the stream in finally afterward keeps the image.
        BitmapDrawable resourceBitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(fileName);
            resourceBitmap = new BitmapDrawable(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resourceBitmap;
    }

    /**
     * Only state 3 acts: it opens the main screen and closes the guide. Any other value, including
     * a missing extra which reads as 4, is ignored.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int logonState = intent.getIntExtra("key_logon_state", 4);
            switch (logonState){
                // 已登录
                case 3:
                    MainActivity.actionActivity(AppGuidanceActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    //添加隐藏显示动画;
    private void options(final boolean isShow){
        // Showing waits 300 ms and then fades the options in; hiding takes effect at once without
        // animation.
        if(isShow){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutOptions.setAnimation(AnimationUtils.loadAnimation(AppGuidanceActivity.this, R.anim.fade_in));
                    layoutOptions.setVisibility(View.VISIBLE);
                }
            }, 300);
        }else{
            layoutOptions.setVisibility(View.GONE);
        }
    }

    /**
     * 非Release版本默认的密码
     */
    private final static String DEFAULT_PASSWORD = "123456";

    /**
     * 处理非Release版本默认密码
     */
    private void fillinPassword() {
        //非Release版本，未输入密码时，自动填充密码
        if(!StaticUtils.isDebuggable()){
            return;
        }

        if(Utils.isNullString(mEtPhone.getText().toString())){
            return;
        }

        if(!Utils.isNullString(mEtPassword.getText().toString())){
            return;
        }

        //自动填充密码
        mEtPassword.setText(DEFAULT_PASSWORD);
    }

    /**
     * Runs fillinPassword first, so the emptiness checks see any password it inserts. Phone format
     * is checked only when the region text counts as China; the method returns false at the first
     * failing rule and true when all pass.
     */
    private boolean check() {

        fillinPassword();

        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_phone);
            return false;
        }

        // 中国区的手机号需要校验，其它地区不做要求
        if (LoginUtils.isChinaRegion(mTvRegionCode.getText().toString())) {
            if(!LoginUtils.checkPhone(mEtPhone)) return false;
        }

        if (TextUtils.isEmpty(mEtPassword.getText())) {
            ToastManager.showToastShort(this, R.string.sign_in_no_password);
            return false;
        }

        return true;
    }

    /**
     * The password is sent as its SHA-256 digest and the phone text as typed, together with the
     * device id and build namespace. This activity is the callback, so the rest methods below
     * receive the outcome.
     */
    private void logon() {
        LogonCommand cmd = new LogonCommand();
        cmd.setUserIdentifier(mEtPhone.getText().toString());
        cmd.setPassword(EncryptUtils.digestSHA256(mEtPassword.getText().toString()));
        cmd.setDeviceIdentifier(LocalPreferences.getDeviceID(this));
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        LogonRequest request = new LogonRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Announces the successful logon on the same local action this activity listens to; 3 is
        // the value mReceiver treats as logged in. This screen opens the main screen itself, so
        // it stops listening first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        Intent intent = new Intent("com.taltevo.android.innospring.localaction.logon_in");
        intent.putExtra("key_logon_state", 3);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        MainActivity.actionActivity(this);
        finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        // A failed logon calls LocalPreferences.offLine and leaves the user on the form.
        LocalPreferences.offLine(this);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows the logining progress text; DONE and QUIT both hide it, so the dialog
        // closes whether the request finished or was quit.
        switch (state) {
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

    /**
     * Set by onResume and consumed by the next layout pass.
     */
    private boolean resume = false;

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The first pass after a resume only clears the flag; later passes decide the logo's
            // visibility.
            if (resume) {
                resume = false;
                return;
            }

            View decorView = AppGuidanceActivity.this.getWindow().getDecorView();
            View contentView = decorView.findViewById(android.R.id.content);
            View imageLogoLayout = findViewById(R.id.layout_image_logo);
            // Hides the logo area when SmileyUtils.isKeyboardShown reports true for the content
            // view and shows it otherwise.
            imageLogoLayout.setVisibility(SmileyUtils.isKeyboardShown(contentView) ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Listens on android.R.id.content, so every global layout pass of the content reruns the logo
     * check.
     */
    private void initKeyBoardListener() {
        View decorView = getWindow().getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

}

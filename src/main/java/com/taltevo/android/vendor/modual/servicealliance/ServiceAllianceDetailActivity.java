/*
 * Shows one service alliance entry from a JSON string passed in the launching intent, without
 * fetching anything itself. onCreate binds the views, attaches listeners, then calls initData.
 * initData parses the JSON with GsonHelper, fills the text fields, shows or hides the optional
 * rows, builds the image banner and switches the scene view to success or empty. The banner moves
 * forward every 3000 ms through MainHandler, which posts MSG_CODE_AUTO_SCROLL to itself; a user
 * drag pauses it through mIsBannerMoved, and onDestroy cancels it. Clicks dial the phone, open the
 * service link, show the map location or pass the same DTO on as JSON to the apply screen.
 */
package com.taltevo.android.vendor.modual.servicealliance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.sdk.widget.viewpagerindicator.ChildViewPager;
import com.taltevo.android.sdk.widget.viewpagerindicator.CyclicCirclePageIndicator;
import com.taltevo.android.support.utils.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.enterprisesettled.ShowLocationActivity;
import com.taltevo.android.vendor.modual.servicealliance.adapter.BannerAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.yellowPage.ServiceAllianceAttachmentDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ServiceAllianceDetailActivity extends BaseFragmentActivity implements CyclicCirclePageIndicator.OnPageScrollStateChanged, View.OnClickListener, UiSceneView.OnUiSceneRetryListener{
    private static final String EXTRA_NAME_DATA = "data";
    private static final String EXTRA_NAME_TYPE = "type";
    private ChildViewPager mPager;
    private CyclicCirclePageIndicator mIndicator;
    private TextView mShowBuildingInfo;
    private TextView mShowBuildingAddress;
    private BannerAdapter mBannerAdapter;
    /**
     * What code of the banner scroll message; the schedulers remove pending copies before sending,
     * so scroll ticks do not pile up.
     */
    private static final int MSG_CODE_AUTO_SCROLL = 10;
    private Handler mHandler;
    /**
     * True while the user is dragging the banner; startRefreshBanner then cancels the pending
     * scroll instead of scheduling one.
     */
    private boolean mIsBannerMoved = false;
    private LinearLayout mCallLinear;
    private TextView mShowPhoneNum;
    private String mPhoneNum;
    private LinearLayout mDiscountContainer;
    private TextView mTvDiscountDesc;
    private String mLinkUrl;
    private LinearLayout mLinkLayout;
    private LinearLayout mAddressContainer;
    /**
     * These stay 0 unless the DTO supplies both coordinates, and onClick reads 0 as no location.
     */
    private double mLatitude;
    private double mLongitude;
    private ServiceAllianceDTO mServiceAllianceDTO;
    private FrameLayout mLayoutRoot;
    private FrameLayout mLayoutContent;
    private UiSceneView mUiSceneView;
    private TextView mTvApply;
    /**
     * Forwarded unchanged to the apply screen; it is 0 when the launching intent has no type
     * extra.
     */
    private long mType;

    public ServiceAllianceDetailActivity() {
        // Built in the constructor so mHandler is non-null before onCreate schedules any scroll.
        this.mHandler = new MainHandler();
    }

    /**
     * data must be the JSON of a ServiceAllianceDTO for initData to parse; the apply branch of
     * onClick forwards data to the next screen in the same way.
     */
    public static void actionActivity(Context context, String data, long type) {
        Intent intent = new Intent(context, ServiceAllianceDetailActivity.class);
        intent.putExtra(EXTRA_NAME_DATA, data);
        intent.putExtra(EXTRA_NAME_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        // initView must run first, because initListener and initData use the views it binds.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mLayoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        mLayoutContent = (FrameLayout) findViewById(R.id.layout_content);
        mPager = (ChildViewPager) findViewById(R.id.pager);
        mIndicator = (CyclicCirclePageIndicator) findViewById(R.id.indicator);
        mShowBuildingInfo = (TextView) findViewById(R.id.showBuildingInfo);
        mShowBuildingAddress = (TextView) findViewById(R.id.showBuildingAddress);
        mCallLinear = (LinearLayout) findViewById(R.id.call_linear);
        mShowPhoneNum = (TextView) findViewById(R.id.showPhoneNum);
        mDiscountContainer = (LinearLayout) findViewById(R.id.discount_container);
        mTvDiscountDesc = (TextView) findViewById(R.id.tv_discount_desc);
        mLinkLayout = (LinearLayout) findViewById(R.id.layout_link);
        mAddressContainer = (LinearLayout) findViewById(R.id.layout_address);
        mTvApply = (TextView) findViewById(R.id.tv_apply);

        // ui scene
        mUiSceneView = new UiSceneView(this, mLayoutContent);
        mUiSceneView.setFailedMsg(R.string.load_data_fail);
        mUiSceneView.setEmptyMsg(R.string.load_empty_data);

        // The scene view's own view is added to the root layout, beside the content layout it was
        // built with.
        mLayoutRoot.addView(mUiSceneView.getView());
    }

    private void initListener() {
        mIndicator.setScrollStateChangedListener(this);
        mAddressContainer.setOnClickListener(this);
        mCallLinear.setOnClickListener(this);
        mUiSceneView.setOnRetryListener(this);
        mLinkLayout.setOnClickListener(this);
        mTvApply.setOnClickListener(this);
    }

    /**
     * Example: str "a<p>b<p>c" with "<p>" finds index 4, turns the tail "<p>c" into "c", and
     * returns "a<p>bc"; with no match, str comes back as it was.
     */
    private String replaceLast(String str, String regex, String replacement)
    {

        int i = str.lastIndexOf(regex);

        if (i < 0)
        {
            return str;
        }
        else
        {
            String tail = str.substring(i).replaceFirst(regex,
                    replacement);
            return str.substring(0, i) + tail;
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // mType is kept for the apply button, which passes it on unchanged.
        mType = intent.getLongExtra(EXTRA_NAME_TYPE, 0);
        String data = intent.getStringExtra(EXTRA_NAME_DATA);
        mServiceAllianceDTO = GsonHelper.fromJson(data, ServiceAllianceDTO.class);
        if (mServiceAllianceDTO != null)
            setTitle(mServiceAllianceDTO.getName());

        // clear old data
        mIndicator.setCount(0);
        // Clearing the pager first lets a retry start from an empty banner.
        mPager.setAdapter(null);
        // This queues a first scroll 3000 ms out; refreshBanner below replaces it when there are
        // images.
        autoRefreshBanner(true);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        // The scene starts as EMPTY and becomes LOADING_SUCCESS whenever a DTO was parsed,
        // whatever its fields hold.
        UiSceneView.UiScene uiScene = UiSceneView.UiScene.EMPTY;
        if (mServiceAllianceDTO != null) {
            // The do/while(false) lets break skip the rest of the block, so a null description
            // leaves the info text as it was.
            do {
                if (mServiceAllianceDTO.getDescription() == null)
                    break;
                // Trace: "<p>A</p><p>B</p><p><br/></p>" loses its trailing empty paragraph, then
                // its last "</p>", then its last "<p>", giving "<p>A</p>B" before Html.fromHtml.
                String desc = StringUtils.removeEnd(mServiceAllianceDTO.getDescription(), "<p><br/></p>");
                desc = StringUtils.removeEnd(desc, "</p>");
                desc = replaceLast(desc, "<p>", "");
                Spanned display = Html.fromHtml(desc);

                if (display == null)
                    break;

                mShowBuildingInfo.setText(display);
            } while (false);

            // A missing or empty address shows a fixed placeholder text instead of an empty field.
            if (TextUtils.isEmpty(mServiceAllianceDTO.getAddress())) {
                mShowBuildingAddress.setText("暂无");
            } else {
                mShowBuildingAddress.setText(mServiceAllianceDTO.getAddress());
            }

            mPhoneNum = mServiceAllianceDTO.getContactMobile();
            mLinkUrl = mServiceAllianceDTO.getServiceUrl();
            // With no phone number the call row is removed, so onClick never sees its click with
            // an empty number from this path.
            if (!TextUtils.isEmpty(mPhoneNum)) {
                mShowPhoneNum.setText(mPhoneNum);  //显示电话号码
                mCallLinear.setVisibility(View.VISIBLE);
            } else {
                mCallLinear.setVisibility(View.GONE);
            }

            if (!Utils.isNullString(mServiceAllianceDTO.getDiscountDesc())) {
                mTvDiscountDesc.setText(mServiceAllianceDTO.getDiscountDesc());
                mDiscountContainer.setVisibility(View.VISIBLE);
            } else {
                mDiscountContainer.setVisibility(View.GONE);
            }

            do {
                // With no attachments the banner stays as cleared above.
                if (CollectionUtils.isEmpty(mServiceAllianceDTO.getAttachments())) {
                    break;
                }
                refreshBanner(mServiceAllianceDTO.getAttachments());
            } while (false);

            do {
                // Both coordinates are needed; if either is null, both fields keep their earlier
                // values.
                if (mServiceAllianceDTO.getLatitude() == null) {
                    break;
                }
                if (mServiceAllianceDTO.getLongitude() == null) {
                    break;
                }
                mLatitude = mServiceAllianceDTO.getLatitude();
                mLongitude = mServiceAllianceDTO.getLongitude();
            } while (false);

            if (!TextUtils.isEmpty(mServiceAllianceDTO.getButtonTitle())) {
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                mTvApply.setVisibility(View.VISIBLE);
            } else {
                mTvApply.setVisibility(View.GONE);
            }

            uiScene = UiSceneView.UiScene.LOADING_SUCCESS;
        }
        mUiSceneView.updateUIStatus(uiScene);
    }

    /**
     * A non-empty list gets a new adapter, indicator and 3000 ms scroll. A null or empty list
     * falls through to the blocks after the first, which cancel scrolling and detach the adapter.
     */
    private void refreshBanner(List<ServiceAllianceAttachmentDTO> attachments) {

        do {
            if (attachments == null) {
                break;
            }

            if (attachments.size() == 0) {
                break;
            }

            mBannerAdapter = new BannerAdapter(attachments);

            if (mPager != null) {
                mPager.setAdapter(mBannerAdapter);
            }

            if (mIndicator != null) {
                // A single image hides the dots but keeps their space, because INVISIBLE does not
                // collapse the view.
                if (1 == attachments.size()) {
                    mIndicator.setVisibility(View.INVISIBLE);
                } else {
                    mIndicator.setVisibility(View.VISIBLE);
                }

                mIndicator.setCount(attachments.size());
                mIndicator.setViewPager(mPager, 0);
            }
            // This replaces the tick queued by autoRefreshBanner in initData unless the user is
            // dragging.
            startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
            return;
        } while (false);

        do {
            if (mHandler == null) {
                break;
            }
            mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        } while (false);

        do {
            if (mPager == null) {
                break;
            }

            if (mIndicator == null) {
                break;
            }

            mIndicator.setCount(0);
            if (mPager == null) {
                break;
            }
            mPager.setAdapter(null);
            mBannerAdapter = null;
        } while (false);
    }

    /**
     * While the banner is being dragged, this only cancels. Otherwise it drops any pending copy of
     * what and posts a fresh one, so the delay restarts from now.
     */
    private void startRefreshBanner(Handler handler, int what, int delayMillis) {
        if (mIsBannerMoved) {
            handler.removeMessages(what);
            return;
        }

        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * The method always cancels the pending scroll first; true then posts one 3000 ms out without
     * checking mIsBannerMoved, while false only cancels.
     */
    private void autoRefreshBanner(boolean isAutoRefresh) {
        do {
            if (mHandler == null) {
                break;
            }
            mHandler.removeMessages(MSG_CODE_AUTO_SCROLL);
        } while(false);

        do {
            if (!isAutoRefresh) {
                break;
            }

            if (mHandler == null) {
                break;
            }
            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
        } while (false);
    }

    @Override
    protected void onDestroy() {
        // The banner's pending scroll would otherwise keep rescheduling itself on this screen.
        autoRefreshBanner(false);
        // Scrolling is cancelled before super.onDestroy so the handler stops moving this screen's
        // pager.
        super.onDestroy();
    }

    @Override
    public void onUiSceneRetry() {
        // A retry parses the same intent extra again, so it gives the same result unless the views
        // were changed in between.
        initData();
    }

    @Override
    public void onScrollStateChanged(boolean isScrolled) {
        // A drag pauses auto scroll. When it ends, the next step comes a full 3000 ms later, not
        // at the old time.
        mIsBannerMoved = isScrolled;
        startRefreshBanner(mHandler, MSG_CODE_AUTO_SCROLL, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //call
            case R.id.call_linear:
                if(TextUtils.isEmpty(mPhoneNum)) {
                    break;
                }
                DeviceUtils.call(ServiceAllianceDetailActivity.this, mPhoneNum);
                break;

            //link
            case R.id.layout_link:
                if (!TextUtils.isEmpty(mLinkUrl)) {
                    UrlHandler.redirect(this, mLinkUrl);
                } else {
                    Snackbar.make(mLayoutRoot, "机构暂未上传对应信息", Snackbar.LENGTH_SHORT).show();
                }
                break;

            //address
            case R.id.layout_address:
                // A coordinate of exactly 0 counts as not supplied, which covers the case where
                // the DTO had no location.
                if (0 == mLatitude) {
                    Snackbar.make(mLayoutRoot, "机构暂未上传对应信息", Snackbar.LENGTH_SHORT).show();
                    break;
                }

                if (0 == mLongitude) {
                    Snackbar.make(mLayoutRoot, "机构暂未上传对应信息", Snackbar.LENGTH_SHORT).show();
                    break;
                }

                ShowLocationActivity.actionActivity(this, mLatitude, mLongitude);

                break;

            case R.id.tv_apply:
                // The parsed DTO is serialized again, so the apply screen gets JSON of the same
                // type this screen was started with.
                String data = GsonHelper.toJson(mServiceAllianceDTO);
                ServiceAllianceApplyActivity.actionActivity(this, data, mType);
                break;

            default:
                break;
        }
    }

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_CODE_AUTO_SCROLL : {
                    do {
                        if (mPager == null) {
                            break;
                        }

                        if (mBannerAdapter == null) {
                            break;
                        }

                        // Example: with 3 images and item 2 showing, position 3 reaches the count
                        // and wraps to 0.
                        int position = mPager.getCurrentItem() + 1;
                        if (position >= mBannerAdapter.getCount()) {
                            position = 0;
                        }
                        // false jumps without the slide animation.
                        mPager.setCurrentItem(position, false);


                        do {
                            if (mHandler == null) {
                                break;
                            }

                            // With one image the loop stops here, so no further ticks are posted
                            // until something schedules one again.
                            if (mBannerAdapter.getCount() <= 1) {
                                break;
                            }

                            mHandler.sendEmptyMessageDelayed(MSG_CODE_AUTO_SCROLL, 3000);
                        } while (false);
                    } while (false);
                }
            }
        }
    }
}

/*
 * Hosts the main tabbed screen and the shake-to-open door feature. onViewCreated builds the
 * ViewPager, the tab strip and the toolbar account view. As pages are swiped, onPageScrolled fades
 * the toolbar alpha between the per-page values the adapter stores, and onCreateOptionsMenu
 * re-picks menu icons from that alpha and the unread count. Cache changes, context changes and
 * activity results reach mMainHandler, which debounces the account-view and unread-count
 * refreshes. A shake scans for BLE locks, filterKey matches them against cached keys, openDoor
 * sends the command through CmdHelper, broadcastReceiver relays GATT events, and cmdReadResult
 * reports the outcome and re-arms shaking through resetState.
 */
package com.taltevo.android.vendor.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.plugin.accesscontrol.AccessConstants;
import com.taltevo.android.plugin.accesscontrol.AccesscontrolActivity;
import com.taltevo.android.plugin.accesscontrol.model.KeyItem;
import com.taltevo.android.plugin.accesscontrol.model.LockDevice;
import com.taltevo.android.plugin.accesscontrol.model.UserKey;
import com.taltevo.android.plugin.accesscontrol.rest.ListAesUserKeyRequest;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.plugin.accesscontrol.utils.CmdHelper;
import com.taltevo.android.plugin.accesscontrol.utils.DataUtil;
import com.taltevo.android.plugin.accesscontrol.utils.PrintUtil;
import com.taltevo.android.plugin.accesscontrol.utils.ShakeListener;
import com.taltevo.android.plugin.bt.common.BleGattService;
import com.taltevo.android.plugin.bt.helper.BleConstants;
import com.taltevo.android.plugin.bt.helper.BleHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.dialog.AccountDashBoardDialog;
import com.taltevo.android.sdk.widget.promotion.PromotionDialog;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.adapter.MainFragmentPagerAdapter;
import com.taltevo.android.vendor.main.adapter.MainPagerHelper;
import com.taltevo.android.vendor.main.view.CurrentAccountInfoView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.aclink.AesUserKeyDTO;
import com.taltevo.rest.aclink.ListAesUserKeyByUserResponse;
import com.taltevo.rest.aclink.ListAesUserKeyRestResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered with TaltevoApp for context changes, with CmdHelper for door command results and with
 * PermissionUtils for permission outcomes.
 */
public class MainFragment extends BaseFragment implements TaltevoApp.OnContextChangedListener
        , CmdHelper.CmdReadResultListener, PermissionUtils.PermissionListener {

    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * The two handler codes are debounced the same way: pending copies are removed before a new
     * one is posted, so a burst of triggers collapses into one update DELAY_MSG (200 ms) after the
     * last trigger.
     */
    private static final int MSG_REFRESH_ADDRESS_HINT = 0;
    private static final int MSG_NEW_HINT = 2;
    private static final int DELAY_MSG = 200;

    private ChangeNotifier mChangeNotifier;
    private MainActivity mMainActivity;
    private MainPagerHelper mTabs;
    private PromotionDialog mPromotionDialog;
    private ViewPager mViewPager;
    /**
     * Unread count cached by updateAlerts; any value above zero makes onCreateOptionsMenu choose
     * the "with_new" alert icons.
     */
    private int mHintCount = 0;
    private LinearLayout networkStateLayout;
    private MainFragmentPagerAdapter mViewPagerAdapter;
    /**
     * Set only by the page listener's onPageSelected; it picks the menu resource and decides
     * whether recordAlpha must rebuild the menu.
     */
    private int mCurrentTabIndex = 0;
    private ShakeListener mShakeListener = null;
    /**
     * Last alpha applied to the toolbar; onCreateOptionsMenu uses grey icons when this is above
     * 127 and light icons otherwise.
     */
    private int mToolbarCurrentAlpha = 0;
    private UserKey mUserKey;
    private Vibrator mVibrator;
    /**
     * Lock devices seen in the current scan; created only by startListenVibrator, filled by
     * bleScanResult and pruned to keyed devices by filterKey.
     */
    ArrayList<LockDevice> nearbyData;
    AlertDialog mAlertDialog;

    CurrentAccountInfoView mCurrentInfoDisplayView;

    /**
     * Listeners keyed by tab index, notified when the user taps the tab that is already selected.
     */
    private SparseArray<OnCurrentPageListener> mOnCurrentPageListeners = new SparseArray<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding makes the app call onContextChanged on this fragment; the notifier watches the
        // two cache URIs and is registered in onResume and unregistered in onDestroyView.
        TaltevoApp.bindContext(this);
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{
                CacheProvider.CacheUri.CONVERSATION_MESSAGE,
                CacheProvider.CacheUri.CONTENT_ALERT,
        }, mContentListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // These views are looked up here because onViewCreated, which runs next, wires them to the
        // pager and the click handlers.
        mTabs = (MainPagerHelper) view.findViewById(R.id.left_main_tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.left_main_view_pager);
        networkStateLayout = (LinearLayout)view.findViewById(R.id.net_state);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a MainActivity; this cast has to happen before initToolBar and the
        // alpha updates, which both call into it.
        mMainActivity = (MainActivity) getActivity();
        // Tapping the offline banner forces a fresh network check instead of waiting for the
        // listener.
        networkStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNetworkStatus();
            }
        });

        initToolBar();

        mViewPager.setOffscreenPageLimit(MainFragmentPagerAdapter.OFF_SCREEN_PAGE_LIMIT);
        mViewPagerAdapter = new MainFragmentPagerAdapter(getActivity(), getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Starts the toolbar at the alpha stored for the index page.
        mMainActivity.updateToolbarAlpha(mViewPagerAdapter.getToolBarAlpha(MainFragmentPagerAdapter.FRAGMENT_INDEX));

        mTabs.init(getActivity());
        mTabs.setViewPager(mViewPager);

        // onUpdate refreshes the tab hint for a position; onCurrentTabClick forwards a repeat tap
        // to the listener registered for that index and does nothing when none is registered.
        mTabs.setTabInterpreter(new MainPagerHelper.TabInterpreter() {
            @Override
            public void onUpdate(int position) {
                MainFragment.this.onPageSelected(position);
            }

            @Override
            public void onCurrentTabClick(int position) {
                if(mOnCurrentPageListeners == null) return;
                if(mOnCurrentPageListeners.get(position) == null) return;
                mOnCurrentPageListeners.get(position).onCurrentPageClick();
            }
        });
        // Drives the toolbar fade while swiping; it is removed again in onDestroyView.
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // initAccessControl registers btStateBroadcastReceiver for every user, which matches the
        // unconditional unregister in onDestroyView.
        initAccessControl();
        bindPromotions();
    }

    /**
     * Stores a page's alpha in the adapter; only when that page is the current tab is the value
     * also recorded here and the menu rebuilt, so icons follow the new alpha.
     */
    public void recordAlpha(int position, int alpha) {
        mViewPagerAdapter.setToolbarAlphas(position, alpha);
        if (position == mCurrentTabIndex) {
            mToolbarCurrentAlpha = alpha;
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Applies the alpha to the activity toolbar, records it and invalidates the menu so
     * onCreateOptionsMenu recolours the icons.
     */
    private void setToolBarAlpha(int alpha) {
        mMainActivity.updateToolbarAlpha(alpha);
        mToolbarCurrentAlpha = alpha;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // invalidateOptionsMenu calls this again and again, so old items are cleared before the
        // menu is inflated afresh.
        menu.clear();

        // The last tab uses the account menu and every other tab uses the main menu; an item can
        // be absent from the inflated resource, which is why each item is null-checked before its
        // icon is set.
        if (mCurrentTabIndex == MainFragmentPagerAdapter.FRAGMENT_LAST) {
            inflater.inflate(R.menu.menu_main_account, menu);
        } else {
            inflater.inflate(R.menu.menu_main, menu);
        }

        MenuItem alertItem = menu.findItem(R.id.menu_alert);
        MenuItem qrcodeItem = menu.findItem(R.id.menu_action_qrcode);
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);

        // Resets the background; only the index page in light mode sets the company-name
        // background again below.
        mCurrentInfoDisplayView.getView().setBackgroundColor(Color.TRANSPARENT);
        if (mToolbarCurrentAlpha > 127) {
            mCurrentInfoDisplayView.setStyle(CurrentAccountInfoView.Style.GREY);
            if (qrcodeItem == null) {
            } else {
                qrcodeItem.setIcon(R.drawable.ic_option_qr_scan_grey);
            }

            if (settingsItem == null) {
            } else {
                settingsItem.setIcon(R.drawable.ic_menu_setting_grey);
            }

            if (mHintCount > 0) {
                alertItem.setIcon(R.drawable.ic_option_session_grey_with_new);
            } else {
                alertItem.setIcon(R.drawable.ic_option_session_grey);
            }

            // On the index page in grey mode, the activity is passed Integer.MAX_VALUE as the
            // alpha value.
            if (mViewPager.getCurrentItem() != MainFragmentPagerAdapter.FRAGMENT_INDEX) {
            } else {
                mMainActivity.updateToolbarAlpha(Integer.MAX_VALUE);
            }

        } else {
            mCurrentInfoDisplayView.setStyle(CurrentAccountInfoView.Style.WHITE);
            // On the index page in light mode, index-specific icons are used and the settings icon
            // is left as inflated.
            if (mViewPager.getCurrentItem() == MainFragmentPagerAdapter.FRAGMENT_INDEX) {
                if (qrcodeItem == null) {

                } else {
                    qrcodeItem.setIcon(R.drawable.ic_option_qr_scan_index);
                }

                if (mHintCount > 0) {
                    if (alertItem == null) {

                    } else {
                        alertItem.setIcon(R.drawable.ic_option_session_index_with_new);
                    }

                } else {
                    if (alertItem == null) {

                    } else {
                        alertItem.setIcon(R.drawable.ic_option_session_index);
                    }
                }
                mCurrentInfoDisplayView.getView().setBackgroundResource(R.drawable.bg_company_name);
            } else {
                if (qrcodeItem == null) {

                } else {
                    qrcodeItem.setIcon(R.drawable.ic_option_qr_scan);
                }

                if (settingsItem == null) {
                } else {
                    settingsItem.setIcon(R.drawable.ic_menu_setting);
                }

                if (mHintCount > 0) {
                    alertItem.setIcon(R.drawable.ic_option_session_with_new);
                } else {
                    alertItem.setIcon(R.drawable.ic_option_session);
                }
            }
        }
    }

    /**
     * If camera permission is missing, it is requested and false is returned, and the scanner
     * opens later from onPermissionGranted; otherwise the scanner opens now and true marks the
     * item as handled.
     */
    private boolean checkCameraPermission(Context context) {
        if (!PermissionUtils.hasPermissionForCamera(context)) {
            PermissionUtils.requestPermissions(getActivity(), PermissionUtils.PERMISSION_CAMERA,null, null, 0);
            return false;
        }
        CaptureActivity.actionActivity(getActivity());
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        CaptureActivity.actionActivity(getActivity());
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When PermissionUtils recognises the request, it dispatches to onPermissionGranted or
        // onPermissionDenied on this listener; other requests go to the default handling.
        if(PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)){
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without AUTH access, no menu action runs and the default handling applies.
        if (!AccessController.verify(getActivity(), Access.AUTH)) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_action_qrcode:
                return checkCameraPermission(getContext());
            case R.id.menu_alert:
                FragmentLaunch.launch(getActivity(), SessionFragment.class);
                return true;
            case R.id.menu_settings:
                FragmentLaunch.launch(getActivity(), SettingsFragment.class);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Schedules both the unread-count refresh and the account-view refresh 200 ms after
        // resuming, removing any queued copies first.
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_NEW_HINT);
            mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);

            mMainHandler.removeMessages(MSG_REFRESH_ADDRESS_HINT);
            mMainHandler.sendEmptyMessageDelayed(MSG_REFRESH_ADDRESS_HINT, DELAY_MSG);
        }

        // The notifier is registered here but released in onDestroyView, while the net listener
        // and the BLE broadcast receiver are released in onPause.
        mChangeNotifier.register();
        updateNetworkStatus();
        TaltevoApp.getNetHelper().addWeakListener(mNetStateListener);
        getContext().registerReceiver(broadcastReceiver, BleConstants.getIntentFilter());

        // Shake listening resumes only if it was set up in startListenVibrator and the shake
        // setting is still enabled.
        if (mShakeListener == null) {

        } else if(!SharedPreferenceManager.getShakeConfig(getActivity())){

        } else {
            mShakeListener.start();
        }
    }

    @Override
    public void onPause() {
        // Undoes the registrations made in onResume.
        TaltevoApp.getNetHelper().removeWeakListener(mNetStateListener);
        getContext().unregisterReceiver(broadcastReceiver);
        if (mShakeListener == null) {

        } else {
            mShakeListener.stop();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Each teardown step is null-guarded because the notifier, the shake listener and the door
        // address may never have been created.
        if (mChangeNotifier == null) {

        } else {
            mChangeNotifier.unregister();
        }

        if (mMainHandler == null) {

        } else {
            // Drops queued refreshes so no handler message touches this fragment's views after
            // they are destroyed.
            mMainHandler.removeCallbacksAndMessages(null);
        }

        if (mShakeListener == null) {

        } else {
            mShakeListener.stop();
        }

        // A door address exists only after openDoor ran; the connected flag is cleared and that
        // device is disconnected.
        if (mDeviceAddress == null) {

        } else {
            AccessConstants.isConnectDevice = false;
            BleHelper.getInstance().disconnectBleDevice(mDeviceAddress);
        }
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        // Pairs with the registration in initAccessControl, which happens before any early return,
        // so the receiver is registered by this point.
        getContext().unregisterReceiver(btStateBroadcastReceiver);
        BleHelper.getInstance().stopBleService(getContext());
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; for request code 20001, the account view is
        // refreshed if the fragment is still attached.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 20001:
                if (isAdded()) {
                    mMainHandler.sendEmptyMessage(MSG_REFRESH_ADDRESS_HINT);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes to alerts and to conversation messages both lead to the same debounced unread-count
     * refresh.
     */
    private ChangeNotifier.ContentListener mContentListener = new ChangeNotifier.ContentListener() {
        @Override
        public void onContentDirty(Uri uri) {
            if (CacheProvider.CacheUri.CONTENT_ALERT.equals(uri)) {
                mMainHandler.removeMessages(MSG_NEW_HINT);
                mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
            } else if (CacheProvider.CacheUri.CONVERSATION_MESSAGE.equals(uri)) {
                mMainHandler.removeMessages(MSG_NEW_HINT);
                mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler mMainHandler = new Handler(){
        public void handleMessage(Message msg) {
            // The refresh is skipped once the fragment is detached or before the toolbar view
            // exists; otherwise the account view updates and an unread-count refresh is queued.
            if (msg.what == MSG_REFRESH_ADDRESS_HINT) {
                if (!isAdded()) {
                    return;
                }

                if (mCurrentInfoDisplayView == null) {
                    return;
                }

                mCurrentInfoDisplayView.update();
                mMainHandler.removeMessages(MSG_NEW_HINT);
                mMainHandler.sendEmptyMessageDelayed(MSG_NEW_HINT, DELAY_MSG);

            } else if (msg.what == MSG_NEW_HINT) {
                updateAlerts();
                }
        }
    };

    private void initToolBar() {
        // Tapping the account view opens the dashboard dialog only when AUTH access is verified.
        mCurrentInfoDisplayView = new CurrentAccountInfoView(getActivity(), new CurrentAccountInfoView.OnClick() {
            @Override
            public void onClick() {
                if (!AccessController.verify(getActivity(), Access.AUTH)) {
                } else {
                    AccountDashBoardDialog accountDashBoardDialog = new AccountDashBoardDialog(getActivity());
                    accountDashBoardDialog.show();
                }
            }
        });

        // Any earlier view carrying the same tag is removed from the shared toolbar first, so
        // recreating this fragment does not stack duplicate account views.
        View previousView = mMainActivity.getToolbar().findViewWithTag(CurrentAccountInfoView.VIEW_TAG);
        if (previousView == null) {

        } else {
            mMainActivity.getToolbar().removeView(previousView);
        }
        mMainActivity.getToolbar().addView(mCurrentInfoDisplayView.getView());
    }

    /**
     * Shows the offline banner while disconnected and hides it once connected.
     */
    private NetHelper.NetStateListener mNetStateListener = new NetHelper.NetStateListener() {
        @Override
        public void onStateChange(boolean connected) {
            if (networkStateLayout == null) {

            } else if(connected) {
                networkStateLayout.setVisibility(View.GONE);
            }else {
                networkStateLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Offset from the previous callback; comparing it with the new offset tells the scroll
        // direction.
        int previousPositionOffSetPixels = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The alpha is blended linearly between page position and position+1 by the fraction
            // of the screen width scrolled. Example: alphas 0 and 255, width 1080, offset 540
            // gives (int)(0.5*255) = 127 for the toolbar.
            int screenWidth = DensityUtils.getScreenWidth(getActivity());
            if (positionOffsetPixels - previousPositionOffSetPixels > 0) {
                // left scrolling.

                if (mViewPager.getCurrentItem() != position) {

                } else if (positionOffsetPixels == 0) {
                    // set the current index alpha
                    setToolBarAlpha(mViewPagerAdapter.getToolBarAlpha(position));
                    previousPositionOffSetPixels = positionOffsetPixels;
                    return;
                }

                // Pages with equal alphas need no blending, which also avoids rebuilding the menu
                // on every frame.
                if (mViewPagerAdapter.getToolBarAlpha(position + 1) != mViewPagerAdapter.getToolBarAlpha(position)) {
                    int alphaOffset = (int) (1.0f * positionOffsetPixels / screenWidth
                            * (mViewPagerAdapter.getToolBarAlpha(position + 1) - mViewPagerAdapter.getToolBarAlpha(position)));
                    setToolBarAlpha(alphaOffset + mViewPagerAdapter.getToolBarAlpha(position));
                }

            } else if (positionOffsetPixels - previousPositionOffSetPixels < 0) {
                // right scrolling.

                if (mViewPager.getCurrentItem() != position) {

                } else if (positionOffsetPixels == 0) {
                    // set the current index alpha
                    setToolBarAlpha(mViewPagerAdapter.getToolBarAlpha(position));
                    previousPositionOffSetPixels = positionOffsetPixels;
                    return;
                }

                if (mViewPagerAdapter.getToolBarAlpha(position + 1) != mViewPagerAdapter.getToolBarAlpha(position)) {
                    // This is the same blend worked from the far page. Example: alphas 255 then 0,
                    // width 1080, offset 270 gives (int)(810/1080*255) = 191, plus 0 = 191,
                    // matching 255 - 0.25*255.
                    int alphaOffset = (int) (1.0f * (screenWidth - positionOffsetPixels) / screenWidth
                            * (mViewPagerAdapter.getToolBarAlpha(position) - mViewPagerAdapter.getToolBarAlpha(position + 1)));
                    setToolBarAlpha(alphaOffset + mViewPagerAdapter.getToolBarAlpha(position + 1));
                }
            }

            previousPositionOffSetPixels = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            // The index is recorded before the alpha is applied, so the menu rebuilt by
            // setToolBarAlpha picks the menu for the new tab.
            mCurrentTabIndex = position;
            MainFragment.this.onPageSelected(position);

            setToolBarAlpha(mViewPagerAdapter.getToolBarAlpha(position));

            // The action bar is shown or hidden per page as the adapter decides, when an action
            // bar exists.
            if (getSupportActionBar() == null) {

            } else if (mViewPagerAdapter.isShowActionBar(position)) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * NetHelper is told to re-read the state first, so isConnected below reflects the current
     * network.
     */
    private void updateNetworkStatus() {
        TaltevoApp.getNetHelper().updateState();

        if (networkStateLayout == null) {

        } else if (!TaltevoApp.getNetHelper().isConnected()) {
            networkStateLayout.setVisibility(View.VISIBLE);
        } else {
            networkStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Selecting a tab clears that tab's hint marker.
     */
    private void onPageSelected(int index) {
        newHint(index, false);
    }

    final void updateAlerts() {
        // The count is read before the attachment checks, so it stays current even while the menu
        // cannot be rebuilt.
        mHintCount = TaltevoApp.getUserMessageApp().getUnreadCount();
        if (!isAdded()) {
            return;
        }
        if (isDetached()) {
            return;
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onContextChanged() {
        if (!isAdded()) {
            return;
        }

        mMainHandler.sendEmptyMessage(MSG_REFRESH_ADDRESS_HINT);
    }

    private void newHint(int index, boolean isVisible) {
        if (mTabs == null) {
            return;
        }
        mTabs.setHint(index, isVisible);
    }

    /**
     * The dialog is created once and reused; promotions are bound only while the host is not
     * finishing.
     */
    private void bindPromotions() {
        if (mPromotionDialog != null) {

        } else {
            mPromotionDialog = new PromotionDialog(getActivity());
        }

        if (isFinishing()) {

        } else {
            mPromotionDialog.bindPromotions();
        }
    }

    /**
     * Keys, the BLE service and shake-to-open are set up only for a logged-in user; the service is
     * started only if BleHelper reports it is not bound yet.
     */
    private void initAccessControl() {
        if (LocalPreferences.isLoggedIn(getActivity())) {
            loadUserKey();
            if (!BleHelper.mIsBound) {
                startBtService();
            }
            startListenVibrator();
        }
        getContext().registerReceiver(btStateBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * A negative index or null listener is ignored; registering the same index again replaces the
     * earlier listener.
     */
    public void registOnCurrentPageListener(int index, OnCurrentPageListener l) {
        if(index < 0) return;
        if(l == null) return;
        mOnCurrentPageListeners.put(index, l);
    }

    public interface OnCurrentPageListener {
        void onCurrentPageClick();
    }

    /**
     * Compares by identity with the adapter's item for the current tab, unwrapping a
     * FragmentDelayer to its inner fragment; it returns false if either side is missing.
     */
    public boolean isCurrentTab(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        Fragment current = mViewPagerAdapter.getItem(mCurrentTabIndex);
        if (current == null) {
            return false;
        }
        if (current instanceof FragmentDelayer) {
            Fragment delayedFragment = ((FragmentDelayer) current).getFragment();
            if (delayedFragment == null) {
                return false;
            }
            current = delayedFragment;
        }
        return current == fragment;
    }

    /**
     * Receives the BLE service broadcasts registered in onResume and steers the door connection
     * and command exchange by action string.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "com.taltevo.android.plugin.bt.not_supported":
                    ToastManager.showToastShort(getContext(), "您的手机不支持Ble");
                    break;
                case "com.taltevo.android.plugin.bt.no_bt_adapter":
                    ToastManager.showToastShort(getContext(), "您的手机没有蓝牙模块");
                    break;
                // On connect, the flag is set and the stored AES random key is cleared, so no key
                // from an earlier connection carries over.
                case "com.taltevo.android.plugin.bt.gatt_connected":
                    ELog.i("device...", "Device connected...");
                    AccessConstants.isConnectDevice = true;
                    AccessConstants.aesRandomKey = null;
                    break;
                // Passes the found device, its RSSI and its raw scan record to bleScanResult.
                case "com.taltevo.android.plugin.bt.device_found":
                    Bundle extras = intent.getExtras();
                    BluetoothDevice device = extras.getParcelable("DEVICE");
                    int rssi = extras.getInt(BluetoothDevice.EXTRA_RSSI);
                    byte[] scanRecord = extras.getByteArray("SCAN_RECORD");
                    bleScanResult(device, scanRecord, rssi);
                    break;
                // After discovery on the current door address, indications are enabled on the
                // first service with the matching UUID; if the pending command is open-door, it is
                // sent now with the saved key.
                case "com.taltevo.android.plugin.bt.service_discovered":
                    ELog.i("device...", "Device serviceDiscovered...");
                    if (mDeviceAddress == null) {
                        return;
                    }
                    List<BleGattService> services = BleHelper.getInstance().getServices(mDeviceAddress);
                    if (services == null) {

                    } else {
                        for (BleGattService service : services) {
                            if (service.getUuid().toString().equalsIgnoreCase("8D96A006-0001-64C2-0001-9ACC4838521C")) {
                                if(mDeviceAddress != null){
                                    BleHelper.getInstance().listenIndicationChange(mDeviceAddress, "8D96A006-0001-64C2-0001-9ACC4838521C", "8D96B002-0001-64C2-0001-9ACC4838521C");
                                }else {
                                    Toast.makeText(getContext(), "listenIndicationChange.....MAC地址为空", Toast.LENGTH_SHORT).show();
                                }
                                ELog.i("device...", "Device serviceDiscovered..." + AccessConstants.curCmd);
                                if (AccessConstants.curCmd == AccessConstants.CMD_OPEN_DOOR) {
                                    openDoor(mDeviceAddress, mDeviceKey);
                                }
                                break;
                            }
                        }
                    }
                    break;
                // On disconnect, both connection flags are cleared and shake listening is re-armed
                // without a toast.
                case "com.taltevo.android.plugin.bt.gatt_disconnected":
                    AccessConstants.isConnectDevice = false;
                    CmdHelper.openDoorIsWorking = false;
                    ELog.i("device...", "Device disconnected...");
                    resetState(null);
                    break;
                // Incoming bytes are parsed by CmdHelper and passed to readCmd; openDoor registers
                // this fragment as CmdHelper's result listener, which is how cmdReadResult
                // receives results.
                case "com.taltevo.android.plugin.bt.characteristic_read":
                case "com.taltevo.android.plugin.bt.characteristic_changed":
                    Bundle valueExtras = intent.getExtras();
                    byte[] value = valueExtras.getByteArray("VALUE");
                    PrintUtil.printArray("read..rr...", value);
                    CmdHelper.getInstance().readCmd(CmdHelper.getInstance().parseMsg(value));
                    break;
                // Each completed write sends the next queued packet and advances the index.
                // Example: with 3 packets and index 1, packet 1 is written and the index becomes
                // 2; once the index reaches 3, nothing more is sent. If a write throws, the
                // connection state is cleared and the current command is sent again with no
                // payload.
                case "com.taltevo.android.plugin.bt.characteristic_write":
                    if (CmdHelper.writeData == null) {
                        return;
                    }

                    if (CmdHelper.nextWritePackageIndex >= CmdHelper.writeData.length) {
                        return;
                    }

                    try{
                        BleHelper.getInstance().writeData(CmdHelper.writeData[CmdHelper.nextWritePackageIndex], mDeviceAddress, "8D96A006-0001-64C2-0001-9ACC4838521C", "8D96B001-0001-64C2-0001-9ACC4838521C");
                        CmdHelper.nextWritePackageIndex++;
                    } catch (Exception e) {
                        AccessConstants.isConnectDevice = false;
                        AccessConstants.aesRandomKey = null;
                        CmdHelper.getInstance().sendCmd(mDeviceAddress, AccessConstants.curCmd, (byte) 0, null);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the user's door keys and turns each entry with both a hardware id and a secret into
     * a KeyItem; a missing key type or expiry becomes 0. The user id comes from the first entry,
     * or 0 if the list is empty. The result is kept in mUserKey and cached, and filterKey later
     * reads it back from the cache.
     */
    private void loadUserKey() {
        ListAesUserKeyRequest request = new ListAesUserKeyRequest(getContext());

        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase restRequest, RestResponseBase restResponse) {
                if (restResponse == null) {

                } else {
                    ListAesUserKeyByUserResponse response = ((ListAesUserKeyRestResponse) restResponse).getResponse();

                    if (response == null) {

                    } else {
                        List<AesUserKeyDTO> aesUserKeys = response.getAesUserKeys();
                        if (aesUserKeys == null) {

                        } else {
                            UserKey userKey = new UserKey();
                            ArrayList<KeyItem> keyItems = new ArrayList<>();

                            for (AesUserKeyDTO dto : aesUserKeys) {
                                String address = dto.getHardwareId();
                                String key = dto.getSecret();
                                byte keyType = dto.getKeyType() == null ? 0 : dto.getKeyType();
                                long endTime = dto.getExpireTimeMs() == null ? 0 : dto.getExpireTimeMs();

                                if (address == null) {

                                } else if (key == null) {

                                } else {
                                    KeyItem keyItem = new KeyItem();
                                    keyItem.setMacAddress(address);
                                    keyItem.setKey(key);
                                    keyItem.setKeyType(keyType);
                                    keyItem.setStartTimeMills(keyType);
                                    keyItem.setEndTimeMills(endTime);
                                    keyItems.add(keyItem);
                                }
                            }

                            userKey.setKeyItems(keyItems);
                            long userId = aesUserKeys.size() > 0 ? aesUserKeys.get(0).getUserId() : 0;
                            userKey.setUserId(userId);
                            mUserKey = userKey;
                            CacheDoorKey.cacheDoorkey(getContext(), userKey);
                        }
                    }
                }

                return false;
            }

            @Override
            public boolean onRestError(RestRequestBase restRequest, int errorCode, String errorMessage) {
                // On failure, any open progress indicator is closed; no keys are stored.
                hideProgress();
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase restRequest, RestRequestBase.RestState restState) {

            }
        });

        executeRequest(request.call());
    }

    private void startBtService() {
        BleHelper.getInstance().startBleService(getContext());
    }

    /**
     * Reacts to Bluetooth being switched on or off: off shows a dialog, built once and reused,
     * that offers to enable Bluetooth; on clears the scan list and rescans.
     */
    private BroadcastReceiver btStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    if (mAlertDialog != null) {

                    } else {
                        mAlertDialog = new AlertDialog.Builder(getContext())
                                .setTitle("提示")
                                .setMessage("若要使用门禁功能，请先打开蓝牙")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                                    }
                                })
                                .create();
                    }
                    mAlertDialog.show();
                    break;
                case BluetoothAdapter.STATE_ON:
                    // the scan list only exists once shake-to-open has been set up
                    if (nearbyData == null) {
                        break;
                    }
                    nearbyData.clear();
                    checkScan();
                    break;
            }
        }
    };

    /**
     * The scan record is reversed into a string, and the device counts as a lock only if that
     * string contains the service UUID with its dashes removed.
     */
    final void bleScanResult(BluetoothDevice device, byte[] advertisementData, int rssi) {
        if (device == null) {
            return;
        }

        if (advertisementData == null) {
            return;
        }

        final String advertisementDataStr = DataUtil.reverseByteArrayToString(advertisementData);
        final String BROADCAST_ID = "8D96A006-0001-64C2-0001-9ACC4838521C".replace("-", "");
        if (advertisementDataStr != null && advertisementDataStr.contains(BROADCAST_ID)) {
            LockDevice lockDevice = new LockDevice();
            lockDevice.setDeviceName(device.getName());
            lockDevice.setDeviceAddress(device.getAddress());
            // The RSSI is stored offset by 200. Example: -70 dBm is stored as 130.
            lockDevice.setDeviceRssi(rssi + 200);

            // Duplicate detection relies on LockDevice equality, so a device reported several
            // times in one scan is kept once.
            if (!nearbyData.contains(lockDevice)) {
                nearbyData.add(lockDevice);
            }
        }
    }

    /**
     * Location permission is requested when missing, and the scan starts in either case.
     */
    public void checkScan() {
        if(!PermissionUtils.hasPermissionForLocation(getContext())) {
            PermissionUtils.requestPermissions((Activity) getContext(), PermissionUtils.PERMISSION_LOCATION, null, null, 1);
        }
        scanDevice();
    }

    /**
     * When the scan reports its finished state, filterKey runs on whatever nearbyData has
     * collected; the scan lasts SHAKE_SCAN_PERIOD.
     */
    private void scanDevice() {
        BleHelper.getInstance().setBleScanListener(new BleHelper.BleScanListener() {
            @Override
            public void bleScanStateResult(int state) {
                if (state == BleConstants.SCAN_STATE_FINISHED) {
                    filterKey();
                }
            }
        });
        BleHelper.getInstance().scanDevice(true, AccessConstants.SHAKE_SCAN_PERIOD, null);
    }

    /**
     * Ends the attempt with a toast if nothing was found; otherwise the cached keys are reloaded
     * and each device gets the key whose MAC matches case-insensitively, with the last match
     * winning.
     */
    private void filterKey() {
        if (nearbyData.size() == 0) {
            hideProgress();
            resetState("未搜索到门禁设备");
            return;
        }

        mUserKey = CacheDoorKey.loadCacheDoorkey(getContext());

        if (mUserKey == null) {
            resetState("您没有门禁钥匙");

        } else if (mUserKey.getKeyItems() == null) {
            resetState("您没有门禁钥匙");

        } else if (mUserKey.getKeyItems().size() == 0) {
            resetState("您没有门禁钥匙");

        } else {
            Iterator<LockDevice> iterator = nearbyData.iterator();

            while (iterator.hasNext()) {
                LockDevice lockDevice = iterator.next();
                for (int i = 0, size = mUserKey.getKeyItems().size(); i < size; i++) {
                    if (lockDevice.getDeviceAddress().equalsIgnoreCase(mUserKey.getKeyItems().get(i).getMacAddress())) {
                        lockDevice.setDeviceKey(mUserKey.getKeyItems().get(i).getKey());
                    }
                }

                // Devices with no matching key are removed, so only devices this user can open
                // remain.
                if (lockDevice.getDeviceKey() == null) {
                    iterator.remove();
                }
            }

            // With no keyed device, a toast is shown; with exactly one, the door opens directly;
            // with several, AccesscontrolActivity opens and this attempt is reset.
            if (nearbyData.size() == 0) {
                resetState("没有本门禁钥匙");
            } else if (nearbyData.size() == 1) {
                openDoor(nearbyData.get(0).getDeviceAddress(), nearbyData.get(0).getDeviceKey());
            } else {
                AccesscontrolActivity.actionActivity(getContext(), 2,1);
                resetState(null);
            }
        }
    }

    /**
     * Target of the current or last door command; the resend in cmdReadResult, service discovery
     * and onDestroyView's disconnect all use it.
     */
    String mDeviceAddress, mDeviceKey;
    /**
     * Calls with a null address or key are ignored; switching to a different address clears the
     * connected flag before the new target is stored.
     */
    public void openDoor(String deviceAddress, String deviceKey) {
        if (deviceAddress == null) {

        } else if (deviceKey == null) {

        } else {
            if (mDeviceAddress == null) {

            } else if (deviceAddress.equals(mDeviceAddress)) {

            } else {
                AccessConstants.isConnectDevice = false;
            }
            mDeviceAddress = deviceAddress;
            mDeviceKey = deviceKey;
            ELog.i("sendCmd.cmd_open_door.", mDeviceAddress);

            // The key is Base64-decoded into the command payload, and this fragment is then
            // registered as the result listener.
            CmdHelper.getInstance().sendCmd(deviceAddress, AccessConstants.CMD_OPEN_DOOR, (byte) 0x00, Base64.decode(deviceKey, Base64.DEFAULT));
            CmdHelper.getInstance().setCmdReadResultListener(this);

        }
    }

    /**
     * Runs only when the shake setting is on; it creates the scan list, the vibrator and the shake
     * listener that the shake flow and resetState rely on.
     */
    private void startListenVibrator() {
        if(!SharedPreferenceManager.getShakeConfig(getActivity())) {
            return;
        }

        nearbyData = new ArrayList<>();

        mVibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        mShakeListener = new ShakeListener(getContext());

        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {

                MainFragment.this.showProgress("正在开门");
                // If a device is already connected, the existing scan list is filtered directly;
                // otherwise the list is cleared and a new scan starts.
                if(AccessConstants.isConnectDevice) {
                    filterKey();
                } else {
                    MainFragment.this.nearbyData.clear();
                    checkScan();
                }
                // Listening stops until resetState restarts it, so further shakes are ignored
                // while a door attempt is in progress.
                mShakeListener.stop();
                // Android vibration pattern: wait 500 ms, vibrate 200 ms, wait 500 ms, vibrate 200
                // ms, with -1 meaning no repeat.
                mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
            }
        });
    }


    /**
     * Finishes a door attempt: shows an optional toast, hides the progress indicator, and stops
     * vibration and re-arms shaking.
     */
    final void resetState(String msg) {
        if(msg == null) {

        } else {
            ToastManager.showToastShort(getContext(), msg);
        }

        hideProgress();
        // Both exist only when shake-to-open was on as the screen started.
        if (mShakeListener == null) {

        } else {
            mVibrator.cancel();
            mShakeListener.start();
        }

    }

    @Override
    public void cmdReadResult(int err, int cmdState, byte cmd, byte subCmd, Object cmdText) {
        if (err != CmdHelper.ERR_NONE) {
        } else {
            switch (cmd) {
                case AccessConstants.CMD_OPEN_DOOR:
                    switch(cmdState) {
                        // State 16 resends the open-door command to the same address with the same
                        // key.
                        case 16:  openDoor(mDeviceAddress, mDeviceKey);break;
                        case 0:
                            resetState("开门成功");

                            // A success sound plays once, and the player is released when playback
                            // completes.
                            MediaPlayer mp = MediaPlayer.create(getContext(),
                                    R.raw.opendoor);
                            mp.setLooping(false);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            mp.start();break;
                        // Each of these states ends the attempt with its own failure toast.
                        case 261: resetState("开门失败,钥匙过期");break;
                        case 1024: resetState("开门失败，钥匙非法");break;
                        case 1025: resetState("开门失败，钥匙类型非法");break;
                        case 1026: resetState("开门失败，kid非法");break;
                        case 1027: resetState("开门失败，校验失败");break;

                    }
                    break;
            }
        }
    }

}

/*
 * Checks the server for a newer app version and, when one exists, shows the update dialog. The
 * flow runs as a chain of two REST calls. checkUp stores the silent flag and sends an upgrade-info
 * request with the running version. onRestComplete passes the target version and force flag to
 * update, which asks for that version's URLs. The URL response opens VersionUpdateDialog and
 * records the time. The same instance is the callback for both requests and for the dialog, and it
 * shares mSilent and mForced across those steps. The dialog button then calls updateNow.
 */
package com.taltevo.android.app.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.actions.EHAction;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.version.GetUpgradeInfoRequest;
import com.taltevo.android.rest.version.GetVersionUrlsRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.AuthKeys;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.version.GetUpgradeInfoRestResponse;
import com.taltevo.rest.version.GetVersionUrlsRestResponse;
import com.taltevo.rest.version.UpgradeInfoResponse;
import com.taltevo.rest.version.VersionDTO;
import com.taltevo.rest.version.VersionRequestCommand;
import com.taltevo.rest.version.VersionUrlResponse;

/**
 * One object serves as the callback for both REST requests and for the dialog, so its fields must
 * stay valid across the whole asynchronous chain.
 */
public class VersionChecker implements VersionUpdateDialog.VersionUpdate, Constant, RestCallback {

	private static final String TAG = VersionChecker.class.getSimpleName();
	/**
	 * Preference key under which saveTime writes the epoch milliseconds of a completed URL lookup.
	 */
	private static final String SHARED_KEY = "last-time-check-version";
	/**
	 * The request ids are set before each request is sent, and they are the only thing
	 * onRestComplete and onRestError use to tell the two responses apart.
	 */
	public static final int REST_UPGRADE_INFO = 1;
	public static final int REST_VERSION_URLS = 2;
	private final Activity mActivity;
	/**
	 * When true, the "no upgrade needed" and failure toasts are suppressed. The update dialog
	 * itself is still shown.
	 */
	private boolean mSilent = false;
	/**
	 * Set in update before the URL request goes out, so the value is already in place when the URL
	 * response builds the dialog.
	 */
	private boolean mForced = false;

	/**
	 * Each call builds a fresh instance, so silent and forced state never carries over from one
	 * check to the next.
	 */
	public static void checkUp(Activity activity, boolean silent) {
		new VersionChecker(activity).start(silent);
	}

	public VersionChecker(Activity activity) {
		mActivity = activity;
	}

	private void saveTime() {
		SharedPreferences.Editor editor = mActivity.getSharedPreferences("taltevo_education", Context.MODE_PRIVATE).edit();
		editor.putLong(SHARED_KEY, System.currentTimeMillis());
		// commit writes the preference synchronously on the calling thread and returns only when
		// the write is finished.
		editor.commit();
	}

	private void start(boolean silent) {
		mSilent = silent;
		getUpgradleInfo();
	}

	/**
	 * A force flag of exactly 1 makes the dialog non-cancelable. Any other byte, for example 0,
	 * leaves it dismissible.
	 */
	private void update(VersionDTO version, byte forceFlag) {
		boolean canUpdate = StaticUtils.hasUpgradle(version);
		mForced = (forceFlag == 1);
		if (canUpdate) {
			loadVersionUrls(version);
		} else {
			if (!mSilent) {
				ToastManager.showToastShort(mActivity, R.string.version_upgrade_noneed);
			}
		}
	}

	/**
	 * Opens targetUrl with an ACTION_VIEW intent. When dismiss is true, it also broadcasts the
	 * EXIT authorization state and finishes the activity. VersionUpdateDialog always passes true.
	 */
	@Override
	public void updateNow(boolean dismiss, String targetUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(targetUrl));
		mActivity.startActivity(new Intent(intent));
		if(dismiss){
			Intent localIntent = new Intent(EHAction.EH_LOCAL_ACTION_AUTHORIZATION);
			localIntent.putExtra(AuthKeys.KEY_AUTHORIZATION, AuthorizationState.EXIT.code);
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(localIntent);
			mActivity.finish();
		}
	}

	/**
	 * Builds the running version from the StaticUtils major, minor and revision values and sends
	 * it with a fixed locale and realm. The request is registered under its class's simple name.
	 */
	private void getUpgradleInfo() {
		VersionDTO currentVersion = new VersionDTO();
		currentVersion.setMajor(StaticUtils.getMajor());
		currentVersion.setMinor(StaticUtils.getMinor());
		currentVersion.setRevision(StaticUtils.getRevision());

		VersionRequestCommand cmd = new VersionRequestCommand();
		cmd.setCurrentVersion(currentVersion);
		cmd.setLocale("zh_CN");
		cmd.setRealm("Android_Innospring");

		GetUpgradeInfoRequest upgraderequest = new GetUpgradeInfoRequest(mActivity, cmd);
		upgraderequest.setId(REST_UPGRADE_INFO);
		upgraderequest.setRestCallback(this);
		RestRequestManager.addRequest(upgraderequest.call(), upgraderequest.getClass().getSimpleName());
	}

	private void loadVersionUrls(VersionDTO version) {
		// If the server returned no target version, the chain stops here without any toast, even
		// in non-silent mode.
		if(version == null) {
			return ;
		}
		VersionRequestCommand cmd = new VersionRequestCommand();
		cmd.setCurrentVersion(version);
		cmd.setLocale("zh_CN");
		cmd.setRealm("Android_Innospring");
		GetVersionUrlsRequest request = new GetVersionUrlsRequest(mActivity, cmd);
		request.setId(REST_VERSION_URLS);
		request.setRestCallback(this);
		RestRequestManager.addRequest(request.call(), request.getClass().getSimpleName());
	}

	@Override
	public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
		switch (request.getId()) {
		case REST_UPGRADE_INFO:
			GetUpgradeInfoRestResponse upgraderesponse = (GetUpgradeInfoRestResponse) response;
			UpgradeInfoResponse upgrade = upgraderesponse.getResponse();
			VersionDTO version = upgrade.getTargetVersion();
			byte forceFlag = upgrade.getForceFlag();
			update(version, forceFlag);
			break;
		case REST_VERSION_URLS:
			GetVersionUrlsRestResponse urlresponse = (GetVersionUrlsRestResponse) response;
			VersionUrlResponse version_url_response = urlresponse.getResponse();
			// A null URL payload ends the chain with no dialog and no saved timestamp.
			if(version_url_response == null) {
				return true;
			}

			// The dialog needs the activity's window, so it is skipped when the activity is
			// already finishing.
			if (mActivity != null && !mActivity.isFinishing()) {
				new VersionUpdateDialog(mActivity, mForced, version_url_response.getInfoUrl(), version_url_response.getDownloadUrl(), this).show();
			}
			// The timestamp is saved even when the dialog was skipped because the activity was
			// finishing.
			saveTime();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
		// Only upgrade-info failures give feedback. An error code of 1 shows the "no upgrade
		// needed" message and any other code shows the failure message. Errors from the URL
		// request are ignored.
		switch (request.getId()) {
		case REST_UPGRADE_INFO:
			if (!mSilent) {
				if (errorCode == 1) {
					ToastManager.showToastShort(mActivity, R.string.version_upgrade_noneed);
				} else {
					ToastManager.showToastShort(mActivity, R.string.version_upgrade_fail);
				}
			}
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}

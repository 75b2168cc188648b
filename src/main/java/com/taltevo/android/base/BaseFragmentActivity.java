/*
 * Base activity for the app's screens. It gives each subclass an action bar with an up button,
 * analytics page tracking, one shared progress dialog, and request helpers that tag requests with
 * this activity so onDestroy can cancel them. Authorization broadcasts reach a local receiver
 * registered in onCreate. They are posted to a handler and then handled in authStatusChanged,
 * which may show a dialog, log the user out, or retry logon by token. The client controller is
 * connected in onResume and disconnected in onPause.
 */
package com.taltevo.android.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.RestConfigs;
import com.taltevo.android.rest.user.LogonByTokenRequest;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.LogonByTokenCommand;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends AppCompatActivity implements Constant {

	private static final String TAG = BaseFragmentActivity.class.getSimpleName();

	protected ProgressDialog mProgressDialog;
	
	protected String mActionBarTitle;
	
	/**
	 * When true, the action bar's home item finishes the activity. Subclasses switch this off
	 * through setSupportHomeButtonFinish.
	 */
	protected boolean mSupportHomeMenuFinish = true;
	
	/**
	 * Holds the fragment that started the most recent activity for result. A second start before
	 * the first result arrives overwrites it, so only one pending fragment request is tracked.
	 */
	private Fragment mFragmentCaller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.doAnalysis();
		// Reads the key_actionbar_title extra into mActionBarTitle. A missing extra leaves it
		// null.
		parseArguments();
		if(getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.sdk_color_002)));
			getSupportActionBar().setElevation(1.0f);
		}
		// Registered here and unregistered in onDestroy, so authorization changes are still
		// received while the activity is paused.
		LocalBroadcastManager.getInstance(this).registerReceiver(mAuthReceiver, new IntentFilter("com.taltevo.android.innospring.localaction.authorization"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TaltevoApp.getClientController().connect();
		// 友盟
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
        // Dismisses any open progress dialog whenever the activity leaves the foreground.
        hideProgressDialog();
        TaltevoApp.getClientController().disconnect(false);
	}
	
	@Override
	protected void onDestroy() {
		mProgressDialog = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mAuthReceiver);
		// Drops any queued authorization message so that it is not handled after destruction.
		if(mMainHandler != null) {
			mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
		}
		// Cancels the requests that executeRequest tagged with this activity.
		RequestManager.cancelAll(this);
		RestRequestManager.cancelAll(this);
		super.onDestroy();
	}
	
	/**
	 * 设置actionbar的回退键关闭当前页面
	 * */
	protected void setSupportHomeButtonFinish(boolean finish) {
		mSupportHomeMenuFinish = finish;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is consumed only while mSupportHomeMenuFinish is set. Every other item,
		// and the home item when the flag is off, falls through to the superclass.
		boolean r = false;
		if(mSupportHomeMenuFinish) {
			if (item.getItemId() == android.R.id.home) {
				finish();
				r = true;
			}
		}
		if(r == false) {
			r = super.onOptionsItemSelected(item);
		}
		return r;
	}
	
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,	int requestCode) {
		mFragmentCaller = fragment;
		// Calls startActivityForResult with the unchanged request code, so the result returns to
		// onActivityResult with that same code and is handed straight to the saved fragment.
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment reference is cleared after one delivery, so later results go to the
		// superclass.
		if(mFragmentCaller != null) {
			mFragmentCaller.onActivityResult(requestCode, resultCode, data);
			mFragmentCaller = null;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * default waiting message is waiting
     * */
    public void showProgress() {
        showProgress(getString(R.string.waiting));
    }

    public void showProgress(String message) {
        // A null message shows nothing. Nothing is shown either once the activity is finishing.
        if (null == message) {
           return;
        }

        if (isFinishing()) {
            return;
        }

        // The dialog is created once and reused, so repeated calls only replace its message.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

	public void showWaitingDialog() {
		// Utils.getProgressDialogMsg picks the message by this type.
		showProgressDialog(Utils.PROGRESS_TYPE_WAITING);
	}

	/**
	 * Works like showProgress, except that the message comes from Utils.getProgressDialogMsg for
	 * the given type.
	 */
	public void showProgressDialog(int type) {
		if (isFinishing()) {
			return;
		}

		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(Utils.getProgressDialogMsg(type));
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		// Does nothing if no dialog has been created yet.
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
        }
	}

    public void hideProgress() {
        hideProgressDialog();
    }

	public void executeRequest(Request request) {
		// Passing this activity as the tag lets onDestroy cancel the request through
		// RestRequestManager.cancelAll(this).
		RestRequestManager.addRequest(request, this);
	}

	public void executeRequest(Object command, RestCallback callback, int key) {
		RestConfigs.executeCommand(this, command, callback, key, this);
	}

    private void parseArguments() {
        Intent intent = getIntent();
		mActionBarTitle = intent.getStringExtra("key_actionbar_title");
    }
    
    public void setTitle(String title) {
    	// The title is left unchanged when there is no action bar, or when Utils.isNullString
    	// rejects the given title.
    	if(getSupportActionBar() == null) {
			return;
		}
		if(Utils.isNullString(title)) {
			return;
		}
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Auth
	 */
	private static final int MSG_CODE_AUTH_STATUS_CHANGED = 1;
	private static final String KEY_AUTH_STATE = "state";
	private static final String KEY_AUTH_DESC = "desc";
	/**
	 * Does not act on the broadcast itself. It forwards the intent's extras to mMainHandler, which
	 * reads the "state" int and the "desc" string.
	 */
	private BroadcastReceiver mAuthReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Message msg = mMainHandler.obtainMessage();
			msg.what = MSG_CODE_AUTH_STATUS_CHANGED;
			msg.setData(bundle);
			mMainHandler.sendMessage(msg);
		}
	};
	Handler mMainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CODE_AUTH_STATUS_CHANGED:
				Bundle data = msg.getData();
				if (data != null) {
					authStatusChanged(AuthorizationState.fromCode(data.getInt(KEY_AUTH_STATE)), data.getString(KEY_AUTH_DESC));
				}
				// After one change is handled, any further authorization messages still queued are
				// removed, so a burst of broadcasts results in a single reaction.
				mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
				break;
			}
		}
	};
	/**
	 * Ignores a null state and does nothing once the activity is finishing. Each state is then
	 * handled in its own case.
	 */
	final void authStatusChanged (AuthorizationState state, String desc) {
		if (state == null) {
			return;
		}
		
		if(isFinishing()) {
			return;
		}

		switch (state) {
		case KICK_OFF: {
			// The kick-off dialog is skipped only when the user is both not logged in and has no
			// stored token. Either condition on its own still shows the dialog.
			if (!LocalPreferences.isLoggedIn(this)) {
				if(Utils.isNullString(LocalPreferences.getToken(this))) {
					return;
				}
			}
			// The dialog cannot be cancelled, so the user must confirm. Confirming clears
			// notification 1, marks the user offline and opens the logon screen. Unlike EXIT, this
			// activity is not finished.
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.prompt_dialog_title).setMessage(desc).setPositiveButton(R.string.button_confirm,	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NotificationUtils.cancelNotification(BaseFragmentActivity.this, 1);
					LocalPreferences.offLine(BaseFragmentActivity.this);
					LogonActivity.actionActivity(BaseFragmentActivity.this);
				}
			}).create();
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			break;
		}
		case EXIT: {
			// The logon screen ignores EXIT so that it does not reopen itself.
			if(this instanceof LogonActivity) {
				return;
			}
			NotificationUtils.cancelNotification(this, 1);
			// Clears the session id before going offline and opening the logon screen.
			StaticUtils.setSessionId("");
			LocalPreferences.offLine(this);
			LogonActivity.actionActivity(this);
			finish();
			break;
		}
		case INVALID: {
			// INVALID retries logon using the stored token and the build's namespace.
			LogonByTokenCommand cmd = new LogonByTokenCommand();
			cmd.setLoginToken(LocalPreferences.getToken(this));
            cmd.setNamespaceId(BuildConfig.NAMESPACE);
			LogonByTokenRequest request = new LogonByTokenRequest(this, cmd);
			request.setRestCallback(new RestCallback() {
				@Override
				public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
					// On success the callback only reports the response as handled and takes no
					// further action.
					return true;
				}

				@Override
				public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
				}

				@Override
				public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
					// On failure it performs the same logout and redirect as EXIT.
					NotificationUtils.cancelNotification(BaseFragmentActivity.this, 1);
					StaticUtils.setSessionId("");
					LocalPreferences.offLine(BaseFragmentActivity.this);
					LogonActivity.actionActivity(BaseFragmentActivity.this);
					finish();
					return true;
				}
			});
			// request.call() builds the Request to queue. It is tagged with this activity, so it
			// is cancelled if the activity is destroyed first.
			executeRequest(request.call());
			break;
		}
		case IDLE: {
			// IDLE is passed to AccessController.verify with Access.AUTH.
			AccessController.verify(this, Access.AUTH);
			break;
		}
		case SUCCESS: {
			break;
		}
		default:
			break;
		}
	}
}

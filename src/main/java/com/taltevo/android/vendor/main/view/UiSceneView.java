package com.taltevo.android.vendor.main.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading, empty and failed states over a content view: {@link #getView()} is the panel that
 * shows them, the content view is shown only after a successful load. Tapping the empty or failed
 * panel asks the listener to retry. The empty and failed panels may show after a delay, so that a
 * quick reload does not flash them.
 */
public class UiSceneView {

    public enum UiScene {
        LOADING, LOADING_SUCCESS, LOADING_FAILED, EMPTY
    }

    public interface OnUiSceneRetryListener {
        void onUiSceneRetry();
    }

    private final Activity mActivity;
    private final View mContentView;
    private final FrameLayout mView;
    private final ProgressBar mProgressBar;
    private final TextView mTvMsg;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mEmptyMsg;
    private String mFailedMsg;
    private int mDelayMillis;
    private UiScene mUiScene;
    private OnUiSceneRetryListener mOnRetryListener;

    public UiSceneView(Activity activity, View contentView) {
        mActivity = activity;
        mContentView = contentView;
        mView = new FrameLayout(activity);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(activity);
        mTvMsg = new TextView(activity);
        mTvMsg.setGravity(Gravity.CENTER);
        panel.addView(mProgressBar);
        panel.addView(mTvMsg);
        mView.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mUiScene == UiScene.LOADING_FAILED || mUiScene == UiScene.EMPTY) && mOnRetryListener != null) {
                    mOnRetryListener.onUiSceneRetry();
                }
            }
        });
        mView.setVisibility(View.GONE);
    }

    public View getView() {
        return mView;
    }

    public void setEmptyMsg(int resId) {
        mEmptyMsg = mActivity.getString(resId);
    }

    public void setEmptyMsg(String msg) {
        mEmptyMsg = msg;
        if (mUiScene == UiScene.EMPTY) {
            mTvMsg.setText(msg);
        }
    }

    public void setFailedMsg(int resId) {
        mFailedMsg = mActivity.getString(resId);
    }

    public void setEmptyOrFailedShowDelayMillis(int delayMillis) {
        mDelayMillis = delayMillis;
    }

    public void setOnRetryListener(OnUiSceneRetryListener listener) {
        mOnRetryListener = listener;
    }

    public UiScene getCurrentUiScene() {
        return mUiScene;
    }

    /**
     * A success that follows an empty or failed state in the same pass (the lists report the end
     * of every load as a success) leaves that state's pending panel to show.
     */
    public void updateUIStatus(final UiScene uiScene) {
        mUiScene = uiScene;
        switch (uiScene) {
            case LOADING:
                mHandler.removeCallbacksAndMessages(null);
                show(true, null);
                break;
            case LOADING_SUCCESS:
                mView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                break;
            default:
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUiScene = uiScene;
                        show(false, uiScene == UiScene.EMPTY ? mEmptyMsg : mFailedMsg);
                    }
                }, mDelayMillis);
                break;
        }
    }

    private void show(boolean progress, String msg) {
        mContentView.setVisibility(View.GONE);
        mView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        mTvMsg.setText(msg);
    }
}

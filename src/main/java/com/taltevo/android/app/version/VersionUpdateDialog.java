/*
 * Shows a dialog containing a WebView that loads the version description page, plus a button that
 * hands the download link back to a VersionUpdate listener. The constructor stores its arguments
 * first, then initContent sets up the window and layout, then initWebView configures the WebView
 * and loads the page. A forced dialog cannot be cancelled, which leaves the button as the only way
 * forward.
 */
package com.taltevo.android.app.version;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.taltevo.android.R;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

	private Button btnDone;
	private WebView mContentWebview;

	private boolean isForced;
	private String mVersionDescLink;
	private String mDownloadLink;
	private VersionUpdate mUpdateListener;


	public VersionUpdateDialog(Context context, boolean forced, String versionDesc, String downloadLink, VersionUpdate listener) {
		super(context);
		this.isForced = forced;
		this.mUpdateListener = listener;
		this.mDownloadLink = downloadLink;
		this.mVersionDescLink = versionDesc;
		// initContent must run first, because it finds mContentWebview in the layout, and
		// initWebView would otherwise dereference null.
		initContent();
		initWebView();
	}
	
	private void initContent() {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(R.color.bg_transparent);
		onWindowAttributesChanged(layoutParams);
		// If forced, the back key and touches outside the dialog cannot cancel it. Otherwise a
		// touch outside closes it.
		if(isForced){
			setCancelable(false);
		}else{
			setCanceledOnTouchOutside(true);
		}
		setContentView(R.layout.dialog_version_update);

		mContentWebview = (WebView) findViewById(R.id.web_content);
		btnDone = (Button) findViewById(R.id.btn_done);

		// The WebView is registered as a click target too, but onClick acts only on btn_done, so
		// taps on the page do nothing here.
		mContentWebview.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	private void initWebView() {
		mContentWebview.setWebViewClient(new TaltevoWebViewClient());
		mContentWebview.setWebChromeClient(new TaltevoWebViewChromeClient());

		WebSettings webSettings = mContentWebview.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setSupportMultipleWindows(true);
		webSettings.setAppCacheEnabled(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);

		// Skips the cache so the description page is fetched fresh each time, even though the app
		// cache is enabled above.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mContentWebview.loadUrl(mVersionDescLink);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			// Always passes dismiss as true, so VersionChecker opens the link, broadcasts exit and
			// finishes the activity. This handler does not call dismiss on the dialog itself.
			mUpdateListener.updateNow(true, mDownloadLink);
			break;
		}

	}

	private class TaltevoWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Loads every link inside this same WebView. Returning true tells the WebView the host
			// has handled the navigation.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class TaltevoWebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Implemented by VersionChecker, which receives the download URL when the button is tapped.
	 */
	public interface VersionUpdate {
		void updateNow(boolean dismiss, String targetUrl);
	}
}

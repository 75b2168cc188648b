/*
 * Hosts a WebView for the url passed in the intent and routes each resource request to a
 * local-file strategy chosen from that request's url. actionActivity stores the url as an extra.
 * onCreate enables JavaScript, installs the intercepting client and loads the url. onDestroy
 * releases the WebView.
 */
package com.taltevo.android.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.browser.wrscheme.IWebResourceSchemeStrategy;
import com.taltevo.android.browser.wrscheme.impl.NarWRScheme;
import com.taltevo.android.browser.wrscheme.impl.OfflineWRScheme;
import com.taltevo.android.browser.wrscheme.impl.OfflineWRSchemeCompat;

/**
 * In-app web page. Resource requests are served from the local web files when their url names
 * them: the injection token, a "/nar/" path, or the app's offline scheme; others go to the network.
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "url";
    private static final String INJECTION_TOKEN = "**taltevo_injection**";
    private static final String NAR_PATH = "/nar/";

    private WebView mWebView;

    public static void actionActivity(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        mWebView = (WebView) findViewById(R.id.web_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new LocalResourceWebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's page and resources when the screen closes.
        mWebView.destroy();
        super.onDestroy();
    }

    private class LocalResourceWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            IWebResourceSchemeStrategy strategy;
            Uri uri = Uri.parse(url);
            String path = uri.getEncodedPath();
            if (url.contains(INJECTION_TOKEN)) {
                strategy = new OfflineWRSchemeCompat(WebViewActivity.this, null, url);
            } else if (path != null && path.startsWith(NAR_PATH)) {
                strategy = new NarWRScheme(WebViewActivity.this, null, url);
            } else if (BuildConfig.SCHEME.equals(uri.getScheme())) {
                strategy = new OfflineWRScheme(WebViewActivity.this, null, url);
            } else {
                // Null lets the WebView load the resource from the network itself.
                return null;
            }
            return strategy.webResourceIntercept();
        }
    }
}

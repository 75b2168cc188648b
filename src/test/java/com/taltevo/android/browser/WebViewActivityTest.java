/*
 * Runs the web view screen under Robolectric and checks which requests its WebViewClient answers
 * from files on external storage. setUp reaches WebViewActivity through the same UrlHandler
 * redirect the detail screen uses, then keeps the activity's WebView and client. Each test writes
 * files under root and then calls shouldInterceptRequest directly. Three URL forms are served from
 * disk: the zl-999986 scheme and the /nar/ path both map into web/, and text after the
 * **taltevo_injection** marker maps onto root itself. Any other URL, a missing file or a path that
 * climbs out of its folder gives null, which leaves the load to the web view.
 */
package com.taltevo.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Storage folder that the client resolves local requests against; write() places every test
     * file relative to it.
     */
    private File root;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // External storage is marked mounted so the external storage directory can hold the files
        // the tests write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), "taltevo/Android_Innospring");

        // the detail screen's link goes through UrlHandler
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The redirect starts an activity from host; that intent is captured and replayed, so
        // WebViewActivity gets exactly the extras UrlHandler puts in.
        UrlHandler.redirect(host, "https://example.com/page.html");
        Intent intent = shadowOf(host).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.web_content);
        // Client the activity installed on its WebView; the tests call its shouldInterceptRequest
        // with a plain URL string.
        client = shadowOf(webView).getWebViewClient();
        // Confirms the redirect URL reached the web view before any interception is tested.
        assertEquals("https://example.com/page.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void localResourcesAreServedByTheirScheme() throws Exception {
        // Lays out web/app/index.html, web/lib/a.js and inject/b.css under root, one file for each
        // URL form below.
        write("web/app/index.html", "<p>offline</p>");
        write("web/lib/a.js", "var nar;");
        write("inject/b.css", "p{}");

        assertServed("zl-999986://app/index.html", "text/html", "<p>offline</p>");
        // The /nar/ path prefix stands for web/, so /nar/lib/a.js is read from root/web/lib/a.js.
        assertServed("https://h.example.com/nar/lib/a.js", "text/javascript", "var nar;");
        // Text after the marker is resolved from root itself, not from web/: inject/b.css is read
        // from root/inject/b.css.
        assertServed("https://h.example.com/**taltevo_injection**inject/b.css", "text/css", "p{}");
        // The same file without the /nar/ prefix is not intercepted.
        assertNull(client.shouldInterceptRequest(webView, "https://h.example.com/lib/a.js"));
    }

    @Test
    public void missingFilesAndPathsOutOfTheFolderAreNotServed() throws Exception {
        write("web/app/index.html", "<p>offline</p>");
        // secret.txt sits in root, while ../secret.txt sits one level above it in the taltevo
        // folder.
        write("secret.txt", "in Android_Innospring");
        write("../secret.txt", "in taltevo");

        assertNull(client.shouldInterceptRequest(webView, "zl-999986://app/none.html"));
        assertNull(client.shouldInterceptRequest(webView, "https://h.example.com/nar/none.js"));
        assertNull(client.shouldInterceptRequest(webView, "https://h.example.com/**taltevo_injection**none.js"));

        // nar/../secret.txt would land on root/secret.txt, outside web/, so the client must not
        // serve it.
        assertNull(client.shouldInterceptRequest(webView, "https://h.example.com/nar/../secret.txt"));
        // ../secret.txt after the marker would reach taltevo/secret.txt above root, so this must
        // be refused too.
        assertNull(client.shouldInterceptRequest(webView, "https://h.example.com/**taltevo_injection**../secret.txt"));
    }

    private void write(String path, String content) throws Exception {
        File file = new File(root, path);
        // Parent folders are created first; for ../secret.txt the parent is root/.., which the
        // path still names.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private void assertServed(String url, String mimeType, String content) throws Exception {
        WebResourceResponse response = client.shouldInterceptRequest(webView, url);
        assertEquals(mimeType, response.getMimeType());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buffer = new byte[256];
            // The loop copies chunks of up to 256 bytes and ends once read returns -1 at end of
            // stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8, matching how write() encoded the content.
        assertEquals(content, out.toString("UTF-8"));
    }
}

/*
 * Intent extras carry the URL and two display flags into onCreate. onCreate sets the window and
 * orientation before inflating the layout, wires the title bar's buttons, and configures the
 * WebView with JavaScript, DOM storage and the SDK user agent before loading the URL. Subclasses
 * reuse the extra keys and may call setFixedTitle after super.onCreate to stop page titles from
 * replacing their own.
 */
package com.q1.sdk.abroad.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1Utils;
import com.q1.sdk.abroad.widget.TitleView;

/**
 * Shows a URL in the SDK's web page: a title bar (the page's title, back to the previous page, close) over a
 * WebView. Full screen hides the status bar; landscape turns the page.
 */
public class WebActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_FULL_SCREEN = "fullScreen";
    static final String EXTRA_LANDSCAPE = "landscape";

    protected WebView mWebView;
    protected TitleView mTitleView;
    /**
     * Set by setFixedTitle; while it is true, the titles that pages report are ignored.
     */
    private boolean mFixedTitle;

    public static void launch(Activity activity, String url, boolean fullScreen) {
        // Portrait by default: the landscape flag is false.
        launch(activity, url, fullScreen, false);
    }

    public static void launch(Activity activity, String url, boolean fullScreen, boolean landscape) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        intent.putExtra(EXTRA_LANDSCAPE, landscape);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(EXTRA_FULL_SCREEN, false)) {
            // Window flags are set before setContentView, so the layout is built without the
            // status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (intent.getBooleanExtra(EXTRA_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_web);
        mTitleView = findViewById(R.id.title_view);
        mWebView = findViewById(R.id.web_view);
        // Back goes through onBackPressed so it follows the page history; close finishes the
        // activity at once.
        mTitleView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitleView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        Q1Utils.addUserAgent(mWebView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every page load reports its title here, so without this flag a fixed title would
                // be overwritten.
                if (!mFixedTitle) {
                    mTitleView.setTitle(title);
                }
            }
        });
        String url = intent.getStringExtra(EXTRA_URL);
        LogUtils.d("WebActivity", "open " + url);
        mWebView.loadUrl(url);
    }

    /**
     * Shows this title instead of the pages' titles.
     */
    protected void setFixedTitle(String title) {
        mFixedTitle = true;
        mTitleView.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the web history first; the activity closes only when no history is
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}

/*
 * Hosts a WebView for the Twitter login page, loading the URL passed in through launch's "url"
 * extra. It offers close, reload and back buttons. Navigations to http or https stay inside the
 * WebView and become the new reload target. Other schemes go to an external activity when one can
 * handle them. The back button is shown only when the WebView has history, rechecked after every
 * page load. TwitterCallbackActivity finishes this screen when the login redirect arrives.
 */
package com.q1.sdk.abroad.ui.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.q1.common.R;
import com.q1.common.util.CommLogUtils;
import com.q1.common.util.StatusBarUtil;

public class TwitterLoginActivity extends Activity {
    private ImageView ivBack, ivReflash, ivClose;
    private WebView webView;
    private WebViewClient webViewClient;
    private String TAG = TwitterLoginActivity.class.getSimpleName();
    /**
     * Starts as the launch URL and is replaced by each followed http or https URL, so reload
     * always targets the latest page.
     */
    private String mUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden at first and resizes the layout when it does open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setStatusBarColor(this, R.color.background_floating_material_dark);
        setContentView(com.q1.sdk.abroad.R.layout.activity_twitter_login);
        webView = findViewById(com.q1.sdk.abroad.R.id.iv_web);
        ivBack = findViewById(com.q1.sdk.abroad.R.id.iv_back);
        ivReflash = findViewById(com.q1.sdk.abroad.R.id.iv_reflash);
        ivClose = findViewById(com.q1.sdk.abroad.R.id.iv_close);

        // Hidden at first because the first page has no history; onPageFinished shows it once
        // goBack is possible.
        ivBack.setVisibility(View.GONE);
        mUrl = getIntent().getStringExtra("url");

        webView.getSettings().setDefaultTextEncodingName("utf-8"); //设置字符编码
        webView.getSettings().setSupportZoom(true);// 设置是否可缩放
        webView.getSettings().setJavaScriptEnabled(true);// 设置支持Javascript
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webView.setHorizontalScrollBarEnabled(false);// 水平滚动条
        webView.setVerticalScrollBarEnabled(false);// 垂直滚动条

        webView.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        // 缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().getUserAgentString();
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        /** 设置缓存 **/
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        // Pages get DOM storage, while the database storage API is off.
        webView.getSettings().setDomStorageEnabled(true);

        webViewClient = new MyWebViewClient(webView);

        webView.setWebViewClient(webViewClient);
        webView.loadUrl(mUrl);
        CommLogUtils.d(TAG +  " url::" + mUrl);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivReflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads mUrl, which may be a later page than the one the activity was launched
                // with.
                webView.loadUrl(mUrl);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
    }

    /**
     * 启动本页
     */
    public static void launch(Activity activity, String url) {
        // The target URL travels as the "url" extra, which onCreate reads.
        Intent intent = new Intent(activity, TwitterLoginActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }


    class MyWebViewClient extends WebViewClient {
        public MyWebViewClient(WebView view) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Rechecked after every load so the back button tracks the WebView's history.
            ivBack.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            CommLogUtils.d("加载完成 url::" + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only web URLs are loaded in the WebView itself, and they update mUrl for the reload
            // button.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                mUrl = url;
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no activity resolves, the default WebViewClient answer (false) lets the
                // WebView handle the URL itself.
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    // 没有应用可以处理该intent
                    return super.shouldOverrideUrlLoading(view, url);
                }
                startActivity(intent);
            }
            // true tells the WebView this navigation was handled here, either loaded explicitly or
            // passed to another app.
            return true;
        }


    }

}

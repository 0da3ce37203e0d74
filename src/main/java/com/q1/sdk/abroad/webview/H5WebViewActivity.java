/*
 * A WebActivity subclass that is launched with a WebType name in its intent.
 */
package com.q1.sdk.abroad.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.util.TextManager;

/**
 * The SDK's web page for one kind of page (WebType): the feedback form keeps the feedback title, a web page
 * shows its own.
 */
public class H5WebViewActivity extends WebActivity {

    static final String EXTRA_TYPE = "webType";

    public static void launch(Activity activity, String url, WebType type) {
        Intent intent = new Intent(activity, H5WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // The enum travels as its name text and is compared back by name in onCreate.
        intent.putExtra(EXTRA_TYPE, type.name());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which has already built the title bar and started loading, so
        // setFixedTitle can take over the title; a missing or other type keeps the page titles.
        if (WebType.FEEDBACK.name().equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            setFixedTitle(TextManager.getTextByResId(R.string.web_title_feedback));
        }
    }
}

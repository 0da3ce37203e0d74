/*
 * Builds a horizontal bar in code, not from XML. Two square image buttons sized by
 * q1_title_button_size flank a text that fills the rest. Callers set the title, toggle the buttons
 * and attach their click listeners; the view handles no clicks itself.
 */
package com.q1.sdk.abroad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.q1.sdk.abroad.R;

/**
 * The title bar of the SDK's dialogs and web pages: a back button, the title and a close button.
 */
public class TitleView extends LinearLayout {

    private final ImageView mBack;
    private final TextView mTitle;
    private final ImageView mClose;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = getResources().getDimensionPixelSize(R.dimen.q1_title_button_size);
        mBack = new ImageView(context);
        mBack.setImageResource(R.drawable.q1_ic_back);
        addView(mBack, new LayoutParams(size, size));
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(getResources().getColor(R.color.q1_text));
        // Zero width with weight 1 gives the title all the space left between the two buttons.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mClose = new ImageView(context);
        mClose.setImageResource(R.drawable.q1_ic_close);
        addView(mClose, new LayoutParams(size, size));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showBack(boolean show) {
        // INVISIBLE rather than GONE keeps the button's slot, so the title stays centred;
        // showClose does the same.
        mBack.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void showClose(boolean show) {
        mClose.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }
}

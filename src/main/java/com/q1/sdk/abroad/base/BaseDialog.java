/*
 * Base for the SDK's modal screens: the window is made untitled, the subclass layout inflated, the
 * optional title bar wired to back and close, and only then does the subclass fill its views. A
 * static list records each instance between onStart and onStop, so dismissAll can close whatever
 * SDK dialogs are on screen.
 */
package com.q1.sdk.abroad.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * An SDK dialog on the game's activity: the content of getLayoutId() with its TitleView (id title_view), whose
 * back button calls back() and close button close(). Subclasses fill the content in init().
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Shared by every subclass and locked on itself at each access, it holds exactly the dialogs
     * that have started and not yet stopped.
     */
    private static final List<BaseDialog> sShowing = new ArrayList<>();

    private TitleView mTitleView;

    /**
     * Built on the activity that Q1Sdk.init stored, so init must have run before any dialog is
     * created.
     */
    public BaseDialog() {
        super(Q1Sdk.sharedInstance().getActivity());
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // A layout without title_view leaves mTitleView null, and the title helpers below then do
        // nothing instead of failing.
        mTitleView = findViewById(R.id.title_view);
        if (mTitleView != null) {
            mTitleView.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    back();
                }
            });
            mTitleView.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
        // Called last so the subclass finds its views inflated and the title bar wired; the title
        // helpers are no-ops before onCreate because mTitleView is still null.
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        synchronized (sShowing) {
            sShowing.add(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (sShowing) {
            sShowing.remove(this);
        }
    }

    /**
     * What the close button does; dismisses unless a subclass says otherwise.
     */
    protected void close() {
        dismiss();
    }

    /**
     * What the back button does: leaves this dialog, showing what was under it.
     */
    public void back() {
        // Public, unlike close, so code outside the dialog can trigger the back step; subclasses
        // can override either one independently.
        dismiss();
    }

    protected void shouldShowBack(boolean show) {
        if (mTitleView != null) {
            mTitleView.showBack(show);
        }
    }

    protected void shouldShowClose(boolean show) {
        if (mTitleView != null) {
            mTitleView.showClose(show);
        }
    }

    protected void title(String title) {
        if (mTitleView != null) {
            mTitleView.setTitle(title);
        }
    }

    /**
     * The id must be in this layout and be a TextView, otherwise the cast or the call fails.
     */
    protected void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    protected void setOnClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * Names the screen a request came from, e.g. "VisitorLoginHintDialog".
     */
    protected String getSource() {
        // Uses the runtime class, so each subclass reports its own name without overriding.
        return getClass().getSimpleName();
    }

    /**
     * Dismisses every SDK dialog on screen.
     */
    public static void dismissAll() {
        List<BaseDialog> showing;
        synchronized (sShowing) {
            // Copied under the lock and dismissed outside it: dismiss can reach onStop, which
            // takes the same lock and removes from the same list, so iterating the original would
            // change it mid-loop.
            showing = new ArrayList<>(sShowing);
        }
        for (BaseDialog dialog : showing) {
            dialog.dismiss();
        }
    }
}

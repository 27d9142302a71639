/*
 * Base class for every page PageNavigator shows. Subclasses supply a layout id and a title id, and
 * bind their own views in onViewCreated after calling super. Because binding is driven by the
 * attach listener, it runs again whenever the page is displayed anew, so subclasses reread state
 * and set their listeners each time. PageNavigator.display sets host before the dialog shows, and
 * onClose and dismissDialog go through it.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.callback.IQ1CheckCallback;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.task.DefaultHandler;

/**
 * One page of the SDK's dialog. Its views are bound when the dialog's window attaches; the
 * toolbar's back and close buttons follow isBackButtonVisible and isCancelable.
 */
abstract class DialogPage implements View.OnAttachStateChangeListener {
    protected int layoutMode;
    /**
     * Package-private so PageNavigator can assign it; null until the page is first displayed, and
     * replaced with a new handler on each display.
     */
    DefaultHandler host;

    public abstract int getLayoutId();

    public abstract int getTitleId();

    public void onViewCreated(View contentView) {
        TextView title = (TextView) findView(contentView, "q1toolbar_title");
        // A title id of 0 means no title, as WebPage returns; the layout's own text is then left
        // unchanged.
        if (title != null && getTitleId() != 0) {
            title.setText(getTitleId());
        }
        // Each toolbar view is optional: findViewById returns null for a layout without it, and
        // that view is skipped.
        View back = findView(contentView, "q1toolbar_back");
        if (back != null) {
            // GONE rather than INVISIBLE, so a hidden button takes up no space in the toolbar.
            back.setVisibility(isBackButtonVisible() ? View.VISIBLE : View.GONE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
        View close = findView(contentView, "q1toolbar_close");
        if (close != null) {
            close.setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose();
                }
            });
        }
    }

    /**
     * A check callback whose success closes this page (showing the one behind it); the SDK has
     * already shown an error.
     */
    protected IQ1CheckCallback closeOnSuccess() {
        return new IQ1CheckCallback() {
            @Override
            public void onSuccess() {
                // closePage pops whatever page is on top of the stack; if that was the last page,
                // the whole dialog closes.
                PageNavigator.closePage();
            }

            // The page stays open so the player can correct the input and try again.
            @Override
            public void onError(String error) {
            }
        };
    }

    protected View findView(View view, String name) {
        // The id is looked up by name at run time, so a misspelled name gives null here rather
        // than a build error.
        return view.findViewById(ResourceUtil.getId(name));
    }

    public DefaultHandler getHost() {
        return host;
    }

    protected void onBack() {
        // Back pops exactly one page, the same as a successful closeOnSuccess.
        PageNavigator.goBack();
    }

    public void onClose() {
        // Needs host, so the page must have been displayed by PageNavigator before this is called.
        getHost().close();
    }

    public boolean isCancelable() {
        return true;
    }

    public boolean isBackButtonVisible() {
        return false;
    }

    protected void onDismiss() {
    }

    protected void dismissDialog() {
        getHost().close();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Binding on attach means onViewCreated runs once per attach, not once per page object.
        onViewCreated(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}

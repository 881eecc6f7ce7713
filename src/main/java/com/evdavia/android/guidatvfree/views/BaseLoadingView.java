/*
 * Wraps a content view built by a subclass in a full-size frame, together with shared loader,
 * cover, error and info overlays from one layout. The constructor inflates the overlays, asks the
 * subclass for its content through buildContentView and inserts it at index 0, behind the
 * overlays. The content is tagged so it can be found and replaced later. The show methods switch
 * which overlay is visible, the retry button calls retryButtonClicked, and startLoading runs on
 * attach when loadOnAttach is set. BaseLoadingHandler sends JSON loading errors to the error
 * overlay.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.JSONHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.utils.ThemeManager;

public abstract class BaseLoadingView extends FrameLayout {
    /**
     * Tag that marks the content view; getContentView looks it up with findViewWithTag, which also
     * searches descendants.
     */
    static int CONTENT_ID = 99999;

    View loader = null;
    View cover = null;
    View errorView = null, infoView = null;
    TextView errorTextView = null, infoTextView = null;

    /**
     * When true, each attach to a window calls startLoading.
     */
    public boolean loadOnAttach = false;


    public BaseLoadingView(Context context) {
	this(context, null);
    }

    /**
     * arg is passed unchanged to buildContentView; that override runs here, before the subclass's
     * own field initializers and constructor body.
     */
    public BaseLoadingView(Context context, Object arg) {
	super(context);

	setBackgroundColor(ThemeManager.getInstance(context).themedColor(R.attr.color_bg_primary));
	setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

	// loader and error views
	LayoutInflater inflater = LayoutInflater.from(context);
	inflater.inflate(R.layout.base_loading_view, this, true);
	loader = findViewById(R.id.view_loader);
	cover = findViewById(R.id.view_cover);
	errorView = findViewById(R.id.view_error);
	errorTextView = (TextView) findViewById(R.id.view_error_text);
	infoView = findViewById(R.id.view_info);
	infoTextView = (TextView) findViewById(R.id.view_info_text);

	// provide views
	View content = buildContentView(context, arg);
	// A null content view is allowed; every show method checks for it before touching it.
	if (content != null) {
	    content.setTag(CONTENT_ID);
	    addView(content, 0);
	}

	findViewById(R.id.view_error_button).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		BaseLoadingView.this.retryButtonClicked();
	    }
	});
    }





    protected void onViewCreated(){}


    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();

	// This runs on every attach, not just the first, so a view that is detached and re-attached
	// calls it again and, with loadOnAttach, loads again.
	onViewCreated();

	if (loadOnAttach) {
	    this.startLoading();
	}
    }


    /**
     * Null when no content view has been set.
     */
    public View getContentView() {
	return findViewWithTag(CONTENT_ID);
    }


    public void setContentView(View view) {
	View oldView = this.getContentView();

	// The old view is removed from its actual parent, which may be a nested group if the tag
	// matched a descendant.
	if (oldView != null) {
	    ViewGroup vp = (ViewGroup) oldView.getParent();
	    vp.removeView(oldView);
	}

	view.setTag(CONTENT_ID);
	// Index 0 keeps the new content underneath the overlays added by inflation.
	this.addView(view, 0);
    }

    /**
     * Hides only the spinner and the cover; the error, info and content views keep their
     * visibility.
     */
    public void hideLoader() {
	loader.setVisibility(View.GONE);
	cover.setVisibility(View.GONE);
    }

    public void showContentView() {
	if (this.getContentView() != null) {
	    this.getContentView().setVisibility(VISIBLE);
	}

	infoView.setVisibility(View.GONE);
	errorView.setVisibility(View.GONE);
	loader.setVisibility(View.GONE);
	cover.setVisibility(View.GONE);
    }

    public void showError(int stringID) {
	showError(stringID, true);
    }


    /**
     * Hides the content, spinner and cover; with showRetry false, only the message shows, without
     * the retry button.
     */
    public void showError(int stringID, boolean showRetry) {
	if (this.getContentView() != null) {
	    this.getContentView().setVisibility(View.GONE);
	}
	loader.setVisibility(View.GONE);
	cover.setVisibility(View.GONE);
	errorTextView.setText(stringID);
	this.errorView.setVisibility(View.VISIBLE);
	this.findViewById(R.id.view_error_button).setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    public void showInfo(int stringID) {
	showInfo(stringID, 0, null);
    }

    public void showInfo(int stringID, int btnStringId, View.OnClickListener closeClickListener) {
	if (this.getContentView() != null) {
	    this.getContentView().setVisibility(View.GONE);
	}
	loader.setVisibility(View.GONE);
	cover.setVisibility(View.GONE);

	infoTextView.setText(stringID);
	infoView.setVisibility(View.VISIBLE);
	// The same listener goes on the text and, when a label is given, on the button; with null, the
	// text has no click listener.
	infoTextView.setOnClickListener(closeClickListener);

	Button b = (Button) findViewById(R.id.view_info_button);

	// A label id of 0 or less means no button, as in the one-argument showInfo.
	if (btnStringId > 0) {
	    b.setText(btnStringId);
	    b.setOnClickListener(closeClickListener);
	    b.setVisibility(View.VISIBLE);
	} else {
	    b.setVisibility(View.GONE);
	}

    }


    /**
     * The exception is not used; both overloads show the message with a retry button.
     */
    public void showLoadError(int stringID, Exception e) {
	showError(stringID);
    }

    public void showLoadError(int stringID) {
	showError(stringID);
    }

    /**
     * Unlike the error and info states, the content stays visible under the cover while loading.
     */
    public void showLoader() {
	if (this.getContentView() != null) {
	    this.getContentView().setVisibility(View.VISIBLE);
	}
	infoView.setVisibility(View.GONE);
	errorView.setVisibility(View.GONE);
	loader.setVisibility(View.VISIBLE);
	cover.setVisibility(View.VISIBLE);
    }


    public abstract void startLoading();

    public abstract View buildContentView(Context context, Object arg);

    public abstract void retryButtonClicked();




    /**
     * Inner class bound to one BaseLoadingView; subclasses supply the success handling, and errors
     * switch that view to its error state.
     */
    public abstract class BaseLoadingHandler extends JSONHandler {
	@Override
	public void handleError(Exception e) {
	    // The message is chosen from the exception; showError already hides the loader and cover,
	    // and hideLoader repeats that.
	    BaseLoadingView.this.showError(JSONLoader.getDisplayErrorMessage(e));
	    BaseLoadingView.this.hideLoader();
	}
    }
}

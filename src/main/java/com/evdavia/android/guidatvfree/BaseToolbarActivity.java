package com.evdavia.android.guidatvfree;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.Auth;

import com.evdavia.android.guidatvfree.utils.AppUtils;
import com.evdavia.android.guidatvfree.utils.GoogleServicesManager;
import com.evdavia.android.guidatvfree.utils.ThemeManager;
import com.evdavia.android.guidatvfree.utils.ViewUtils;
import com.evdavia.android.guidatvfree.utils.userconsent.IUserConsentListener;
import com.evdavia.android.guidatvfree.utils.userconsent.UMPConsentManager;
import com.evdavia.android.guidatvfree.views.ChatView;

/**
 * Base of the app screens: applies the light or dark theme, sets the page with the toolbar, the
 * content container, the floating chat button and the ad banner, and puts whatever the subclasses
 * pass to setContentView into the content container.
 */
public class BaseToolbarActivity extends AppCompatActivity {

	private static final String TAG = "BaseToolbarActivity";

	Toolbar toolbar;
	ViewGroup pageContent;
	View chatButton;
	boolean chatShown = false;

	/**
	 * Used by NotificationUtils.requestNotificationsPermission; the answer needs no handling here.
	 */
	public ActivityResultLauncher<String> requestPermissionLauncher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.inner_activity_view);
	}

	/**
	 * layoutId is the page layout: it must hold the toolbar app_toolbar, the container
	 * base_toolbar_page_content, the chat_button and the ad container.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutId) {
		// The theme must be set before super.onCreate; the ThemeManager cache is then rebuilt from
		// it, since the night-mode switch restarts the activity with the other theme.
		setTheme(AppUtils.getInstance(this).getSettingsManager().useDarkTheme() ? R.style.BaseStyle_Dark : R.style.BaseStyle_Light);
		super.onCreate(savedInstanceState);
		ThemeManager.initialize(this);

		requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
			@Override
			public void onActivityResult(Boolean granted) {
				Log.d(TAG, "permission granted: " + granted);
			}
		});

		super.setContentView(layoutId);

		toolbar = (Toolbar) findViewById(R.id.app_toolbar);
		setSupportActionBar(toolbar);

		pageContent = (ViewGroup) findViewById(R.id.base_toolbar_page_content);

		chatButton = findViewById(R.id.chat_button);
		// The chat button opens the comments chat in a dialog.
		chatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.buildAlertDialog(BaseToolbarActivity.this, R.string.chat_dialog_title, new ChatView(BaseToolbarActivity.this)).show();
			}
		});

		// The banner is loaded once the consent flow has ended, whatever its outcome.
		UMPConsentManager.getInstance().requestUserConsent(this, new IUserConsentListener() {
			@Override
			public void userConsentCollected() {
				loadAd();
			}

			@Override
			public void userConsentError() {
				loadAd();
			}
		});
	}

	/**
	 * The Google sign-in of UserManager's login dialog (GoogleServicesManager, request 1111)
	 * answers here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1111)
			GoogleServicesManager.getInstance(this).handleGoogleSigninResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
	}

	void loadAd() {
		ViewUtils.loadAd(this, (ViewGroup) findViewById(R.id.ad));
	}

	@Override
	public void setContentView(int layoutResID) {
		pageContent.removeAllViews();
		getLayoutInflater().inflate(layoutResID, pageContent, true);
	}

	@Override
	public void setContentView(View view) {
		pageContent.removeAllViews();
		pageContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Shows the floating chat button unless the prefChatButton setting (0 = shown) hides it. The
	 * button is attached to the list on screen: it steps aside while the list scrolls down and
	 * comes back when it scrolls up. listView may be null.
	 */
	public void showChat(ListView listView) {
		chatShown = AppUtils.getInstance(this).getSettingsManager().getChatButtonVisibility() == 0;
		chatButton.setVisibility(chatShown ? View.VISIBLE : View.GONE);

		if (listView == null)
			return;

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastFirstVisibleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (chatShown && firstVisibleItem != lastFirstVisibleItem)
					chatButton.setVisibility(firstVisibleItem > lastFirstVisibleItem ? View.GONE : View.VISIBLE);
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	public void hideChat() {
		chatShown = false;
		chatButton.setVisibility(View.GONE);
	}

	/**
	 * Home (the up arrow) closes the screen. On the main screen the drawer toggle takes it first.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

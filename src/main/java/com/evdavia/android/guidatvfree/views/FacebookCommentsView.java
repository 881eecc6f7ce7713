/*
 * Shows a scrolling board of social comments for a program: it loads them in pages, polls for new
 * ones and posts the user's own comment. Loads go through JSONLoader with a CommentsJSONHandler.
 * The handler's mode says whether a batch is appended at the bottom (older pages) or inserted on
 * top (real-time updates). parseJSONComments builds one row per comment and stores the paging
 * cursors commentOldestId and commentMostRecentId, which the next request URLs are built from.
 * Each parsed batch arms a one-shot Timer that, through a Handler, calls realtimeMatchComments
 * after the refresh interval, so polling goes on while responses keep arriving and the view is
 * visible. Posting needs a valid session; otherwise the login dialog opens and userLoginSuccess
 * sends the comment afterwards.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.data.JSONHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.net.ImageLoader;
import com.evdavia.android.guidatvfree.net.UrlConfig;
import com.evdavia.android.guidatvfree.utils.AuthUtils;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.FacebookManager;
import com.evdavia.android.guidatvfree.utils.SocialReportManager;
import com.evdavia.android.guidatvfree.utils.UserManager;
import com.evdavia.android.guidatvfree.utils.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UserManager.UserLoginHandler so a login started from sendMatchComment can resume the
 * post, and View.OnClickListener for the report popup on each comment row.
 */
public class FacebookCommentsView extends NestedScrollView implements UserManager.UserLoginHandler,
		View.OnClickListener,
		IBaseProgramView {

	/**
	 * Section codes; the chosen one is kept in commentsSection, which the shown code only stores.
	 */
	public static int SECTION_MATCH = 0;
	public static int SECTION_TEAM = 1;
	public static int SECTION_NEWS = 2;
	
	public int commentsSection = SECTION_MATCH;
	public String facebookId = null;
	private String socialId = null;

	static int COMMENTS_APPEND = 1;
	static int COMMENTS_REPLACE = 0;
	/**
	 * Upper bound of rows added from one paging batch; real-time batches are not capped by it.
	 */
	static int COMMENTS_PER_PAGE = 100;
	int commentsLoadIncrement;
	static int COMMENTS_REALTIME = 2;
	int commentsPage = 0;
	/**
	 * Delay in milliseconds before the next real-time poll, and also the minimum gap
	 * restartCommentsUpdates keeps between loads.
	 */
	int commentsRefreshInterval = 10 * 1000;

	/**
	 * Paging cursors from the server: the newest one builds the '/before/' URL of real-time polls,
	 * the oldest one the '/after/' URL of the next older page. Null means no batch has set them
	 * yet.
	 */
	String commentMostRecentId = null;
	String commentOldestId = null;
	/**
	 * Each flips between 0 and 1 when an odd-sized batch arrives for the top (begin) or bottom
	 * (end), so they track the parity of comments received at each end.
	 */
	int commentBeginIndex = 0;
	int commentEndIndex = 0;
	String nextPageUrl = null;
	Handler commentsRealtimeHandler = null;
	Handler commentPostedHandler = null;
	Timer commentsRealtimeTimer = null;
	JSONLoader commentsLoader = null;
	/**
	 * Time in ms of the last load start or parse; restartCommentsUpdates measures the elapsed
	 * refresh time from it.
	 */
	long lastLoadTimestamp = 0;
	View commentsErrorView = null;

	boolean isHdpi = false;
	/**
	 * Starts at 50 and is scaled to pixels by screen density in the constructor.
	 */
	int pictureWidth = 50;
	TvProgram currentProgram = null;

	/**
	 * Dates of every row ever added, indexed by the number in each row's 'commentdate_' tag;
	 * entries of removed rows are set to null so the other indices stay valid.
	 */
	ArrayList<Date> commentDates = null;
	/**
	 * Set when the first expired-session post is retried and never cleared, so each view retries
	 * automatically at most once.
	 */
	boolean automaticAuthenticationDone = false;

	public FacebookCommentsView(Context context, String facebookId, String socialId) {
		this(context, facebookId, socialId, SECTION_MATCH);
	}

	public FacebookCommentsView(Context context, String facebookId, String socialId,
			int commentsSection) {
		super(context);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics != null) {
			// Scales 50 by density: 320 dpi gives 320/160*50 = 100 px and isHdpi true, 240 dpi
			// gives exactly 75 and isHdpi false, because the test is strictly above 75.
			pictureWidth = (int) (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * pictureWidth);
			isHdpi = pictureWidth > 75;
		}
		
		this.commentsSection = commentsSection;
		this.setTag("FacebookCommentsView");
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		
		this.facebookId = facebookId;
		this.socialId = socialId;

		this.commentsLoadIncrement = COMMENTS_PER_PAGE;
		// Attaching the layout to this view lets every findViewById here and in the other methods
		// resolve inside it.
		LayoutInflater.from(context).inflate(R.layout.match_comments, this, true);
		
		((TextView) this.findViewById(R.id.match_comments_empty)).setText(R.string.comments_empty);
		((TextView) this.findViewById(R.id.match_comments_unavailable))
				.setText(R.string.comments_unavailable);
		this.findViewById(R.id.match_comment_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FacebookCommentsView.this.sendMatchComment();
			}
		});
		
		// Any exception from setting the elevation is swallowed, leaving the send loader at its
		// default elevation.
		try {
			ViewCompat.setTranslationZ(this.findViewById(R.id.match_sendcomment_loader), 2);
		} catch (Exception e) {
		}

		this.findViewById(R.id.match_comments_loadmore).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FacebookCommentsView.this.loadMoreMatchComments();
					}
				});

		// Fired 1.5 s after a successful post to refresh the board through a real-time poll.
		this.commentPostedHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				FacebookCommentsView.this.realtimeMatchComments();
			};
		};
	}

	private boolean isSocialAvailable() {
		return (this.facebookId != null || this.socialId != null);
	}

	/**
	 * Does nothing while the view is not visible, so a hidden view stops polling until a later
	 * load or restartCommentsUpdates arms it again.
	 */
	private void scheduleCommentsLoader(long timeInterval) {
		if (this.getVisibility() != View.VISIBLE) {
			return;
		}

		// The Handler is bound to the looper of the calling thread, so the Timer thread only posts
		// a message and realtimeMatchComments runs on that looper rather than on the Timer thread.
		this.commentsRealtimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				FacebookCommentsView.this.realtimeMatchComments();
			}
		};
		// Cancelling the previous timer keeps at most one pending poll.
		if (this.commentsRealtimeTimer != null) {
			this.commentsRealtimeTimer.cancel();
		}
		this.commentsRealtimeTimer = new Timer();
		this.commentsRealtimeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				FacebookCommentsView.this.commentsRealtimeHandler.sendEmptyMessage(0);
			}
		}, timeInterval);
	}

	/**
	 * Responses of the app's own social service carry a positive 'v'; anything else, including a
	 * missing 'v', is handled as a Facebook Graph response, which changes how thumbnail URLs are
	 * built.
	 */
	private boolean isAppSocialResponse(JSONObject response) {
		// check for AppSocial response
		return (response.optInt("v") > 0);
	}

	/**
	 * Adds one row per comment from 'data', updates the cursors, the load-more button and the
	 * empty label, then arms the next poll. APPEND adds rows at the bottom, REALTIME inserts them
	 * on top in received order, REPLACE appends and then trims. A missing 'data' array, 'from'
	 * object or a bad date throws out to the caller.
	 */
	void parseJSONComments(JSONObject response, int mode) throws Exception {
		this.notifyLoadEvent();
		if (this.commentDates == null) {
			this.commentDates = new ArrayList<Date>();
		}
		
		boolean isAppSocialResponse = this.isAppSocialResponse(response);
		this.findViewById(R.id.match_sendcomment_loader).setVisibility(View.GONE);
		this.findViewById(R.id.match_comments_loader).setVisibility(View.GONE);
		
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		ViewGroup commentsArea = (ViewGroup) this.findViewById(R.id.comments_view);
		JSONArray comments = response.getJSONArray("data");
		boolean hasMore = false;
		int i = 0;
		int n = comments.length();
		System.out.println("C: " + n);
		// An empty batch leaves hasMore false, hides load-more in paging modes and leaves the
		// cursors as they were.
		if (n > 0) {
			hasMore = true;
			int count = n;
			// Paging batches are capped at COMMENTS_PER_PAGE; a real-time batch is taken whole.
			if (mode != COMMENTS_REALTIME) {
				count = Math.min(n, COMMENTS_PER_PAGE);
			}
			
			JSONObject pagingData = response.optJSONObject("paging");
			if (pagingData != null) {
				JSONObject cursors = pagingData.optJSONObject("cursors");
				if (cursors != null) {
					String before = cursors.optString("before", null);
					String after = cursors.optString("after", null);
					// In real-time mode 'before' always becomes the newest cursor, while the
					// oldest cursor is filled from 'after' only when still null.
					if (mode == COMMENTS_REALTIME) {
						this.commentMostRecentId = before;
						if (this.commentOldestId == null) {
							this.commentOldestId = after;
						}
					}
					else {
						// For a paging batch the newest cursor is taken only on the first page
						// (oldest still null), while every page moves the oldest cursor down; a
						// null 'after' means no older page exists.
						if (this.commentOldestId == null) {
							this.commentMostRecentId = before;
						}
						this.commentOldestId = after;
						if (after == null) {
							hasMore = false;
						}
					}
					System.out.println("HASMORE: " + hasMore + ", " + after + ", " + before);
				}
			}
			
			// Thumbnail size is 100 on dense screens, else 50; AppSocial URLs carry a '[size]'
			// placeholder, Facebook URLs take it as width and height query values.
			String thumbSize = this.isHdpi ? "100" : "50";
			// The 'Z' pattern expects a numeric zone offset such as +0000; a date without one
			// makes parse throw.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			while (i < count) {
				JSONObject comment = comments.getJSONObject(i);
				String imageUrl = null;
				JSONObject userData = comment.getJSONObject("from");
				String userId = userData.getString("id");
				String userName = userData.getString("name");
				if (isAppSocialResponse) {
					imageUrl = userData.optString("image_url", null);
					if (imageUrl != null) {
						imageUrl = imageUrl.replace("[size]", thumbSize);
					}
				}
				else {
					imageUrl = "https://graph.facebook.com/" + userId + "/picture?width=" + thumbSize
							+ "&height=" + thumbSize;
				}
				
				String message = comment.getString("message");
				Date commentDate = sdf.parse(comment.getString("created_time"));
				// In paging modes the last item of the batch is skipped and load-more hidden when
				// its message starts with 'Post ' or "Di' " or contains four spaces; rows already
				// added stay.
				if (mode != COMMENTS_REALTIME && i == n - 1
						&& (message.indexOf("Post ") == 0 || message.indexOf("Di' ") == 0 || message.indexOf("    ") != -1)) {
					hasMore = false;
					break;
				}
				
				ViewGroup commentView = (ViewGroup) inflater.inflate(R.layout.listitem_matchcomment,
						commentsArea, false);
				// The 'social_' tag carries the comment id that onClick hands to the report menu.
				commentView.setTag("social_" + comment.optString("id"));
				commentView.setOnClickListener(this);

				if (mode == COMMENTS_REALTIME) {
					// Inserting at index i keeps the batch in received order above the old rows:
					// with i = 0, 1, 2 the first comment of the batch ends on top.
					commentsArea.addView(commentView, i);
				}
				else {
					commentsArea.addView(commentView);
				}
				// The tag takes the index the date is about to get in commentDates, so
				// updateCommentDates can find this label later.
				commentView.findViewById(R.id.comment_date).setTag("commentdate_"
						+ this.commentDates.size());
				this.commentDates.add(commentDate);
				((TextView) commentView.findViewById(R.id.comment_date)).setText(DateUtils
						.prettyDate(commentDate));
				((TextView) commentView.findViewById(R.id.comment_user)).setText(userName);
				((TextView) commentView.findViewById(R.id.comment_message)).setText(message);
				if (imageUrl != null) {
					ImageLoader.loadRemoteImage((ImageView) commentView.findViewById(R.id.comment_thumb),
							imageUrl);
				}
				i++;
			}
			// Trims from the bottom down to 101 rows: with 105 rows, indices 104 to 101 are
			// removed. In REALTIME mode this only runs past 100 rows.
			if (mode == COMMENTS_REPLACE || (mode == COMMENTS_REALTIME && commentsArea.getChildCount() > 100)) {
				// remove extra comments
				for (int t = commentsArea.getChildCount() - 1; t > 100; t--) {
					// Realtime comments go on top, so the order of the views is not that of
					// commentDates: the view's date tag names its entry, which is cleared, not
					// removed, so every other tag keeps naming its own date.
					String dateTag = (String) commentsArea.getChildAt(t).findViewById(R.id.comment_date).getTag();
					this.commentDates.set(Integer.parseInt(dateTag.substring("commentdate_".length())), null);
					commentsArea.removeViewAt(t);
				}
			}
		}

		// The parity flips use n, the number received, not the rows actually added after the cap
		// or the skipped last item.
		if (mode != COMMENTS_REALTIME) {
			if (n % 2 == 1) {
				this.commentEndIndex = (this.commentEndIndex + 1) % 2;
			}
			this.findViewById(R.id.match_comments_loadmore).setVisibility(
					hasMore ? View.VISIBLE : View.GONE);
		}
		else {
			// new comments added at the begin of list
			if (n % 2 == 1) {
				this.commentBeginIndex = (this.commentBeginIndex + 1) % 2;
			}
		}
		this.findViewById(R.id.match_comments_empty).setVisibility(
				commentsArea.getChildCount() == 0 ? View.VISIBLE : View.GONE);

		// Every parsed batch, empty or not, arms the next real-time poll.
		this.scheduleCommentsLoader(this.commentsRefreshInterval);
	}

	/**
	 * Hides the keyboard, refuses empty text, shows the send loader and posts to
	 * 'social_comment_send'; a request is made only when socialId is set. The handler maps server
	 * errors to messages or a login retry.
	 */
	private void doSendComment() {
		if (!this.isSocialAvailable()) {
			return;
		}
		
		EditText textField = ((EditText) this.findViewById(R.id.match_comment_field));
		textField.clearFocus();
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);

		String commentText = textField.getText().toString();
		if (commentText.length() == 0) {
			ViewUtils.showInfo(this.getContext(), R.string.app_name,
					R.string.match_comments_add_empty);
			return;
		}
		this.findViewById(R.id.match_sendcomment_loader).setVisibility(View.VISIBLE);

		try {

			if (this.socialId != null) {
				// Form-encoded body in which only the message is URL-encoded.
				String postData = "session_id=" + AuthUtils.getInstance(this.getContext())
						.getCurrentSessionId() + "&board_id=" + this.socialId + "&message="
						+ Uri.encode(commentText);
				UrlConfig postUrl = UrlFactory.getBaseURL("social_comment_send");
				JSONLoader loader = new JSONLoader(postUrl, postData, new JSONHandler() {

					@Override
					public void handleError(Exception error) {
						FacebookCommentsView.this.showSendCommentError();
					}

					@Override
					public void handleJSONObject(JSONObject data) throws Exception {
						boolean isAppSocialResponse = FacebookCommentsView.this
								.isAppSocialResponse(data);
						if (data.has("error")) {
							JSONObject errorData = data.getJSONObject("error");
							String errorCode = errorData.optString("code", "");
							// Codes 190 and 200 are treated as an authentication failure.
							if (errorCode != null
									&& (errorCode.compareTo("190") == 0 || errorCode
											.compareTo("200") == 0)) {
								FacebookCommentsView.this.hideCommentsLoader();
								// For AppSocial the stored session is dropped; the first time, the
								// post is retried through sendMatchComment, which checks the
								// session again and can open the login dialog; a second failure
								// logs out of Facebook locally and shows the auth error, whose
								// button opens login.
								if (isAppSocialResponse) {
									AuthUtils.getInstance(FacebookCommentsView.this.getContext())
											.clearSession();
									if (!FacebookCommentsView.this.automaticAuthenticationDone) {
										FacebookCommentsView.this.automaticAuthenticationDone = true;
										FacebookCommentsView.this.sendMatchComment();
									}
									else {
										FacebookManager.getInstance(
												FacebookCommentsView.this.getContext()).logoutLocal(
												FacebookCommentsView.this.getContext());
										FacebookCommentsView.this.showAuthErrorForFacebook();
									}
								}
								else {
									FacebookCommentsView.this.showAuthErrorForFacebook();
								}
							}
							else {
								// Any other error shows the server's message when present,
								// otherwise the generic post error.
								if (!data.getJSONObject("error").isNull("message")) {
									ViewUtils.showError(
											FacebookCommentsView.this.getContext(),
											data.getJSONObject("error").getString("message"));
								}
								else {
									FacebookCommentsView.this.showSendCommentError();
								}
							}
						}
						else {
							// message posted successfully
							EditText textField = ((EditText) FacebookCommentsView.this
									.findViewById(R.id.match_comment_field));
							textField.setText("");
							textField.clearFocus();
							Toast.makeText(FacebookCommentsView.this.getContext(),
									R.string.match_comments_posted, Toast.LENGTH_SHORT).show();
							// After 1.5 s commentPostedHandler starts a real-time poll from the
							// newest cursor.
							FacebookCommentsView.this.commentPostedHandler
									.sendEmptyMessageDelayed(0, 1500);
						}
						FacebookCommentsView.this.hideLoader();
					}

					@Override
					public void handleJSONArray(JSONArray data) throws Exception {
					}
				}, JSONLoader.MODE_OBJECT) {
					@Override
					protected void beforeRequest(HttpRequest request) {
						super.beforeRequest(request);
						request.ignoreNotFoundErrors = true;
					}
				};
				loader.start();
			}
		} catch (Exception e) {
			this.showSendCommentError();
		}
	}

	/**
	 * Returns the board to its pre-load state: stops polling, empties rows and dates and clears
	 * both cursors, so the next load starts again from '/latest'. lastLoadTimestamp is kept.
	 */
	public void resetComments() {
		this.stopCommentsUpdates();
		this.commentDates = new ArrayList<Date>();
		this.findViewById(R.id.match_comments_empty).setVisibility(View.GONE);
		this.findViewById(R.id.match_comments_loadmore).setVisibility(View.GONE);
		((ViewGroup) this.findViewById(R.id.comments_view)).removeAllViews();
		this.commentsPage = 0;
		this.commentEndIndex = 0;
		this.commentBeginIndex = 0;
		this.commentMostRecentId = null;
		this.commentOldestId = null;
	}

	private void hideCommentsLoader() {
		this.findViewById(R.id.match_comments_loader).setVisibility(View.GONE);
		this.findViewById(R.id.match_sendcomment_loader).setVisibility(View.GONE);
	}

	private void hideLoader() {
	}

	/**
	 * Zeroing lastLoadTimestamp makes the next restartCommentsUpdates load at once, since the time
	 * elapsed since zero is far above the refresh interval.
	 */
	public void setIds(String facebookId, String socialId) {
		this.socialId = socialId;
		this.facebookId = facebookId;
		this.lastLoadTimestamp = 0;
		this.resetComments();
	}

	/**
	 * Only the Facebook id changes here; socialId, which decides whether a request is made, keeps
	 * its value.
	 */
	public void setFacebookId(String facebookId, boolean autoLoad) {
		this.resetComments();
		this.stopCommentsUpdates();
		this.facebookId = facebookId;

		if (autoLoad) {
			this.loadMatchComments();
		}
	}

	/**
	 * Detaching stops both the running loader and the poll timer.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		System.out.println("FACEBOOK VIEW DETACHED");
		this.stopCommentsUpdates();
	}

	@Override
	public void onClick(final View v) {
		// Only comment rows carry a 'social_' tag; substring(7) strips that seven-character prefix
		// and leaves the comment id.
		if (v.getTag() != null && ((String) v.getTag()).indexOf("social_") == 0) {
			final String socialMessageId = ((String) v.getTag()).substring(7);
			PopupMenu popup = new PopupMenu(this.getContext(), v);
			popup.getMenuInflater().inflate(R.menu.menu_social_comment, popup.getMenu());

			// Every item in the popup reports the message; which item was clicked is not checked.
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					SocialReportManager.reportMessage(FacebookCommentsView.this.getContext(),
							socialMessageId);
					return true;
				}
			});

			popup.show();
		}
	}

	/**
	 * commentsPage is only counted and logged; the older page itself is chosen by commentOldestId
	 * in loadMatchComments.
	 */
	private void loadMoreMatchComments() {
		this.commentsPage++;
		this.loadMatchComments();
	}

	private void notifyLoadEvent() {
		this.lastLoadTimestamp = (new Date()).getTime();
	}

	/**
	 * Polls for comments newer than commentMostRecentId, or the latest ones when none is known,
	 * and inserts them on top in REALTIME mode. Stopping the pending load and timer first keeps a
	 * single request in flight.
	 */
	private void realtimeMatchComments() {
		this.stopCommentsUpdates();
		this.notifyLoadEvent();
		System.out.println("REAL TIME COMMENTS UPDATE");

		if (this.isSocialAvailable()) {

			if (this.commentsLoader != null) {
				this.commentsLoader.stop();
			}

			if (this.socialId != null) {

				String boardPath = this.socialId + "/latest";
				if (this.commentMostRecentId != null) {
					boardPath = this.socialId + "/before/" + this.commentMostRecentId;
				}
				this.commentsLoader = new JSONLoader(UrlFactory.getBaseURL("social_comments",
						new String[] { "[id]", boardPath }), new CommentsJSONHandler(
						COMMENTS_REALTIME), JSONLoader.MODE_OBJECT) {
					@Override
					protected void beforeRequest(HttpRequest request) {
						request.ignoreNotFoundErrors = true;
					}
				}.start();
			}
		}
	}

	/**
	 * With the last load 4 s ago and a 10 s interval, the poll is scheduled in 6 s; past the
	 * interval it polls at once, real-time if a newest cursor exists, otherwise as a full load.
	 */
	public void restartCommentsUpdates() {

		if (!this.isSocialAvailable()) {
			this.findViewById(R.id.match_comments_content).setVisibility(View.GONE);
			this.findViewById(R.id.match_comments_unavailable).setVisibility(View.VISIBLE);
			this.hideCommentsLoader();
			return;
		}

		long timeInterval = (new Date()).getTime() - this.lastLoadTimestamp;
		if (timeInterval < this.commentsRefreshInterval) {
			this.scheduleCommentsLoader(this.commentsRefreshInterval - timeInterval);
		}
		else {
			if (this.commentMostRecentId != null) {
				this.realtimeMatchComments();
			}
			else {
				this.loadMatchComments();
			}
		}
	}

	/**
	 * Stops the running request and the pending poll; the timer field is nulled so
	 * scheduleCommentsLoader creates a new Timer.
	 */
	public void stopCommentsUpdates() {
		if (this.commentsLoader != null) {
			this.commentsLoader.stop();
		}

		if (this.commentsRealtimeTimer != null) {
			this.commentsRealtimeTimer.cancel();

			this.commentsRealtimeTimer = null;
		}
	}

	/**
	 * Loads the first page, or the page after commentOldestId, in APPEND mode. When neither id is
	 * set it shows the unavailable label instead, and it removes an earlier retry view before
	 * loading.
	 */
	public void loadMatchComments() {
		this.stopCommentsUpdates();
		this.notifyLoadEvent();

		final boolean isSocialAvailable = this.isSocialAvailable();
		this.findViewById(R.id.match_comments_content).setVisibility(
				isSocialAvailable ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.match_comments_unavailable).setVisibility(
				!isSocialAvailable ? View.VISIBLE : View.GONE);

		if (isSocialAvailable) {
			this.findViewById(R.id.match_comments_loadmore).setVisibility(View.GONE);
			this.findViewById(R.id.match_comments_loader).setVisibility(View.VISIBLE);

			if (this.commentsErrorView != null && this.commentsErrorView.getParent() != null) {
				((ViewGroup) this.commentsErrorView.getParent()).removeView(this.commentsErrorView);
				this.commentsErrorView = null;
			}

			System.out.println("SOCIAL IDS: " + this.socialId + ", " + this.facebookId);
			if (this.socialId != null) {

				String boardPath = this.socialId + "/latest";
				if (this.commentOldestId != null) {
					boardPath = this.socialId + "/after/" + this.commentOldestId;
				}

				System.out.println("COMMENTS PAGE: " + this.commentsPage);
				if (this.commentsLoader != null) {
					this.commentsLoader.stop();
				}
				this.commentsLoader = new JSONLoader(UrlFactory.getBaseURL("social_comments",
						new String[] { "[id]", boardPath }), new CommentsJSONHandler(COMMENTS_APPEND),
						JSONLoader.MODE_OBJECT) {

					@Override
					protected void beforeRequest(HttpRequest request) {
						request.ignoreNotFoundErrors = true;
					}
				};
				this.commentsLoader.start();
			}
		}

	}

	/**
	 * Re-renders each relative date from commentDates; trimmed rows are no longer in the tree, so
	 * findViewWithTag returns null for them and their null entries are never formatted.
	 */
	void updateCommentDates() {
		if (this.commentDates != null) {
			int n = this.commentDates.size();
			for (int i = 0; i < n; i++) {
				TextView dateView = (TextView) this.findViewWithTag("commentdate_" + i);

				if (dateView != null) {
					dateView.setText(DateUtils.prettyDate(this.commentDates.get(i)));
				}
			}
		}
	}

	/**
	 * Posting needs socialId; without a valid session the view registers itself as login handler,
	 * and userLoginSuccess sends the comment later.
	 */
	private void sendMatchComment() {
		
		if (this.socialId == null) {
			return;
		}
		
		if (AuthUtils.getInstance(this.getContext()).isSessionValid()) {
			this.doSendComment();
		}
		else {
			UserManager.getInstance(this.getContext()).setHandler(this).showLoginDialog();
		}
	}

	private void showAuthErrorForFacebook() {
		ViewUtils.showError(this.getContext(), R.string.match_comments_autherror,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserManager.getInstance(FacebookCommentsView.this.getContext())
								.showLoginDialog();
					}
				});
	}

	/**
	 * With rows already on screen a toast is shown; on an empty board a MessageView with a retry
	 * button is added once, and while it exists later errors add nothing.
	 */
	private void showLoadCommentsError() {
		this.hideCommentsLoader();
		ViewGroup commentsArea = (ViewGroup) this.findViewById(R.id.comments_view);
		if (this.commentsErrorView == null && commentsArea.getChildCount() > 0) {
			Toast.makeText(this.getContext(), R.string.match_comments_loaderror, Toast.LENGTH_SHORT)
					.show();
		}
		else if (this.commentsErrorView == null) {
			this.commentsErrorView = new MessageView(this.getContext(),
					R.string.match_comments_loaderror, R.string.retry, new IMessageViewHandler() {

						@Override
						public void messageButtonClicked() {
							FacebookCommentsView.this.loadMatchComments();
						}
					});
			commentsArea.addView(this.commentsErrorView);
		}
	}

	private void showSendCommentError() {
		ViewUtils.showError(this.getContext(), R.string.match_comments_posterror);
		this.hideCommentsLoader();
	}

	/**
	 * Keeps the mode of the load it serves, so an OAuth retry repeats the same kind of load.
	 */
	class CommentsJSONHandler extends JSONHandler {

		int mode;

		public CommentsJSONHandler(int mode) {
			this.mode = mode;
		}

		@Override
		public void handleJSONArray(JSONArray data) throws Exception {

		}

		@Override
		public void handleJSONObject(JSONObject data) throws Exception {
			// An OAuthException while the Facebook session is still valid logs out locally and
			// repeats the load; any other error refreshes dates and shows the load error without
			// arming another poll.
			if (data.has("error") && !data.isNull("error")) {
				String errorValue = data.getJSONObject("error").optString("type", null);
				if (errorValue != null && errorValue.compareTo("OAuthException") == 0) {
					if (FacebookManager.getInstance(FacebookCommentsView.this.getContext())
							.isSessionValid()) {
						FacebookManager.getInstance(FacebookCommentsView.this.getContext())
								.logoutLocal(FacebookCommentsView.this.getContext());

						if (this.mode == FacebookCommentsView.COMMENTS_REALTIME) {
							FacebookCommentsView.this.realtimeMatchComments();
						}
						else {
							FacebookCommentsView.this.loadMatchComments();
						}
						return;
					}
				}

				FacebookCommentsView.this.updateCommentDates();
				FacebookCommentsView.this.showLoadCommentsError();
				return;
			}
			FacebookCommentsView.this.updateCommentDates();
			FacebookCommentsView.this.parseJSONComments(data, this.mode);
		}

		@Override
		public void handleError(Exception error) {
			// A JSONException counts as a reply with no usable comments: loaders hide, the empty
			// label appears only before any page set the oldest cursor, and polling continues.
			// Other errors end polling until a retry or restart.
			if (error instanceof JSONException) {
				FacebookCommentsView.this.hideCommentsLoader();
				if (FacebookCommentsView.this.commentOldestId == null) {
					// only if there isn't other comments
					FacebookCommentsView.this.findViewById(R.id.match_comments_empty).setVisibility(
							View.VISIBLE);
				}
				FacebookCommentsView.this.scheduleCommentsLoader(FacebookCommentsView.this.commentsRefreshInterval);

				return;
			}
			FacebookCommentsView.this.updateCommentDates();
			FacebookCommentsView.this.showLoadCommentsError();
		}

	}

	@Override
	public void userLoginSuccess() {
		this.doSendComment();
	}

	@Override
	public void userLoginFailure() {
		this.hideLoader();
	}

	/**
	 * Loads comments for the program's Facebook id at once; socialId is not changed here.
	 */
	@Override
	public void setProgram(TvProgram program) {
		this.currentProgram = program;
		this.setFacebookId(program.facebookId, true);
	}
}

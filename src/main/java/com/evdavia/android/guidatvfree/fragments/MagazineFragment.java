/*
 * Shows a feed of social items, made of section headers, posts, photos and videos, for the
 * SocialMagazine stored in the fragment arguments. onCreateView builds a MagazineView, whose
 * loadData first waits for ChannelsLoader and then starts a JSONLoader on the magazine URL.
 * MagazineJSONHandler passes the "items" array to parseData, which fills the shared items list,
 * and showMagazine then refreshes MagazineAdapter. The adapter picks one of four row layouts and
 * routes clicks to MagazineView.onClick, which dispatches on the clicked view's tag. The outer
 * magazine field is shared by the fragment, the view and the adapter, and setMagazine or
 * setProgram replace it and force a reload.
 */
package com.evdavia.android.guidatvfree.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.evdavia.android.guidatvfree.FeedbackActivity;
import com.evdavia.android.guidatvfree.LiveActivity;
import com.evdavia.android.guidatvfree.MagazineActivity;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.TwitterLoginActivity;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.data.ChannelsLoader;
import com.evdavia.android.guidatvfree.data.IChannelsLoaderHandler;
import com.evdavia.android.guidatvfree.data.JSONHandler;
import com.evdavia.android.guidatvfree.data.JSONLoader;
import com.evdavia.android.guidatvfree.data.JSONLoaderNotFoundException;
import com.evdavia.android.guidatvfree.data.UrlFactory;
import com.evdavia.android.guidatvfree.model.SocialItem;
import com.evdavia.android.guidatvfree.model.SocialItemAuthor;
import com.evdavia.android.guidatvfree.model.SocialItemMedia;
import com.evdavia.android.guidatvfree.model.SocialLive;
import com.evdavia.android.guidatvfree.model.SocialMagazine;
import com.evdavia.android.guidatvfree.model.TvChannel;
import com.evdavia.android.guidatvfree.model.TvProgram;
import com.evdavia.android.guidatvfree.net.HttpRequest;
import com.evdavia.android.guidatvfree.utils.DateUtils;
import com.evdavia.android.guidatvfree.utils.ParcelUtils;
import com.evdavia.android.guidatvfree.utils.TwitterManager;
import com.evdavia.android.guidatvfree.views.BaseLoadingView;
import com.evdavia.android.guidatvfree.views.IBaseProgramView;
import com.evdavia.android.guidatvfree.views.IListViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class MagazineFragment extends HomeCachedFragment {

	/**
	 * Shared by the fragment and its MagazineView: the constructor and setMagazine assign it, and
	 * loadData and the adapter read it; when null, loadData shows the unavailable message instead
	 * of loading.
	 */
	SocialMagazine magazine = null;
	MagazineView magazineView = null;
	/**
	 * Side in pixels of each media thumbnail square; it holds 100 until onCreate replaces it with
	 * 80dp converted for the screen.
	 */
	int thumbSize = 100;
	
    /**
     * The magazine travels in the arguments bundle under "magazine", which onCreateView reads
     * back, so it survives the fragment being recreated.
     */
    public static MagazineFragment newInstance(SocialMagazine magazine) {
    	MagazineFragment f = new MagazineFragment();
    	Bundle b = ParcelUtils.createBundleWithParcel("magazine", magazine);
    	f.setArguments(b);
        return f;
    }

	@Override
	protected int getLoadingPhotoResource() 
	{
		return R.drawable.empty_photo;
	}
    
	@Override
	protected int getThumbSize() 
	{
		return thumbSize;
	}
	
	@Override
	public String getSubtitle() 
	{
		return null;
	}

	@Override
	public String getTitle() 
	{
		return "Magazine";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Converts 80dp to pixels, rounding to nearest; with density 1.5 this is 1.5 * 80 + 0.5 =
		// 120.5, cast to 120.
		this.thumbSize = (int)(getActivity().getResources().getDisplayMetrics().density * 80 + 0.5f);
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
    	// Adds the refresh action that onOptionsItemSelected handles.
    	inflater.inflate(R.menu.menu_refresh, menu);
    	super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		Bundle b = getArguments();
		// A new MagazineView is built on every view creation, reading back the magazine that
		// newInstance stored.
		this.magazineView = new MagazineView(getActivity(), (SocialMagazine)ParcelUtils.getParcelable(b, "magazine"));
		this.magazineView.loadOnAttach = true;
		return this.magazineView;
	}
	
    /**
     * Refresh goes through retryButtonClicked, then startLoading, then loadData(true), so it
     * always refetches even when items are already parsed.
     */
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	if (item.getItemId() == R.id.action_refresh)
        {
    		this.magazineView.retryButtonClicked();
        	return true;
        }
    	return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Delegates to the view, so it needs onCreateView to have run first; before that magazineView
	 * is null.
	 */
	public void setProgram(TvProgram program)
	{
		this.magazineView.setProgram(program);
	}
	
	/**
	 * Loading view that owns the fetch state, the parsed item list and the full-size image popup,
	 * and acts as the click listener for every interactive child view the adapter creates.
	 */
	class MagazineView extends BaseLoadingView implements View.OnClickListener, IBaseProgramView, IListViewHolder
	{

		/**
		 * JSON request currently in flight; loadData stops it before starting another so an older
		 * response cannot overwrite a newer one.
		 */
		JSONLoader currentLoader = null;
		JSONHandler dataHandler;	
		ArrayList<SocialItem> items = null;
		/**
		 * Request for the full-size popup image, stopped and replaced each time a new popup opens.
		 */
		HttpRequest popupImageLoader = null;
		ViewGroup imagePopup = null;
		/**
		 * True when either screen side is 240 pixels or less.
		 */
		boolean displaySmallSize = false;
		
		int unavailableMagazineTextId = R.string.magazine_unavailable;
		/**
		 * Empty feeds reuse the same text as unavailable ones.
		 */
		int emptyMagazineTextId = unavailableMagazineTextId;
		
		public MagazineView(Context context, SocialMagazine m) 
		{
			super(context, m);
			
			// Writes the outer field, so the fragment and the adapter see the same magazine.
			magazine = m;
			Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
			this.displaySmallSize = display.getWidth() <= 240 || display.getHeight() <= 240;
			
			this.dataHandler = new MagazineJSONHandler();
			setTag("MagazineView");
		}

		/**
		 * Info message whose button opens FeedbackActivity; it is used for a null magazine, a
		 * program without a magazine id and a not-found response.
		 */
		private void showUnavailableMagazine()
		{
			showInfo(unavailableMagazineTextId, R.string.twitter_unknown_button, new OnClickListener() {
				public void onClick(View v)
				{
					getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
				}
			});
		}

		/**
		 * A not-found error becomes the unavailable message and hides the loader; every other
		 * error goes to the base handling. A response must be an object whose "items" array is
		 * parsed and then shown. Arrays are ignored because loads use MODE_OBJECT.
		 */
		class MagazineJSONHandler extends BaseLoadingHandler
		{
			@Override
			public void handleError(Exception error) 
			{
				if (error != null && error instanceof JSONLoaderNotFoundException)
				{
					showUnavailableMagazine();
					hideLoader();
				}
				else
				{
					super.handleError(error);
				}
			}
			
			@Override
			public void handleJSONObject(JSONObject object) throws Exception
			{
				JSONArray list = object.getJSONArray("items");
				parseData(list);
				showMagazine();
			}
			
			@Override
			public void handleJSONArray(JSONArray object) throws Exception {}
		}
		
		@Override
		public View buildContentView(Context context, Object param) 
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			SocialMagazine m = (SocialMagazine)param;
			AbsListView list;
			
			// Only a magazine of type "photo" with a non-null id gets an auto-fit grid; every
			// other case gets a plain list.
			if (m != null && m.type != null && m.type.compareTo("photo") == 0 && m.id != null)
			{
				GridView gv = (GridView)inflater.inflate(R.layout.gridview_height_weight1, null);
				gv.setNumColumns(GridView.AUTO_FIT);
				gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				// The cache colour hint matches the white background so scrolling does not flash
				// the default colour.
				gv.setCacheColorHint(Color.WHITE);
				gv.setBackgroundColor(Color.WHITE);
				list = gv;
			}
			else
			{
				ListView lv = (ListView)inflater.inflate(R.layout.listview_height_weight1, null);
				lv.setCacheColorHint(Color.WHITE);
				lv.setBackgroundColor(Color.WHITE);
				list = lv;
			}
			
			// The adapter reads the items field directly, so one instance serves every reload once
			// notifyDataSetChanged is called.
			list.setAdapter(new MagazineAdapter());
			return list;
		}
		
		/**
		 * Reads the shared items list on every call; the count is zero while nothing has been
		 * parsed yet.
		 */
		class MagazineAdapter extends BaseAdapter
		{

			@Override
			public int getCount() 
			{
				if (items == null)
				{
					return 0;
				}
				else
				{
					return items.size();
				}
			}

			@Override
			public Object getItem(int index) { return items.get(index); }

			@Override
			public long getItemId(int index) { return index; }

			/**
			 * A recycled view is reused only when it has the same view type, so the inflate
			 * branches here must match getItemViewType. Headers return early without a position
			 * tag. Photo rows show only the first media thumbnail. All other rows fill the retweet
			 * line, name, message, related link, date, network icon, thumbnail and media strip.
			 */
			@Override
			public View getView(int index, View convert, ViewGroup parent) 
			{
				View v = convert;
				SocialItem item = items.get(index);
				SocialItemMedia singleMedia = null;
				// Evaluated for each row, so a change of magazine takes effect on the next
				// refresh.
				boolean isSinglePhotoMagazine = magazine.isSinglePhotoMagazine();
				boolean isSingleVideoMagazine = magazine.isSingleVideoMagazine();
				
				if (v == null)
				{
					if (item.isHeader)
					{
						v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_social_header, null);
					}
					else if (isSinglePhotoMagazine)
					{
						v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_social_photo, null);
					}
					else if (isSingleVideoMagazine)
					{
						v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_social_video, null);
					}
					else
					{
						v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_tweet, null);
					}
				}
				
				if (item.isHeader)
				{
					TextView tview = (TextView)v.findViewById(R.id.listitem_text);
					tview.setText(item.text);
					// Header types not mapped in parseData leave headerImage at 0, so the image is
					// cleared here rather than keeping a recycled picture.
					if (item.headerImage > 0)
					{
						((ImageView)v.findViewById(R.id.listitem_image)).setImageResource(item.headerImage);
					}
					else
					{
						((ImageView)v.findViewById(R.id.listitem_image)).setImageBitmap(null);
					}
					return v;
				}
				
				// rows are tagged with their position offset by 1000, see onClick
				v.setTag(index + 1000);

				TextView tview;
				
				if (isSinglePhotoMagazine)
				{
					// Photo magazine items must carry at least one media entry; the tag lets
					// onClick open this media in the popup.
					String url = item.media.get(0).thumb;
					ImageView iv = (ImageView)v.findViewById(R.id.listitem_image);
					iv.setTag(item.media.get(0));
					iv.setOnClickListener(MagazineView.this);
					loadCachedImage(url, iv);
					return v;
				}
				
				if (isSingleVideoMagazine)
				{
					// Video rows take the thumbnail and the click target from their first media
					// entry.
					singleMedia = item.media.get(0);
				}
				
				tview = (TextView)v.findViewById(R.id.tweet_user_retweet);
				if (item.sharedBy != null)
				{
					tview.setText(getResources().getString(R.string.user_retweeted, item.sharedBy));
				}
				// Visibility is set on every bind because rows are recycled and may still show a
				// previous item's retweet line.
				tview.setVisibility(item.sharedBy != null ? View.VISIBLE : View.GONE);
					
				tview = (TextView)v.findViewById(R.id.tweet_user);
				// Video rows show the item title in the name line and the author in the message
				// line.
				tview.setText(isSingleVideoMagazine ? item.title : item.author.name);
					
				CharSequence title = isSingleVideoMagazine ? getResources().getString(R.string.video_author, item.author.name) : item.text;
				tview = (TextView)v.findViewById(R.id.tweet_message);
				tview.setVisibility(title != null ? View.VISIBLE : View.GONE);
				if (title != null)
				{
					// Post rows prefer the spannable built in parseData, whose LinkSpans open
					// links in the in-app browser; LinkMovementMethod makes those spans respond to
					// taps.
					if (!isSingleVideoMagazine && item.htmlText != null)
					{
						title = item.htmlText;
					}
					tview.setText(title);
					tview.setMovementMethod(LinkMovementMethod.getInstance());
				}
				
				tview = (TextView)v.findViewById(R.id.related_magazine_link);
				tview.setOnClickListener(MagazineView.this);
				// A live link takes priority over a magazine link when an item has both.
				tview.setVisibility((item.magazine != null || item.live != null) ? View.VISIBLE : View.GONE);
				if (item.live != null)
				{
					tview.setTag(item.live);
					tview.setText(getResources().getString(R.string.goto_live_link, item.live.name));
				}
				else if (item.magazine != null)
				{
					// Builds a resource name from the magazine type; for type "global" it looks up
					// goto_magazine_global_link. getIdentifier returns 0 when no such string
					// exists, so the next line falls back to the global text.
					int id = getResources().getIdentifier("goto_magazine_" + item.magazine.type + "_link", "string", "com.evdavia.android.guidatvfree");
					id = id > 0 ? id : R.string.goto_magazine_global_link;
					// The tag decides what onClick opens: a SocialMagazine opens MagazineActivity,
					// and a SocialLive opens LiveActivity.
					tview.setTag(item.magazine);
					tview.setText(getResources().getString(id, item.magazine.name));
				}
				
				tview = (TextView)v.findViewById(R.id.tweet_date);
				tview.setText(DateUtils.prettyDate(item.createdDate));
				
				int icon = 0;
				// parseData stores an empty string when "network" is missing, so an unknown or
				// absent network leaves icon at 0 and hides the icon.
				if (item.network != null)
				{
					if (item.network.compareTo("twitter") == 0) 
						icon = R.drawable.social_twitter_icon;
					else if (item.network.compareTo("youtube") == 0) 
						icon = R.drawable.social_youtube_icon;
					else if (item.network.compareTo("instagram") == 0) 
						icon = R.drawable.social_instagram_icon;
				}
				((ImageView)v.findViewById(R.id.tweet_network)).setVisibility(icon > 0 ? View.VISIBLE : View.GONE);
				if (icon > 0)
					((ImageView)v.findViewById(R.id.tweet_network)).setImageResource(icon);
				
				ImageView iv;
				String authorThumb = isSingleVideoMagazine ? singleMedia.thumb : item.author.thumb;
				
				iv = (ImageView)v.findViewById(R.id.tweet_thumb);
				
				// An empty or null thumbnail URL hides the image instead of loading it.
				if (authorThumb == null || authorThumb.length() == 0)
				{
					iv.setVisibility(View.GONE);
				}
				else
				{
					iv.setVisibility(View.VISIBLE);
					loadCachedImage(authorThumb, iv);
				}
				
				if (isSingleVideoMagazine)
				{
					// On video rows the thumbnail itself is the click target, and onClick opens
					// the video link in the browser.
					iv.setTag(singleMedia);
					iv.setOnClickListener(MagazineView.this);
				}
				else
				{
					ViewGroup panel = (ViewGroup)v.findViewById(R.id.tweet_media_panel);
					
					// Recycled rows still hold the previous item's thumbnails, so the panel is
					// emptied before one square image per media entry is added.
					panel.removeAllViews();
					// Non-video items must have a media list; the loop does not guard against it
					// being null.
					for (int m = 0; m < item.media.size(); m++)
					{
						SocialItemMedia media = item.media.get(m);
						String thumb = media.thumb;
						RecyclingImageView viewImage = new RecyclingImageView(getContext());
						viewImage.setPadding(2, 2, 2, 2);
						viewImage.setLayoutParams(new FrameLayout.LayoutParams(thumbSize, thumbSize));
						viewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewImage.setAdjustViewBounds(true);
						viewImage.setTag(media);
						viewImage.setOnClickListener(MagazineView.this);
						panel.addView(viewImage);
						loadCachedImage(thumb, viewImage);
					}
				}
				return v;
			}

			@Override
			public int getViewTypeCount()
			{
				// Matches the four values returned by getItemViewType, numbered 0 to 3.
				return 4;
			}
			
			@Override
			public int getItemViewType(int index)
			{
				SocialItem item = items.get(index);
				if (item.isHeader)
				{
					return 0;
				}
				else if (magazine.isSinglePhotoMagazine())
				{
					return 1;
				}
				else if (magazine.isSingleVideoMagazine())
				{
					return 2;
				}
				else
				{
					return 3;
				}
			}
			
			@Override
			public boolean isEnabled(int position) { return false; }
		}
		
		/**
		 * Empties the list in place and refreshes, so the old rows vanish before the new load
		 * finishes.
		 */
		void clearView()
		{
			if (items != null)
				items.clear();
			((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
		}
		
		/**
		 * Replaces the shared magazine and always forces a fetch, even if items were already
		 * parsed; null shows the unavailable message instead.
		 */
		public void setMagazine(SocialMagazine c)
		{
			magazine = c;
			clearView();
			
			if (c != null)
				loadData(true);
			else
				showUnavailableMagazine();
		}

		String formatHTMLText(SocialItem item)
		{
			String text = item.text;
			Matcher matcher = Patterns.WEB_URL.matcher(text);
			int lastUrlEndIndex = 0;
			StringBuilder htmlText = new StringBuilder();
			
			while (matcher.find()) 
			{
			    int start = matcher.start();
			    int end = matcher.end();
			    if (start > lastUrlEndIndex)
			    	htmlText.append(text.substring(lastUrlEndIndex, start));
			    
			    String uri = matcher.group();
			    htmlText.append("<a href='" + uri + "'>" + uri + "</a>");
			    lastUrlEndIndex = end;
			}
			
			if (lastUrlEndIndex < text.length())
				htmlText.append(text.substring(lastUrlEndIndex));
			
			return htmlText.toString();
		}

		/**
		 * Parsed items are redisplayed without a request unless force is set. Otherwise the loader
		 * is shown, any previous request is stopped, and ChannelsLoader is awaited before the
		 * magazine JSON is requested. channelsError is routed into dataHandler, so channel
		 * failures follow the same error path as feed failures.
		 */
		void loadData(final boolean force)
		{
			if (magazine == null)
			{
				showUnavailableMagazine();
				return;
			}
				
			if (items != null && !force)
			{
				showMagazine();
			}
			else
			{
				showLoader();
				
				if (currentLoader != null)
					currentLoader.stop();
				
				ChannelsLoader loader = ChannelsLoader.getInstance();
				IChannelsLoaderHandler handler = new IChannelsLoaderHandler() {
					
					@Override
					public boolean removeOnError() { return false; }
					
					@Override
					public void channelsLoadStarting(){}
					
					@Override
					public void channelsLoaded(ArrayList<TvChannel> channels) 
					{
						// The URL is rebuilt from the magazine at callback time, so it uses
						// whatever magazine is set when the channels finish loading.
						currentLoader = new JSONLoader(UrlFactory.getMagazineURL(magazine.type, magazine.id), dataHandler, JSONLoader.MODE_OBJECT);
						currentLoader.start();
					}
					
					@Override
					public void channelsError(Exception e) 
					{
						dataHandler.handleError(e);
					}
				};

				// The magazine URL's id is passed to ChannelsLoader alongside the handler.
				loader.start(handler, UrlFactory.getMagazineURL(magazine.type, magazine.id).id);
			}
		}

		/**
		 * Builds a new list and assigns it to items only at the end, so the adapter keeps the old
		 * list during parsing, and any exception leaves items untouched. An empty array shows the
		 * empty message but still stores an empty non-null list, so a later non-forced load will
		 * not refetch.
		 */
		void parseData(JSONArray list) throws Exception
		{
			ArrayList<SocialItem> newItems = new ArrayList<SocialItem>();
			
			if (list.length() > 0)
			{
				JSONObject obj;
				// Dates carry a numeric zone offset directly after the seconds, such as +0100.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");				
				
				for (int a = 0, len = list.length(); a < len; a++)
				{
					SocialItem item;
					obj = list.getJSONObject(a);
					// Header entries only carry text and a type icon; any type not listed leaves
					// headerImage at 0.
					if (obj.optBoolean("header"))
					{
						item = new SocialItem();
						item.isHeader = true;
						item.text = obj.optString("text");
						String type = obj.optString("type", "");
						if (type.compareTo("text") == 0)
							item.headerImage = R.drawable.appbar_twitter_bird;
						else if (type.compareTo("photo") == 0)
							item.headerImage = R.drawable.appbar_image;
						else if (type.compareTo("video") == 0)
							item.headerImage = R.drawable.appbar_youtube_play;
						else if (type.compareTo("post") == 0)
							item.headerImage = R.drawable.appbar_social_facebook;
						else if (type.compareTo("live") == 0)
							item.headerImage = R.drawable.appbar_twitter_bird;
					}
					else
					{
						item = new SocialItem();
						item.title = obj.optString("title");
						// Text stays null when the key is missing or JSON null, which later hides
						// the message line and skips building htmlText.
						if (!obj.isNull("text"))
						{
							item.text = obj.optString("text");
						}
						if (item.text != null)
						{
							// The HTML is rendered, bare URLs are linkified, then every URLSpan
							// over the same range is swapped for a LinkSpan so taps open the
							// in-app browser.
							item.htmlText = new SpannableString(Html.fromHtml(item.text));
						    Linkify.addLinks(item.htmlText, Linkify.WEB_URLS);
						    Spannable buffer = item.htmlText;
						    Object[] spans = buffer.getSpans(0, buffer.length(), URLSpan.class);
						    // replace the default link spans so links open in the in-app browser
						    for (Object span : spans)
						    {
						        int start = buffer.getSpanStart(span);
						        int end = buffer.getSpanEnd(span);
						        URLSpan urlSpan = (URLSpan) span;
						        LinkSpan linkSpan = new LinkSpan(urlSpan.getURL());
						        item.htmlText.setSpan(linkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						        item.htmlText.removeSpan(urlSpan);
						    }
						}
						if (obj.has("live"))
						{
							JSONObject obj2 = obj.getJSONObject("live");
							item.live = new SocialLive();
							item.live.id = obj2.optString("id");
							item.live.name = obj2.optString("name");
						}
						if (obj.has("magazine"))
						{
							JSONObject obj2 = obj.getJSONObject("magazine");
							item.magazine = new SocialMagazine();
							item.magazine.id = obj2.optString("id");
							item.magazine.name = obj2.optString("name");
							// Missing type defaults to "global", which matches the fallback link
							// string in getView.
							item.magazine.type = obj2.optString("type", "global");
						}
						item.aggregate = obj.optBoolean("aggregate");
						item.type = obj.optString("type");
						item.network = obj.optString("network");
						item.url = obj.optString("url");
						// Null when absent, which hides the retweet line.
						item.sharedBy = obj.optString("shared_by", null);
						if (!obj.isNull("created_date"))
						{
							// A malformed date throws out of parseData and aborts the whole parse,
							// leaving the previous items in place.
							item.createdDate = df.parse(obj.optString("created_date")); 
						}
						
						if (obj.has("author"))
						{
							JSONObject obj2 = obj.getJSONObject("author");
							SocialItemAuthor author = new SocialItemAuthor();
							author.name = obj2.optString("name");
							if (!obj2.isNull("thumb"))
							{
								author.thumb = obj2.optString("thumb");
							}
							item.author = author;
						}
						
						if (obj.has("media"))
						{
							item.media = new ArrayList<SocialItemMedia>();
							JSONArray array = obj.getJSONArray("media");
							for (int b = 0; b < array.length(); b++)
							{
								JSONObject obj2 = array.getJSONObject(b);
								SocialItemMedia media = new SocialItemMedia();
								media.link = obj2.optString("link");
								// Only thumb.normal.url is used; without it media.thumb stays
								// null.
								JSONObject thumb = obj2.optJSONObject("thumb");
								if (thumb != null)
								{
									if (!thumb.isNull("normal"))
									{
										media.thumb = thumb.getJSONObject("normal").optString("url");
									}
								}
								media.type = obj2.optString("type");
								// Null when absent, which leaves the popup caption empty.
								media.description = obj2.optString("description", null);
								item.media.add(media);
							}
						}
					}
					newItems.add(item);
				}
			}
			else
			{
				showInfo(emptyMagazineTextId);
			}
			items = newItems;
		}
		
		/**
		 * A program without a magazine id shows the unavailable message; otherwise a "global"
		 * magazine is built from the id and force-loaded through setMagazine.
		 */
		public void setProgram(TvProgram program)
		{
			String magazineCode = program.magazineId;
			
			if (magazineCode == null)
			{
				showUnavailableMagazine();
				return;
			}
			
			setMagazine(new SocialMagazine("global", magazineCode));
		}
		
		@Override
		public void startLoading() 
		{
			// loadData(true) also shows the loader, so calling it here as well is harmless.
			showLoader();
			loadData(true);
		}
		
		void showMagazine()
		{
			hideLoader();
			((BaseAdapter)((AbsListView)getContentView()).getAdapter()).notifyDataSetChanged();
		}
		
		@Override
		public void retryButtonClicked()
		{
			startLoading();
		}
		
		@Override
		public void onClick(View v) 
		{
			// Dispatches on the tag's type: SocialMagazine, SocialLive, SocialItemMedia, or the
			// Integer position tag set in getView.
			Object tag = v.getTag();
			if (tag == null) return;
			
			if (tag instanceof SocialMagazine)
			{
				SocialMagazine mag = (SocialMagazine)tag;
				Intent i = new Intent(getContext(), MagazineActivity.class);
				ParcelUtils.setParcelable(i, "magazine", mag);
				getContext().startActivity(i);
			}
			else if (tag instanceof SocialLive)
			{
				SocialLive mag = (SocialLive)tag;
				Intent i = new Intent(getContext(), LiveActivity.class);
				ParcelUtils.setParcelable(i, "live", mag);
				getContext().startActivity(i);
			}
			else if (tag instanceof SocialItemMedia)
			{
				SocialItemMedia media = (SocialItemMedia)tag;
				// Video media opens its link in the in-app browser; any other media type opens the
				// full-size image popup.
				if (media.type.compareTo("video") == 0)
				{
		            Intent i = new Intent(getActivity(), WebBrowserActivity.class);
		        	i.putExtra("url", media.link);
		            startActivity(i);
				}
				else
				{
					ViewGroup root = (ViewGroup)getRootView().findViewById(R.id.base_toolbar_page_content);
					System.out.println("POPUP BEFORE: " + imagePopup);
					// Because attachToRoot is true, inflate returns root itself, so imagePopup is
					// the page content container with the popup added to it.
					imagePopup = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.popup_image, root, true);
					View view = imagePopup.findViewById(R.id.popup_image);
					view.setOnClickListener(new OnClickListener() {
						public void onClick(View v)
						{
							System.out.println("POPUP CLICK");
							TextView view = (TextView)imagePopup.findViewById(R.id.popup_text);
							// The caption tag tracks its state: "OK" means visible and "KO" means
							// hidden. Each tap fades it the other way over 250ms, and setFillAfter
							// keeps the final alpha.
							boolean show = ((String)view.getTag()).compareTo("OK") == 0;
							Animation animation = new AlphaAnimation(show ? 1.0f : 0.0f, show ? 0.0f : 1.0f);
							animation.setDuration(250);
							view.setTag(show ? "KO" : "OK");
							animation.setFillAfter(true);
							view.startAnimation(animation);
						}
					});
					
					TextView textView = (TextView)imagePopup.findViewById(R.id.popup_text);
					textView.setTag("OK");
					textView.setText(media.description);
					
					// Stops the previous image request so a late response cannot fill in the new
					// popup.
					if (popupImageLoader != null)
					{
						popupImageLoader.stop();
						popupImageLoader = null;
					}
					popupImageLoader = new HttpRequest();
					popupImageLoader.handleRequestObject = true;
					// The handler runs on the thread that created it. It hides the spinner and
					// decodes the bytes into the image, or reveals the error view when no data
					// arrived. Exceptions are swallowed so a popup failure never reaches the list.
					popupImageLoader.setURL(media.link).loadAsync(new Handler() {
						public void handleMessage(Message msg)
						{
							try
							{
								if (imagePopup == null) return;
								HttpRequest request = (HttpRequest)msg.obj;
								imagePopup.findViewById(R.id.popup_loading_indicator).setVisibility(View.GONE);
								
								if (request.data != null)
								{
									((ImageView)imagePopup.findViewById(R.id.popup_image)).setImageBitmap(BitmapFactory.decodeByteArray(request.data, 0, request.data.length));
								}
								else
								{
									imagePopup.findViewById(R.id.popup_error).setVisibility(View.VISIBLE);
								}
							}
							catch (Exception exc) {}
						}
					});
				}
			}
			else if (tag instanceof Integer)
			{
				int id = (Integer)tag;
				// Only tags of 1000 or more are row positions; subtracting 1000 recovers the index
				// into items.
				if (id < 1000) return;
				View root = (ViewGroup)v;
				ImageView iv = (ImageView)root.findViewWithTag("icon");
				SocialItem item = items.get(id - 1000);
						
				if (v.getId() == R.id.tweet_button_share)
				{
					Resources res = getResources();
					String subject = res.getString(R.string.twitter_share_subject);
					// Sends the item text and app name as plain text through the system share
					// chooser.
					String text = res.getString(R.string.twitter_share_text, item.text, res.getString(R.string.app_name), "");
					
					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					sharingIntent.putExtra(Intent.EXTRA_TITLE, subject);
					sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
					sharingIntent.setType("text/plain");
					getContext().startActivity(sharingIntent);
				}
			}
		}
		
		@Override
		public AbsListView getListView()
		{
			return (AbsListView)getContentView();
		}

		/**
		 * A TwitterCancelException produces no message. Otherwise a logged-out user gets a dialog
		 * offering the login screen, and a logged-in user gets a short error toast. Any non-null
		 * exception is printed in every case.
		 */
		void showTwitterException(final Exception exc)
		{
			if (exc == null || !(exc instanceof TwitterManager.TwitterCancelException))
			{
				if (!TwitterManager.getInstance(getContext()).isLoggedIn())
				{
					new AlertDialog.Builder(getContext())
					.setTitle(R.string.twitter_auth_failed_title)
					.setMessage(R.string.twitter_auth_failed)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							Intent goToLogin = new Intent(getContext(), TwitterLoginActivity.class);
							getContext().startActivity(goToLogin);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which){}
					})
					.show();
				}
				else
				{
					Toast.makeText(getContext(), R.string.twitter_request_error, Toast.LENGTH_SHORT).show();
				}
			}
			
			if (exc != null)
				exc.printStackTrace();
		}
	}
	
	/**
	 * Replaces the default URLSpan behaviour so tapped links open in WebBrowserActivity inside the
	 * app instead of an external viewer.
	 */
	private class LinkSpan extends URLSpan
	{

		private LinkSpan(String url) 
		{
			super(url);
		}
		
		@Override
		public void onClick(View view)
		{
			String url = getURL();
			System.out.println("URL CLICKED");
            Intent i = new Intent(getActivity(), WebBrowserActivity.class);
        	i.putExtra("url", url);
            startActivity(i);
		}
	}
	
}

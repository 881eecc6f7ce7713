package com.evdavia.android.guidatvfree.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.google.android.gms.ads.AdView;
import com.evdavia.android.guidatvfree.R;
import com.evdavia.android.guidatvfree.WebBrowserActivity;
import com.evdavia.android.guidatvfree.data.SimpleAdListener;

import java.util.HashMap;

import twitter4j.ExtendedMediaEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;

/**
 * Static helpers that build dialogs, list views, card wrappers, ad banners and tweet rows for the
 * rest of the app.
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";

    /**
     * Create a Theme-aware Alert Dialog Builder
     */
    public static AlertDialog.Builder alertDialogBuilder(Context context) {
        // With a dark app theme the dialog is given the light device dialog style, so it does not
        // inherit the dark colours.
        if (ThemeManager.getInstance(context).isDarkTheme())
            return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        else
            return new AlertDialog.Builder(context);
    }

    /**
     * Fill in a row containing a tweet
     */
    public static void bindTweet(View view, final Status status, int position, int mediaMainImageHeight) {
        // resources
        final Context ctx = view.getContext();

        // get data
        String user;
        String thumbURL;
        // The retweet line is reused across list rows, so it is set visible or gone on every bind,
        // never left as it was.
        TextView retweetLine = view.findViewById(R.id.tweet_user_retweet);

        // check retweet and assign values accordingly
        if (status.getRetweetedStatus() != null) {
            // For a retweet the header names the retweeter, while the author name and avatar come
            // from the original status.
            retweetLine.setText(ctx.getResources().getString(R.string.user_retweeted, status.getUser().getName()));
            retweetLine.setVisibility(View.VISIBLE);
            user = status.getRetweetedStatus().getUser().getName();
            thumbURL = status.getRetweetedStatus().getUser().getBiggerProfileImageURL();
        } else {
            retweetLine.setVisibility(View.GONE);
            user = status.getUser().getName();
            thumbURL = status.getUser().getBiggerProfileImageURL();
        }

        // assign values to views
        retweetLine = view.findViewById(R.id.tweet_user_retweet);

        ((TextView) view.findViewById(R.id.tweet_user))
                .setText(user);

        // The message also comes from the retweeted status when there is one, so the text matches
        // the avatar and name shown.
        TextView tweetMsg = view.findViewById(R.id.tweet_message);

        // retweet content
        if(status.getRetweetedStatus() != null) {
            tweetMsg.setText(twitterHTMLText(status.getRetweetedStatus()));
        }
        // original tweet content
        else {
            tweetMsg.setText(twitterHTMLText(status));
        }

        // make tweet links clickable
        tweetMsg.setMovementMethod(LinkMovementMethod.getInstance());

        // hide magazine related link
        view.findViewById(R.id.related_magazine_link).setVisibility(View.GONE);

        // hide "share panel" in tweets
        view.findViewById(R.id.tweet_share_panel).setVisibility(View.GONE);

        // date
        ((TextView) view.findViewById(R.id.tweet_date))
                .setText(DateUtils.prettyDate(status.getCreatedAt()));

        // tag the row with its offset position
        view.setTag(position + 1000);

        // buttons
        view.findViewById(R.id.tweet_button_favorite).setTag(position + 1000);
        // Row and buttons carry position plus 1000, so click handlers get the same offset value
        // and must subtract 1000. For example, row 3 is tagged 1003.
        view.findViewById(R.id.tweet_button_reply).setTag(position + 1000);
        view.findViewById(R.id.tweet_button_retweet).setTag(position + 1000);
        view.findViewById(R.id.tweet_button_share).setTag(position + 1000);

        // retweet/favorite count
        ((TextView) view.findViewById(R.id.tweet_label_retweet)).setText(String.valueOf(status.getRetweetCount()));
        ((TextView) view.findViewById(R.id.tweet_label_favorite)).setText(String.valueOf(status.getFavoriteCount()));

        // picture
        ImageView thumbIV = view.findViewById(R.id.tweet_thumb);
        // The profile thumbnail URL picks retweeted or plain author in the branch above.
        ImageRetriever.getInstance(ctx).loadCachedImage(thumbURL, thumbIV);

        // media panel
        ViewGroup mp = view.findViewById(R.id.tweet_media_panel);
        // Media views from a recycled row are cleared first; otherwise images from the previous
        // tweet would pile up.
        mp.removeAllViews();

        // load media if present
        ExtendedMediaEntity[] mediaEntities = status.getExtendedMediaEntities();

        // if there's media, show the "media" container
        View mediaContainerView = view.findViewById(R.id.tweet_media);
        // With an empty media array the container is hidden and the loop below adds nothing.
        mediaContainerView.setVisibility(mediaEntities.length > 0 ? View.VISIBLE : View.GONE);

        for(int i=0; i<mediaEntities.length; i++) {
            MediaEntity e = mediaEntities[i];
            // The ":small" suffix is appended straight to the media URL to ask for the small image
            // size.
            String smallImageURL = e.getMediaURL() + ":small";

            RecyclingImageView iv = new RecyclingImageView(ctx);
            int mediaPadding = 2;
            iv.setPadding(mediaPadding, mediaPadding, mediaPadding, mediaPadding);
            // Every image gets the caller's fixed height and its natural width; adjustViewBounds
            // lets the width follow the aspect ratio.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, mediaMainImageHeight);
            // Only images after the first get a start margin, so the first one lines up with the
            // panel edge.
            if(i > 0)
                p.setMarginStart(8);
            iv.setLayoutParams(p);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setAdjustViewBounds(true);
            // The media entity is stored as the tag so a click handler can get back to the tapped
            // item.
            iv.setTag(e);
            mp.addView(iv);

            ImageRetriever.getInstance(ctx).loadCachedImage(smallImageURL, iv);
        }
    }

    /** Create a base AlertDialog */
    public static AlertDialog.Builder buildAlertDialog(Context ctx, int dialogTitle, View dialogContents) {
        // create custom dialog view
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with a null parent; the dialog's view becomes its parent once setView is
        // applied.
        View dialogLayout = inflater.inflate(R.layout.base_dialog_view, null);

        // dialogTitleTV
        if(dialogTitle != 0)
            ((TextView)dialogLayout.findViewById(R.id.dialog_header)).setText(dialogTitle);
        else
            ((TextView)dialogLayout.findViewById(R.id.dialog_header)).setVisibility(View.GONE);

        // dialog content
        ((ViewGroup)dialogLayout.findViewById(R.id.dialog_content))
                .addView(dialogContents);

        // alert dialog
        AlertDialog.Builder d =
                alertDialogBuilder(ctx)
                        .setView(dialogLayout);

        // The builder is returned unshown so callers can add buttons first.
        return d;
    }

    /** Create a base ListView */
    public static ListView buildBaseListView(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with no parent, so the caller must attach it somewhere.
        ListView lv = (ListView) inflater.inflate(R.layout.listview_height_weight1, null);
        return lv;
    }

    /**
     * Embed the given view within a card view
     */
    public static View embedInCardView(View view, ViewGroup parent) {
        // inflate a card view
        ViewGroup cardViewContainer =
                (ViewGroup)
                        LayoutInflater.from(view.getContext())
                                .inflate(R.layout.material_cardview, parent, false);

        // the section
        ViewGroup cardViewContents =
                cardViewContainer.findViewById(R.id.card_view);

        // add the view to the section
        cardViewContents.addView(view);

        // The wrapper is returned, not the passed view; callers must add the wrapper to the
        // parent, since inflate used attachToRoot false.
        return cardViewContainer;
    }

    /**
     * Converts the TextView's current text as HTML and swaps its links for spans that open the
     * in-app privacy or terms screens.
     */
    public static void formatPrivacyText(TextView tv) {
        // Newlines become <br/> first because Html.fromHtml would fold plain line breaks into
        // spaces.
        Spanned html = Html.fromHtml(tv.getText().toString().replace("\n", "<br/>"));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(html);

        // Only spans inside the first 1000 characters are found, so links past that offset keep
        // their plain URLSpan behaviour.
        URLSpan[] urlSpans = stringBuilder.getSpans(0, 1000, URLSpan.class);
        for(final URLSpan span : urlSpans) {
            System.out.println("SPAN: "+span.getURL());

            int start = stringBuilder.getSpanStart(span);
            int end = stringBuilder.getSpanEnd(span);
            int flags = stringBuilder.getSpanFlags(span);

            // The link target string decides the action: "privacy" and "terms" open their screens,
            // and any other value does nothing on click.
            UserManager.URLClickableSpan clickableSpan = new UserManager.URLClickableSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if(text != null) {
                        if(text.compareTo("privacy") == 0)
                            NavigationUtils.showPrivacy(widget.getContext());
                        else if(text.compareTo("terms") == 0)
                            NavigationUtils.showTermsAndConditions(widget.getContext());
                    }
                }
            };

            // The new span takes the old span's range and flags before the URLSpan is removed, so
            // the link text stays styled.
            stringBuilder.setSpan(clickableSpan, start, end, flags);
            stringBuilder.removeSpan(span);
        }

        tv.setText(stringBuilder);
        tv.setLinksClickable(true);
        // The LinkMovementMethod is needed for span clicks to reach onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Add the AdMob banner to the given container.
     */
    public static AdView loadAd(Activity activity, ViewGroup adContainer) {
        // AdMob
        AdView adView = new AdView(activity);
        // The listener gets the container so it can react to load outcomes; the view is added to
        // the container before loading starts.
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adContainer.addView(adView);
        adView.setAdListener(new SimpleAdListener(adContainer));
        adView.setVisibility(View.VISIBLE);

        // Initiate a generic request to load it with an ad
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return adView;
    }

    /**
     * Builds the tweet text with expanded URLs, turning links into clickable spans
     */
    static SpannableString twitterHTMLText(Status status) {
        // retrieve tweet text
        String text = status.getText();

        // final string
        StringBuilder sb = new StringBuilder();

        // links
        URLEntity[] urls = status.getURLEntities();
        HashMap<String, String> linkURLs = new HashMap<String, String>();

        // textPos marks the end of the source text already copied; each entity swaps its short URL
        // for the expanded one. This assumes entities are in ascending start order and do not
        // overlap.
        int index = 0;
        int textPos = 0;
        while(index < urls.length) {
            URLEntity ue = urls[index];

            // position where the link starts
            int start = ue.getStart();

            // position where the link ends
            int end = ue.getEnd();

            // add portion text
            if(start > textPos) {
                // Only the plain text between the previous link and this one is copied; the short
                // link text itself is skipped.
                String beforeUrl = text.substring(textPos, start);
                sb.append(beforeUrl);
            }

            // expanded link
            String expandedLink = ue.getExpandedURL();
            sb.append(expandedLink);

            // update last pos
            textPos = end;
            index++;
        }
        // Copies any text after the last link, and the whole text when there are no entities.
        if(textPos < text.length()) {
            String endingPortion = text.substring(textPos);
            sb.append(endingPortion);
        }

        // get the string as a Spannable to linkify
        SpannableString spannableText = new SpannableString(Html.fromHtml(sb.toString()));
        // Linkify finds web URLs again, including the expanded ones just added, and each span is
        // then replaced by a LinkSpan so it opens in the in-app browser.
        Linkify.addLinks(spannableText, Linkify.WEB_URLS);

        // make links clickable
        URLSpan[] sp = spannableText.getSpans(0, spannableText.length(), URLSpan.class);
        for (URLSpan span : sp) {
            int lStart = spannableText.getSpanStart(span);
            int lEnd = spannableText.getSpanEnd(span);
            spannableText.setSpan(new LinkSpan(span.getURL()), lStart, lEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.removeSpan(span);
        }

        return spannableText;
    }

    /** Shows a confirmation dialog */
    public static void showConfirm(Context ctx, int msg, DialogInterface.OnClickListener listener) {
        // Icon 0 and a null header give an untitled dialog with OK and Cancel; the listener is
        // bound to OK.
        showDialog(ctx, 0, null, ctx.getResources().getString(msg), listener, true);
    }

    /** Display a dialog with the given header and message */
    static void showDialog(Context ctx, int icon, String header, String message, DialogInterface.OnClickListener listener) {
        showDialog(ctx, icon, header, message, listener, false);
    }

    /** Shows an error dialog with standard OK button*/
    public static void showError(Context ctx, int error) {
        showError(ctx, ctx.getResources().getString(error));
    }

    /** Displays an error with the given message resource, binding the listener to the OK button */
    public static void showError(Context ctx, int header, DialogInterface.OnClickListener listener) {
        showError(ctx, ctx.getResources().getString(header), listener);
    }

    /** Shows an info dialog with the given message; the header is not used */
    public static void showInfo(Context ctx, final int header, final int error) {
        // The header argument is ignored; only the message resource is shown.
        showInfo(ctx, null, ctx.getResources().getString(error));
    }

    public static void showError(Context ctx, String msg) {
        // A null message falls back to the generic error string.
        showError(ctx, msg == null ? ctx.getResources().getString(R.string.error_generic) : msg, null);
    }

    public static void showInfo(Context ctx, String title, String msg) {
        showDialog(ctx, android.R.drawable.ic_dialog_info, title, msg, null);
    }

    /**
     * Displays an error with the given message. If message is null, a generic error is shown.
     * Also specify a listener to bind to the ok button click
     */
    public static void showError(Context ctx, String msg, DialogInterface.OnClickListener listener) {
        ViewUtils.showDialog(ctx, android.R.drawable.ic_dialog_alert, null, msg == null ? ctx.getResources().getString(R.string.error_generic) : msg, listener);
    }

    /**
     * Display a dialog with the given header and text (the icon is not used)
     * @param confirmCancel { false = shows only an OK button. true = shows OK / Cancel buttons }
     */
    static void showDialog(Context ctx, int icon, String header, String message, DialogInterface.OnClickListener listener, boolean confirmCancel) {
        // Without a listener, OK just dismisses the dialog.
        if(listener == null)
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

        // Errors from show(), such as when the context can no longer host a window, are caught and
        // printed so the caller does not crash.
        try {
            // the dialog
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(ctx)
                            .setTitle(header)
                            .setMessage(message);
            if (confirmCancel) {
                builder.setPositiveButton(android.R.string.ok, listener);
                // Cancel has no listener, so it only closes the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
            } else {
                // Single-button mode uses the neutral slot for OK.
                builder.setNeutralButton(android.R.string.ok, listener);
            }
            builder.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * URL span that opens links in WebBrowserActivity, passing the address in the "url" extra.
     */
    static class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            System.out.println("URL CLICKED");

            // open in app
            Intent intent = new Intent(widget.getContext(), WebBrowserActivity.class);
            intent.putExtra("url", url);
            widget.getContext().startActivity(intent);
        }
    }
}

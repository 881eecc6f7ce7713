/*
 * Builds a vertical layout from chat_multi_view that holds a ViewPager of chat pages, with a
 * PagerSlidingTabStrip bound to the pager for titles. The titles live in the tabs field, but the
 * adapter reports one page, so only position 0, a FacebookCommentsView, is built.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.R;

import java.util.ArrayList;

public class ChatView extends LinearLayout {
	ViewPager mViewPager;
	ArrayList<String> tabs = null;
	
	public ChatView(Context context) {
		super(context);
		
		tabs = new ArrayList<String>();
		tabs.add("Chat principale");
		tabs.add("Chat recenti");
		
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		ViewGroup contentView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.chat_multi_view, this, false);
		
		mViewPager = new ViewPager(getContext());
		contentView.addView(mViewPager);
		mViewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(new ChatPagerAdapter());
		
		// This local tabs shadows the field; getPageTitle still reads the field.
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) contentView.findViewById(R.id.tabs);
		tabs.setViewPager(mViewPager);
		
		addView(contentView);
	}
	
	class ChatPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// With one page only the first title is shown, and the other branches of
			// instantiateItem are not reached.
			return 1;
		}
				
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			
			if (position == 0) {
				// The board id is passed as socialId, by which the comments are read and posted.
				FacebookCommentsView socialView = new FacebookCommentsView(getContext(), null, "FACEBOOK_POST_ID");
				socialView.setFacebookId("FACEBOOK_POST_ID", true);
				// Each page adds itself to the container and is returned as its own key, which
				// isViewFromObject checks with ==.
				container.addView(socialView);
				v = socialView;
			} else {
				// Position 1, the last of the two titles, would get a SocialView that starts
				// loading at once.
				if (position == tabs.size() - 1) {
					SocialView socialView = new SocialView(getContext());
					container.addView(socialView);
					socialView.startLoading();
					v = socialView;
				} else {
					FacebookCommentsView socialView = new FacebookCommentsView(getContext(), null, null);
					socialView.setFacebookId("FACEBOOK_POST_ID", true);
					container.addView(socialView);
					v = socialView;
				}
			}
			
			return v;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position);
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	    }

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

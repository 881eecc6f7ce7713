/*
 * Builds one TextView per adapter page in a horizontal LinearLayout, and in onDraw paints a
 * full-width underline plus an indicator under the current tab. A private listener on the pager
 * copies its position and scroll fraction into shared fields, scrolls the strip to keep that tab
 * centred, redraws, and then forwards every event to an optional delegate. setViewPager must be
 * called after the pager has its adapter.
 */
package com.evdavia.android.guidatvfree.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavia.android.guidatvfree.R;

/**
 * Row of tab labels for a ViewPager, one per page title, with an indicator under the selected tab
 * that follows the pager while it scrolls. Tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Child i is the tab for page i, and onDraw and scrollToChild rely on that one-to-one order.
	 */
	LinearLayout tabsContainer;
	ViewPager pager;
	ViewPager.OnPageChangeListener delegatePageListener;

	/**
	 * The left-hand page of the current scroll, with the fraction below (from 0 up to 1) showing
	 * how far it has moved towards the next page; PageListener writes both and onDraw reads them.
	 */
	int currentPosition = 0;
	float currentPositionOffset = 0f;

	int indicatorColor = 0xFF666666;
	int underlineColor = 0x1A000000;
	int indicatorHeight;
	int underlineHeight;
	int tabPadding;
	boolean shouldExpand = false;
	boolean textAllCaps = true;

	Paint rectPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Lets the tab row stretch to the strip's width when the tabs are narrower, which the
		// weighted layout used by shouldExpand needs.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and without this call the underline and indicator
		// would never be drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(24);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip, defStyle, 0);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Converts density-independent pixels to pixels and truncates the result: at density 1.5,
	 * dp(1) is 1.5 and becomes 1, and dp(3) is 4.5 and becomes 4.
	 */
	int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * The pager must already have its adapter; the tabs are built from its page titles.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		// Starts from the pager's current page with no partial scroll, so the indicator sits fully
		// under that tab.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;

		// Rebuilding from scratch keeps child index equal to page index when a new pager or
		// adapter is set.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter != null ? adapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		invalidate();
	}

	/**
	 * Page events of the pager are passed on to this listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setAllCaps(textAllCaps);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured when the tab was built, so the tabs match the pages
				// only while the adapter's count and order stay unchanged.
				pager.setCurrentItem(position);
			}
		});

		// With shouldExpand, every tab gets weight 1 and zero width, splitting the strip equally;
		// otherwise each tab is as wide as its text plus padding.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, lp);
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null)
			return;

		// Keeps the selected tab near the middle of the strip.
		int scrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
		// Example: a tab with left 300 and width 100 in a strip 400 wide gives 300 - 150 = 150,
		// placing the tab at 150-250, the centre. The offset shifts this while the pager moves,
		// and scrollTo clamps values outside the scroll range.
		scrollTo(scrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (tabsContainer.getChildCount() == 0)
			return;

		int height = getHeight();

		// underline across the whole strip
		rectPaint.setColor(underlineColor);
		// The width comes from the container rather than the strip, so the line spans every tab
		// even when the row is wider than the screen.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// indicator under the current tab, moving towards the next one while the pager scrolls
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null)
			return;
		float left = currentTab.getLeft();
		float right = currentTab.getRight();

		View nextTab = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && nextTab != null) {
			// Linear blend towards the next tab: with offset 0.25, a current left of 0 and a next
			// left of 200, the indicator's left edge is at 50.
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}

		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;

			View tab = tabsContainer.getChildAt(position);
			if (tab != null)
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			invalidate();

			if (delegatePageListener != null)
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			if (delegatePageListener != null)
				delegatePageListener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling stops, the strip snaps to the settled page with no fraction, so
				// the indicator ends exactly under one tab.
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}

			if (delegatePageListener != null)
				delegatePageListener.onPageScrollStateChanged(state);
		}
	}
}

/*
 * Keeps a horizontal strip of tab views in step with a ViewPager. setViewPager registers this
 * indicator as a page listener and builds the tabs, and notifyDataSetChanged rebuilds them from
 * the adapter. Selection flows both ways: a tap calls setCurrentItem and a page change arrives in
 * onPageSelected, and both end in selectTab. selectTab marks the selected child and posts one
 * centring scroll at a time, replacing any scroll still pending. A single outside listener, set
 * through setOnPageChangeListener, receives every pager event unchanged.
 */
package com.miritix.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

/**
 * A scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles (and
 * icons, for an IconPagerAdapter). The tab views come from a TabIndicatorCustomiser when one is
 * set, else they are TextTabViewIndicators. Tapping a tab shows its page; the tab of the current
 * page is selected and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Supplies the view of the tab at a position.
	 */
	public interface TabIndicatorCustomiser {
		/**
		 * Called once per page on every rebuild. The returned view is added to the strip, so it
		 * must have no parent at that point; the indicator then sets its index and binds it.
		 */
		TabViewIndicator getIndicator(int position);
	}

	/**
	 * A tab view. It starts with the indicator's default tab style (padding, background, text).
	 */
	public static abstract class TabViewIndicator extends TextView {
		/**
		 * Page position of this tab. notifyDataSetChanged writes it, and the click listener reads
		 * it to choose the page.
		 */
		private int index;

		public TabViewIndicator(TabPageIndicator indicator) {
			// With no attribute set and style attribute 0, the TabPageIndicatorTab style resource
			// supplies the default look.
			super(indicator.getContext(), null, 0, R.style.TabPageIndicatorTab);
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Package-private, so code outside this package cannot reassign a tab's position.
		 */
		void setIndex(int index) {
			this.index = index;
		}

		/**
		 * Shows a page's title and icon; iconResId 0 means no icon.
		 */
		protected abstract void bind(CharSequence title, int iconResId);
	}

	/**
	 * A tab showing the page title, with the page icon (if any) at iconPos.
	 */
	public static class TextTabViewIndicator extends TabViewIndicator {
		public enum IconPos {
			LEFT, TOP
		}

		/**
		 * Public and mutable, but read only in bind. A customiser must set it before returning the
		 * tab, because a change on a tab already bound has no effect.
		 */
		public IconPos iconPos = IconPos.LEFT;

		public TextTabViewIndicator(TabPageIndicator indicator) {
			super(indicator);
		}

		@Override
		protected void bind(CharSequence title, int iconResId) {
			setText(title);
			// With iconResId 0 no drawable call is made, so any drawable the view already had
			// stays.
			if (iconResId != 0) {
				// TOP puts the icon above the text; any other value, LEFT included, puts it on the
				// left.
				if (iconPos == IconPos.TOP)
					setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
				else
					setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
			}
		}
	}

	/**
	 * The only direct child of this scroll view. It holds one tab per page in page order, so a
	 * child's index equals its page position.
	 */
	private final LinearLayout tabLayout;
	/**
	 * The bound pager, null until setViewPager. notifyDataSetChanged and setCurrentItem both need
	 * it set.
	 */
	private ViewPager pager;
	/**
	 * The one outside listener; setOnPageChangeListener replaces it rather than adding another.
	 */
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Read only while building tabs, so a change takes effect at the next rebuild.
	 */
	private TabIndicatorCustomiser customiser;
	/**
	 * The pending centring scroll, kept so a newer selection can cancel it; null when none is
	 * queued.
	 */
	private Runnable scrollToTab;

	private final OnClickListener tabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every child of tabLayout is a TabViewIndicator, so this cast holds for every view
			// given this listener.
			setCurrentItem(((TabViewIndicator) v).getIndex());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// tabs stretch to fill the width when they fit, and scroll when they do not
		setFillViewport(true);
		// The tabs go into an inner row because a HorizontalScrollView may hold only one direct
		// child.
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTabCustomiser(TabIndicatorCustomiser customiser) {
		this.customiser = customiser;
		// Rebuilding needs a pager, so before setViewPager the customiser is only stored and is
		// first used when the tabs are first built.
		if (pager != null) notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager returns here, so the listener is never added twice and events
		// are not forwarded twice. To refresh tabs after an adapter change, call
		// notifyDataSetChanged instead.
		if (pager == view) return;
		// Detaches from the previous pager first, so that pager stops driving this indicator.
		if (pager != null) pager.removeOnPageChangeListener(this);
		// The adapter is needed at once, because notifyDataSetChanged reads its count and titles.
		if (view.getAdapter() == null) throw new IllegalStateException("ViewPager does not have adapter instance.");
		pager = view;
		// added, not set, so a listener the owner put on the pager itself keeps working
		pager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// Binds first, since setCurrentItem throws when no pager is bound.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (pager == null) throw new IllegalStateException("ViewPager has not been bound.");
		// ViewPager fires onPageSelected only when the item changes, so selectTab is also called
		// here to cover the page already shown. This call cancels any scroll posted earlier, so
		// only one runs.
		pager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// All tab views are dropped and recreated, so anything set on a tab from outside is lost
		// at each rebuild.
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Icons come only from an IconPagerAdapter; any other adapter gives 0, which means no
		// icon.
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// With no customiser, each page gets a new TextTabViewIndicator in the default style.
			TabViewIndicator tab = customiser != null ? customiser.getIndicator(i) : new TextTabViewIndicator(this);
			tab.setIndex(i);
			// A null page title is bound as the empty string, so bind never receives null.
			tab.bind(title != null ? title : "", iconAdapter != null ? iconAdapter.getIconResId(i) : 0);
			// Focusable, so tabs can also be reached by keyboard or D-pad focus.
			tab.setFocusable(true);
			tab.setOnClickListener(tabClick);
			// Weight 1 with WRAP_CONTENT width: each tab keeps its natural width, and any spare
			// width of the stretched row is shared equally.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Clamps the pager's item to the last tab: item 5 with 3 pages selects tab 2. With 0 pages
		// the result is -1, which clears all selection and skips the scroll.
		selectTab(Math.min(pager.getCurrentItem(), count - 1));
		requestLayout();
	}

	private void selectTab(int index) {
		// Every tab's selected state is reset, so an out-of-range index leaves no tab selected.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == index);
		}
		// Out-of-range indexes stop here, after deselecting, with no scroll queued.
		if (index < 0 || index >= tabLayout.getChildCount()) return;
		final View tab = tabLayout.getChildAt(index);
		// Only the latest selection scrolls; a pending scroll to an older tab is dropped.
		if (scrollToTab != null) removeCallbacks(scrollToTab);
		// after layout, so the tab's position and width are known
		scrollToTab = new Runnable() {
			@Override
			public void run() {
				// Centres the tab. With left 600, tab width 200 and view width 1000, the target is
				// 600 - (1000 - 200) / 2 = 200. A negative target near the start is clamped to 0
				// by the scroll view.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				// Cleared once run, so a later selectTab has nothing left to cancel.
				scrollToTab = null;
			}
		};
		post(scrollToTab);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll events only pass through; the selected tab changes only when a page is selected.
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Tabs update before the outside listener is told, so that listener already sees the new
		// tab selected.
		selectTab(position);
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}

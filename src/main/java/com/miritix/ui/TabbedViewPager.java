/*
 * Abstract fragment with two views injected from its layout. setAdapter links them so the pager
 * and the indicator move together.
 */
package com.miritix.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Fragment;
import com.viewpagerindicator.PageIndicator;

/**
 * A fragment showing pages in a ViewPager with tabs over them. Its layout (by default
 * tabbed_view_pager; subclasses may give their own) holds a ViewPager @id/pager and a
 * PageIndicator view @id/indicator, normally a TabPageIndicator.
 */
@Layout(name = "tabbed_view_pager")
public abstract class TabbedViewPager extends Fragment {

	@InjectView
	protected ViewPager pager;

	@InjectView
	protected View indicator;

	public ViewPager getPager() {
		return pager;
	}

	/**
	 * Shows the adapter's pages and binds the indicator to them.
	 */
	public void setAdapter(PagerAdapter adapter) {
		// The adapter goes in first because setViewPager throws on a pager with no adapter. Call
		// this only after the views are injected; the cast fails unless the indicator implements
		// PageIndicator.
		pager.setAdapter(adapter);
		((PageIndicator) indicator).setViewPager(pager);
	}
}

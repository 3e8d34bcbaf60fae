/*
 * Shows one ArticleGrid page per CMS category in a tabbed pager and adds a search action to the
 * options menu. The Builder keeps only category ids in the fragment arguments. afterViewCreated
 * turns those ids back into CmsCategory objects through CmsApp.config() and hands them to a
 * FragmentStatePagerAdapter. Each page gets its category id plus the shared article web view
 * arguments, read from args, which onCreate sets before the view exists. Selecting a page reports
 * its category's analytics name, indexed from the same categories list the adapter uses.
 */
package com.miritix.ui.articles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.miritix.StringUtils;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.TabbedViewPager;
import com.miritix.ui.cms.CmsCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabs extends TabbedViewPager implements ViewPager.OnPageChangeListener {

	/**
	 * Parsed from getArguments() in onCreate; the pager adapter reads the web view arguments from
	 * it each time it builds a page.
	 */
	private Builder args;
	/**
	 * Set in afterViewCreated; the page count, tab titles and page tracking all index this one
	 * list, so a tab position is also a category index.
	 */
	private ArrayList<CmsCategory> categories;

	/**
	 * Wraps the fragment arguments bundle, storing categories as a list of id strings that
	 * getCategories resolves back through the app config.
	 */
	public static class Builder extends com.miritix.app.Fragment.Builder<CategoryTabs>{

		private static final String KEY_CAT_IDS = "categoryIds";
		private static final String KEY_WEBVIEWARGS = "articleWebViewArgs";
		public Builder(){
			super();
		}
		public Builder(Bundle arguments) {
			super(arguments);
		}
		public Builder setCategories(List<CmsCategory> categories){
			// Ids are copied in list order, and that order becomes the tab order; an empty list
			// stores an empty id list and yields no tabs.
			ArrayList<String> ids = new ArrayList<String>();
			for(CmsCategory c:categories){
				ids.add(c.getId());
			}
			bundle.putStringArrayList(KEY_CAT_IDS, ids);
			return this;
		}
		public ArrayList<CmsCategory> getCategories(){
			return CmsApp.config().categories(bundle.getStringArrayList(KEY_CAT_IDS));
		}
		public Bundle articleWebViewArgs(){
			return bundle.getBundle(KEY_WEBVIEWARGS);
		}
		public Builder articleWebViewArgs(Bundle b){
			bundle.putBundle(KEY_WEBVIEWARGS, b);
			return this;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps args and categories across configuration changes, but the
		// view is still rebuilt, so afterViewCreated sets up the adapter again.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		args = new Builder(getArguments());
	}
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		// Keeps one page on each side of the visible one alive.
		getPager().setOffscreenPageLimit(1);
		getPager().setOnPageChangeListener(this);
		categories = new CategoryTabs.Builder(getArguments()).getCategories();
		// A state pager adapter can destroy off-screen pages, so getItem may be called again for a
		// position and builds a new ArticleGrid each time.
		setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return categories.size();
			}
	
			@Override
			public Fragment getItem(int pos) {
				return new ArticleGrid.Builder()
				.setCategory(categories.get(pos).getId())
				.articleWebViewArgs(args.articleWebViewArgs())
				.build();
			}
			
			@Override
			public CharSequence getPageTitle(int pos) {
				return categories.get(pos).getName();
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add("Search");
		item.setIcon(R.drawable.icon_search);
		// The search icon always shows in the action bar rather than in the overflow menu.
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A new input field is created on every click, so each dialog starts with an empty
				// query.
				final EditText input = new EditText(getActivity());
				new AlertDialog.Builder(getActivity())
		        .setTitle("Search for")
		        .setView(input)
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                String query = input.getText().toString();
		                // An empty query just closes the dialog; otherwise "budget", for example,
		                // opens ArticleSearchView in a new screen titled "Results for budget".
		                if(StringUtils.isNotEmpty(query)){
							new FragmentViewActivity.Builder()
							.setTitle("Results for " + query)
							.setFragmentClass(ArticleSearchView.class)
							.setArgs(new ArticleSearchView.Builder().query(query).bundle())
							.start(getActivity());
		                }
		            }
		        }).show();
				// Returning true marks the click as handled.
				return true;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	 
	@Override
	public void onPageSelected(int page) {
		// The pager's page index is used directly on categories, which the adapter also uses for
		// its pages.
		trackPageView(categories.get(page).getAnalyticsName());
	}

}

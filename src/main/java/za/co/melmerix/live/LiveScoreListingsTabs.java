/*
 * Shows a pager of listing tabs whose set and order come from the injected LiveScoreConfig list,
 * read once in onCreate. The adapter maps each position in that list to a fragment, a title and an
 * icon, so all three stay aligned with it. Selecting a page tracks a page view named after its
 * tab. The indicator is hidden when exactly one tab is configured.
 */
package za.co.melmerix.live;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.InjectService;
import com.miritix.Layout;
import com.miritix.app.Fragment;
import com.miritix.ui.TabbedViewPager;
import com.sport24.livescoring.R;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import za.co.melmerix.services.SportType;

@Layout(name = "livescore_listing_tabs")
public class LiveScoreListingsTabs extends TabbedViewPager implements ViewPager.OnPageChangeListener {
	
	@InjectService
	LiveScoreConfig liveConfig;
	
	ArrayList<LiveScoreListingTabType> tabs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps its fields, including tabs, when the activity is
		// re-created.
		setRetainInstance(true);
		new Builder(getArguments());
		// Must run before afterViewCreated, which reads tabs.size(). If the config holds no list,
		// that call fails.
		tabs = liveConfig.getLiveScoringTabs();
	}

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		getPager().setOffscreenPageLimit(0);
		setAdapter(new FragmentPagerAdapterExtension(getChildFragmentManager()));
		((PageIndicator) indicator).setOnPageChangeListener(this);		
		// hide the indicator when there is only one tab
		if(tabs.size() == 1){
			indicator.setVisibility(View.GONE);
		}
	}

	public static class Builder extends Fragment.Builder<LiveScoreListingsTabs> {
		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		// The page index is a position in tabs. For example, page 0 of [All, Football] tracks
		// "LiveScore/Listings/All".
		LiveScoreListingTabType t = tabs.get(page);
		trackPageView("LiveScore/Listings/" + t.name());
	}

	/**
	 * Each listing tab is its own fragment.
	 */
	private final class FragmentPagerAdapterExtension  extends FragmentPagerAdapter implements
			IconPagerAdapter {
		private FragmentPagerAdapterExtension(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Fragment getItem(int pos) {
				// FragmentPagerAdapter calls this only when it has no fragment yet for the
				// position. Each sport tab gets a LiveScoreListingTab built with that sport, and
				// All gets an AllListingTab.
				LiveScoreListingTabType t = tabs.get(pos);
				Fragment fragment;
				switch (t) {
				case All:
					fragment = new AllListingTab();
					break;
				case Football:
					fragment = new LiveScoreListingTab.Builder()
							.sportType(SportType.Football)
							.build();
					break;
				case Cricket:
					fragment = new LiveScoreListingTab.Builder()
							.sportType(SportType.Cricket)
							.build();
					break;
				case Rugby:
					fragment = new LiveScoreListingTab.Builder()
							.sportType(SportType.Rugby)
							.build();
					break;
				default:
					// Only reached by an enum value that has no case above, and gives a plain,
					// empty Fragment.
					fragment = new Fragment();
					break;
				}
				return fragment;
			}
		

		@Override
		public CharSequence getPageTitle(int pos) {
			LiveScoreListingTabType t = tabs.get(pos);
			// The tab title is the enum name, such as "Rugby".
			return t.name();
		}

		@Override
		public int getIconResId(int index) {
			LiveScoreListingTabType t = tabs.get(index);
			int iconResId;
			switch (t) {
			case All:
				iconResId = R.drawable.ic_action_all;
				break;
			case Football:
				iconResId = R.drawable.ic_menu_soccer;
				break;
			case Cricket:
				iconResId = R.drawable.ic_menu_cricket;
				break;
			case Rugby:
				iconResId = R.drawable.ic_menu_rugby;
				break;
			default:
				// The fallback icon for any enum value not listed above.
				iconResId = R.drawable.ic_menu_logs;
				break;
			}
			return iconResId;
		}
	}
}

/*
 * Shows the upcoming matches of one sport, chosen by a sportType argument, as a pull-to-refresh
 * list of cells. afterViewCreated reads the argument and loads with useCache set to true, and a
 * pull-down loads again with it set to false. Each sport's callback flattens fixtures, then
 * tournaments, then matches into one MatchBase list and hands it to loadResults. loadResults sorts
 * the list by match date, rebuilds the cells and reports either results or no results. Tapping a
 * cell opens the match tabs for active or past matches and otherwise adds a calendar reminder.
 */
package za.co.melmerix.live;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miritix.Callback;
import com.miritix.InjectService;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.AdManager;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.nav.NavigationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import za.co.melmerix.SportDates;
import za.co.melmerix.SportUtils;
import za.co.melmerix.WsMobile;
import za.co.melmerix.live.cells.CellBuilder;
import za.co.melmerix.live.cells.CellListView;
import za.co.melmerix.services.CricketFixture;
import za.co.melmerix.services.CricketTournament;
import za.co.melmerix.services.FootballFixture;
import za.co.melmerix.services.FootballMatch;
import za.co.melmerix.services.FootballTournament;
import za.co.melmerix.services.MatchBase;
import za.co.melmerix.services.MatchSummary;
import za.co.melmerix.services.RugbyFixture;
import za.co.melmerix.services.RugbyTournament;
import za.co.melmerix.services.SportType;
import za.co.melmerix.services.Team;

@Layout(name = "livescore_listing_tab")
@SuppressLint("InlinedApi")
public class LiveScoreListingTab extends AsyncFeedbackFragment implements ListingCell.OnActionClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	@InjectView
	ViewGroup bottomAd;

	/**
	 * Set in afterViewCreated. getAdSection and onRefresh read it, so they depend on the view
	 * having been created first.
	 */
	private Builder args;

	@InjectView
	ViewGroup topAd;

	/**
	 * Lets loadAds create the ad views at most once per fragment instance.
	 */
	boolean adsLoaded = false;

	@InjectService
	LiveScoreConfig liveConfig;

	@InjectView
	protected CellListView list;

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		list.setOnRefreshListener(this);
		args = new Builder(getArguments());
		loadData(args.sportType(), true);
	}

	/**
	 * Loads the upcoming matches of the given sport type.
	 */
	protected void loadData(SportType sportType, boolean useCache) {
		// A sport type with no case here sends no request, so no results or error callback
		// follows.
		switch (sportType) {
		case Rugby:
			WsMobile.getUpcommingRugbyMatches(new Callback<ArrayList<RugbyFixture>>() {
				@Override
				public void onResult(ArrayList<RugbyFixture> result) {
					ArrayList<MatchBase> results = new ArrayList<MatchBase>();
					// Every tournament's matches from every fixture go into one list, and the sort
					// in loadResults then orders them by date across tournaments.
					for (RugbyFixture fixture : result) {
						for (RugbyTournament tournament : fixture.getTournament())
							results.addAll(tournament.getMatch());
					}
					loadResults(results);
				}
	
				@Override
				public void onError(Throwable error) {
					// Goes through the fragment's own onError so that the pull-down indicator is
					// also cleared.
					LiveScoreListingTab.this.onError(error);
				}
			}, useCache);
			break;
		case Cricket:
			WsMobile.getUpcommingCricketMatches(new Callback<ArrayList<CricketFixture>>() {
				@Override
				public void onResult(ArrayList<CricketFixture> result) {
					ArrayList<MatchBase> results = new ArrayList<MatchBase>();
					for (CricketFixture fixture : result) {
						for (CricketTournament tournament : fixture.getTournament())
							results.addAll(tournament.getMatch());
					}
					loadResults(results);
				}
	
				@Override
				public void onError(Throwable error) {
					LiveScoreListingTab.this.onError(error);
				}
			}, useCache);
			break;
		case Football:
			WsMobile.getUpcommingFootballtMatches(new Callback<ArrayList<FootballFixture>>() {
				@Override
				public void onResult(ArrayList<FootballFixture> result) {
					ArrayList<MatchBase> results = new ArrayList<MatchBase>();
					for (FootballFixture fixture : result) {
						for (FootballTournament tournament : fixture.getTournament()) {
							results.addAll(tournament.getMatch());
						}
					}
					loadResults(results);
				}
				private MatchBase createTestFootballMatch() {
					FootballMatch m = new FootballMatch();
					m.setSportType(SportType.Football);
					m.setMatchId("94002911");
					Team ht = new Team();
					ht.setTeamName("Home");
					m.setHomeTeam(ht);
					Team at = new Team();
					at.setTeamName("Away");
					m.setAwayTeam(at);
					MatchSummary ms = new MatchSummary();
					ms.setCompetitonName("TEST");
					ms.setFixtureDate("TEST");
					m.setMatchSummary(ms);
					m.setMatchDate("2014/01/01 12:00");
					m.setActive(true);
					return m;
				}
				@Override
				public void onError(Throwable error) {
					LiveScoreListingTab.this.onError(error);
				}
			}, useCache);
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				loadAds();
			} catch (Exception e) {
				App.log().warn(this, e);
			}
		}
	}

	public void loadAds() {
		if (adsLoaded)
			return;
		// The flag is set before the config check, so a missing config means ads are never tried
		// again for this instance.
		adsLoaded = true;
		if (liveConfig != null) {
			// The ad URL is the root zone followed by the sport name, for example a root zone plus
			// "Rugby".
			String url = liveConfig.getRootAdZone() + getAdSection();
			AdManager.create(topAd, url, "top");
			AdManager.create(bottomAd, url, "Bottom");
		}
	}

	public String getTitle() {
		// Builds a fresh Builder from the arguments, so it does not depend on args having been set
		// yet.
		return new Builder(getArguments()).sportType().name();
	}

	public String getAdSection() {
		return args.sportType().name();
	}

	/**
	 * Orders matches by parsed start date, earliest first. A match whose date does not parse sorts
	 * before every dated match, and two unparsable dates compare as equal.
	 */
	Comparator<MatchBase> comparator = new Comparator<MatchBase>() {
		@Override
		public int compare(MatchBase a, MatchBase b) {
			Date aStart = SportDates.parseMatchDate(a.getMatchDate());
			Date bStart = SportDates.parseMatchDate(b.getMatchDate());
			return aStart == null && bStart == null ? 0 : aStart == null ? -1
					: bStart == null ? 1 : aStart.compareTo(bStart);
		}
	};

	public <T extends MatchBase> void loadResults(ArrayList<T> result) {
		App.log()
				.debug(this, "recieved results %s", result == null ? -1 : result.size());
		// we must hide the pulldown
		list.onRefreshComplete();
		// then show results
		if (result.size() > 0) {
			// sort according to comparator
			Collections.sort(result, comparator);
			// iterate through and add...
			CellBuilder cells = list.beginUpdate();
			// Cells are collected on the builder and applied to the list on commit, and each cell
			// reports taps back to onActionClick.
			for (MatchBase matchBase : result) {
				cells.cell(new ListingCell(matchBase).setOnClick(LiveScoreListingTab.this));
			}
			cells.commit();
			// now done with results
			onResults();
		} else
			onNoResults();
	}

	@Override
	public void onActionClick(ListingCell cell) {
		MatchBase match = cell.getMatch();
		// Active and past matches open the match tabs with their feed id and match. Every other
		// state adds a reminder instead.
		switch (SportUtils.getMatchState(match)) {
		case ACTIVE:
		case PAST:
			Bundle bundle = new LiveMatchTabs.Builder()
					.matchFeed(match.getFeedId())
					.match(match)
					.bundle();
			((NavigationActivity) getActivity()).navigateTo("livescore/livematch/tabs", bundle);
			break;
		default:
			addToCalendar(match);
			break;
		}
	}

	private void addToCalendar(MatchBase match) {
		// The date is parsed only to check that it is valid. A null result gives a toast instead
		// of a calendar event.
		Date matchDate = SportDates.parseMatchDate(match.getMatchDate());
		if (matchDate != null) {
			SportUtils.addEventToCalendar(getActivity(), match);
		} else
			Ui.toast("Failed to set reminder");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(args.sportType(), false);
	}

	/****
	 * Feedback section
	 */

	@Override
	public void onError(Throwable error) {
		// Each feedback callback first schedules hiding the pull-down indicator and then lets the
		// base class show its state.
		refreshComplete();
		super.onError(error);
	}

	@Override
	public void onNoResults(String message) {
		refreshComplete();
		super.onNoResults(message);
	}

	@Override
	public void onResults() {
		refreshComplete();
		super.onResults();
	}

	protected void refreshComplete() {
		// Hiding the indicator is deferred through Ui.runLater with a delay of 500, not done
		// immediately.
		Ui.runLater(new Runnable() {

			@Override
			public void run() {
				list.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		// Returns true only when the list adapter already holds at least one row.
		return list.getAdapter().getCount() > 0;
	}

	public static class Builder extends Fragment.Builder<LiveScoreListingTab> {

		private static final String KEY_SPORT_TYPE = "sportType";

		public Builder() {
			super();
		}

		public Builder(Bundle args) {
			super(args);
		}

		public SportType sportType() {
			// A missing bundle or key gives null. A stored name that is not a SportType makes
			// valueOf throw IllegalArgumentException.
			return bundle != null && bundle.containsKey(KEY_SPORT_TYPE) ? SportType.valueOf(SportType.class,
					bundle.getString(KEY_SPORT_TYPE)) : null;
		}

		public Builder sportType(SportType type) {
			// The type is stored by its enum name so that sportType() can restore it with valueOf.
			bundle.putString(KEY_SPORT_TYPE, type.name());
			return this;
		}
	}
}

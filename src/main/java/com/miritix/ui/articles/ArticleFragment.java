/*
 * Base fragment for an article screen that builds its options menu and drives live updates. Once
 * an article is set, the menu gains play and pause items for live-update articles, a share item
 * when shareEnabled is true, and a comments item that opens ArticleComments when commentsEnabled
 * is true and the comment status allows viewing. setPlayMode owns the Timer: PLAY while the
 * fragment is showing schedules refreshLiveUpdate every 30 seconds, and any mode change cancels
 * the previous timer first. Fetched bodies are handed to onLiveUpdate on the UI thread.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.miritix.Callback;
import com.miritix.DateUtils;
import com.miritix.SocialUtils;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Article;
import com.miritix.services.ArticleBody;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.R;
import com.miritix.ui.cms.CmsUtil;
import com.miritix.ui.services.ArticleService;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * we need to see if this is livestream... fi it is livestream, then we set a
 * timer to refresh the body... if the user navigates back or to a different tab
 * the timer has to be stopped
 *
 */
public abstract class ArticleFragment extends Fragment {
	/**
	 * 60 * 1000 / 2 = 30000 ms, used both as the first delay and as the repeat period.
	 */
	private static final int LIVEUPDATE_INTERVAL = 60 * 1000 / 2;
	private Article article;
	public static final int PAUSE = 0;
	public static final int PLAY = 1;
	/**
	 * Set by onShow and cleared by onHiddenChanged; a timer starts only while this is true.
	 */
	private boolean isShowing;
	/**
	 * Read by onCreateOptionsMenu so that exactly one of the play and pause items is visible.
	 */
	int playMode = PAUSE;
	private MenuItem pauseMenuItem;
	private MenuItem playMenuItem;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public abstract boolean shareEnabled();

	public Article getArticle() {
		return article;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Without an article no items are added; setArticle invalidates the menu, so it is rebuilt
		// once an article arrives.
		if (getArticle() != null){
			if (CmsUtil.isLiveUpdateArticle(getArticle())) {
				App.log().debug(this, "Init Liveupdate menu items");
				playMenuItem = menu.add("play");
				playMenuItem.setIcon(R.drawable.ic_action_av_play);
				MenuItemCompat.setShowAsAction(playMenuItem,
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				playMenuItem.setVisible(playMode == PAUSE);
		
				pauseMenuItem = menu.add("pause");
				pauseMenuItem.setIcon(R.drawable.ic_action_av_pause);
				MenuItemCompat.setShowAsAction(pauseMenuItem,
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				pauseMenuItem.setVisible(playMode == PLAY);
				MenuItem.OnMenuItemClickListener playPauseClick = new MenuItem.OnMenuItemClickListener() {
		
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Both items share one listener and tell themselves apart by their titles.
						setPlayMode(item.getTitle().equals("play") ? PLAY : PAUSE);
						return true;
					}
				};
		
				playMenuItem.setOnMenuItemClickListener(playPauseClick);
				pauseMenuItem.setOnMenuItemClickListener(playPauseClick);
			}
			if (shareEnabled()) {
				final MenuItem shareMenuItem = menu.add("share");
				shareMenuItem.setIcon(R.drawable.ic_action_social_share);
				MenuItemCompat.setShowAsAction(shareMenuItem,
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
				shareMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SocialUtils.shareItem(getActivity(), getArticle().getTitle(),
								getArticle().getArticleURL(), null);
						return true;
					}
				});
			}
			// canView rejects a null status, so an article without one gets no comments item.
			if (commentsEnabled() && ArticleCommentStatus.canView(getArticle().getCommentStatus())) {
				final MenuItem commentsMenuItem = menu.add("comments");
				commentsMenuItem.setIcon(R.drawable.ic_comments);
				MenuItemCompat.setShowAsAction(commentsMenuItem,
						MenuItem.SHOW_AS_ACTION_IF_ROOM);
				commentsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Opens the comment list in its own activity with only the article set, so
						// ArticleComments runs in default mode.
						new FragmentViewActivity.Builder()
						.setFragmentClass(ArticleComments.class)
						.setTitle(getArticle().getTitle())
						.setArgs(new ArticleComments.Builder().setArticle(getArticle()).bundle())
						.start(getActivity());
						return true;
					}
				});
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public abstract boolean commentsEnabled();
	
	/**
	 * Stores the mode and invalidates the menu so the play and pause items swap. Any running timer
	 * is cancelled first, so at most one exists. A new one is scheduled only for PLAY, a
	 * live-update article and a showing fragment; it first fires 30000 ms from now and then every
	 * 30000 ms.
	 */
	protected void setPlayMode(int mode) {
		playMode = mode;
		getActivity().supportInvalidateOptionsMenu();
		App.log().debug(this, "setPlayMode %s", mode == PLAY ? "play" : "pause");
		if (getArticle() != null && CmsUtil.isLiveUpdateArticle(getArticle())) {
			if (timer != null) {
				App.log().debug(this, "cancelling timer");
				timer.cancel();
				timer = null;
			}
			if (playMode == PLAY) {
				if (isShowing) {
					timer = new Timer();
					App.log().debug(this, "starting timer");
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							App.log().debug(ArticleFragment.this,
									"refreshing live article");
							refreshLiveUpdate();
						}
					}, DateUtils.fromNow(Calendar.MILLISECOND, LIVEUPDATE_INTERVAL),
							LIVEUPDATE_INTERVAL);
				} else {
					App.log().debug(this, "not showing");
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops the refresh timer.
		setPlayMode(PAUSE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Any change in hidden state stops refreshing and marks the fragment as not showing;
		// onShow turns refreshing back on.
		setPlayMode(PAUSE);
		isShowing = false;
	}

	/**
	 * Runs on the Timer thread. The body is fetched asynchronously and onLiveUpdate is posted to
	 * the UI thread, while errors are only logged.
	 */
	protected void refreshLiveUpdate() {
		if (getArticle() != null && CmsUtil.isLiveUpdateArticle(getArticle())) {
			ArticleService.getArticleBody(
					CmsApp.config().getSiteName(),
					getArticle().getArticleId(), false,
					new Callback<ArticleBody>() {

						@Override
						public void onResult(final ArticleBody result) {
							Ui.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ArticleFragment.this.onLiveUpdate(result);
								}
							});
						}

						@Override
						public void onError(Throwable error) {
							App.log().error(ArticleFragment.class, error);
						}
					});
		}
	}

	protected void onLiveUpdate(ArticleBody body) {
		// overridden by subclasses to apply the refreshed body
	}

	@Override
	public void onShow() {
		super.onShow();
		isShowing = true;
		// Becoming visible starts refreshing live-update articles automatically.
		if (getArticle() != null && CmsUtil.isLiveUpdateArticle(getArticle())) {
			setPlayMode(PLAY);
		}
	}

	@Override
	public boolean isOnShowEventReady() {
		// The show event waits until an article has been set.
		return getArticle() != null && super.isOnShowEventReady();
	}

	public void setArticle(Article article) {
		this.article = article;
		// Rebuilds the menu for the new article and fires the show event that isOnShowEventReady
		// was holding back.
		getActivity().supportInvalidateOptionsMenu();
		fireOnShowEvent();
	}
}

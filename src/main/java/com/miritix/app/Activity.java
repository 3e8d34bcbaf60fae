/*
 * A base activity that forwards each lifecycle callback to a list of UiLifecycle listeners. It
 * also injects services and an annotated layout on creation, and reports start and stop to App so
 * App can count visible activities. It tracks whether state has been saved, so fragment pushes
 * that would fail are skipped. onDestroy notifies the listeners and then empties the list.
 */
package com.miritix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.inputmethod.InputMethodManager;

import com.android.lifecycle.UiLifecycle;
import com.android.lifecycle.UiLifecycleContainer;
import com.android.lifecycle.ViewServer;
import com.miritix.InjectionUtils;
import com.miritix.Layout;

import java.util.ArrayList;

public class Activity extends ActionBarActivity implements UiLifecycleContainer {

	/**
	 * Set true in onSaveInstanceState and cleared in onResume; pushFragment checks it so that no
	 * transaction is committed after state is saved.
	 */
	protected boolean _savedInstanceState;
	/**
	 * True only between onResume and onPause.
	 */
	boolean running = false;
	
	InputMethodManager imm = null;
	ArrayList<UiLifecycle> lifecycleListeners = new ArrayList<UiLifecycle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		debug("onCreate");
		InjectionUtils.injectServices(this, App.instance(), ActionBarActivity.class);
		init(savedInstanceState);

		// apply lifecycle listener to activity by default
		if (App.instance().getActivityListener() != null) {
			lifecycleListeners.add(App.instance().getActivityListener());
		}
		for (UiLifecycle l : lifecycleListeners) {
			// Each listener call is wrapped so one failing listener is logged and the rest are
			// still notified.
			try {
				l.onCreate(this, savedInstanceState);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
		
	}

	protected void init(Bundle savedInstanceState) {
		if (App.config().viewServerEnabled())
			ViewServer.get(this).addWindow(this);
		// Inject layout into activity
		Layout layoutAnno = InjectionUtils.getAnnotation(getClass(),
				Layout.class, Activity.class);
		// The content view is set only when a Layout annotation is found; otherwise a subclass
		// must set it itself.
		if (layoutAnno != null) {
			this.setContentView(InjectionUtils.getLayoutId(layoutAnno));
		}
	}

	public void log(String msg, Object... args) {
		App.log().debug(this, msg, args);
	}

	public void debug(String format, Object... args) {
		App.log().debug(this, format, args);
	}

	@Override
	protected void onResume() {
		super.onResume();
		debug("onResume");
		_savedInstanceState = false;
		running = true;
		if (App.config().viewServerEnabled())
			ViewServer.get(this).setFocusedWindow(this);
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onResume(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}

	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPause() {
		debug("onPause");
		// Cleared before super.onPause, so isRunning is already false while the pause is in
		// progress.
		running = false;
		super.onPause();
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onPause(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
	}

	@Override
	protected void onStart() {
		// Called before super.onStart so App's activity count rises before any start work runs;
		// onStop decrements it.
		App.onActivityStart(this);
		super.onStart();
		debug("onStart");
		// Stored by App as a weak reference, so a finished activity can still be collected.
		App.currentActivity(this);
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onStart(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	@Override
	protected void onStop() {
		App.onActivityStop(this);
		debug("onStop");
		super.onStop();
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onStop(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	@Override
	public void onSupportContentChanged() {
		debug("onContentChanged");
		// Runs every time the content view changes, including the setContentView call made from
		// init.
		InjectionUtils.injectActivity(this);
	}

	public boolean savedInstanceState() {
		return _savedInstanceState;
	}

	public InputMethodManager getInputMethodManager() {
		// Looked up once from the application context and cached for later calls.
		if (imm == null) {
			imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return imm;
	}

	@Override
	protected void onDestroy() {
		debug("onDestroy");
		super.onDestroy();
		if (App.config().viewServerEnabled())
			ViewServer.get(this).removeWindow(this);
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onDestroy(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
		// Emptied only after every listener has received onDestroy.
		lifecycleListeners.clear();
	}

	@SuppressLint("InlinedApi")
	public void setFragment(int containerId, Fragment f, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Slide animations are applied only on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ft.setCustomAnimations(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		// Replaces the container's fragment without adding to the back stack and without checking
		// _savedInstanceState.
		ft.replace(containerId, f, tag).commit();
	}

	@SuppressLint("InlinedApi")
	public void pushFragment(int containerId, Fragment f, String tag) {
		// A commit after state is saved would throw an IllegalStateException, so the push is
		// dropped and only a warning is logged.
		if (_savedInstanceState) {
			App.log()
					.warn(this,
							"ignoring push fragment %s - instance state already been saved..",
							f.getClass().getName());
		} else {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ft.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			ft.replace(containerId, f, tag).addToBackStack(null);
			ft.commit();
		}

	}

	public void popFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// Popping happens only when the back stack has entries; the options menu is then rebuilt
		// for the fragment now shown.
		if (fm.getBackStackEntryCount() > 0) {
			log("popping backstack");
			try {
				fm.popBackStackImmediate();
				supportInvalidateOptionsMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is set before super so that fragment pushes triggered during saving are also
		// refused.
		_savedInstanceState = true;
		super.onSaveInstanceState(outState);
		debug("onSaveInstanceState");
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onSaveState(this, outState);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	@Override
	public void onBackPressed() {
		debug("onBackPess");
		super.onBackPressed();
	}

	@Override
	public void onLowMemory() {
		debug("onLowMemory");
		super.onLowMemory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		debug("onActivityResult");

		// getFragments can return null; each fragment implementing ActivityResultListener gets the
		// result before super handles it.
		if (getSupportFragmentManager().getFragments() != null)
			for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof ActivityResultListener) {
					((ActivityResultListener) f).onActivityResult(requestCode,
							resultCode, data);
				}
			}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		debug("onRestart");
		super.onRestart();
	}

	@Override
	public void addLifecycleListener(UiLifecycle listener) {
		// Duplicates are kept, so adding a listener twice notifies it twice.
		lifecycleListeners.add(listener);
	}

	@Override
	public boolean removeLifecycleListener(UiLifecycle listener) {
		// Returns false when the listener was not registered; removes one occurrence.
		return lifecycleListeners.remove(listener);
	}

}

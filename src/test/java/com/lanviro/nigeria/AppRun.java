/*
 * Helps the Robolectric tests: it starts the server the app talks to and the main activity,
 * advances the main looper until a condition holds, and reads the screen by walking view trees for
 * texts, labelled views and fragments. Call phone() before start(), and start() before reading the
 * screen. List rows are built on demand from their adapters, so lists need not be laid out or
 * scrolled. Everything is static and the server lives for the whole JVM, so its request log and
 * data carry over between tests.
 */
package com.lanviro.nigeria;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Host side of a run: the stand-in server, the main activity, waiting, reading and drawing the screen. */
public class AppRun {
	/**
	 * Created lazily by server() and never stopped; every test in the JVM shares it.
	 */
	private static StandInServer server;

	/** The stand-in server on the port the app's settings name; one per test JVM. */
	public static synchronized StandInServer server() {
		// The method is synchronized, so concurrent first calls start only one server; a failed
		// start is rethrown as IllegalStateException.
		if (server == null) {
			try {
				server = StandInServer.start(StandInServer.DEFAULT_PORT);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	public static MainActivity start() {
		// The server must be up before the activity makes its first requests.
		server();
		// Robolectric gives an activity's Resources the JVM class loader, which holds the plain
		// android-all; the framework's progress drawable is then not seen as a Drawable. One first
		// inflation through the application context caches the sandbox's class for every later one.
		new android.widget.ProgressBar(org.robolectric.RuntimeEnvironment.getApplication(), null,
				android.R.attr.progressBarStyleSmall);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().visible();
		// Runs what start-up posted, so the sidebar and the first screen are built when start
		// returns.
		idle();
		return c.get();
	}

	/**
	 * What a phone has and Robolectric lacks: an ANDROID_ID (the push registration sends it) and the
	 * installed app's signing certificate (FacebookLoginFrag logs its key hash); call before start().
	 */
	public static void phone() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.provider.Settings.Secure.putString(app.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5a1e0c0ffee0a1b2");
		// Replaces the package's signature array in place, so later package info lookups see this
		// one signature.
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new android.content.pm.Signature[] { new android.content.pm.Signature("0102") };
	}

	/** The first view of that type under v, depth first. */
	public static <T extends View> T find(View v, Class<T> type) {
		// v itself counts, and children are searched in index order, so a match deep in an earlier
		// child wins over a later sibling.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/** Runs what is posted to the main looper. */
	public static void idle() {
		// Runs only tasks that are already due; delayed tasks wait until waitFor advances the
		// clock.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, at most about 15 s. */
	public static boolean waitFor(BooleanSupplier done) {
		// Each round sleeps 50 ms and advances the looper 50 ms, so 300 rounds take at least 300 ×
		// 50 ms = 15 s before giving up.
		for (int i = 0; i < 300; i++) {
			idle();
			// Checked right after idling, so a condition that already holds returns at once
			// without sleeping.
			if (done.getAsBoolean())
				return true;
			try {
				// The real sleep gives background threads, such as network calls, time to post
				// their results.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure instead of being rethrown.
				return false;
			}
			// Advancing the looper clock makes postDelayed tasks due.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		// A timeout only returns false, so callers must assert the result.
		return false;
	}

	/** Texts of the shown TextViews under the view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its whole subtree, even children that are themselves visible.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Texts are trimmed and blank ones dropped, so " Lagos " reads as "Lagos".
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString().trim());
		}
		// The view's own text is added before its children's, giving parent-before-child order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The sidebar's rows as its list adapter draws them (the drawer itself is closed). */
	public static List<String> sidebarTexts(MainActivity a) {
		android.widget.ListView list = a.getSidebar().getList();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** Texts of every row of the list's adapter, shown or not. */
	public static List<String> rows(android.widget.ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		return out;
	}

	/** The first view under v showing the text or having it as content description (a menu action). */
	public static View withText(View v, String text) {
		// The content description is tested first and then the text; each must match exactly, with
		// no trimming or case folding.
		if (text.equals(String.valueOf(v.getContentDescription()))
				|| v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// Depth first: the first match in child order wins.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = withText(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	public static String title(ActionBarActivity a) {
		CharSequence t = a.getSupportActionBar().getTitle();
		// An unset title reads as the empty string.
		return t == null ? "" : t.toString();
	}

	/** Views that a fragment transition still holds are let go (nothing draws frames here to end them). */
	private static void endTransitions(View v) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				endTransitions(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Draws the activity's window, as laid out on the device, into a PNG file (needs native graphics). */
	public static void screenshot(android.app.Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		// Sized from the laid-out decor view; a window that was never laid out has zero size, and
		// createBitmap rejects that.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		endTransitions(root);
		root.draw(new android.graphics.Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Taps the sidebar row showing the text, as the user would. */
	public static void tapSidebar(MainActivity a, String text) {
		android.widget.ListView list = a.getSidebar().getList();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				// Goes through performItemClick so the list's item click listener runs, as it
				// would on a tap.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		// Fails the test when no row shows the text.
		throw new AssertionError("no sidebar row " + text);
	}

	/** Opens the activity the app asked to start last, as the system would (null when none). */
	@SuppressWarnings("unchecked")
	public static <A extends android.app.Activity> A follow() {
		// Runs first so that a startActivity the app has posted is recorded.
		idle();
		// Taking the intent removes it from the record, so a second call sees the next one.
		android.content.Intent i = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null)
			return null;
		try {
			// Needs an explicit intent that names its component class.
			Class<A> cls = (Class<A>) Class.forName(i.getComponent().getClassName());
			A a = Robolectric.buildActivity(cls, i).setup().visible().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The shown fragment of that class in the activity, nested ones included (the pager's current page first). */
	public static <F> F fragment(android.support.v4.app.FragmentActivity a, Class<F> cls) {
		// The visible-only pass comes first, so the current pager page wins over other pages of
		// the same class; the second pass accepts any added fragment.
		F f = find(a.getSupportFragmentManager().getFragments(), cls, true);
		return f != null ? f : find(a.getSupportFragmentManager().getFragments(), cls, false);
	}

	private static <F> F find(List<android.support.v4.app.Fragment> list, Class<F> cls, boolean visibleOnly) {
		if (list != null)
			for (android.support.v4.app.Fragment f : list) {
				// Null entries, fragments not added and, in the first pass, hidden pager pages are
				// skipped together with their children.
				if (f == null || !f.isAdded() || (visibleOnly && !f.getUserVisibleHint()))
					continue;
				if (cls.isInstance(f))
					return cls.cast(f);
				// Searches this fragment's nested fragments before its later siblings.
				F c = find(f.getChildFragmentManager().getFragments(), cls, visibleOnly);
				if (c != null)
					return c;
			}
		return null;
	}
}

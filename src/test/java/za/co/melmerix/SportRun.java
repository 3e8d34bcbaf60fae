/*
 * Test helpers that find the app's fragments, read list rows, tap buttons inside rows, pull a list
 * down with touch events and post to the server's admin paths. Finding walks from the activity's
 * fragment manager to each fragment and then into its child manager. Reading and tapping both
 * build row views through the adapter's getView with a null convertView, so rows off screen are
 * reached too. Each action ends with AppRun.idle() so that queued UI work runs before the test
 * looks again.
 */
package za.co.melmerix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanviro.nigeria.AppRun;
import com.lanviro.nigeria.MainActivity;

import java.util.ArrayList;
import java.util.List;

import za.co.melmerix.live.cells.CellListView;

/** Sport screens from the test's side: the shown fragments, their rows, taps, the admin call. */
public class SportRun {

	/** The added fragments of that class, the nested ones included, in the order found. */
	public static <T> List<T> frags(MainActivity a, Class<T> type) {
		List<T> out = new ArrayList<T>();
		// The walk is depth first, so a parent fragment comes before the fragments nested in it.
		collect(a.getSupportFragmentManager(), type, out);
		return out;
	}

	private static <T> void collect(FragmentManager fm, Class<T> type, List<T> out) {
		// A missing manager or a null fragment list ends this branch of the walk.
		if (fm == null || fm.getFragments() == null)
			return;
		for (Fragment f : fm.getFragments()) {
			// Null slots and fragments that are not added are skipped, and so are their children.
			if (f == null || !f.isAdded())
				continue;
			if (type.isInstance(f))
				out.add(type.cast(f));
			collect(f.getChildFragmentManager(), type, out);
		}
	}

	public static <T> T frag(MainActivity a, Class<T> type) {
		List<T> all = frags(a, type);
		// Returns the last match in walk order, or null when there is none.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The fragment's row list (view id list), or null before its view exists. */
	public static CellListView list(Fragment f) {
		// Casts whatever view has id list to CellListView. A null fragment or a fragment with no
		// view gives null.
		return f == null || f.getView() == null ? null : (CellListView) f.getView().findViewById(com.sport24.livescoring.R.id.list);
	}

	/** Every row of the list as its adapter draws it (also rows scrolled out of view). */
	public static List<List<String>> rows(CellListView list) {
		List<List<String>> out = new ArrayList<List<String>>();
		ListAdapter ad = list == null ? null : list.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			out.add(AppRun.texts(ad.getView(i, null, list.getRefreshableView())));
		return out;
	}

	/** The first shown view under root whose text is text, or null. */
	public static TextView find(View root, String text) {
		// Invisible or gone subtrees are never searched, so a hidden view with the same text is
		// not returned.
		if (root == null || root.getVisibility() != View.VISIBLE)
			return null;
		// Only an exact match of the whole text counts.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Taps the button of the list row showing rowText. */
	public static void tapRow(CellListView list, String rowText, String button) {
		ListAdapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, list.getRefreshableView());
			// The first row containing rowText wins, and the button is then looked for inside that
			// same row.
			if (find(row, rowText) != null) {
				find(row, button).performClick();
				AppRun.idle();
				return;
			}
		}
		// This is reached only when no row shows rowText.
		throw new AssertionError("no row " + rowText);
	}

	/** Pulls the list down by a finger drag and lets go, as a user refreshes it. */
	public static void pullDown(View list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Fifteen moves, 40 px apart, take the pointer from y 20 to y 600, with event times rising
		// by y ms. This makes one continuous drag of 580 px before the finger is lifted at t +
		// 700.
		for (int y = 40; y <= 600; y += 40)
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
		AppRun.idle();
	}

	/** POSTs a JSON body to the stand-in server; returns the answer. */
	public static String post(String path, String json) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppRun.server().base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		// getInputStream sends the request and throws for an error status, so a failed admin call
		// fails the test.
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}

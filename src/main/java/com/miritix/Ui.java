/*
 * Main-thread helpers. runOnUiThread runs the work at once when already on the main looper and
 * otherwise posts it through a Handler; toast, show and confirm all wrap their work in it.
 * Ui.Callback adapts the background Callback interface so that results arrive on the UI thread.
 */
package com.miritix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.miritix.app.App;

/**
 * UI-thread helpers on the application context and a main-thread Handler. Every method may be
 * called from any thread.
 */
public class Ui {

	public interface ConfirmListener {
		void onOk();
	}

	/**
	 * A Callback that hands the result to success/failure on the activity's UI thread (or the main
	 * thread when the activity is gone).
	 */
	public static abstract class Callback<T> implements com.miritix.Callback<T> {

		/**
		 * May be null; delivery then goes through the main looper instead.
		 */
		private final Activity activity;

		public Callback(Activity activity) {
			this.activity = activity;
		}

		public abstract void success(T result);

		public abstract void failure(Throwable error);

		@Override
		public void onResult(final T result) {
			post(new Runnable() {
				@Override
				public void run() {
					success(result);
				}
			});
		}

		@Override
		public void onError(final Throwable error) {
			post(new Runnable() {
				@Override
				public void run() {
					failure(error);
				}
			});
		}

		private void post(Runnable r) {
			// Activity.runOnUiThread also runs at once when already on that activity's UI thread.
			if (activity != null)
				activity.runOnUiThread(r);
			else
				runOnUiThread(r);
		}
	}

	private static Handler handler() {
		// Creates a new Handler on each call; all of them post to the same main queue.
		return new Handler(Looper.getMainLooper());
	}

	/**
	 * Runs now when called on the main thread, else posts to it.
	 */
	public static void runOnUiThread(Runnable r) {
		// Running directly keeps the order of calls made on the main thread; a post from another
		// thread queues behind pending messages.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler().post(r);
	}

	/**
	 * Runs on the main thread after the delay.
	 */
	public static void runLater(Runnable r, long delayMs) {
		// Always posts, even from the main thread, so r never runs inside the caller.
		handler().postDelayed(r, delayMs);
	}

	public static void toast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the application context, so a toast does not depend on any activity.
				Toast.makeText(App.instance(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void show(final View v) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * An OK/Cancel dialog over the current activity; OK calls listener.onOk(), Cancel only closes.
	 */
	public static void confirm(final String title, final String message, final String okLabel,
			final String cancelLabel, final ConfirmListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog attaches to whichever activity App reports as current when the
				// runnable runs.
				new AlertDialog.Builder(App.currentActivity())
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onOk();
							}
						})
						.setNegativeButton(cancelLabel, null)
						.show();
			}
		});
	}
}

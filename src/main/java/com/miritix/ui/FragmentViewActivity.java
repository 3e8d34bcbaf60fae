/*
 * Shows any Fragment subclass, named by class, in an activity with an up button: Builder stores
 * the class name, arguments and title in a Bundle, start puts that Bundle into the intent, and
 * onCreate reads it back, creates the fragment by reflection and places it in content_frame.
 */
package com.miritix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;

/**
 * Hosts a single fragment whose class, arguments and title are passed in the intent.
 */
@Layout(name = "fragment_view_activity")
public class FragmentViewActivity extends Activity {

	private Builder args;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = new Builder(getIntent());
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		setTitle(args.getTitle());
		// Only on first creation; after a restore the fragment manager has already re-added the
		// fragment.
		if (savedInstanceState == null) {
			try {
				// The class needs a public no-argument constructor; any failure is logged and the
				// activity is left without content.
				Fragment f = (Fragment) Class.forName(args.getFragmentClass()).newInstance();
				f.setArguments(args.getArgs());
				setFragment(R.id.content_frame, f, "articleViewPager");
			}
			catch (Throwable t) {
				if (args != null) {
					App.log().error(this, "failed to load class: " + args.getFragmentClass());
				}
				App.log().error(this, t);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			if (isTaskRoot()) {
				// this activity is the root of its task, so open the app's launcher activity before closing
				Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(App.packageName());
				startActivity(LaunchIntent);
			}
			finish();
			result = true;
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	};

	public static class Builder extends Fragment.BaseBuilder {
		private static final String KEY_FRAG_CLASS = "fragClass";
		private static final String KEY_ARGS = "fragArgs";
		private static final String KEY_TITLE = "activityTitle";
		private Bundle bundle;

		public Builder() {
			bundle = new Bundle();
		}

		/**
		 * Reads the outer Bundle stored under KEY_ARGS; the fragment's own arguments sit under the
		 * same key inside it.
		 */
		public Builder(Intent intent) {
			bundle = intent.getBundleExtra(KEY_ARGS);
		}

		public Bundle getArgs() {
			return bundle.getBundle(KEY_ARGS);
		}

		public Builder setArgs(Bundle args) {
			bundle.putBundle(KEY_ARGS, args);
			return this;
		}

		public Builder setTitle(String title) {
			bundle.putString(KEY_TITLE, title);
			return this;
		}

		public String getTitle() {
			return bundle.getString(KEY_TITLE);
		}

		public String getFragmentClass() {
			return bundle.getString(KEY_FRAG_CLASS);
		}

		public Builder setFragmentClass(Class<?> clazz) {
			bundle.putString(KEY_FRAG_CLASS, clazz.getName());
			return this;
		}

		public void start(Context context) {
			start(context, -1);
		}

		public void start(Context context, int flags) {
			Intent intent = new Intent(context, FragmentViewActivity.class);
			intent.putExtra(KEY_ARGS, bundle);
			// The default of -1 leaves the intent flags untouched.
			if (flags > -1) {
				intent.setFlags(flags);
			}
			context.startActivity(intent);
		}
	}

}

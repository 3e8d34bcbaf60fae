/*
 * Base fragment that can run embedded or as a dialog, inflating its view from an explicit layout
 * id or a Layout annotation. onCreate injects services, wraps the arguments in a Builder and
 * notifies listeners, and onViewCreated injects views before calling afterViewCreated for subclass
 * setup. The Builder keeps plain values and typed data in one Bundle, with typed data stored as
 * serialized strings plus a manifest of class names that data() uses to restore them. Lifecycle
 * callbacks are forwarded to registered UiLifecycle listeners, each in its own try/catch, and
 * activity results and hidden changes are passed on to child fragments. A show event fires once
 * per resume cycle from onResume, setUserVisibleHint or setMenuVisibility.
 */
package com.miritix.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.lifecycle.UiLifecycle;
import com.android.lifecycle.UiLifecycleContainer;
import com.miritix.InjectionUtils;
import com.miritix.Layout;
import com.miritix.ReflectionUtils;
import com.miritix.StringUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle:
 * 1. onAttach
 * 2. onCreate
 * 3. onCreateView
 * 4. onViewCreated
 * 5. inject view dependencies
 * 6. afterViewCreated <-- override to initialize
 *
 */
public class Fragment extends DialogFragment implements ActivityResultListener, UiLifecycleContainer {

	/**
	 * Lets a caller replace the default AlertDialog; createDialog receives the view that
	 * onCreateDialog has already inflated and injected.
	 */
	public static interface DialogProxy {
		public Dialog createDialog(Fragment frag, View view, Bundle bundle);
	}
	
	private DialogProxy dialogProxy = null;

	public void setDialogProxy(DialogProxy value) {
		dialogProxy = value;
	}

	public DialogProxy getDialogProxy() {
		return dialogProxy;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is inflated while the dialog flag is still false, so onCreateView inflates the
		// layout. Setting the flag afterwards makes any later onCreateView call return null rather
		// than inflate a second copy. onViewCreated is called by hand so injection and
		// afterViewCreated also run in dialog mode.
		View v = onCreateView(getInflater(), null, savedInstanceState);
		dialog = true;
		onViewCreated(v, savedInstanceState);
	    return dialogProxy != null ? dialogProxy.createDialog(this, v, savedInstanceState) : buildDialog(v);
	}

	/**
	 * Default dialog when no proxy is set: an AlertDialog that holds the view with no title or
	 * buttons; override to add them.
	 */
	protected Dialog buildDialog(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setView(v);

		return builder.create();		
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		App.log().debug(this, "startActivityForResult %s %s", requestCode, intent);
		// The request is issued by the activity itself, so the result arrives at the activity's
		// onActivityResult, which can pass it to this fragment's onActivityResult.
		getActivity().startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onActivityResult(int reqId, int resCode, Intent intent) {
		App.log().debug(this, "onActivityResult reg:%s res:%s data:%s", reqId, resCode, intent);		
		// Each child that implements ActivityResultListener gets the result before super runs; the
		// null checks cover a child manager that holds no fragments.
		if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null)
			for (android.support.v4.app.Fragment c : getChildFragmentManager().getFragments())
				if (c instanceof ActivityResultListener)
				((ActivityResultListener)c).onActivityResult(reqId, resCode, intent);
		super.onActivityResult(reqId, resCode, intent);
	}
	
	public <T> T getParent(Class<T> cls) {
		// The parent fragment is checked before the activity. So if both implement cls, the parent
		// fragment is returned; null when neither does.
		return ReflectionUtils.instanceOf(getParentFragment(),cls) ? (T)getParentFragment() :
				   ReflectionUtils.instanceOf(getActivity(), cls) ? (T)getActivity() : null;
	}
	
	/**
	 * Replaces the container's content without a back stack entry, so popFragment cannot bring
	 * back the previous fragment.
	 */
	public void setFragment(int replaceId, Fragment f) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		t.replace(replaceId, f);
		t.commit();
	}
	
	@SuppressLint("InlinedApi")
	public void pushFragment(int id, Fragment f) {
		FragmentTransaction tran = getChildFragmentManager().beginTransaction();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			tran.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
		tran.replace(id, f).addToBackStack(null).commit(); 
	}
	
	public void popFragment() {
		FragmentManager f = getChildFragmentManager();
		// Does nothing when the back stack is empty; an error from the immediate pop is printed,
		// not rethrown.
		if (f.getBackStackEntryCount() > 0) {
			App.log().debug(this, "popping backstack");
			try {
				f.popBackStackImmediate();
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void debug(String mesg, Object...args) {
		App.log().debug(this, mesg, args);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		App.log().debug(this, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		App.log().debug(this, "onPrepareOptionsMenu: visibile: %s", getUserVisibleHint());
		super.onPrepareOptionsMenu(menu);		
	}
	
	private LayoutInflater inflater;
	/**
	 * Created lazily from the activity and cached, so the first call needs the fragment to be
	 * attached.
	 */
	public LayoutInflater getInflater() {
		if (inflater == null)
			inflater = LayoutInflater.from(this.getActivity());
		return inflater;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) { debug("onactivity created"); super.onActivityCreated(savedInstanceState); }
	

	/**
	 * Set only in onCreateDialog and never cleared; while true, onCreateView returns null.
	 */
	private boolean dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if (!dialog) {
			int layout = getLayout();
			// A layout of -1 means neither an explicit id nor an annotation was found, so the
			// default view from super is used.
			view = layout != -1 ? inflater.inflate(layout, null) : super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	private int layoutId;
	/**
	 * An explicit layoutId above zero wins over the annotation; 0 or a negative value counts as
	 * unset.
	 */
	private int getLayout() {
		int layout;
		if (layoutId > 0) {
			layout = layoutId;
		} else {
			Layout anno = InjectionUtils.getAnnotation(this.getClass(), Layout.class, Fragment.class);
			layout = anno != null ? InjectionUtils.getLayoutId(anno) : -1;
		}
		return layout;
	}
	public int getLayoutId() {
		return layoutId;
	}
	public void setLayoutId(int layout) {
		layoutId = layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		// Injection runs before isViewCreated is set and before afterViewCreated, so subclasses
		// see injected fields. Any exception, including one from afterViewCreated, is logged
		// rather than thrown.
		try {
			debug("onViewCreated");
			super.onViewCreated(view, savedState);
			InjectionUtils.injectFragment(this, view);
			isViewCreated = true;
			afterViewCreated(view);
		} catch (Throwable e) {
			App.log().error(this, e);
		}
	}

	@Override
	public void onDestroyView() {
		debug("onDestroyView");
		super.onDestroyView();
		isViewCreated = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		debug("onHiddenChanged %s", hidden);
		// The options menu is rebuilt so a hidden fragment's items can change, and each child is
		// told of the same hidden state. Listeners get the inverse, visible = !hidden.
		if (this.hasOptionsMenu()) {
			this.getActivity().supportInvalidateOptionsMenu();
		}
		try {
			if (getChildFragmentManager() != null && getChildFragmentManager().getFragments() != null)
				for (android.support.v4.app.Fragment f : getChildFragmentManager().getFragments())
					if (f != null)
						f.onHiddenChanged(hidden);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onVisibilityChanged(this, !hidden);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}
	
	/**
	 * Subclass hook for initialization; runs after view injection in both dialog and embedded
	 * mode.
	 */
	public void afterViewCreated(View view) {
		debug("afterViewCreated");
	}

	protected boolean isViewCreated;
	public boolean isViewCreated() {
		return isViewCreated;
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		debug("onattach");
		super.onAttach(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		debug("onCancel");
		super.onCancel(dialog);
	}

	@Override
	public void onDestroy() {
		debug("onDestroy");
		super.onDestroy();
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onDestroy(this);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}

	@Override
	public void onDetach() {
		debug("onDetach");
		super.onDetach();
	}

	@Override
	public void onLowMemory() {
		debug("onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onStop() {
		debug("onStop");
		super.onStop();
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onStop(this);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}
	
	
	private static final String KEY_FRAG_NAME 		= "fragmentName";
	private static final String KEY_ARGS 		= "args";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		debug("onCreate");
		super.onCreate(savedInstanceState);

		// Services are injected before the arguments are wrapped and before listeners hear
		// onCreate.
		InjectionUtils.injectServices(this, App.instance(), DialogFragment.class);
		
		// Saved state wins over the original arguments. If it holds the "args" bundle written by
		// onSaveInstanceState, that bundle is used; otherwise the whole saved bundle is. When
		// neither exists, an empty Bundle is used.
		Bundle args = getArguments();
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_ARGS))
					args = savedInstanceState.getBundle(KEY_ARGS);
			else
				args = savedInstanceState;
		}
		if (args == null)
			args = new Bundle();
		setArgs(args);
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onCreate(this, savedInstanceState);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}
	
	private BaseBuilder args = null;
	public BaseBuilder getArgs() { return args; }
	/**
	 * Builds the wrapper through builderClass's (Bundle) constructor. If it has none or is not a
	 * Builder, the exception is caught and a plain Builder is used, so the value is always a
	 * Builder, as the cast in onSaveInstanceState expects.
	 */
	protected BaseBuilder createArgs(Bundle bundle) {
		Builder b;
		try {
			b = (Builder)this.getBuilderClass().getConstructor(Bundle.class).newInstance(bundle);
		} catch(Exception e) {
			b = new Builder(bundle);
		}
		return b;
	}
	
	public void setArgs(Bundle bundle) {
		this.args = createArgs(bundle);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		debug("onSaveInstanceState");
		// Saved under KEY_ARGS, so onCreate can tell this bundle apart from the rest of the saved
		// state on restore.
		outState.putBundle(KEY_ARGS, ((Builder) args).bundle());
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onSaveState(this, outState);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}

	@Override
	public void onStart() {
		debug("onStart");
		super.onStart();
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onStart(this);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}
	
	public void log(String msg, Object... args) {
		App.log().debug(this, msg, args);
	}
	
	@Deprecated
	public void trackPageView(String screen) {
		if (StringUtils.isEmpty(screen))
			return;
	}
	
	@Override
	public void onResume() {
		debug("onResume");
		super.onResume();
		// Inside a ViewPager the show event is left to setUserVisibleHint and setMenuVisibility,
		// since a pager resumes pages that are not on screen.
		if (getView() != null && !(getView().getParent() instanceof ViewPager))
			fireOnShowEvent();
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onResume(this);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			fireOnShowEvent();
	}
	
	/**
	 * Built from getArguments() rather than the restored args wrapper, and cached after the first
	 * call.
	 */
	DynamicObject data = null;
	public DynamicObject getData() {
		if (data == null) {
			data = new Builder(getArguments()).data();
		}
		return data;
	}
	
	public void onShow() {
		App.log().debug(this, getName() + ".show");
		App.events().trigger(getName() + ".show", this);
	}
	
	public String getName() {
		// The fragName argument if present, else the class name; onShow uses it as the event
		// prefix, e.g. "Foo.show".
		return this.getArguments() != null && this.getArguments().containsKey(KEY_FRAG_NAME) ? this.getArguments().getString(KEY_FRAG_NAME) : this.getClass().getName();
	}
	
	boolean firedOnShowEvent;
	/**
	 * Fires at most once until the next onPause. The flag is set before onShow runs, so an
	 * exception is logged and not retried. Example: onResume then setMenuVisibility(true) calls
	 * onShow only once.
	 */
	protected void fireOnShowEvent() {
		if (!firedOnShowEvent && isOnShowEventReady()) {
			firedOnShowEvent = true;
			try {
				onShow();
			}catch(Exception e) {
				App.log().error(this, e);
			}
		}
	}
	
	/**
	 * Override to return false to hold back the show event; it is retried on the next resume or
	 * visibility call.
	 */
	public boolean isOnShowEventReady() { return true; }
	
	@Override
	public void onPause() {
		super.onPause();
		// Resetting here lets the next resume fire the show event again.
		firedOnShowEvent = false;
		for (UiLifecycle l : lifecycleListeners)
			try {
				l.onPause(this);
			} catch(Exception e) {
				App.log().error(this, e);
			}
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible)
			fireOnShowEvent();
	}
	

	/**
	 * Wraps a Bundle of fragment arguments. build() instantiates the enclosing class, so a
	 * subclass nested in its own fragment class builds that fragment. The plain Builder builds a
	 * base Fragment.
	 */
	public static class Builder<T extends Fragment> extends BaseBuilder {
		private static final String KEY_DATA = "data_";
		private static final String KEY_DATA_MANIFEST = "data_manifest";
		protected Bundle bundle;
		private static final String KEY_SHOW_DIALOG = null;
		
		public Builder() { bundle = defaultBundle(); }
		public Builder(Bundle bundle) { 
			this.bundle = bundle; 
			if (bundle == null) this.bundle = defaultBundle(); 
		}
		public Bundle defaultBundle() {
			return new Bundle();
		}
		
		@Deprecated
		public Bundle buildBundle() { return bundle; }
		public Bundle bundle() { return bundle; }
		public String fragName() { return getString(KEY_FRAG_NAME); }

		static final JavaType manifestClass = TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, String.class);
		/**
		 * The value is serialized under "data_" + key, and its runtime class name is added to the
		 * manifest, which is read and rewritten on every call. data must be non-null because its
		 * class is recorded. If data() has already been built, the cached map is updated too.
		 */
		public Builder<T> data(String key, Object data) {
			bundle.putString(KEY_DATA + key, App.serialize(data));
			Map<String,String> dataManifest;
			if (bundle.containsKey(KEY_DATA_MANIFEST)) {
				dataManifest = App.deserialize(bundle.getString(KEY_DATA_MANIFEST), manifestClass);
			} else {
				dataManifest = new HashMap<String,String>();
			}
			dataManifest.put(key, data.getClass().getName());
			bundle.putString(KEY_DATA_MANIFEST, App.serialize(dataManifest));
			if (this.data != null)
				this.data.put(key, data);
			return this;
		}
		
		DynamicMap data;
		/**
		 * Built lazily from the manifest, with each entry deserialized to its recorded class. An
		 * entry whose class cannot be loaded is skipped with a printed stack trace. The map is
		 * cached afterwards.
		 */
		public DynamicObject data() {
			if (data == null) {
				data = new DynamicMap();
				if (bundle.containsKey(KEY_DATA_MANIFEST)) {
					App.log().debug(this, bundle.getString(KEY_DATA_MANIFEST));
					Map<String,String> dataManifest = App.deserialize(bundle.getString(KEY_DATA_MANIFEST), manifestClass);
					for (Map.Entry<String, String> e : dataManifest.entrySet()) {
						try {
							App.log().debug(this, "%s %s", e.getValue(), Class.forName(e.getValue()));
							App.log().debug(this, bundle.getString(KEY_DATA +e.getKey()));
							
							data.put(e.getKey(), App.deserialize(bundle.getString(KEY_DATA +e.getKey()), Class.forName(e.getValue())));
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						}
					}
				}
				
			}
			return data;
		}
				
		public Builder<T> fragName(String name) { bundle.putString(KEY_FRAG_NAME, name); return this; }
		public Builder<T> put(String key, Serializable value) { bundle.putSerializable(key, value); return this; }
		public Builder<T> put(String key, String value) { bundle.putString(key, value); return this; }
		public Builder<T> put(String key, int value) { bundle.putInt(key, value); return this; }
		/**
		 * Stored as a serialized string with no type recorded, so it is read back with getObject
		 * or getList and an explicit class.
		 */
		public Builder<T> put(String key, Object value) { bundle.putString(key, App.serialize(value)); return this; }
		public String getString(String key) { return this.getString(key, ""); }
		/**
		 * Returns default_ when the key is missing or holds no string; the one-argument form uses
		 * "".
		 */
		public String getString(String key, String default_) { String d = bundle.getString(key); return d != null ? d : default_; }
		public <TObj> TObj getObject(String key, Class<TObj> cls) { return App.deserialize(bundle.getString(key), cls); }
		public <TObj> ArrayList<TObj> getList(String key, Class<TObj> cls) { 
			// The collection type gives the deserializer the element class, so elements come back
			// as cls.
			JavaType t = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, cls);
			return App.deserialize(bundle.getString(key), t); 
		}
				
		public T build() { 
			try {
				// Needs a public no-argument constructor on the enclosing class; any failure is
				// wrapped in a RuntimeException.
				T a = (T)getClass().getEnclosingClass().newInstance();
				a.setArguments(bundle);
				return a;
			} catch(Throwable e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Defaults to Builder; a class set here must have a (Bundle) constructor, or createArgs falls
	 * back to Builder.
	 */
	private Class<?> builderClass = Builder.class;
	public Class<?> getBuilderClass() { return builderClass; }
	public void setBuilderClass(Class<?> cls) { builderClass = cls; }
	
	public static class BaseBuilder {

	}
	
	/**
	 * Listeners are notified in the order they were added, and duplicates are allowed; remove
	 * drops only the first match.
	 */
	ArrayList<UiLifecycle> lifecycleListeners = new ArrayList<UiLifecycle>();
	@Override
	public void addLifecycleListener(UiLifecycle listener) {
		lifecycleListeners.add(listener);
	}

	@Override
	public boolean removeLifecycleListener(UiLifecycle listener) {
		return lifecycleListeners.remove(listener);
	}
}

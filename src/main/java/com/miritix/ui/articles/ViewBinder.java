package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.squareup.picasso.Callback;

public class ViewBinder {
	/**
	 * The root view, which may be null; each setter checks for null before using it.
	 */
	private View view;
	/**
	 * Null for a top-level binder, so end() on one returns null.
	 */
	private ViewBinder parent;
	
	public ViewBinder(View view) {
		this.view = view;
	}
	
	public ViewBinder(View view, ViewBinder parent) {
		this.parent = parent;
		this.view = view;
	}
	
	public ViewBinder end() {
		return parent;
	}
	
	public static ViewBinder bind(View v) {
		return new ViewBinder(v);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T view(int id, Class<T> clazz) {
		// Returns null when the id is not found or the view is not a clazz; asking for an
		// ImageView at a TextView id, for example, gives null.
		View v = resovleId(id);
		if(v!=null){
			if(!clazz.isInstance(v)){
				v = null;
			}
		}
		return (T)v;
	}
	
	public ViewBinder progress(int progress){
		return progress(-1, progress);
	}
	
	public ViewBinder progress(int id, int progress){
		View v = resovleId(id);
		if(v!=null && v instanceof ProgressBar){
			((ProgressBar)v).setProgress(progress);
		}
		return this;
	}
	
	public ViewBinder height(int heghtInPx){
		return height(-1, heghtInPx);
	}
	
	public ViewBinder alpha(float alpha){
		return alpha(-1, alpha);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewBinder alpha(int id, float alpha){
		View v = resovleId(id);
		// Before Honeycomb the alpha is left unchanged.
		if(v!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			v.setAlpha(alpha);
		}
		return this;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public ViewBinder height(int id, final int heghtInPx){
		final View v = resovleId(id);
		// If layout params already exist, the height is written to them at once. Otherwise a
		// one-shot global layout listener writes it after the next layout pass.
		if(v!=null){
			if(v.getLayoutParams()!=null){
				v.getLayoutParams().height = heghtInPx;
				App.log().debug(this, "setHeight %s - inline", heghtInPx);
			}else{
				// when measurement is deferred
				v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so it runs only once; API 16 renamed
						// the removal method, hence the two branches.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
							v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}else{
							v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						App.log().debug(this, "setHeight %s - onGlobalLayout", heghtInPx);
						v.getLayoutParams().height = heghtInPx;
						// layout has already run, so another pass is asked for
						v.requestLayout();
					}
				});
			}
		}
		return this;
	}
	
	/**
	 * Padding only ever applies to the root, not to a child id.
	 */
	public ViewBinder padd(int l, int t, int r, int b){
		if(view!=null){
			view.setPadding(l,t,r,b);
		}
		return this;
	}
	
	public ViewBinder child(int id){
		// With a null root the new binder has no parent, so calling end() on it returns null.
		return view==null ? new ViewBinder(null) : new ViewBinder(view.findViewById(id), this);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ViewBinder rotate(int id, float rotation){
		View v = resovleId(id);
		if(v!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			v.setRotation(rotation);
		}
		return this;
	}
	
	protected View resovleId(int id) {
		// For example, resovleId(-1) gives the root, while resovleId(R.id.text) looks the id up
		// under the root and gives null when the root is null.
		return id==-1 ? view : view!=null ? view.findViewById(id) : null;
	}
	
	public ViewBinder visiblity(int id, boolean visible){
		View v = resovleId(id);
		if(v!=null){
			// False hides with GONE, so the view also gives up its space.
			v.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}
	
	public ViewBinder text(int id, String text){
		View v = resovleId(id);
		if(v!=null && v instanceof TextView){
			((TextView) v).setText(text);
		}
		return this;
	}
	
	public ViewBinder html(int id, String text){
		View v = resovleId(id);
		if(v!=null && v instanceof TextView){
			((TextView) v).setText(Html.fromHtml(text));
		}
		return this;
	}
	
	public ViewBinder html(String text){
		return html(-1, text);
	}
	
	public ViewBinder bg(int res){
		return bg(-1, res);
	}
	
	public ViewBinder bg(int id, int res){
		View v = resovleId(id);
		if(v!=null){
			v.setBackgroundResource(res);
		}
		return this;
	}
	
	public ViewBinder bgColor(int color){
		return bgColor(-1, color);
	}
	
	public ViewBinder bgColor(int id, int color){
		View v = resovleId(id);
		if(v!=null){
			v.setBackgroundColor(color);
		}
		return this;
	}
	
	public ViewBinder bgColorRes(int colorRes){
		return bgColorRes(-1, colorRes);
	}

	public ViewBinder bgColorRes(int id, int colorRes){
		View v = resovleId(id);
		if(v!=null){
			// Turns a color resource id into a color value first, unlike bgColor, which takes the
			// color itself.
			v.setBackgroundColor(App.color(colorRes));
		}
		return this;
	}
	
	public ViewBinder textColor(int color){
		return textColor(-1, color);
	}
	
	public ViewBinder textColor(int id, int color){
		View v = resovleId(id);
		if(v!=null && v instanceof TextView){
			((TextView) v).setTextColor(color);
		}
		return this;
	}
	
	public ViewBinder textColorRes(int id, int res){
		View v = resovleId(id);
		if(v!=null && v instanceof TextView){
			((TextView) v).setTextColor(App.res().getColor(res));
		}
		return this;
	}

	public ViewBinder tag(int id, int tag, Object val){
		View v = resovleId(id);
		if(v!=null){
			v.setTag(tag, val);
		}
		return this;
	}
	
	public ViewBinder image(int id, String url, Callback cb){
		View v = resovleId(id);
		// A missing view, a view that is not an ImageView, or an empty url all skip loading and
		// report onError to a non-null callback.
		if(v!=null && v instanceof ImageView && StringUtils.isNotEmpty(url)){
			if(url.startsWith("drawable://")){
				int res = App.resByName("drawable", url.replace("drawable://", ""));
				if(res<=0){
					App.log().warn(this, "invalid image url: %s - res not found", url);
					if(cb!=null)
						cb.onError();
				}else{
					CmsApp.imageLoader(v.getContext()).load(res).into((ImageView)v, cb);
				}
				
			}else{
				// Any other string is passed to the image loader as is, and cb gets the loader's
				// outcome.
				CmsApp.imageLoader(v.getContext()).load(url).into((ImageView)v, cb);
			}
		}else{
			if(cb!=null)
				cb.onError();
		}
		return this;
	}
	
	public ViewBinder image(String url){
		return image(-1, url, null);
	}
	
	public ViewBinder image(int id, String url){
		return image(id, url, null);
	}
	
	public ViewBinder image(int res){
		return image(-1, res);
	}
	
	public ViewBinder image(int id, int res){
		View v = resovleId(id);
		if(v!=null && v instanceof ImageView){
			((ImageView)v).setImageResource(res);
		}
		return this;
	}
	
	public ViewBinder image(Drawable drawable){
		return image(-1, drawable);
	}
	
	public ViewBinder image(int id, Drawable drawable){
		View v = resovleId(id);
		// Passing null clears the image, as KeywordArticleListFragment does before loading a row's
		// thumbnail.
		if(v!=null && v instanceof ImageView){
			((ImageView)v).setImageDrawable(drawable);
		}
		return this;
	}
	
	public ViewBinder image(Bitmap bmp){
		return image(-1, bmp);
	}
	
	public ViewBinder image(int id, Bitmap bmp){
		View v = resovleId(id);
		if(v!=null && v instanceof ImageView){
			((ImageView)v).setImageBitmap(bmp);
		}
		return this;
	}
	
	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE directly.
	 */
	public ViewBinder visibility(int id, int visible){
		View v = resovleId(id);
		if(v!=null){
			v.setVisibility(visible);
		}
		return this;
	}
	
	@SuppressLint("NewApi")
	public ViewBinder iconRight(int id, int resId){
		View v = resovleId(id);
		if(v!=null && v instanceof TextView){
			TextView tv = (TextView) v;
			// From API 17 the relative call is used, so the icon goes on the end side, which is
			// the left in right-to-left layouts.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
				tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
			}
		}
		return this;
	}
	
	@SuppressLint("NewApi")
	public ViewBinder iconLeft(int id, int resId){
		View v = resovleId(id);
		if(v!=null && v instanceof TextView){
			TextView tv = (TextView) v;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
				tv.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
			}else{
				tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			}
		}
		return this;
	}
	
	public ViewBinder onClick(int id, View.OnClickListener listener){
		View v = resovleId(id);
		if(v!=null){
			v.setOnClickListener(listener);
		}
		return this;
	}
	
	public ViewBinder onClick(View.OnClickListener listener){
		if(view!=null){
			view.setOnClickListener(listener);
		}
		return this;
	}

	public ViewBinder visibility(int id, boolean visible) {
		return visibility(id, visible ? View.VISIBLE : View.GONE);
	}
	
	public ViewBinder checked(int id, boolean checked) {
		View v = resovleId(id);
		// Views that do not implement Checkable are left unchanged.
		if(v!=null && v instanceof Checkable){
			((Checkable)v).setChecked(checked);
		}
		return this;
	}

	public ViewBinder selected(int id, boolean selected) {
		View v = resovleId(id);
		if(v!=null){
			v.setSelected(selected);
		}
		return this;
	}
	
	public ViewBinder selected(boolean selected) {
		if(view!=null){
			view.setSelected(selected);
		}
		return this;
	}

	public ViewBinder visibility(boolean visible) {
		return visibility(visible ? View.VISIBLE : View.GONE);
	}

	public ViewBinder visibility(int visible) {
		if(this.view!=null){
			this.view.setVisibility(visible);
		}
		return this;
	}

	public TextViewBinder text(int id) {
		// Unlike most setters this calls findViewById on the root directly, so the root must not
		// be null; the same holds for view(int) and adapterView.
		return new TextViewBinder(view.findViewById(id), this);
	}

	public ViewBinder view(int id) {
		return new ViewBinder(view.findViewById(id), this);
	}
	
	public AdapterViewBinder adapterView(int id) {
		return new AdapterViewBinder(view.findViewById(id), this);
	}
	
	public static class TextViewBinder extends ViewBinder{

		/**
		 * Stays null when the wrapped view is not a TextView, and then every method here does
		 * nothing. These icon setters always use absolute left and right, unlike the outer
		 * iconLeft and iconRight.
		 */
		private TextView textView;

		public TextViewBinder(View view, ViewBinder parent) {
			super(view, parent);
			if(view instanceof TextView){
				textView = (TextView) view;
			}
		}
		
		public TextViewBinder text(String txt) {
			if(textView!=null){
				textView.setText(txt);
			}
			return this;
		}

		public TextViewBinder iconLeft(int res) {
			if(textView!=null){
				textView.setCompoundDrawablesWithIntrinsicBounds(res,0,0,0);
			}
			return this;
		}
		
		public TextViewBinder iconRight(int res) {
			if(textView!=null){
				textView.setCompoundDrawablesWithIntrinsicBounds(0,0,res,0);
			}
			return this;
		}
		
		public TextViewBinder iconTop(int res) {
			if(textView!=null){
				textView.setCompoundDrawablesWithIntrinsicBounds(0,res,0,0);
			}
			return this;
		}
		
		public TextViewBinder iconBottom(int res) {
			if(textView!=null){
				textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,res);
			}
			return this;
		}

		public TextViewBinder color(int color) {
			if(textView!=null){
				textView.setTextColor(color);
			}
			return this;
		}
		
	}
	
	public static class AdapterViewBinder extends ViewBinder{
		/**
		 * Holds the wrapped view as an AdapterView, or null when it is not one, in which case the
		 * setters do nothing.
		 */
		private AdapterView view;

		public AdapterViewBinder(AdapterView view) {
			super(view);
			this.view = view;
		}
		
		public AdapterViewBinder(AdapterView view, ViewBinder parent) {
			super(view,parent);
			this.view = view;
		}
		
		public AdapterViewBinder(View view, ViewBinder parent) {
			super(view,parent);
			if (view instanceof AdapterView){ 
				this.view = (AdapterView) view;
			}
		}

		public AdapterViewBinder adapter(Adapter adapter){
			if(view!=null){
				view.setAdapter(adapter);
			}
			return this;
		}
		
		public AdapterViewBinder selection(int selected){
			if(view!=null){
				view.setSelection(selected);
			}
			return this;
		}
		
		public Object selectedItem(){
			return view!=null ? view.getSelectedItem() : null; 
		}
		
		@SuppressWarnings("unchecked")
		public <T> T selectedItem(Class<T> clazz){
			// The cast is unchecked, so a wrong clazz fails with a ClassCastException only where
			// the caller assigns the result.
			return (T) (view!=null ? view.getSelectedItem() : null); 
		}

		public long selectedId(){
			// Long.MIN_VALUE stands for no AdapterView here, and selectedPos returns -1 in that
			// case.
			return view!=null ? view.getSelectedItemId() : Long.MIN_VALUE; 
		}
		
		public int selectedPos(){
			return view!=null ? view.getSelectedItemPosition() : -1;
		}

		public View selectedView(){
			return view!=null ? view.getSelectedView() : null;
		}
		
		public AdapterViewBinder onItemClick(AdapterView.OnItemClickListener listener){
			if(view!=null){
				view.setOnItemClickListener(listener);
			}
			return this;
		}
		
		public AdapterViewBinder onItemLongClick(AdapterView.OnItemLongClickListener listener){
			if(view!=null){
				view.setOnItemLongClickListener(listener);
			}
			return this;
		}
		
		public AdapterViewBinder onItemSelected(AdapterView.OnItemSelectedListener listener){
			if(view!=null){
				view.setOnItemSelectedListener(listener);
			}
			return this;
		}

		public AdapterViewBinder emptyView(View v) {
			if(view!=null){
				view.setEmptyView(v);
			}
			return this;
		}
	}

}

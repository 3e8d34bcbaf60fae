/*
 * Provides a search bar that sits above a list and sends the typed query either to a Searchable or
 * to the ListView's built-in text filter. The XML attribute listId names a ListView that must
 * share this view's parent, and that list is looked up when the view is attached. Typing schedules
 * a search after a pause of autoSearchAfter milliseconds, while the keyboard's search action and
 * the search icon search at once. createUi runs in onFinishInflate and must have run before any
 * setter that touches the inner views.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.LParams;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.widgets.Searchable;

public class ListFilter extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {

	/**
	 * -1 means no list id was given, and in that case onAttachedToWindow only logs.
	 */
	private int listId = -1;
	private boolean searchOnTextChanged = true;
	/**
	 * Delay in milliseconds between the last keystroke and the automatic search.
	 */
	private int autoSearchAfter = 500;
	
	public ListFilter(Context context) {
		super(context);
		init(null);
	}

	public ListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the attributes are not read, so listId stays -1.
		if(!isInEditMode()){
			init(attrs);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ListFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs){
		App.log().info(this, "init");
		setOrientation(VERTICAL);

		if(attrs != null){
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ListFilter, 0, 0);
			listId = typedArray.getResourceId(R.styleable.ListFilter_listId, -1);
			typedArray.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			//inflate the layout and do findby id once
			if(!isInEditMode()){
				createUi();
			}
		} catch(Throwable tr){}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			if(listId != -1){
				// The id is looked up in the parent rather than in this view, so the list must be
				// a sibling. A missing id gives null, setListView then throws, and the catch below
				// logs it.
				setListView((ListView) ((ViewGroup)getParent()).findViewById(listId));
			} else {
				App.log().info(this, "ListFilter no list id attr");
			}
		} catch(Throwable tr){
			if(!isInEditMode()){
				App.log().error(this, tr, "ListFilter.listId must be a listview and be a child of the listfilters parent");
			}
		}
	}
	
	private View cancelIcon, searchIcon, loadingIcon;
	private ImageView filterIcon;
	private EditText searchInput;
	private ListView list;
	private Searchable searchable;

	public void setFilterButton(int res, OnClickListener onClick){
		filterIcon.setVisibility(View.VISIBLE);
		filterIcon.setImageResource(res);
		filterIcon.setOnClickListener(onClick);
	}
	
	private void createUi(){
				
		View v = inflate(getContext(), R.layout.listfilter, null);
		v.setLayoutParams(LParams.linear().matchWrap().build());
		// Index 0 puts the search bar above any children declared inside this view in XML, since
		// the orientation is vertical.
		addView(v, 0);
		
		// findViewById searches this view's whole subtree, so these lookups find the views inside
		// the layout just added.
		searchIcon = findViewById(R.id.searchIcon);
		cancelIcon = findViewById(R.id.cancelIcon);
		filterIcon = (ImageView) findViewById(R.id.filterIcon);
		loadingIcon = findViewById(R.id.loadingIcon);
		searchInput = (EditText) findViewById(R.id.searchInput);

		if(!isInEditMode()){
			//for the keyboards search button
			searchInput.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
			searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchInput.setOnEditorActionListener(this);
			searchInput.addTextChangedListener(this);
	
			cancelIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text also fires onTextChanged, so when searchOnTextChanged is
					// on, a delayed search of the empty text follows this immediate one.
					cancelIcon.setVisibility(View.GONE);
					searchInput.setText(null);
					search(null);
				}
			});
	
			searchIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty box does nothing here; clearing the search is left to the cancel
					// icon.
					if(StringUtils.isNotEmpty(getSearchText())){
						search();
					}
				}
			});
		}
	}

	public void setSearchable(Searchable searchable) {
		this.searchable = searchable;
	}
	
	//sets the list that is text filtered when no searchable handles the search
	public void setListView(ListView list){
		this.list = list;
		list.setTextFilterEnabled(true);
	}

	public String getSearchText(){ return searchInput.getText().toString(); }
	
	public void setSearchText(String txt){ searchInput.setText(txt); }
	
	@Override
	public void afterTextChanged(Editable editable) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	/**
	 * The Handler is bound to the looper of the thread that builds the view, so searchJob runs on
	 * that thread.
	 */
	Handler searchHandler = new Handler();
	Runnable searchJob = new Runnable() {
		@Override
		public void run() {
			search();
		}
	};
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		//try to wait for the user to finish typing before executing search
		searchHandler.removeCallbacks(searchJob);
		if (searchOnTextChanged)
			searchHandler.postDelayed(searchJob, getAutoSearchAfter());
		
		cancelIcon.setVisibility(StringUtils.isEmpty(searchInput.getText().toString()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ((actionId == EditorInfo.IME_ACTION_DONE)
				|| (actionId == EditorInfo.IME_ACTION_GO)
				|| (actionId == EditorInfo.IME_ACTION_SEARCH)) {
			
			try {
				//hide the keyboard & search now
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
				//execute search
				search();
				// Returning true tells the editor the action was consumed, while other action ids
				// fall through to false.
				return true;
			} catch(Exception err){
				App.log().error(this, err);
			}
		}
		return false;
	}

	public void search(){
		search(searchInput.getText().toString());
	}
	
	public void search(String text){
		try {
			
			App.log().debug(this, "searching for: %s", text);
			
			// This is only a warning; the code goes on and, with nothing set, does nothing.
			if(searchable == null && list == null){
				App.log().warn(this, "ListFilter Search event but nothing to handle it !! set a list or a searchable");
			}
			
			if(searchable != null){
				searchable.search(text);
			} else if(list != null){
				// An adapter that is Searchable is adopted once, so every later search takes the
				// first branch and never reaches the text filter.
				if(searchable == null && list.getAdapter() instanceof Searchable){
					setSearchable((Searchable) list.getAdapter());
					searchable.search(text);
				} else if(StringUtils.isNotEmpty(text)){
					list.setFilterText(text);
				} else {
					// Null or empty text removes the list's filter, so every row shows again.
					list.clearTextFilter();
				}
			}

		} catch(Throwable err){
			App.log().error(this, err);
		}			
	}
	
	private boolean loading = false;
	public boolean isLoading(){ return loading; }
	/**
	 * While loading is true, the loading icon takes the search icon's place.
	 */
	public void setLoading(boolean loading) { 
		this.loading = loading;
		loadingIcon.setVisibility(loading ? VISIBLE : GONE);
		searchIcon.setVisibility(loading ? GONE : VISIBLE);
	}

	public int getAutoSearchAfter() { return autoSearchAfter; }
	public boolean isSearchOnTextChanged() { return searchOnTextChanged; }
	public void setSearchOnTextChanged(boolean searchOnTextChanged) { this.searchOnTextChanged = searchOnTextChanged; }
	
	long lastKeyPress = -1;
}

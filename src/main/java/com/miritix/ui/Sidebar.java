/*
 * Drawer-style list view of sidebar entries that keeps one entry checked and reports picks to a
 * single select listener. Entries are JSON-configured Item objects (SimpleItem or SimpleHeader),
 * which Config.init links to matching BaseRoute objects so that an empty text, icon or route falls
 * back to the route's value. update hands the entries to a SectionAdapter, and each entry keeps a
 * back-reference to this Sidebar so its bind can read the ListView's checked state. Navigation
 * events move the check to the entry whose route matches, and every data-source change re-applies
 * the last selection silently.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.lifecycle.BaseLifecycle;
import com.android.lifecycle.UiLifecycle;
import com.android.lifecycle.UiLifecycleUtils;
import com.miritix.EventBus;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.StringUtils;
import com.miritix.app.App;
import com.miritix.app.AppConfig;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.cms.ConfigInit;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.widgets.DataSource;
import com.miritix.widgets.OnChanged;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Sidebar extends FrameLayout implements AdapterView.OnItemClickListener {

	private SectionAdapter adapter;

	@InjectView(name = "list")
	private ListView			list;	

	/**
	 * Item passed to the latest setSelected call, kept even when it was not found in the adapter;
	 * the change listener re-applies it after each data update, so the check follows the item
	 * rather than a stale row position.
	 */
	private Item lastSelected;
	
	/**
	 * Runs on every data-source change and selects silently, so a refresh never calls the select
	 * listener again.
	 */
	private OnChanged<DataSource<Section>> reselectItemChangeListener = new OnChanged<DataSource<Section>>() {
		@Override
		public void onChanged(DataSource<Section> sender) {
			if(lastSelected != null)
				setSelected(lastSelected, true);
		}
	};
	
	public Sidebar(Context context) {
		super(context);
		init(null);
	}
	
	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public Sidebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs){
		// Inflation has to come before injection and before any getList call, since list is only
		// filled by injectView or setList.
		LayoutInflater.from(getContext()).inflate(R.layout.sidebar, this, true);
		InjectionUtils.injectView(this);
		
		getList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getList().setOnItemClickListener(this);
		
		final Context context = getContext();		
		adapter = new SectionAdapter(context);
		
		try{
			// Layouts are registered from the app package's R$layout class, found by reflection;
			// if that class is missing the constructor fails with a RuntimeException rather than
			// leaving an adapter with no layouts.
			adapter.registerAllLayouts(Class.forName(App.packageName()+".R$layout"));
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}		

		adapter.getDataSource().addOnChangedListener(reselectItemChangeListener);
		
		getList().setAdapter(adapter);
		
		// This registration is undone by the lifecycle listener's onDestroy, so each on here is
		// paired with an un.
		App.events().on(NavigationController.EVENT_NAVIGATE, navListener);
		UiLifecycleUtils.addListener(getContext(), lifecycleListener);
	}

	/**
	 * @return the adapter
	 */
	public SectionAdapter getAdapter() {
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Every data-source entry must be an Item, or the cast throws. Header rows are ignored:
		// they are neither checked nor reported. A click checks the row by position and does not
		// change lastSelected.
		Item item = (Item) adapter.getDataSource().get(position);
		if(!item.isHeader()){
			App.log().debug(this, "click %s %s", position, item);
			getList().setItemChecked(position, true);
			if(getOnSelectListener()!=null){
				getOnSelectListener().onItemSelect(item);
			}
		}
	}
	
	/**
	 * Checks the first RoutableItem whose route string equals the navigated route and stops;
	 * non-routable entries and entries with a null route never match. Selection is silent, so
	 * syncing to a route does not call the select listener, which in SidebarActivity would
	 * navigate again.
	 */
	protected void navChange(Route route){
		for (Section s : adapter.getDataSource().data()) {
			if(!(s instanceof RoutableItem))
				continue;
			RoutableItem i = (RoutableItem) s;
			if(i.getRoute()!=null && i.getRoute().equals(route.getRoute())){				
				setSelected(i, true);
				break;
			}
				
		}
	}
	
	public void setSelected(Item section){
		setSelected(section, false);
	}
	
	/**
	 * Matches by identity (==), not equals, so an equal copy of an entry is not found. On a match
	 * the previously checked row is cleared and the new one checked; the loop keeps going, so an
	 * entry present twice ends with its last position checked and, when not silent, the listener
	 * called once per occurrence.
	 */
	public void setSelected(Item section, boolean silent){
		lastSelected = section;
		for(int i=0; i<adapter.getCount(); i++){
			if(adapter.getItem(i) == section){
				int lastChecked = getList().getCheckedItemPosition();
				if(lastChecked > -1){
					getList().setItemChecked(lastChecked, false);
				}
				getList().setItemChecked(i, true);
				if(!silent && getOnSelectListener()!=null)
					getOnSelectListener().onItemSelect(section);
			}
		}	
	}
	
	/**
	 * Case-insensitive id lookup, e.g. "LOGOUT" finds an entry with id "logout"; returns null when
	 * nothing matches. Every entry must be an Item for the cast to succeed.
	 */
	public Item getItem(String id){
		for (Section s : adapter.getDataSource().data()) {
			Item i  = (Item) s;
			if(i.getId()!=null && i.getId().equalsIgnoreCase(id))
				return i;
		}
		return null;
	}
	
	EventBus.Listener<Route> navListener = new EventBus.Listener<Route>() {
		@Override
		public void onEvent(String event, Route route) {
			navChange(route);
		}
	};
	
	UiLifecycle lifecycleListener = new BaseLifecycle(){
		public void onDestroy() {
			App.events().un(NavigationController.EVENT_NAVIGATE, navListener);
		}
	};
	/**
	 * @return the onSelectListener
	 */
	public OnItemSelectListener getOnSelectListener() {
		return onSelectListener;
	}

	/**
	 * @param onSelectListener the onSelectListener to set
	 */
	public void setOnSelectListener(OnItemSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}


	private OnItemSelectListener onSelectListener;

	/**
	 * Each entry gets this Sidebar before the adapter sees it, because SimpleItem.bind reads
	 * sidebar.getList() and fails on an entry without one. The raw cast passes the list to the
	 * Section data source unchecked.
	 */
	public void update(ArrayList<Item> sidebarItems) {
		for (Item i : sidebarItems) {
			i.setSidebar(this);
		}
		getAdapter().getDataSource().update((ArrayList)sidebarItems);
	}

	public ArrayList<Item> items() {
		// Same raw cast in reverse: the adapter's Section data is returned typed as Items.
		return (ArrayList)getAdapter().getDataSource().data();
	}

	/**
	 * @return the list
	 */
	public ListView getList() {
		return list;
	}
	

	/**
	 * @param list the list to set
	 */
	public void setList(ListView list) {
		this.list = list;
	}

	/**
	 * Registers both concrete entry types with Jackson so the "item" and "header" type names in
	 * JSON resolve to them.
	 */
	public static void registerTypes(ObjectMapper mapper) {
		mapper.registerSubtypes(SimpleItem.class, SimpleHeader.class);
	}

	/**
	 * Sidebar entries read from configuration and linked to the app's routes when the config is
	 * initialised.
	 */
	public static class Config implements ConfigInit{
		private ArrayList<Item> items = new ArrayList<Item>();

		/**
		 * @return the items
		 */
		public ArrayList<Item> getItems() {
			return items;
		}

		/**
		 * @param items the items to set
		 */
		public void setItems(ArrayList<Item> items) {
			this.items = items;
		}

		/**
		 * Builds a route-string index of BaseRoute objects only, skipping other Route types; a
		 * repeated route string keeps the last one. Each RoutableItem with a non-null route is
		 * then given its BaseRoute, or a warning is logged with its id and position. Example: an
		 * entry with route "news" and no text takes its text and icon from the BaseRoute for
		 * "news".
		 */
		public void init(CmsAppConfig config){
			Map<String, BaseRoute> index = new HashMap<String, BaseRoute>();

			for (Route r : config.getRoutes().getRoutes()) {
				if(r instanceof BaseRoute)
					index.put(((BaseRoute)r).getRoute(), (BaseRoute) r);
			}

			for(int i=0; i<items.size(); i++){
				if(items.get(i) instanceof RoutableItem){
					RoutableItem item = (RoutableItem) items.get(i);
					if(item.getRoute()!=null){
						if(index.containsKey(item.getRoute())){
							BaseRoute r = index.get(item.getRoute());
							item.setBaseRoute(r);
						}else{
							App.log().warn(this, "sidebar item not bound to any route: item %s(pos:%s) route%s", item.getId(), i, item.getRoute());
						}
					}
				}
			}
		}

		@Override
		public void init(AppConfig config) {
			// Casts, so any config passed here must be a CmsAppConfig.
			init((CmsAppConfig)config);
		}
	}

	/**
	 * JSON picks the subtype from the "type" property; an entry without that property becomes a
	 * SimpleItem.
	 */
	@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type", defaultImpl=SimpleItem.class)
	@JsonSubTypes({
		@JsonSubTypes.Type(value=SimpleItem.class, name="item"),
		@JsonSubTypes.Type(value=SimpleHeader.class, name="header")
	})
	public static interface Item {
		String getId();
		boolean isHeader();
		String getType();
		void setSidebar(Sidebar sidebar);
		Bundle getData();
	}

	public static interface RoutableItem extends Item{
		String getRoute();
		void setRoute(String route);		
		void setData(Bundle bundle);
		void setBaseRoute(BaseRoute baseRoute);
		void setSidebar(Sidebar sidebar);
		Bundle getData();
	}

	public static interface OnItemSelectListener {
		void onItemSelect(Item item);
	}
	
	/**
	 * Default entry drawn with the item row layout. Text, icon and route fall back to the linked
	 * BaseRoute when their own value is empty; baseRoute and sidebar are kept out of JSON and set
	 * afterwards by Config.init and update.
	 */
	@JsonTypeName(value="item")
	public static class SimpleItem extends SimpleSection implements Item, RoutableItem{
		String text;
		String id;
		String icon;
		boolean header;
		String type;
		String route;
		private Bundle data;

		@JsonIgnore
		private transient BaseRoute baseRoute;
		
		@JsonIgnore
		private transient Sidebar sidebar;

		public SimpleItem() {
			super(R.layout.sidebar_section_item, -1);
		}

		public SimpleItem(int layout) {
			super(layout, -1);
		}

		public void bindView(int index, View view) {

		}
		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param type the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * @return the text
		 */
		public String getText() {
			// The entry's own text wins unless empty: text "" with a BaseRoute whose text is
			// "News" gives "News". Without a BaseRoute, an empty or null value is returned as is.
			return StringUtils.isEmpty(text) && baseRoute!=null ? baseRoute.getText() : text;
		}

		/**
		 * @param text
		 *            the text to set
		 */
		public void setText(String text) {
			this.text = text;
		}

		/**
		 * @return the id
		 */
		@Override
		public String getId() {
			return id;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the icon
		 */
		public String getIcon() {
			return StringUtils.isEmpty(icon) && baseRoute!=null? baseRoute.getIcon() : icon;
		}

		/**
		 * @param icon
		 *            the icon to set
		 */
		public void setIcon(String icon) {
			this.icon = icon;
		}

		/**
		 * @return the header
		 */
		public boolean isHeader() {
			return header;
		}

		/**
		 * @param header
		 *            the header to set
		 */
		public void setHeader(boolean header) {
			this.header = header;
		}
		/**
		 * @return the route
		 */
		public String getRoute() {
			return StringUtils.isEmpty(route) && baseRoute != null ? baseRoute.getRoute() : route;
		}
		/**
		 * @param route the route to set
		 */
		public void setRoute(String route) {
			this.route = route;
		}

		/**
		 * @return the data
		 */
		public Bundle getData() {
			return data;
		}

		/**
		 * @param data
		 *            the data to set
		 */
		public void setData(Bundle data) {
			this.data = data;
		}
		
		public void setBaseRoute(BaseRoute r) {
			this.baseRoute = r;
		}

		@Override
		public void bind(int index, View v) {
			super.bind(index, v);
			boolean checked = sidebar.getList().isItemChecked(getGlobalStart() + index);
			new ViewBinder(v)
				.text(R.id.text, getText())
				.image(R.id.icon, getIcon())
				.checked(-1, checked);
		}
		
		@Override
		@JsonIgnore
		public void setSidebar(Sidebar s) {
			this.sidebar = s;
		}
	}

	/**
	 * Header entry: uses the header layout and reports isHeader true, so clicks on it are ignored.
	 */
	@JsonTypeName(value="header")
	public static class SimpleHeader extends SimpleItem {
		@JsonCreator
		public SimpleHeader() {
			super(R.layout.sidebar_section_header);
			setHeader(true);
		}
	}
}

/*
 * Checks Sidebar.Config and the Sidebar list it fills, plus two registry details: a Routes nested
 * in another registers its fragment once, and a SectionAdapter nested in another gets view type 0.
 */
package com.miritix.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.config.Routes;
import com.miritix.ui.sections.NoData;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;

/** The sidebar bound from Sidebar.Config JSON: rows take text, icon and route from their route unless set. */
@RunWith(RobolectricTestRunner.class)
public class SidebarConfigTest {

	@Test
	public void rowsBoundToConfigRoutes() {
		// Four rows: a header, an item with only a route, an item without a type but with its own
		// text and icon, and one whose route is unknown.
		Sidebar.Config config = App.deserialize("{\"items\":[{\"type\":\"header\",\"id\":\"h\",\"text\":\"More\"},"
				+ "{\"type\":\"item\",\"id\":\"a\",\"route\":\"settings\"},"
				+ "{\"id\":\"b\",\"route\":\"about\",\"text\":\"Who we are\",\"icon\":\"drawable://ic_launcher_news24\"},"
				+ "{\"id\":\"c\",\"route\":\"nowhere\",\"text\":\"Lost\"}]}", Sidebar.Config.class);
		// init resolves each row against the app config's routes and fills in any text and icon
		// the row left out.
		config.init(App.config());
		Sidebar.SimpleItem settings = (Sidebar.SimpleItem) config.getItems().get(1);
		Sidebar.SimpleItem about = (Sidebar.SimpleItem) config.getItems().get(2);
		// The settings row takes both its text and its icon URL from the settings route.
		assertEquals(Arrays.asList("Settings", "http://127.0.0.1:8765/img/icon-settings.png?w=48&h=48"),
				Arrays.asList(settings.getText(), settings.getIcon()));
		assertEquals("drawable://ic_launcher_news24", about.getIcon());

		Sidebar sidebar = new Sidebar(Robolectric.buildActivity(Activity.class).setup().get());
		sidebar.update(config.getItems());
		ListView list = sidebar.getList();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		assertEquals(Arrays.asList("More", "Settings", "Who we are", "Lost"), rows);

		final List<String> picked = new ArrayList<String>();
		sidebar.setOnSelectListener(new Sidebar.OnItemSelectListener() {
			public void onItemSelect(Sidebar.Item item) {
				picked.add(((Sidebar.RoutableItem) item).getRoute());
			}
		});
		// Clicking all four rows: the header reports nothing, the unknown route is still reported,
		// and the last click leaves row 3 checked.
		for (int i = 0; i < 4; i++)
			list.performItemClick(null, i, i);
		assertEquals(Arrays.asList("settings", "about", "nowhere"), picked);
		assertEquals(3, list.getCheckedItemPosition());
	}

	@Test
	public void nestedRoutesAreRegisteredOnce() {
		// The outer Routes wraps an inner one that registers Fragment; after init the class is
		// counted once.
		Routes routes = new Routes(new Routes() {
			public void resgisterRoutes() {
				register(Fragment.class);
			}
		});
		routes.init(App.config());
		assertEquals(1, routes.size());
	}

	@Test
	public void nestedSectionAdapterGivesItsLayoutsViewTypes() {
		SectionAdapter inner = new SectionAdapter(RuntimeEnvironment.getApplication());
		inner.getDataSource().update(new Section[] { new NoData("None") });
		SectionAdapter outer = new SectionAdapter(RuntimeEnvironment.getApplication());
		outer.getDataSource().update(new Section[] { inner });
		// The outer adapter's only row, the inner adapter, gets view type 0.
		assertEquals(0, outer.getItemViewType(0));
	}
}

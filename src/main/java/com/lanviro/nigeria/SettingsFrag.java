/*
 * Settings screen listing log tools under a "Logs" header. One button shows the stored log entries
 * in a web view, one emails them to the support address, and one clears them. The layout and list
 * view are bound through annotations. Its nested Route links the "settings" route name to this
 * fragment, for NigeriaRoutes to register.
 */
package com.lanviro.nigeria;

import android.view.View;
import android.widget.ListView;

import com.miritix.DebugUtils;
import com.miritix.EmailUtil;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.logging.DbLog;
import com.miritix.logging.LogEntry;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.WebViewFragment;
import com.miritix.ui.sections.Btn;
import com.miritix.ui.sections.HeaderUnderline;
import com.miritix.ui.sections.SectionAdapter;

import java.util.List;

@Layout(R.layout.settings_frag)
public class SettingsFrag extends Fragment {
	
	@InjectView(R.id.list)
	ListView list;
	private SectionAdapter adapter;
	
	@Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        adapter = new SectionAdapter(getActivity());
        // Registers each layout id that DebugUtils finds in R.layout with the adapter. This
        // happens before the adapter is attached and filled.
        for (Integer i : DebugUtils.getResources(R.layout.class).keySet()) {
            adapter.registerLayout(i);
        }
        list.setAdapter(adapter);
        
        // Sections are added between beginUpdate and commit, in display order: the header, then
        // the view, send and clear buttons.
        adapter.beginUpdate()
        	.add(new HeaderUnderline("Logs"))
        	.add(new Btn(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Logs are read at click time, so entries written after the screen opened are
					// included.
					List<LogEntry> logs = DbLog.inst().list();
					// The serialized log list replaces {{DATA}} in the raw HTML template, and that
					// HTML is passed to the web view as its url argument.
					String html = App.raw(R.raw.log_template).replace("{{DATA}}", App.serialize(logs));
					new FragmentViewActivity.Builder()
						.setTitle("Logs")
						.setFragmentClass(WebViewFragment.class)
						.setArgs(
							new WebViewFragment.Builder()
								.url(html)
								.bundle())
						.start(getActivity());
					
				}
			}, "View Last 50 Logs"))
        	.add(new Btn(new View.OnClickListener() {
				public void onClick(View v) {
					
					List<LogEntry> logs = DbLog.inst().list();
					// The subject is built from config. For example, app name "News" and version
					// "2.0" give "News v2.0 Logs".
					EmailUtil.sendEMail(
						App.config().supportEmail(), 
						String.format("%s v%s Logs", App.config().appName(), App.config().versionName()),
						App.serialize(logs));
					
				}
			}, "Send Logs"))
        	.add(new Btn(new View.OnClickListener() {
				public void onClick(View v) {
					// Removes every stored entry. Later view or send actions show only what is
					// logged after this.
					DbLog.inst().clear();
					Ui.toast("logs have been cleared");
				}
			}, "Clear Logs"))
        	.commit();
    }
	
	public static class Route extends BaseRoute {
		
		/**
		 * The same name is registered in NigeriaRoutes.registerTypes; changing one without the
		 * other breaks reading the route from JSON.
		 */
		public static final String ROUTE = "settings";
		
		@Override
		public Class<?> getFragmentClass() {
			return SettingsFrag.class;
		}
		
	}
	
}

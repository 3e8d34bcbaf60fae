/*
 * Holds the live-scoring settings: the ordered list of listing tabs to show, a site name, and the
 * root ad zone that a listing tab prefixes to a sport name to build its ad URL. The getters and
 * setters do no validation.
 */
package za.co.melmerix.live;

import java.util.ArrayList;

public class LiveScoreConfig {

	private ArrayList<LiveScoreListingTabType> liveScoringTabs;
	private String siteName;
	private String rootAdZone;
	
	public ArrayList<LiveScoreListingTabType> getLiveScoringTabs() {
		return liveScoringTabs;
	}
	
	public void setLiveScoringTabs(ArrayList<LiveScoreListingTabType> liveScoringTabs) {
		this.liveScoringTabs = liveScoringTabs;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getRootAdZone() {
		return rootAdZone;
	}

	public void setRootAdZone(String rootAdZone) {
		this.rootAdZone = rootAdZone;
	}
	
	
}

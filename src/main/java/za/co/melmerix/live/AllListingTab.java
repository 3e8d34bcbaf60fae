/*
 * Shows cricket, rugby and football matches in one listing by running the parent's load once per
 * sport and merging the replies. Error and empty-reply counters are reset on each load. The
 * parent's error or empty state is shown only when all three sports have replied with no data.
 * Each batch of results is appended to a shared list, and the whole merged list is passed on
 * again.
 */
package za.co.melmerix.live;

import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackView;

import java.util.ArrayList;

import za.co.melmerix.services.MatchBase;
import za.co.melmerix.services.SportType;

public class AllListingTab
extends LiveScoreListingTab
implements ListingCell.OnActionClickListener {
    ArrayList<MatchBase> data;

    public AllListingTab() {
        this.errorCount = 0;
        this.noResultCount = 0;
        this.data = new ArrayList<MatchBase>();
    }

    /**
     * The type argument is ignored; the counters and list are reset before the three requests so
     * replies from an earlier load are not counted.
     */
    protected synchronized void loadData(SportType type, boolean useCache) {
        this.errorCount = 0;
        this.noResultCount = 0;
        this.data.clear();
        this.setState(AsyncFeedbackView.FeedbackState.Loading);
        App.log().debug(this, "loadData called");
        super.loadData(SportType.Cricket, useCache);
        super.loadData(SportType.Rugby, useCache);
        super.loadData(SportType.Football, useCache);
    }

    @Override
    public String getTitle() {
        return "ALL";
    }

    int errorCount = 0;
    int noResultCount = 0;
    @Override
    public void onError(Throwable e) {
        App.log().debug(this, "recieved error");
        ++this.errorCount;
        // The error is shown only when every sport failed or replied empty and this error is the
        // third reply; an empty third reply shows the no-results state instead.
        if (this.errorCount + this.noResultCount == 3) {
            super.onError(e);
        }
    }

    @Override
    public void onNoResults() {
        App.log().debug(this, "recieved noresult");
        ++this.noResultCount;
        // Example: cricket errors, rugby is empty, football is empty, so 1 + 2 = 3 and the
        // no-results state shows on the third reply. If any sport returns matches, the sum stays
        // below 3 and neither state is shown.
        if (this.noResultCount + this.errorCount == 3) {
            super.onNoResults();
        }
    }

    @Override
    public synchronized <T extends MatchBase>void loadResults(ArrayList<T> results) {
        this.data.addAll(results);
        super.loadResults(this.data);
    }

    @Override
    public String getAdSection() {
        return "All";
    }
}

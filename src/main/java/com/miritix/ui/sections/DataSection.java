/*
 * Adds status rows to a section adapter. load replaces all rows with a loading indicator, onError
 * replaces them with an error row, and an empty list gets a no-data row carrying the configurable
 * text whenever onChanged runs.
 */
package com.miritix.ui.sections;

import android.content.Context;

import com.miritix.app.App;
import com.miritix.widgets.DataSource;

public class DataSection extends SectionAdapter {
    private String noResultsText = "No Data Available";

    public DataSection(Context context) {
        super(context);
    }

    @Override
    public void onChanged(DataSource<Section> sender) {
        // The placeholder is added before the base class rebuilds its indexes, so the count
        // includes it and an empty result still shows one row.
        if (getDataSource().size() == 0)
            getDataSource().data().add(new NoData(getNoResultsText()));
        super.onChanged(sender);
    }

    public void load() {
        App.log().debug(this, "load");
        // Clearing first means the loading row is the only row until new data arrives.
        getDataSource().data().clear();
        getDataSource().data().add(new LoadingIcon());
        getDataSource().fireChanged();
    }

    public void onError(Throwable error) {
        App.log().error(this, error);
        getDataSource().data().clear();
        getDataSource().data().add(new ErrorRow());
        getDataSource().fireChanged();
    }

    public String getNoResultsText() {
        return noResultsText;
    }

    public void setNoResultsText(String noResultsText) {
        this.noResultsText = noResultsText;
    }
}

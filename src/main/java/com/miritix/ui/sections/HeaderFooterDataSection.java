/*
 * Arranges up to three child sections in the fixed order header, data, footer. Each setter stores
 * its section and fires a change only when the reference differs, and onChanged rebuilds the row
 * list from whichever parts are non-null. The setters return this, so calls can be chained.
 */
package com.miritix.ui.sections;

import android.content.Context;

import com.miritix.widgets.DataSource;

import java.util.ArrayList;

public class HeaderFooterDataSection extends SectionAdapter {


    Section header;
    Section footer;
    Section dataSection;

    public HeaderFooterDataSection(Context context) {
        super(context);
    }

    public HeaderFooterDataSection setHeader(Section header) {
        // Compares by reference, so setting the same instance again fires nothing, while an equal
        // but distinct instance still fires.
        if (this.header != header) {
            this.header = header;
            getDataSource().fireChanged();
        }
        return this;
    }

    public HeaderFooterDataSection setFooter(Section footer) {
        if (this.footer != footer) {
            this.footer = footer;
            getDataSource().fireChanged();
        }
        return this;
    }

    public HeaderFooterDataSection setData(Section data) {
        if (this.dataSection != data) {
            this.dataSection = data;
            getDataSource().fireChanged();
        }
        return this;
    }

    public Section dataSection() {
        return dataSection;
    }

    public Section header() {
        return header;
    }

    public Section footer() {
        return footer;
    }

    @Override
    public void onChanged(DataSource<Section> sender) {
        ArrayList<Section> items = getDataSource().data();
        // The list is rebuilt from scratch on every change, so a part set to null drops out and
        // the order always stays header, data, footer.
        items.clear();
        if (header != null)
            items.add(header);
        if (dataSection != null)
            items.add(dataSection);
        if (footer != null)
            items.add(footer);
        getDataSource().data().retainAll(items);
        super.onChanged(sender);
    }
}

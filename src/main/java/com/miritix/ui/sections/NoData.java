package com.miritix.ui.sections;

import android.view.View;
import android.widget.TextView;

import com.miritix.ui.R;

/**
 * One row telling that there is nothing to show.
 */
public class NoData extends SimpleSection {
    private String text;

    public NoData(String text) {
        super(R.layout.section_no_data, -1);
        this.text = text;
    }

    @Override
    public void bindView(int index, View v) {
        ((TextView) v).setText(text);
    }
}

/*
 * Inflates the error layout and binds nothing, so the row always shows that layout's fixed
 * content.
 */
package com.miritix.ui.sections;

import android.view.View;

import com.miritix.ui.R;

/**
 * One row telling that the data could not be loaded.
 */
public class ErrorRow extends SimpleSection {

    public ErrorRow() {
        super(R.layout.section_error, -1);
    }

    @Override
    public void bindView(int index, View v) {
    }
}

/*
 * Inflates the loading layout and binds nothing; whatever the spinner shows comes from the layout
 * alone.
 */
package com.miritix.ui.sections;

import android.view.View;

import com.miritix.ui.R;

/**
 * One row with a spinner, shown while data loads.
 */
public class LoadingIcon extends SimpleSection {

    public LoadingIcon() {
        super(R.layout.section_loading, -1);
    }

    @Override
    public void bindView(int index, View v) {
    }
}

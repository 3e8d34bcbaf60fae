/*
 * A StaticText whose only choice is the no-data layout for the given text.
 */
package com.miritix.ui.sections;

import com.miritix.ui.R;

/**
 * One row telling that there is nothing to show.
 */
public class NoData extends StaticText {

    public NoData(String text) {
        super(R.layout.section_no_data, text);
    }
}

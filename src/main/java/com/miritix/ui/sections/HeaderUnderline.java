/*
 * A header section whose bind writes the text into @id/text and paints that text and the
 * background of @id/underline in one shared colour.
 */
package com.miritix.ui.sections;

import android.view.View;
import android.widget.TextView;

import com.miritix.app.App;
import com.miritix.ui.R;

/**
 * A header row: the text over a line, both in one colour.
 */
public class HeaderUnderline extends SimpleSection {
    private String text;
    /**
     * Read from the app resources at construction; setColor replaces it for every later bind.
     */
    private int color = App.color(R.color.headerUnderlineColor);

    public HeaderUnderline(String text) {
        super(R.layout.section_header_underline, -1);
        this.text = text;
    }

    /**
     * Returns this so it chains onto the constructor, as in new HeaderUnderline(t).setColor(c).
     */
    public HeaderUnderline setColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public void bindView(int index, View v) {
        TextView textView = (TextView) v.findViewById(R.id.text);
        textView.setText(text);
        textView.setTextColor(color);
        v.findViewById(R.id.underline).setBackgroundColor(color);
    }
}

/*
 * Shows one fixed string in a layout chosen by the caller, written again on every bind.
 */
package com.miritix.ui.sections;

import android.view.View;
import android.widget.TextView;

import com.miritix.ui.R;

/**
 * One row showing a text in the given layout: its root TextView, or else its TextView @id/text.
 */
public class StaticText extends SimpleSection {
    private String text;

    public StaticText(int layoutRes, String text) {
        super(layoutRes, -1);
        this.text = text;
    }

    @Override
    public void bindView(int index, View v) {
        // A layout without a root TextView must hold @id/text, else findViewById yields null and
        // setText fails.
        TextView textView = (TextView) (v instanceof TextView ? v : v.findViewById(R.id.text));
        textView.setText(text);
    }
}

/*
 * A section row holding a button. Each bind writes the stored label and click listener onto the
 * view passed in, which must be a Button or the cast fails.
 */
package com.miritix.ui.sections;

import android.view.View;
import android.widget.Button;

import com.miritix.ui.R;

/**
 * One row holding a button.
 */
public class Btn extends SimpleSection {
    private View.OnClickListener listener;
    private String label;

    public Btn(View.OnClickListener listener, String label) {
        super(R.layout.section_btn, R.id.button);
        this.listener = listener;
        this.label = label;
    }

    @Override
    public void bindView(int index, View v) {
        Button button = (Button) v;
        button.setText(label);
        button.setOnClickListener(listener);
    }
}

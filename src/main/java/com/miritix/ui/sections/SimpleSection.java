/*
 * Builds a section from a single layout resource. It inflates that layout without attaching it to
 * the parent, reports it as the only layout type for its row, and hands bindView either the whole
 * row or the child view whose id is subView.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleSection extends BaseSection {
    protected int layout;
    protected int subView;

    public int layout() {
        return layout;
    }

    public SimpleSection(int layout, int subView) {
        this.layout = layout;
        this.subView = subView;
    }

    public abstract void bindView(int index, View v);

    @Override
    public void bind(int index, View v) {
        // A negative subView binds the whole row, while zero or more looks up that child id inside
        // the row first.
        if (subView > -1) bindView(index, v.findViewById(subView));
        else bindView(index, v);
    }

    @Override
    protected View createView(LayoutInflater inflator, ViewGroup parent) {
        // Passing false uses the parent only for layout parameters, since the adapter's view
        // attaches the row itself.
        return inflator.inflate(layout(), parent, false);
    }

    @Override
    public int[] getLayoutTypes() {
        return new int[]{
                layout
        };
    }

    @Override
    public int getLayoutType(int localPos) {
        return layout;
    }
}

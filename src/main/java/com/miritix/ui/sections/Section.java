/*
 * Describes what a section provides so adapters can nest sections: its row count, the layout ids
 * of its rows, views per local position, change notification, its global offset, visibility,
 * silencing and a parent link.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.widgets.OnChanged;

public interface Section {
    public void buildLayoutIndex();

    public void addOnChangedListener(OnChanged c);

    public void removeOnChangedListener(OnChanged c);

    public int size();

    public int[] getLayoutTypes();

    public int getLayoutType(int localPos);

    public View getView(LayoutInflater inflator, int localPos, View recycled, ViewGroup parent);

    public void fireChanged();

    int getGlobalStart();

    void setGlobalStart(int globalStart);

    void setVisible(boolean visible);

    boolean isVisible();

    void silence(boolean silent);

    /**
     * Implementations pass the change up to their parent, or fire it when they have none.
     */
    void propogateChange();

    Section getParent();

    void setParent(Section parent);
}

/*
 * Supplies the shared behaviour of a one-row section. It reports one row while visible and none
 * while hidden, and it calls the subclass's createView only when no recycled view is passed in,
 * then binds the view. Visibility changes notify OnChanged listeners through fireChanged, which
 * does nothing while silenced or while a notification is already running. propogateChange follows
 * parent links so that only the topmost section fires, which lets an enclosing adapter rebuild its
 * indexes.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.app.App;
import com.miritix.widgets.OnChanged;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSection implements Section {
    private Section parent;
    /**
     * Stays null until the first listener is added, so both removal and firing check for null
     * first.
     */
    List<OnChanged> changeListeners = null;
    boolean visible = true;
    int globalStart;
    /**
     * Set for the length of a notification, so a listener that triggers fireChanged again on this
     * section is ignored instead of recursing.
     */
    private boolean isChangeFiring;
    private boolean silent;

    protected abstract View createView(LayoutInflater inflator, ViewGroup parent);

    /**
     * Does nothing by default, so a subclass that does not override it shows the freshly created
     * or recycled view unchanged.
     */
    public void bind(int index, View v) {

    }


    @Override
    public View getView(LayoutInflater inflator, int localPos, View recycled, ViewGroup parent) {
        // A recycled view is reused as is and only rebound, so createView runs once per new row
        // view.
        if (recycled == null) {
            recycled = createView(inflator, parent);
        }
        bind(localPos, recycled);
        return recycled;
    }

    @Override
    public void buildLayoutIndex() {
    }


    @Override
    public int size() {
        // A hidden section takes up no positions, so a parent adapter that sums sizes skips it
        // entirely.
        return isVisible() ? 1 : 0;
    }

    @Override
    public void removeOnChangedListener(OnChanged listener) {
        if (changeListeners != null)
            changeListeners.remove(listener);
    }

    @Override
    public void addOnChangedListener(OnChanged listener) {
        if (changeListeners == null)
            changeListeners = new ArrayList<OnChanged>();
        changeListeners.add(listener);
    }

    @Override
    public int getGlobalStart() {
        return globalStart;
    }

    @Override
    public void setGlobalStart(int globalStart) {
        this.globalStart = globalStart;
    }

    @Override
    public void setVisible(boolean visible) {
        boolean v = this.visible;
        this.visible = visible;
        // Notifies only on an actual change, so repeated calls with the same value cause no
        // rebuilds.
        if (v != visible) {
            fireChanged();
        }
    }

    @Override
    public void fireChanged() {
        App.log().debug(this, "fireChanged %s silent:%s isChangeFiring:%s", changeListeners, silent, isChangeFiring);
        if (!silent && !isChangeFiring) {
            isChangeFiring = true;
            if (changeListeners != null)
                for (OnChanged l : changeListeners) {
                    // Each listener is isolated, so an exception from one is logged and the rest
                    // still run.
                    try {
                        l.onChanged(this);
                    } catch (Exception e) {
                        App.log().error(this, e);
                    }
                }
            isChangeFiring = false;
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void silence(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void propogateChange() {
        // Only a section without a parent fires, so a change deep in a tree is reported once at
        // the root.
        if (getParent() != null)
            getParent().propogateChange();
        else
            fireChanged();
    }

    @Override
    public Section getParent() {
        return parent;
    }

    @Override
    public void setParent(Section parent) {
        this.parent = parent;
    }
}

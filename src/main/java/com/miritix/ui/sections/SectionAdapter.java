/*
 * Presents a list of child sections as one adapter by laying their rows end to end in global
 * positions. buildLayoutIndex walks the children in order. It records each child's inclusive
 * global range, registers the child's layouts as view types, attaches a listener that forwards
 * child changes upward, and sets the child's parent and start. getView and getLayoutType map a
 * global position to a child and a local offset, then delegate. Because the adapter is itself a
 * Section, adapters can nest, and getGlobalStart adds up the parents' offsets.
 */
package com.miritix.ui.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.miritix.ArrayUtils;
import com.miritix.DebugUtils;
import com.miritix.app.App;
import com.miritix.widgets.DataSource;
import com.miritix.widgets.DataSourceAdapter;
import com.miritix.widgets.OnChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionAdapter extends DataSourceAdapter<Section> implements Section {
    public static final boolean debug = false;
    /**
     * Maps each layout resource id to a view type number, handed out in order of first
     * registration; getViewTypeCount is its size.
     */
    protected Map<Integer, Integer> viewTypeIndex = new HashMap<Integer, Integer>();
    /**
     * Keyed by the child's position in the data source. Ranges are inclusive, and a child of size
     * zero gets end equal to start minus one, so no position matches it.
     */
    protected Map<Integer, SectionMeta> sectionIndex = new HashMap<Integer, SectionMeta>();
    /**
     * Total rows as of the last index rebuild, not recomputed on each call.
     */
    private int count = 0;

    static public class SectionMeta {
        public int globalStart;
        public int globalEnd;
    }

    private LayoutInflater inflater;
    private boolean consumeErrors = true;

    /**
     * One shared instance, so the remove-then-add in buildLayoutIndex keeps repeated rebuilds from
     * registering it twice on the same child.
     */
    OnChanged updateIndexes = new OnChanged() {
        @Override
        public void onChanged(Object sender) {
            propogateChange();
        }
    };

    public SectionAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    ArrayList<Integer> layouts = new ArrayList<Integer>();



    List<OnChanged> changeListeners = null;
    boolean visible = true;


    private Section parent;
    int globalStart;
    private boolean isChangeFiring;
    private boolean silent;

    @Override
    public void silence(boolean silent) {
        this.silent = silent;
        // Silencing cascades to every current child, so a whole subtree stops notifying and
        // rebuilding together.
        for (Section s : getDataSource()) s.silence(silent);
    }

    /**
     * Registers each key of the resource map for the given R.layout class up front. A ListView
     * reads getViewTypeCount when the adapter is set, so this covers layouts that children only
     * report later.
     */
    public SectionAdapter registerAllLayouts(Class<?> R_layout_class) {
        for (Integer i : DebugUtils.getResources(R_layout_class).keySet()) {
            registerLayout(i);
        }
        return this;
    }

    public SectionAdapter registerAllLayouts() {
        try {
            // Builds the binary name of the nested layout class, for example com.example.R$layout,
            // and wraps a lookup failure in an unchecked exception.
            return registerAllLayouts(Class.forName(App.packageName() + ".R$layout"));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View getView(LayoutInflater inflator, int localPos, View recycled, ViewGroup parent) {
        return getView(localPos, recycled, parent);
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {
        View v;
        try {
            // With children of sizes 2 and 3, the ranges are 0..1 and 2..4, so index 3 maps to
            // section 1, local position 1.
            int section = globalToSection(index);
            int local = globalToLocal(index);
            Section s = get(section);

            v = s.getView(inflater, local, view, group);
        } catch (Exception e) {
            // While errors are consumed, the failure is logged and a blank view is returned, so
            // one failing row does not break the whole list.
            if (!isConsumeErrors()) {
                throw ((RuntimeException) e);
            }
            App.log().error(this, e);
            v = new View(getContext());
        }
        return v;
    }

    @Override
    public void onChanged(DataSource<Section> sender) {
        // Indexes are rebuilt first so the counts are current. fireChanged(true) then notifies
        // listeners without running this method again.
        buildLayoutIndex();
        super.onChanged(sender);
        fireChanged(true);
    }

    @Override
    public int getCount() {
        return size();
    }

    @Override
    public int size() {
        return isVisible() ? count : 0;
    }

    @Override
    public void buildLayoutIndex() {
        // While silenced, the old indexes and count are kept, so a rebuild is needed after
        // un-silencing for pending changes to show.
        if (!silent) {
            sectionIndex = new HashMap<Integer, SectionMeta>();
            int count = 0;
            for (Section s : getDataSource()) {
                s.buildLayoutIndex();
                registerLayout(s.getLayoutTypes());
                SectionMeta meta = new SectionMeta();
                meta.globalStart = count;
                // globalEnd is count minus one after adding the size, so sizes 2 then 0 give
                // ranges 0..1 and 2..1, the second one empty.
                count += s.size();
                meta.globalEnd = count - 1;
                sectionIndex.put(getDataSource().indexOf(s), meta);
                s.removeOnChangedListener(updateIndexes);
                s.addOnChangedListener(updateIndexes);
                // The parent link lets a child's propogateChange reach this adapter, and the start
                // stored here is relative to this adapter.
                s.setParent(this);
                s.setGlobalStart(meta.globalStart);
            }
            this.count = count;
        }
    }

    public void registerLayout(int... layout) {
        for (int l : layout) {
            if (viewTypeIndex.containsKey(l)) continue;
            // New ids get the next number and known ids are skipped, so registering 7, 9, 7 gives
            // 7 to 0 and 9 to 1.
            viewTypeIndex.put(l, viewTypeIndex.size());
        }
    }

    @Override
    public void propogateChange() {
        if (getParent() == null)
            fireChanged();
        else
            getParent().propogateChange();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeIndex.size();
    }

    @Override
    public int[] getLayoutTypes() {
        return ArrayUtils.intArray(viewTypeIndex.keySet());
    }

    @Override
    public int getItemViewType(int position) {
        int localType = getLayoutType(position);
        // Converts the child's layout id into the adapter's view type number.
        return viewTypeIndex.get(localType);
    }

    @Override
    public int getLayoutType(int position) {
        int section = globalToSection(position);
        // A position outside every range reports layout 0.
        return (section < 0) ? 0 : get(section).getLayoutType(globalToLocal(position));
    }

    public int indexOf(Section s) {
        return getDataSource().indexOf(s);
    }

    public int globalToSection(int global) {
        // A linear scan whose result does not depend on HashMap iteration order, because the
        // ranges built in buildLayoutIndex do not overlap.
        for (Map.Entry<Integer, SectionMeta> entry : sectionIndex.entrySet()) {
            if (entry.getValue().globalStart <= global && global <= entry.getValue().globalEnd)
                return entry.getKey();
        }
        return -1;
    }

    public int globalToLocal(int global) {
        int section = -1;
        try {
            section = globalToSection(global);
            // For a position inside section 1 with start 2, global 4 gives local 2; an unmatched
            // position gives -1.
            return section == -1 ? -1 : global - sectionIndex.get(section).globalStart;
        } catch (Exception e) {
            App.log().warn(this, "globalToLocal invalid index: %s, count:%s, section:%s sectionCount:%s", global, count, section, getDataSource().size());
        }
        return -1;
    }

    public void attach(AdapterView view) {
        // The index is built before the view is set, so the count and view types are ready when
        // the view first asks for them.
        buildLayoutIndex();
        view.setAdapter(this);
    }

    /**
     * Collects sections and passes them to the data source's update in a single call on commit.
     */
    public class AdapterTransaction {
        ArrayList<Section> items = new ArrayList<Section>();

        public AdapterTransaction add(Section item) {
            items.add(item);
            return this;
        }

        public boolean commit() {
            App.log().debug(this, "commit");
            getDataSource().update(items);
            return true;
        }
    }

    public AdapterTransaction beginUpdate() {
        return new AdapterTransaction();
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
    public void setVisible(boolean visible) {
        App.log().debug(this, "setVisible %s %s", visible, this.visible);
        boolean v = this.visible;
        this.visible = visible;
        if (v != visible) {
            fireChanged();
        }
    }

    @Override
    public void fireChanged() {
        fireChanged(false);
    }

    /**
     * An external call notifies listeners and then runs onChanged, which rebuilds the indexes. The
     * nested fireChanged(true) inside it finds isChangeFiring still set and does nothing.
     */
    protected void fireChanged(boolean internal) {
        if (silent) {
            App.log().debug(this, "fireChanged silenced");
            return;
        }
        if (!isChangeFiring) {
            isChangeFiring = true;
            if (changeListeners != null)
                for (OnChanged l : changeListeners) {
                    try {
                        l.onChanged(this);
                    } catch (Exception e) {
                        App.log().error(this, e);
                    }
                }
            if (!internal) {
                this.onChanged(this.getDataSource());
            }
            isChangeFiring = false;
        }

    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public Section getParent() {
        return parent;
    }

    @Override
    public void setParent(Section parent) {
        this.parent = parent;
    }

    @Override
    public void setGlobalStart(int start) {
        globalStart = start;
    }

    @Override
    public int getGlobalStart() {
        // Gives the absolute position within the root, so a start of 3 inside a parent at 5
        // returns 8.
        return getParent() != null ? parent.getGlobalStart() + globalStart : globalStart;
    }

    public boolean isConsumeErrors() {
        return consumeErrors;
    }

    public void setConsumeErrors(boolean consumeErrors) {
        this.consumeErrors = consumeErrors;
    }
}

/*
 * Puts a PinnedListView in as the inner list of the pull-to-refresh view. After drawing its rows,
 * that list paints a detached copy of the current section row over its top. The outer setAdapter
 * keeps the caller's adapter so it can be tested for PinnedSectionListAdapter, while view types
 * and views are read through the inner list's wrapped adapter, whose positions include the header
 * row. The copy is never added to the hierarchy: it is rebound on every draw and takes no touches.
 */
package za.co.melmerix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list whose inner ListView keeps the section row of the rows on screen pinned
 * at its top: the nearest row above the first visible one whose view type the
 * {@link PinnedSectionListAdapter} calls pinned is drawn over the top of the list, and the next
 * section row pushes it up as it arrives.
 * <p>
 * The inner list shows the pull-to-refresh header as its first row, so positions it reports (item
 * clicks) are one more than the index in {@link #getAdapter()}.
 */
public class PinnedSectionListView extends PullToRefreshListView {

	/**
	 * Receives a view type, never a position; isPinned filters out the negative header and footer
	 * types before asking.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private ListAdapter adapter;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The pull-to-refresh base has no style constructor; defStyle is not used.
	 */
	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Stored before the inner list wraps it, since only this unwrapped adapter can implement
		// PinnedSectionListAdapter.
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * The adapter last set, as given (the inner list wraps it with its header and footer rows).
	 */
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Fits the inner list to the current size of this view again, after the view was shown, hidden
	 * or its content changed.
	 */
	public void resizeRefreshableView() {
		// Hands the library this view's present width and height, then asks for a new layout pass.
		refreshRefreshableViewSize(getWidth(), getHeight());
		requestLayout();
	}

	@Override
	protected ListView createListView(Context context, AttributeSet attrs) {
		return new PinnedListView(context, attrs);
	}

	/**
	 * Non-static, so it reads the outer adapter field and passes the outer view to
	 * OverscrollHelper. Inside it, getAdapter() is ListView's own wrapped adapter, because an
	 * inherited method hides the one on the outer class.
	 */
	class PinnedListView extends InternalListView {

		/**
		 * The detached view last drawn, passed back to getView as its convertView while the
		 * section type stays the same; a pinnedType of -1 means none yet.
		 */
		private View pinned;
		private int pinnedType = -1;

		public PinnedListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			// Forwards the scroll deltas to OverscrollHelper with the outer view after the list's
			// own handling, and returns the list's result unchanged.
			OverscrollHelper.overScrollBy(PinnedSectionListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
			return result;
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			// Runs after super so the copy covers the rows; the child count check guards
			// getChildAt(0) in drawPinned.
			if (adapter instanceof PinnedSectionListAdapter && getChildCount() > 0)
				drawPinned(canvas, (PinnedSectionListAdapter) adapter);
		}

		private boolean isPinned(PinnedSectionListAdapter pinnable, int position) {
			// the list's own adapter counts the header rows, which have a negative type
			int type = getAdapter().getItemViewType(position);
			return type >= 0 && pinnable.isItemViewTypePinned(type);
		}

		private void drawPinned(Canvas canvas, PinnedSectionListAdapter pinnable) {
			int first = getFirstVisiblePosition();
			int section = first;
			// Walks up from the first visible position to the nearest pinned row; when no section
			// row lies above, the walk ends at -1.
			while (section >= 0 && !isPinned(pinnable, section))
				section--;
			// nothing to pin, or the section row itself sits fully at the top
			if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop()))
				return;

			int type = getAdapter().getItemViewType(section);
			// A matching type reuses the kept view so the adapter only rebinds it; a new type
			// passes null to get a fresh view.
			pinned = getAdapter().getView(section, type == pinnedType ? pinned : null, this);
			pinnedType = type;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = pinned.getLayoutParams();
			// A fixed positive height is used exactly; wrap_content, match_parent or missing
			// params let the row measure its own content height.
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			// Placed at the origin because it has no parent; the canvas translation below
			// positions it.
			pinned.layout(0, 0, width, pinned.getMeasuredHeight());

			// the next section row pushes the pinned one up
			int offset = 0;
			int bottom = getPaddingTop() + pinned.getMeasuredHeight();
			// Only the first pinned row under the top child counts. Example: with top padding 0, a
			// pinned height of 40 and that row's top at 25, offset is -15, so the copy spans -15
			// to 25 and just meets the arriving row.
			for (int i = 1; i < getChildCount(); i++) {
				if (isPinned(pinnable, first + i)) {
					int top = getChildAt(i).getTop();
					if (top < bottom)
						offset = top - bottom;
					break;
				}
			}

			int save = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
			pinned.draw(canvas);
			canvas.restoreToCount(save);
		}
	}
}

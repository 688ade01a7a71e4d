package com.selratra.cleanmaster.ui.expandable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps a header for the first visible group pinned at its top. The
 * listener makes the header view once and fills it in whenever the first visible group changes
 * or the list scrolls; the next group's row pushes it up as it arrives. A tap on the pinned header
 * goes to the clickable view under it, or else expands or collapses that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface HeaderUpdateListener {
        public View createHeaderView();

        public void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private View headerView;
    private int headerWidth;
    private int headerHeight;
    private View touchTarget;
    private HeaderUpdateListener headerUpdateListener;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(HeaderUpdateListener listener) {
        headerUpdateListener = listener;
        headerView = listener == null ? null : listener.createHeaderView();
        refreshHeader();
        requestLayout();
    }

    private int firstVisibleGroup() {
        return getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        refreshHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && getChildCount() > 0) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /** Places the header, pushed up by the next group's row, and lets the listener fill it in. */
    protected void refreshHeader() {
        int group = firstVisibleGroup();
        if (headerView == null || group < 0) {
            return;
        }
        int top = 0;
        View next = getChildAt(1);
        if (next != null && firstVisibleGroupAt(1) == group + 1 && next.getTop() < headerHeight) {
            top = next.getTop() - headerHeight;
        }
        headerView.layout(0, top, headerWidth, top + headerHeight);
        headerUpdateListener.updatePinnedHeader(headerView, group);
    }

    private int firstVisibleGroupAt(int childIndex) {
        long packed = getExpandableListPosition(getFirstVisiblePosition() + childIndex);
        return getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP ? getPackedPositionGroup(packed) : -1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean onHeader = headerView != null && getChildCount() > 0 && y >= headerView.getTop() && y < headerView.getBottom();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchTarget = onHeader ? findClickable(headerView, x, y - headerView.getTop()) : null;
        }
        if (touchTarget == null) {
            return super.dispatchTouchEvent(ev);
        }
        // a gesture that starts on the header belongs to the header
        if (ev.getAction() == MotionEvent.ACTION_UP && onHeader
                && touchTarget == findClickable(headerView, x, y - headerView.getTop())) {
            if (touchTarget != headerView) {
                touchTarget.performClick();
            } else if (isGroupExpanded(firstVisibleGroup())) {
                collapseGroup(firstVisibleGroup());
            } else {
                expandGroup(firstVisibleGroup());
            }
            refreshHeader();
            invalidate();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }
        return true;
    }

    /** The deepest clickable view under x, y (in view's coordinates), or view itself. */
    private View findClickable(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                    if (found != child || child.isClickable()) {
                        return found;
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            refreshHeader();
        }
    }
}

package com.selratra.cleanmaster.ui.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.selratra.cleanmaster.R;

/**
 * A vertical layout with a header (R.id.header) above a list. While the listener says the list is
 * at its top, a vertical drag collapses the header (up) or restores it (down) to its full height.
 * A sticky layout lets go to fully collapsed or fully restored, whichever is nearer; otherwise the
 * header stays where the drag left it.
 */
public class StickyLayout extends LinearLayout {

    public interface GiveUpTouchEventListener {
        public boolean shouldGiveUpTouch(MotionEvent event);
    }

    private View header;
    private int headerHeight;
    private boolean sticky = true;
    private int touchSlop;
    private int lastY;
    private int downY;
    private GiveUpTouchEventListener giveUpTouchEventListener;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGiveUpTouchEventListener(GiveUpTouchEventListener listener) {
        giveUpTouchEventListener = listener;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /** Sets the full height the header is restored to. */
    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header == null) {
            header = findViewById(R.id.header);
        }
        if (headerHeight == 0 && header != null) {
            headerHeight = header.getHeight();
        }
    }

    private int currentHeight() {
        return header.getLayoutParams().height >= 0 ? header.getLayoutParams().height : header.getHeight();
    }

    private void setCurrentHeight(int height) {
        header.getLayoutParams().height = Math.max(0, Math.min(headerHeight, height));
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = y;
            lastY = y;
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_MOVE || header == null || giveUpTouchEventListener == null) {
            return false;
        }
        int deltaY = y - downY;
        if (Math.abs(deltaY) < touchSlop || !giveUpTouchEventListener.shouldGiveUpTouch(event)) {
            return false;
        }
        // only a drag that can still change the header is taken from the list
        return deltaY > 0 ? currentHeight() < headerHeight : currentHeight() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (header == null) {
            return super.onTouchEvent(event);
        }
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (giveUpTouchEventListener != null && giveUpTouchEventListener.shouldGiveUpTouch(event)) {
                    setCurrentHeight(currentHeight() + y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sticky) {
                    setCurrentHeight(currentHeight() < headerHeight / 2 ? 0 : headerHeight);
                }
                break;
        }
        lastY = y;
        return true;
    }
}

/*
 * Stand-in for ScrollableLayout (ru.noties.scrollable, not served by any registry), written from
 * its callers: a vertical layout whose first child (the header) scrolls away by up to maxScrollY
 * before the content below it scrolls; the content fills the layout's height. A fling that goes
 * past the header goes on to the OnFlingOverListener.
 */
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ScrollableLayout extends LinearLayout {

    private int maxScrollY;
    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private OnFlingOverListener onFlingOverListener;
    private final GestureDetector gestureDetector;

    /**
     * The library's XML attributes, such as the max scroll, are not read here, so maxScrollY stays
     * 0 until setMaxScrollY is called.
     */
    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return scrollHeader(distanceY);
            }

            // A fling never moves the header itself in this stub, unlike the library's layout,
            // which flings the header with its own scroller. The duration passed on is always a
            // fixed 250.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY < 0 && getScrollY() >= maxScrollY && onFlingOverListener != null) {
                    onFlingOverListener.onFlingOver((int) -velocityY, 250);
                    return true;
                }
                return false;
            }
        });
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = maxScrollY;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        this.onFlingOverListener = listener;
    }

    /** Moves the header by dy while it may move: up until maxScrollY, down once the content is at its top. */
    boolean scrollHeader(float dy) {
        boolean contentAtTop = canScrollVerticallyDelegate == null || !canScrollVerticallyDelegate.canScrollVertically(-1);
        if ((dy > 0 && getScrollY() < maxScrollY) || (dy < 0 && getScrollY() > 0 && contentAtTop)) {
            scrollTo(0, Math.max(0, Math.min(maxScrollY, getScrollY() + (int) dy)));
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            View content = getChildAt(getChildCount() - 1);
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}

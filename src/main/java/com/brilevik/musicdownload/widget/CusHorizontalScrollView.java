/*
 * Hands touch control back to the parent when horizontal scrolling can go no further. During a
 * move at the left or right scroll edge, and on up or cancel, it calls
 * requestDisallowInterceptTouchEvent(false) on the parent so the parent may intercept again.
 * Interception and dispatch pass straight to the superclass.
 */
package com.brilevik.musicdownload.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CusHorizontalScrollView extends HorizontalScrollView {

    public CusHorizontalScrollView(Context context) {
        super(context);
    }

    public CusHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The edge test runs on every move event while at an edge, not only on arrival, so
                // the parent is released again on each move there.
                if (isAtLeftEdge() || isAtRightEdge()) {
                    Log.e("CusHorizontalScrollView","滑到"+(isAtLeftEdge()?"左边":"右边"));
                    //滑动到HorizontalScrollView的边界的时候,
                    //让HorizontalScrollView的parent(也就是ScrollView)去拦截touch事件.  这样就可以让父ScrollView滚动了.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing on up and on cancel means the next gesture starts with the parent free
                // to intercept.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtRightEdge() {
        // Compares the last child's right side with the visible right side. Example: child right
        // 1200, width 400, scrollX 800 gives 1200 == 1200, so at the edge. Relies on at least one
        // child being present.
        return getChildAt(getChildCount() - 1).getRight() == getScrollX() + getWidth();
    }

    private boolean isAtLeftEdge() {
        // Scroll offset 0 means the content's left side is showing.
        return getScrollX() == 0;
    }
}

/*
 * Turns raw touches on a RecyclerView into per-item tap and long-press callbacks. A
 * GestureDetector built in the constructor classifies the gestures. onInterceptTouchEvent feeds it
 * every event that lands on a child and reports a tap itself, while the detector reports long
 * presses. Events are never consumed, so scrolling and child views work as usual.
 */
package telmenix.music.videostatus.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap or a long press on a child of the RecyclerView with its adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    GestureDetector gestureDetector;
    ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView rv, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the finger-up
                // of a single tap, which onInterceptTouchEvent turns into onClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The child under the press point; nothing is reported if the press is not on an
                // item.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    clickListener.onLongClick(child, rv.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The child is checked first, so events not over an item never reach the detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Never intercepts, so the RecyclerView and its children keep handling every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

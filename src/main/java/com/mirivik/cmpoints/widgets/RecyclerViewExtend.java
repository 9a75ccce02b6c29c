/*
 * Holds RecyclerView helpers; the one shown tilts items around their X axis in step with vertical
 * scrolling.
 */
package com.mirivik.cmpoints.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView helpers.
 */
public class RecyclerViewExtend {

    /**
     * While the list scrolls, each visible item's animate view leans with the scroll speed; when
     * it settles they straighten again.
     */
    public abstract static class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
        /**
         * The largest tilt in degrees, either way.
         */
        private static final float MAX_ROTATION = 4f;

        protected abstract View getAnimateView(View view);

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The tilt is dy / 10, clamped to ±4 degrees: dy 25 gives 2.5 and dy 80 gives 4.
            // Scrolling the other way tilts the other way.
            float rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, dy / 10f));
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                // Returning null leaves that item untouched.
                View view = getAnimateView(recyclerView.getChildAt(i));
                if (view != null) {
                    view.setRotationX(rotation);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The tilt is undone only when scrolling fully stops, not during dragging or settling.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View view = getAnimateView(recyclerView.getChildAt(i));
                    if (view != null) {
                        // The item returns to 0 over 200 ms.
                        view.animate().rotationX(0).setDuration(200).start();
                    }
                }
            }
        }
    }
}

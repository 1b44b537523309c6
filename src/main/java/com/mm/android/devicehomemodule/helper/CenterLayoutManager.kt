/*
 * Scrolls a RecyclerView so the target item ends up centered instead of just brought into view.
 * The layout manager hands each requested position to a new custom smooth scroller, which supplies
 * the centering offset and a density-based scroll speed.
 */
package com.mm.android.devicehomemodule.helper

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager(private val context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        // A fresh scroller is built on every call because a smooth scroller is started for one
        // target position.
        val smoothScroller = CenterSmoothScroller(context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        // Scrolls so that the center of the target view lines up with the center of the box
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // For example, with a box of 0..1000 and a view at 800..1000, the result is 500 - 900
            // = -400, so the view moves 400 pixels toward the start.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // Gives milliseconds per pixel: 100 ms per inch divided by dpi, so 480 dpi gives about
            // 0.21 ms per pixel; with null metrics it falls back to 100 ms per pixel.
            return 100f / (displayMetrics?.densityDpi ?: 1)
        }
    }

}

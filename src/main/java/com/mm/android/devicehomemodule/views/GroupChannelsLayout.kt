/*
 * Shows a panel's loading and error states, with a tappable retry message whose tail is colored
 * differently. Callers switch the refresh tip and the error button on and off by visibility. They
 * register one click listener, which receives taps on the error button. Each tap is forwarded to
 * that listener and then passed to the click tracking helper.
 */
package com.mm.android.devicehomemodule.views

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.mm.android.devicehomemodule.R
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper
import com.mm.android.report.sdk.SensorsDataInstrumented

class GroupChannelsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs), View.OnClickListener {

    private var fragments = HashMap<Long, Fragment>()
    private var clickListener: View.OnClickListener? = null

    init {
        // Inflates with this view as root, so later findViewById calls find the refresh tip and
        // error button among its children.
        LayoutInflater.from(context).inflate(R.layout.group_channels_layout, this)
        val  errorStr = SpannableString(context.getString(R.string.loaded_failure_and_retry))
        // Colors the text from index 5 to the end and leaves the first five characters in the
        // default color; a localized string shorter than five characters would make setSpan throw.
        errorStr.setSpan(ForegroundColorSpan(Color.parseColor("#F18D00")), 5, errorStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.error_button).text = errorStr
        // This view is the button's listener, so every tap goes through onClick below rather than
        // straight to the caller's listener.
        findViewById<TextView>(R.id.error_button).setOnClickListener(this)
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE; it is applied directly to the refresh tip
     * container.
     */
    fun setRefreshTipVisibility(visibility: Int) {
        findViewById<LinearLayout>(R.id.refresh_tip).visibility = visibility
    }

    fun setErrorVisibility(visibility: Int) {
        findViewById<TextView>(R.id.error_button).visibility = visibility
    }

    fun setListener(clickListener: View.OnClickListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.clickListener = clickListener
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // If no listener has been set, the tap is still tracked but triggers nothing else.
        clickListener?.onClick(v)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}

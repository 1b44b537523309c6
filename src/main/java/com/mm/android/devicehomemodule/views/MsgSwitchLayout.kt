/*
 * Shows whether messages are being received or muted, as a status icon plus an optional tip text,
 * with a loading indicator that can stand in for the icon. setLoading swaps between the progress
 * animation and the status image. updateMessageStatus picks the text and the icon for the current
 * state. A global app setting decides whether the icon is a one-shot GIF or a static image. Before
 * each new icon is set, any GIF the image view already holds is detached and recycled.
 */
package com.mm.android.devicehomemodule.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.mm.android.devicehomemodule.R
import com.mm.android.oemconfigmodule.app.AppConfig

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class MsgSwitchLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        // Attaching the inflated children to this layout is what lets every later findViewById
        // lookup here resolve.
        LayoutInflater.from(context).inflate(R.layout.device_msg_switch_layout,this)
    }

    fun setLoading(isLoading: Boolean) {
        // The two views are kept mutually exclusive, so exactly one of the spinner and the status
        // image is visible.
        findViewById<GifImageView>(R.id.progress_bar).visibility = if (isLoading) View.VISIBLE else View.GONE
        findViewById<GifImageView>(R.id.message_status_image).visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    fun updateMessageStatus(isReceiving : Boolean, needSetTipText: Boolean) {
        // Release the previously shown animation before replacing it
        val oldGifDrawable = findViewById<GifImageView>(R.id.message_status_image).drawable
        if(oldGifDrawable is GifDrawable) {
            // The drawable is detached before recycle(), so the view never tries to draw a GIF
            // whose native memory has been released.
            findViewById<GifImageView>(R.id.message_status_image).setImageDrawable(null)
            (oldGifDrawable as GifDrawable).recycle()
        }
        if (isReceiving) {
            // When needSetTipText is false, the existing tip text and its selected state are left
            // unchanged, and only the icon is replaced.
            if(needSetTipText) {
                findViewById<AutoFlexTextView>(R.id.message_tip_text).setText(context.getText(R.string.home_disturb_state_off), TextView.BufferType.SPANNABLE)
                findViewById<AutoFlexTextView>(R.id.message_tip_text).setSelected(true)
            }
            if (AppConfig.getInstance().useGifIcon()) {
                // Each call decodes a new GifDrawable; the drawable-release step at the top of
                // this method frees it on the next update.
                val gifDrawable = GifDrawable(context.resources, R.drawable.receive)
                // A loop count of 1 plays the animation once and stops on its last frame instead
                // of repeating.
                gifDrawable.setLoopCount(1)
                findViewById<GifImageView>(R.id.message_status_image).setImageDrawable(gifDrawable)
            } else {
                findViewById<GifImageView>(R.id.message_status_image).setImageResource(R.drawable.home_icon_receive)
            }
        } else {
            if (needSetTipText) {
                findViewById<AutoFlexTextView>(R.id.message_tip_text).setText(context.getText(R.string.home_disturb_state_on), TextView.BufferType.SPANNABLE)
                // Receiving marks the tip text selected and muted clears it, so the selected state
                // mirrors the current message state.
                findViewById<AutoFlexTextView>(R.id.message_tip_text).setSelected(false)
            }
            if (AppConfig.getInstance().useGifIcon()) {
                val gifDrawable = GifDrawable(context.resources, R.drawable.mute)
                gifDrawable.setLoopCount(1)
                findViewById<GifImageView>(R.id.message_status_image).setImageDrawable(gifDrawable)
            } else {
                findViewById<GifImageView>(R.id.message_status_image).setImageResource(R.drawable.home_icon_nodisturb)
            }
        }
    }

    fun isTipTextReady(): Boolean {
        // Returns true only when the tip view exists in the inflated layout and its own
        // isAnimating reports true; a missing view gives false instead of a crash.
        return findViewById<AutoFlexTextView>(R.id.message_tip_text) != null && findViewById<AutoFlexTextView>(R.id.message_tip_text).isAnimating()
    }
}

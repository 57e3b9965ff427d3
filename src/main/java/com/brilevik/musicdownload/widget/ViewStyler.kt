/*
 * Builds pressed-state backgrounds for text views. applyColors parses two "#rrggbb" strings, wraps
 * each in a GradientDrawable with a 4 dp corner, and sets the result together with the text
 * colour; Color.parseColor throws IllegalArgumentException on a malformed string.
 */
package com.brilevik.musicdownload.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.TextView
import com.brilevik.musicdownload.util.DensityUtil

object ViewStyler {

    private const val CORNER_RADIUS_DP = 4f

    /** Gives [view] a rounded background of [normal], [pressed] while pressed ("#rrggbb"), and [textColor] text. */
    @JvmStatic
    fun applyColors(view: TextView, normal: String, pressed: String, textColor: Int) {
        val background = StateListDrawable()
        background.addState(intArrayOf(android.R.attr.state_pressed), rounded(Color.parseColor(pressed)))
        // An empty state set matches every state, so it must be added after the pressed entry or
        // the pressed colour would never be picked.
        background.addState(intArrayOf(), rounded(Color.parseColor(normal)))
        view.background = background
        view.setTextColor(textColor)
    }

    private fun rounded(color: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = DensityUtil.dpToPx(CORNER_RADIUS_DP)
    }
}

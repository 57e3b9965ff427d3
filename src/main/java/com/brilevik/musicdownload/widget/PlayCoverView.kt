package com.brilevik.musicdownload.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * The player's round cover (activity_play's iv_play_cover). It shows the bitmap it is given (already
 * cropped to a circle) and turns slowly while music plays.
 */
class PlayCoverView : AppCompatImageView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val rotator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f).apply {
        duration = 20_000L
        interpolator = LinearInterpolator()
        repeatCount = ValueAnimator.INFINITE
    }

    fun setBmp(bitmap: Bitmap) {
        setImageBitmap(bitmap)
    }

    /** Starts or resumes the rotation while [playing]; otherwise pauses it at the current angle. */
    fun setPlaying(playing: Boolean) {
        if (!playing) {
            rotator.pause()
        } else if (rotator.isStarted) {
            rotator.resume()
        } else {
            rotator.start()
        }
    }

    override fun onDetachedFromWindow() {
        rotator.cancel()
        super.onDetachedFromWindow()
    }
}

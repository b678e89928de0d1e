// Stand-in for the indicatorseekbar library (com.warkiz.widget): what onSeeking hands over.
package com.warkiz.widget

class SeekParams(
    @JvmField val seekBar: IndicatorSeekBar?,
    @JvmField val progress: Int,
    @JvmField val fromUser: Boolean
)

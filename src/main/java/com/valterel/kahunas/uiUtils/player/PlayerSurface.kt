/*
 * A PlayerView subclass whose JvmOverloads constructor supplies the Context and AttributeSet
 * constructors that XML inflation calls.
 */
package com.valterel.kahunas.uiUtils.player

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.PlayerView

class PlayerSurface @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : PlayerView(context, attributeSet, defStyleAttr)

/*
 * Finds the photo list and compare button in the fragment's view, creates an empty sectioned
 * adapter and tints the button with the theme accent colour. It must be built only after the
 * fragment's view exists, because the lookups force that view to be non-null.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import android.content.res.ColorStateList

import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class ProgressPhotosPresenter(var controller: ProgressPhotosFragment) {
    var recyclerView: RecyclerView? = null
    var compareButton: ExtendedFloatingActionButton? = null
    var recyclerViewAdapter: SectionedRecyclerViewAdapter? = null
    init {
        initUI()
        setTheme()
    }

    private fun initUI() {
        recyclerView = controller.view!!.findViewById(R.id.photos_recycler_view)
        recyclerViewAdapter = SectionedRecyclerViewAdapter()
        compareButton = controller.view!!.findViewById(R.id.photos_compare_btn)
    }

    private fun setTheme() {
        // Logic to set theme programmatically
        KIOThemeManager.shared.accentColor()?.let {
            // If the theme manager returns no accent colour, the button keeps the tint from its
            // layout.
            compareButton?.backgroundTintList = ColorStateList.valueOf(it)
        }
    }
}

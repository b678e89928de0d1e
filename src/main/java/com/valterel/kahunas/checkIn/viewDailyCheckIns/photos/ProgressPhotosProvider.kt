/*
 * Runs the progress photos list. On construction it builds the presenter, attaches a four-column
 * grid and the sectioned adapter, wires the compare toggle and fetches the current user's photos.
 * The response JSON is parsed into sublists, and each sublist becomes a section that reports
 * checks and unchecks back here. Selection mode and the clear flag live in the companion object,
 * so they are shared by every instance. The steps in init must run in this order: targets need the
 * presenter's views, and loading adds sections to the adapter the presenter created.
 */
package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

import androidx.recyclerview.widget.GridLayoutManager

import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.checkIn.PhotoCompareDialog
import com.valterel.kahunas.supportingFiles.model.KIOProgressPhotos
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.google.gson.Gson

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class ProgressPhotosProvider(
    var controller: ProgressPhotosFragment,
    var viewModel: ProgressPhotosViewModel): ProgressPhotosComparisonListener{
    private val TAG = this::class.java.simpleName
    companion object {
        /**
         * Flipped by the compare button and set back to false after each successful load.
         */
        var isSelectionMode: Boolean = false

        /**
         * Set to true when a pair is completed and back to false on every new selection.
         */
        var clearSelection: Boolean = false
    }

    private val selectedItems = arrayListOf<String>()

    var presenter: ProgressPhotosPresenter? = null

    init {
        // Init presenter
        presenter = ProgressPhotosPresenter(controller)

        // Init targets
        initTargets()

        // Load data
        loadData()
    }

    private fun initTargets() {
        presenter?.compareButton?.setOnClickListener {
            isSelectionMode = !isSelectionMode
            // A full rebind so every cell redraws for the new mode; the label then switches
            // between comparing and compare.
            presenter?.recyclerViewAdapter?.notifyDataSetChanged()
            if (isSelectionMode)
                presenter?.compareButton?.text = controller.context?.getString(R.string.check_in_comparing)
            else
                presenter?.compareButton?.text = controller.context?.getString(R.string.check_in_compare)
        }

        val sectionAdapter = presenter?.recyclerViewAdapter
        val spanCount = 4 // Number of items per row
        val layoutManager = GridLayoutManager(controller.context, spanCount)
        // Section headers span the full row, photos take one cell each
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With four spans, a header position returns 4 and fills its own row, while each photo
            // returns 1, so four photos share a row.
            override fun getSpanSize(position: Int): Int {
                return when (sectionAdapter?.getSectionItemViewType(position)) {
                    SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER -> spanCount
                    else -> 1
                }
            }
        }
        presenter?.recyclerView?.apply {
            this.layoutManager = layoutManager
            adapter = sectionAdapter
        }
    }

    private fun loadData() {
        // Nothing is fetched if no user or uuid is set by now; setting a user later does not start
        // a load from here.
        viewModel.currentUser.value?.let { user ->
            user.uuid?.let { uuid ->
                ApiClient.getClientProgressPhotos(uuid, object : ApiHelper.ApiRequestCallback {
                    override fun onResponse(response: ApiResponse?) {
                        // Parse JSON string from response object
                        val jsonString = response?.data
                        // If the data string is null, fromJson returns null, so the safe call
                        // below adds no sections.
                        val kioProgressPhotos = Gson().fromJson(jsonString, KIOProgressPhotos::class.java)
                        kioProgressPhotos?.forEach { sublist ->
                            val section = ProgressPhotosSection(sublist, this@ProgressPhotosProvider)
                            // A delete only refreshes the whole adapter; both arguments are
                            // ignored.
                            section.onDeleteAction = { _, _ ->
                                this@ProgressPhotosProvider.presenter?.recyclerViewAdapter?.notifyDataSetChanged()
                            }
                            presenter?.recyclerViewAdapter?.addSection(section)
                        }

                        // Reload adapter
                        isSelectionMode = false
                        presenter?.recyclerViewAdapter?.notifyDataSetChanged()
                    }

                    override fun onFailure(
                        errorCode: Int?,
                        errorMessage: String?,
                        response: ApiResponse?
                    ) {
                        // Skipped when the fragment is no longer attached to an activity.
                        controller.activity?.let {
                            Extensions.showFailureMessage(it, errorMessage)
                        }
                    }
                })
            }
        }
    }

    override fun onPhotoSelectedForComparison(imageUrl: String) {
        // Each check appends (an uncheck takes the photo out again). The second photo opens the
        // dialog with the two URLs, then empties the list for the next pair.
        selectedItems.add(imageUrl)
        clearSelection = false
        if (selectedItems.size == 2) {
            // Raised before the refresh so cells rebind with the flag set; the next selection
            // lowers it again.
            clearSelection = true
            presenter?.recyclerViewAdapter?.notifyDataSetChanged()
            // requireContext throws if the fragment is detached when the second photo arrives.
            val comparisonDialog = PhotoCompareDialog(controller.requireContext())
            comparisonDialog.initPhotosList(selectedItems)
            comparisonDialog.show()
            selectedItems.clear()
        }
    }

    override fun onPhotoDeselectedForComparison(imageUrl: String) {
        // Removes the first matching URL; a URL not in the list leaves it unchanged.
        selectedItems.remove(imageUrl)
    }

}

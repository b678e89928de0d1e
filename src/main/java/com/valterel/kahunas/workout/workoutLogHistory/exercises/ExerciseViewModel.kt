/*
 * Keeps the exercise list screen's state in a ViewModel, so the state outlives configuration
 * changes of its owner. The state covers the current and assignee users, a section type, separate
 * pagination for normal and search results, swap positions, tags, header and item-click flags, and
 * the list data exposed as LiveData. Each member is a private field with a plain getter and
 * setter, with no validation and no notification beyond what the LiveData does itself.
 */
package com.valterel.kahunas.workout.workoutLogHistory.exercises

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valterel.kahunas.supportingFiles.model.KIOUser
import com.valterel.kahunas.supportingFiles.newModels.KIOPaginationNew
import com.valterel.kahunas.uiUtils.Section

class ExerciseViewModel : ViewModel() {

    private var currentUser : KIOUser? = null

    /**
     * Starts true, so loading more stays enabled until a caller sets it to false.
     */
    private var loadMoreEnabled : Boolean = true
    private var type : Section? = null
    /**
     * Kept apart from searchPagination so the paging state of normal and search results can be
     * stored separately; both start null.
     */
    private var pagination : KIOPaginationNew? = null
    private var searchPagination : KIOPaginationNew? = null
    /**
     * Observers subscribe to this instance, but setArray replaces it. After that, observers
     * registered on the old instance get no further values from this ViewModel.
     */
    private var array: MutableLiveData<ArrayList<Any>> = MutableLiveData()

    private var assignToUser : KIOUser? = null
    private var addExerciseToList = false
    /**
     * These nullable flags start as null rather than false, so an unset value stays distinct from
     * an explicit false.
     */
    private var searchByTags : Boolean? = null
    private var swapExercise : Boolean? = null
    /**
     * The three swap values start null and are only stored here; nothing in this class checks them
     * against each other.
     */
    private var swapMainType : Int? = null
    private var swapMainPosition : Int? = null
    private var swapInternalPosition : Int? = null

    private var tagsList : List<String>? = null

    private var showHeader : Boolean? = false
    /**
     * Copied once from showHeader when the object is built, so it starts as false; later calls to
     * setShowHeader leave it unchanged.
     */
    private var disbaleItemClick : Boolean? = showHeader

    fun getCurrentUser(): KIOUser? {
        return currentUser
    }

    fun setCurrentUser(currentUser: KIOUser?) {
        this.currentUser = currentUser
    }

    fun getLoadMoreEnabled(): Boolean {
        return loadMoreEnabled
    }

    fun setLoadMoreEnabled(loadMoreEnabled: Boolean) {
        this.loadMoreEnabled = loadMoreEnabled
    }

    fun getType(): Section? {
        return type
    }

    fun setType(type: Section?) {
        this.type = type
    }

    fun getPagination(): KIOPaginationNew? {
        return pagination
    }

    fun setPagination(pagination: KIOPaginationNew?) {
        this.pagination = pagination
    }

    fun getSearchPagination(): KIOPaginationNew? {
        return searchPagination
    }

    fun setSearchPagination(searchPagination: KIOPaginationNew?) {
        this.searchPagination = searchPagination
    }

    fun getArray(): MutableLiveData<ArrayList<Any>> {
        return array
    }

    fun setArray(array: MutableLiveData<ArrayList<Any>>) {
        this.array = array
    }

    fun getAssignToUser(): KIOUser? {
        return assignToUser
    }

    fun setAssignToUser(assignToUser: KIOUser?) {
        this.assignToUser = assignToUser
    }

    fun getAddExerciseToList(): Boolean {
        return addExerciseToList
    }

    fun setAddExerciseToList(addExerciseToList: Boolean) {
        this.addExerciseToList = addExerciseToList
    }

    fun getSearchByTags(): Boolean? {
        return searchByTags
    }

    fun setSearchByTags(searchByTags: Boolean?) {
        this.searchByTags = searchByTags
    }

    fun getSwapExercise(): Boolean? {
        return swapExercise
    }

    fun setSwapExercise(swapExercise: Boolean?) {
        this.swapExercise = swapExercise
    }

    fun getSwapMainType(): Int? {
        return swapMainType
    }

    fun setSwapMainType(swapMainType: Int?) {
        this.swapMainType = swapMainType
    }

    fun getSwapMainPosition(): Int? {
        return swapMainPosition
    }

    fun setSwapMainPosition(swapMainPosition: Int?) {
        this.swapMainPosition = swapMainPosition
    }

    fun getSwapInternalPosition(): Int? {
        return swapInternalPosition
    }

    fun setSwapInternalPosition(swapInternalPosition: Int?) {
        this.swapInternalPosition = swapInternalPosition
    }

    fun getTagsList(): List<String>? {
        return tagsList
    }

    fun setTagsList(tagsList: List<String>?) {
        this.tagsList = tagsList
    }

    fun getShowHeader(): Boolean? {
        return showHeader
    }

    fun setShowHeader(showHeader: Boolean?) {
        this.showHeader = showHeader
    }

    fun getDisbaleItemClick(): Boolean? {
        return disbaleItemClick
    }

    fun setDisbaleItemClick(disbaleItemClick : Boolean?) {
        this.disbaleItemClick = disbaleItemClick
    }


}

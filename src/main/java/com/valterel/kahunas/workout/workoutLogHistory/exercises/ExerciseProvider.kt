/*
 * Drives an exercise list screen. It wires the search field, buttons, pull-to-refresh and
 * bottom-of-scroll paging to a paged exercise search request, and routes item taps to add, swap or
 * detail navigation. The provider builds the presenter from the fragment. It then sets up
 * listeners and the array observer before loadData fires the first request. Paging state lives in
 * the view model: one pagination for the unfiltered list, a separate search pagination for text
 * and tag queries, and a load-more flag. Each response either replaces the shared array or, past
 * page one, appends to it, and the observer pushes the result to the presenter.
 */
package com.valterel.kahunas.workout.workoutLogHistory.exercises

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.KIOExercise
import com.valterel.kahunas.supportingFiles.newModels.KIOExercisesNew
import com.google.gson.Gson

class ExerciseProvider(var controller: ExerciseFragment,var viewModel: ExerciseViewModel?) {

    /**
     * Property initializers run before init, so the presenter exists when initTargets and loadData
     * use it.
     */
    private var presenter:ExercisePresenter? =  ExercisePresenter(controller)
    /**
     * Listeners and the observer are set before loadData so the first response reaches the list.
     */
    init {
        initTargets()
        loadData()
    }

    private fun initTargets(){
        presenter?.headerMainTitle?.setText("Add Exercise")
        // This check reads the fragment's own viewModel, not the constructor parameter.
        if(controller.viewModel?.getShowHeader() == true){
            presenter?.headerView?.visibility = View.VISIBLE
            presenter?.headerMainTitle?.setText(controller.context?.resources?.getString(R.string.exercises_lib))
        }

        if(viewModel?.getAddExerciseToList() == true){
            presenter?.headerView?.visibility = View.VISIBLE
        }
        // The cast relies on loadData filling the array only with items taken from the parsed
        // exercises list.
        viewModel?.getArray()?.observe(controller.viewLifecycleOwner){
            presenter?.updateList(it as ArrayList<KIOExercise>)
        }

        // Resetting search paging makes a new query start from page 1 instead of continuing the
        // previous query's pages.
        presenter?.serchButton?.setOnClickListener {
            resetPages()
            search(presenter?.searchTextField?.text.toString())
        }

        // The empty field makes refreshData pass "", which falls back to the unfiltered list, or
        // to the tags in tag mode.
        presenter?.clearButton?.setOnClickListener {
            presenter?.searchTextField?.setText("")
            refreshData()
        }

        presenter?.headerBackBtn?.setOnClickListener {
            controller.context?.let {
                it.getActivity()?.topNavController()?.navigateUp()
            }
        }
        presenter?.searchTextField?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    resetPages()
                    search(presenter?.searchTextField?.text.toString())
                    true
                }
                else -> false
            }
        }
        setupRecycler()
    }

    /**
     * Only search pagination is cleared; the unfiltered list keeps its own page position.
     */
    private fun resetPages(){
        viewModel?.setSearchPagination(null)
        viewModel?.setLoadMoreEnabled(true)
    }

    /**
     * The adapter must already be an ExerciseAdapterNew set by the presenter, otherwise the cast
     * throws.
     */
    fun setupRecycler(){
        (presenter?.itemsRecycler?.adapter as ExerciseAdapterNew).onItemClick = { itemKIO, pos ->
            if(viewModel?.getDisbaleItemClick() == false){
                // In add mode the picked exercise goes back as JSON through the previous back
                // stack entry's saved state, then the screen pops.
                if(viewModel?.getAddExerciseToList() == true){
                    controller.findNavController().previousBackStackEntry?.savedStateHandle?.set("RESULT_FROM_ADD_EXERCISE",Gson().toJson(itemKIO))
                    controller.findNavController().navigateUp()
                }else if(viewModel?.getSwapExercise() == true){
                    // Positions default to -1 when the view model has none, so the receiver can
                    // tell a missing value from position 0.
                    controller.findNavController().previousBackStackEntry?.savedStateHandle?.apply {
                        val bundle = Bundle().apply {
                            putString("RESULT_FROM_SWAP_EXERCISE",Gson().toJson(itemKIO))
                            putInt("maintype",viewModel?.getSwapMainType() ?: -1)
                            putInt("mainposition",viewModel?.getSwapMainPosition() ?: -1)
                            putInt("internalposition",viewModel?.getSwapInternalPosition() ?: -1)
                        }
                        set("swapbundle",bundle)
                    }
                    controller.findNavController().navigateUp()
                }else{
                    println("PRESSED_POSITION $pos || $itemKIO")
                    // With no add or swap mode, taps open the detail screen with the exercise and
                    // current user as JSON strings.
                    val bundle = Bundle().apply {
                        putSerializable("exercise", Gson().toJson(itemKIO))
                        putSerializable("user", Gson().toJson(viewModel?.getCurrentUser()))
                    }
                    controller.context?.getActivity()?.topNavController()?.navigateTo(R.id.exerciseDetailsNewFragment,bundle)
                }
            }
        }
        // Pull-to-refresh resets both paginations and re-enables paging, then reloads with
        // whatever text is in the field.
        presenter?.swipeRefreshLayout?.setOnRefreshListener {
            viewModel?.setLoadMoreEnabled(true)
            viewModel?.setPagination(null)
            viewModel?.setSearchPagination(null)
            search(presenter?.searchTextField?.text.toString())
        }

        presenter?.scrollView?.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            // Load the next page once the list is scrolled to the bottom
            if(scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight){
                // The flag turns off after the last page or a "not found" style failure, so
                // further bottom scrolls send no request.
                if(viewModel?.getLoadMoreEnabled() == true){
                    presenter?.swipeRefreshLayout?.isRefreshing = true
                    search(presenter?.searchTextField?.text.toString())
                }
            }
        }
    }


    /**
     * A null or empty search means the unfiltered list, unless tag mode is on.
     */
    fun loadData(search: String? = null){
        println("START_SERCH")
        val networkResult = object:ApiHelperNew.ApiRequestCallback{
            override fun onResponse(response: ApiResponseNew?) {
                if(viewModel?.getSearchByTags() == true){
                    controller.visibilityCallback?.showFragment()
                }
                println("EXERCISE_LISR $response")

                var formatResponse:KIOExercisesNew? = null

                val array = ArrayList<Any>()
                try {
                    // On a parse failure formatResponse stays null: pagination is stored as null,
                    // paging stops and the array is left untouched.
                    formatResponse = Gson().fromJson(response?.data,KIOExercisesNew::class.java)
                }catch (e: Exception){
                    println("FORMAT_CAPUT $e")
                }

                // Tag requests read their next page from searchPagination, whatever the text.
                if(search.isNullOrEmpty() && viewModel?.getSearchByTags() != true){
                    // Old items are kept only past page one. For example, current_page 2 appends
                    // to the existing array, while page 1 or a missing pagination replaces it.
                    viewModel?.setPagination(formatResponse?.pagination)
                    if((viewModel?.getPagination()?.current_page ?: 1) > 1){
                        array.addAll(viewModel?.getArray()?.value ?: emptyList<Any>())
                    }
                }else{
                    viewModel?.setSearchPagination(formatResponse?.pagination)
                    if((viewModel?.getSearchPagination()?.current_page ?: 1) > 1){
                        array.addAll(viewModel?.getArray()?.value ?: emptyList<Any>())
                    }
                }


                // A missing next_page, including after a parse failure, ends paging.
                if(formatResponse?.pagination?.next_page == null){
                    viewModel?.setLoadMoreEnabled(false)
                }

                presenter?.swipeRefreshLayout?.isRefreshing = false

                // The array is published only when exercises are present; otherwise the list keeps
                // its previous contents.
                formatResponse?.exercises?.let {
                    array.addAll(it)
                    viewModel?.getArray()?.value = array
                    println("FORMATER_ARRAY_OF_EXERCISES ${viewModel?.getArray()?.value}")
                }

            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                presenter?.swipeRefreshLayout?.isRefreshing = false
                if(viewModel?.getSearchByTags() == true){
                    // In tag mode an empty-string search hides the fragment. A null search (the
                    // initial load) or any text shows "Nothing found".
                    if(search != null && search.isEmpty()){
                        controller.visibilityCallback?.hideFragment()
                    }else{
                        controller.activity?.let { Extensions.showFailureMessage(it,"Nothing found") }
                    }
                }else{
                    // A message containing "found", in any case, is treated as the end of results
                    // and only stops paging, with no message shown.
                    if(message?.contains("found",true) == true){
                         viewModel?.setLoadMoreEnabled(false)
                    }else{
                        controller.activity?.let { Extensions.showFailureMessage(it,message) }
                    }
                }
            }
        }
        presenter?.swipeRefreshLayout?.isRefreshing = true
        if(viewModel?.getSearchByTags() == true){
            var reqeustString = StringBuilder()
            // Tags are joined here. A single tag is sent as is, while several each get a trailing
            // comma: [chest, back] becomes "chest,back,".
            if(viewModel?.getTagsList()?.size ?: 0 == 1){
                reqeustString.append(viewModel?.getTagsList()?.get(0))
            }else if(viewModel?.getTagsList()?.size ?: 0 > 1){
                viewModel?.getTagsList()?.forEach {
                    reqeustString.append(it)
                    reqeustString.append(",")
                }
            }

            // Typed text replaces the tags. Refresh, scrolling and the search button pass the
            // field text, so an empty field keeps the tags; with no tags either, the fragment hides.
            if(!search.isNullOrEmpty()){
                reqeustString.clear()
                reqeustString.append(search)
            }

            if(reqeustString.toString().isNotEmpty()){
                // Tag queries page with the search pagination, starting at page 1 when it is null.
                ApiClient.searchExercise((viewModel?.getSearchPagination()?.next_page ?: 1),"tag",reqeustString.toString(),networkResult)
            }else{
                controller.visibilityCallback?.hideFragment()
            }
        }else{
            // The unfiltered list clears search pagination so a later text query starts fresh, and
            // it pages with its own pagination.
            if(search.isNullOrEmpty()){
                viewModel?.setSearchPagination(null)
                ApiClient.searchExercise((viewModel?.getPagination()?.next_page ?: 1),"",null,networkResult)
            }else{
                // Text containing a comma is sent as a tag query, e.g. "legs,arms" becomes type
                // "tag"; anything else searches by name.
                val type = if(search?.contains(",") == true) "tag" else "name"
                ApiClient.searchExercise((viewModel?.getSearchPagination()?.next_page ?: 1),type,search,networkResult)
            }
        }
    }

    /**
     * The page requested comes from the current view model state, so callers reset the paginations
     * first when they want a fresh query.
     */
    fun search(text:String){
        loadData(text)
    }

    /**
     * refreshData mirrors pull-to-refresh: it clears all paging state and reloads using the field
     * text.
     */
    fun refreshData(){
        viewModel?.setLoadMoreEnabled(true)
        viewModel?.setPagination(null)
        viewModel?.setSearchPagination(null)
        search(presenter?.searchTextField?.text.toString())
    }
}

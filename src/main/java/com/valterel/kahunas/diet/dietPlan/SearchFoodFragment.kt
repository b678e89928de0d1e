/*
 * Lets the user find foods for one meal of the current log day and add them, across three tabs:
 * All (server search), Recent (local cache) and My Food (cache refreshed from the server). Each
 * load path ends in updateItems, which takes the selected tab's list from getItems, filters it by
 * the search box and hands it to DietMacrosAdapter. Click and swipe positions are resolved the
 * same way, so both tab and search text decide which food a row means. Typing is debounced through
 * textSearchHandler before reloadData picks a loader by tab.
 */
package com.valterel.kahunas.diet.dietPlan

import android.Manifest
import android.content.res.ColorStateList
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.diet.DietMacrosAdapter
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietMacrosItem
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.valterel.kahunas.uiUtils.SwipeHelper
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

class SearchFoodFragment : Fragment(), TabLayout.OnTabSelectedListener, DietMacrosAdapter.AdapterSelectionModeListener {
    /**
     * Index into the current log day's meals that every add path writes to; onViewCreated sets it
     * from the arguments, with 0 as the default.
     */
    var selectedMealPosition:Int?=null
    var tabLayout: TabLayout? = null
    var adapter:DietMacrosAdapter?=null

    /**
     * Server results for the All tab; null before any search and after the search box is cleared.
     */
    var foodsArray: ArrayList<KIODietFood>? = null
    /**
     * Foods for the My Food tab, taken from the "foodsMyArray" cache and then replaced by the
     * server answer.
     */
    var foodsMyArray: ArrayList<KIODietFood>? = null
    /**
     * Foods for the Recent tab, taken from the "foodsRecentArray" cache, filtered by name while a
     * search is typed.
     */
    var  foodsRecentArray: ArrayList<KIODietFood>? = null

    /**
     * Last selection reported by the adapter in selection mode; the add-selected button reads it.
     */
    var selectFoodItemsList:List<KIODietMacrosItem>?=null

    /**
     * Registered as a property initializer, because AndroidX only accepts result launchers
     * registered before the fragment is created. On grant the scanner opens, on denial a toast
     * explains why it did not.
     */
    private val permissionsResultCallback: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted==true) {
                openScanner()
            }
            else if (isGranted==false) {
                Toast.makeText(context,"Please grant camera permission to use the Scanner",Toast.LENGTH_SHORT).show()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_search_food, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tab indexes 0, 1 and 2 set here are the cases every when on selectedTabPosition relies
        // on.
        selectedMealPosition = arguments?.getInt("selectedMealPosition",0)
        tabLayout = requireView().findViewById<TabLayout>(R.id.tablayoutfood)
        tabLayout?.let { it.addTab(it.newTab().setText("All")) }
        tabLayout?.let { it.addTab(it.newTab().setText("Recent")) }
        tabLayout?.let { it.addTab(it.newTab().setText("My Food")) }

        // Row clicks resolve the position again through getItems, so the food picked matches the
        // current tab and search filter; any failure there, such as a stale index, is only
        // printed.
        adapter = DietMacrosAdapter(KIONutritionLogManager.shared.currentDietPlan?.settings) { position ->
            var selectedItem:KIODietFood? = null
            try {
                val items = getItems()
                selectedItem = items?.get(position)
                openFoodAdd(selectedItem)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Fills the adapter before the RecyclerView gets it; on first load only the All list
        // exists, which is still null, so nothing is drawn yet.
        updateItems()
        requireView().findViewById<RecyclerView>(R.id.foods_recycler_view)?.adapter = adapter
        try {
            val recyclerView: RecyclerView = requireView().findViewById(R.id.foods_recycler_view)
            setupSwipeHelper(recyclerView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        adapter?.setSelectionModeListener(this)
        requireView().findViewById<RecyclerView>(R.id.foods_recycler_view).adapter = adapter
        setTheme()
        setupSearch()
        initTargets()
        initHandlers()

        // Cached lists are shown first so the Recent and My Food tabs have rows without waiting
        // for the network.
        loadCachedRecent()
        loadCachedMyFoods()
        loadRecentFoods()
        updateMacroVisibility()
    }

    override fun onDestroyView() {
        // A reload still waiting for typing to pause is dropped with the view it would read.
        textSearchHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
    private fun updateMacroVisibility(){
        val currentDietPlan = KIONutritionLogManager.shared.currentDietPlan
        // Passes the four macro header labels to the current diet plan; with no plan the headers
        // are left as they are.
        currentDietPlan?.updateMacrosVisibility(null, requireView().findViewById<TextView>(R.id.calories_text_view), requireView().findViewById<TextView>(R.id.protein_text_view), requireView().findViewById<TextView>(R.id.fat_text_view), requireView().findViewById<TextView>(R.id.carbs_text_view))
    }

    private fun setupSwipeHelper(recyclerView:RecyclerView) {

        // Each food row gets a Quick Add swipe button
        val swipeHelper = ItemTouchHelper(object : SwipeHelper(recyclerView) {
            override fun instantiateUnderlayButton(position: Int): List<SwipeHelper.UnderlayButton> {
                return listOf(copyButton(position))
            }
        })
        swipeHelper.attachToRecyclerView(recyclerView)
    }

    /** Swipe button that adds the food straight to the selected meal and goes back */
    internal fun copyButton(foodPosition:Int): SwipeHelper.UnderlayButton {
        return SwipeHelper.UnderlayButton(
            requireContext(),
            "Quick Add",
            14.0f,
            R.color.colorYesHabit,
            object : SwipeHelper.UnderlayButtonClickListener {
                override fun onClick() {
                    val items = getItems() ?: return

                    // foodPosition indexes the list getItems rebuilds from the current tab and
                    // query, the same list updateItems gave the adapter.
                    val selectedItem = items[foodPosition] ?: return

                    // Adds to the meal at selectedMealPosition, falling back to meal 0, then
                    // leaves the screen without opening the add-food form.
                    KIONutritionLogManager.shared.currentLogDay?.meals?.get(selectedMealPosition?:0)?.addFood(selectedItem)
                    activity?.onBackPressed()
                }
            }
        )
    }


    /**
     * Reads a JSON array of foods saved under key; a missing string or a parse error both give
     * null, so callers keep or reset their own list.
     */
    private fun loadCache(key: String): ArrayList<KIODietFood>? {
        val jsonString = DataManager.shared.getSavedString(key)
        if (jsonString != null) {
            try {
                val gson = Gson()
                val foodArray: Array<KIODietFood> = gson.fromJson(jsonString, Array<KIODietFood>::class.java)
                return ArrayList(foodArray.toList())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
    private fun loadCachedRecent(){
        // Reset to an empty list first, so after this call foodsRecentArray is never null even
        // with no cache.
        foodsRecentArray = ArrayList<KIODietFood>()
        loadCache("foodsRecentArray")?.let {
            foodsRecentArray = it
        }
    }
    private fun searchRecent(text:String):ArrayList<KIODietFood>{
        loadCache("foodsRecentArray")?.let {
            // Match is case-insensitive and the query is trimmed, for example "Egg " finds "Boiled
            // egg"; getItems later filters the same list again by the raw query.
            return ArrayList(it.filter { (it.name ?: "").lowercase().contains(text.lowercase().trim()) })
        }
        return ArrayList<KIODietFood>()
    }


    private fun loadCachedMyFoods(){
        // Without a cache the previous foodsMyArray is kept, which may still be null.
        loadCache("foodsMyArray")?.let{
            foodsMyArray = it
        }
    }

    fun getItems():ArrayList<KIODietFood>?{
        var items = foodsArray
        // A position outside 0 to 2, or no tab layout, leaves the All list in place.
        when (tabLayout?.selectedTabPosition) {
            0 -> {
                items = foodsArray
            }
            1 -> {
                items = foodsRecentArray
            }
            2 -> {
                items = foodsMyArray
            }
        }
        // removeSuffix drops a single trailing space only: "egg " becomes "egg", while "egg  "
        // stays "egg ".
        val query = requireView().findViewById<EditText>(R.id.search_input_text)?.text.toString().removeSuffix(" ")
        if (query.isNotEmpty()) {
            items = if (items!=null) {
                // Case-insensitive name match; foods with no name never match a non-empty query.
                ArrayList(items.filter { it.name?.contains(query,true) == true })
            } else {
                ArrayList<KIODietFood>()
            }
        }

        return items
    }
    fun updateItems() {
        // An answer that comes after the view is gone has nothing to show.
        if (view == null) return
        // Any load finishing through here hides the spinner.
        showLoading(false)
        requireView().findViewById<TextView>(R.id.nothing_found_view)?.visibility = View.GONE
        val items = getItems()
        // The nothing-found label shows only for an empty list; a null list hides both it and the
        // column titles.
        if (items?.isEmpty() == true) requireView().findViewById<TextView>(R.id.nothing_found_view)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.titles_view)?.visibility = if (items?.isNotEmpty() == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
        items?.forEach {
            // Macros are corrected in place before the adapter draws the rows.
            it.fixMacros()
        }

        // With a null list the adapter keeps whatever rows it had.
        if (items != null) {
            adapter?.updateItems(items)
        }
    }
    private fun initHandlers() {
        // Retrieve the navigation controller
        val navController = findNavController()

        val backStackEntry = navController.currentBackStackEntry
        // The scanner screen returns its code through this entry's saved state; removing the key
        // right away stops the same result from showing again when the observer fires on a later
        // lifecycle restart.
        backStackEntry?.savedStateHandle?.getLiveData<String>("SCAN_RESULT")?.observe(backStackEntry, androidx.lifecycle.Observer { value ->
            backStackEntry.savedStateHandle.remove<String>("SCAN_RESULT")
            if (value != null) {
                Toast.makeText(context?.let { Extensions.getActivity(it) }, "Contents = ${value} ", Toast.LENGTH_LONG).show()
            }
        })
    }

    // region User actions
    fun initTargets() {
        requireView().findViewById<ImageView>(R.id.imgbarcodescanner)?.setOnClickListener {
            checkCamera()
        }
        requireView().findViewById<ImageButton>(R.id.back_button)?.setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.create_food_button)?.setOnClickListener {
            context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.let {
                with(Extensions) { it.navigateTo(R.id.createFoodFragment, null) }
            }
        }
        requireView().findViewById<Button>(R.id.add_selected_items_btn).setOnClickListener {
            // Acts only when the adapter has reported a non-empty selection; the foods go to the
            // chosen meal and the screen is popped.
            selectFoodItemsList?.let {
                if (it.isNotEmpty()) {
                    selectedMealPosition?.let { position ->
                        KIONutritionLogManager.shared.currentLogDay?.meals?.get(position)?.addFoods(
                            selectFoodItemsList as ArrayList<KIODietFood>)
                    }
                    context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.popBackStack()
                }
            }
        }
        tabLayout?.addOnTabSelectedListener(this)
    }

    private fun checkCamera() {
        // Asks for the camera permission only when it is missing; the launcher's callback then
        // opens the scanner on grant.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsResultCallback.launch(Manifest.permission.CAMERA)
        } else {
            openScanner()
        }
    }

    private fun openScanner(){
        val bundle = Bundle()
        // The meal index travels with the scanner so a scanned food lands in the same meal.
        bundle.putInt("selectedMealPosition", selectedMealPosition?:0)
        context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.let {
            with(Extensions) { it.navigateTo(R.id.scannerFragment, bundle) }
        }
    }

    private fun openFoodAdd(food:KIODietFood?) {
        val bundle = Bundle()
        // The food is passed as JSON under "food"; a null food sends only the meal index.
        food?.let {
            bundle.putString("food", Gson().toJson(food))
        }
        bundle.putInt("selectedMealPosition", selectedMealPosition?:0)
        context?.let { Extensions.getActivity(it) }?.let { Extensions.topNavController(it) }?.let {
            with(Extensions) { it.navigateTo(R.id.addFoodFragment, bundle) }
        }
    }

    // endregion

    // region Thmemes
    fun setTheme() {
        // With no accent color every themed view keeps its layout colors.
        val foregroundColor = KIOThemeManager.shared.accentColor()
        foregroundColor?.let { color ->
            requireView().findViewById<ImageButton>(R.id.back_button)?.imageTintList = ColorStateList.valueOf(color)
            requireView().findViewById<ImageView>(R.id.imgbarcodescanner)?.imageTintList = ColorStateList.valueOf(color)


            requireView().findViewById<TextView>(R.id.create_food_button)?.setTextColor(color)

            requireView().findViewById<EditText>(R.id.search_input_text)?.let {
                it.setCursorColor(requireContext(),color)
            }
            requireView().findViewById<Button>(R.id.add_selected_items_btn)?.let {
                it.setBackgroundColor(color)
            }

            (tabLayout?.setTabTextColors(R.color.SecondaryTextColor, color))
            context?.let{
                // Resolves the secondary text color against the current theme for the unselected
                // tabs; a null lookup skips the call.
                val textColor = it.getResources()?.getColor(R.color.SecondaryTextColor, it.getTheme())?:return@let
                (tabLayout?.setTabTextColors(textColor, color))
            }
            tabLayout?.setSelectedTabIndicatorColor(color)
        }
    }
    //endregion

    //region loadData
    fun setupSearch() {
        requireView().findViewById<EditText>(R.id.search_input_text)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Debounce: each change cancels the pending reload and schedules a new one 500 ms
            // later, so typing "egg" quickly makes one reload after the last key.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textSearchHandler.removeCallbacksAndMessages(null)
                textSearchHandler.postDelayed({
                    reloadData()
                }, 500)
            }
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<ImageButton>(R.id.clear_search_button)?.visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })

        // The keyboard's search action reloads at once; returning false lets the field keep its
        // default handling of the action.
        requireView().findViewById<EditText>(R.id.search_input_text)?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reloadData()
                activity?.let {
                    Extensions.closeSoftKeyboard(
                        it,
                        requireView().findViewById<EditText>(R.id.search_input_text)
                    )
                }
            }
            false
        }
        requireView().findViewById<ImageButton>(R.id.clear_search_button)?.setOnClickListener {
            // Clearing the text also fires the watcher above, so a delayed reload follows this
            // immediate one.
            requireView().findViewById<EditText>(R.id.search_input_text)?.setText("")
            activity?.let {
                Extensions.closeSoftKeyboard(
                    it,
                    requireView().findViewById<EditText>(R.id.search_input_text)
                )
            }
            reloadData()
        }
    }
    /**
     * Created with no looper argument, so it runs posted reloads on the looper of the thread that
     * constructs the fragment.
     */
    var textSearchHandler: Handler = Handler();

    fun loadData() {
        val value = requireView().findViewById<EditText>(R.id.search_input_text)?.text.toString().removeSuffix(" ")
        if (value.isEmpty()) {
            // An empty box resets the All list to null, which updateItems treats as nothing to
            // show.
            foodsArray = null
            updateItems()
            return
        }
        // One or two characters send no request and leave the current list as it is; for example
        // "eg" waits for a third letter.
        if (value.length < 3) return
        // The spinner is only wanted when All is the visible tab.
        if (tabLayout?.selectedTabPosition == 0) showLoading()
        ApiClient.foodSearch(value, object:ApiHelper.ApiRequestCallback{
            override fun onResponse(response: ApiResponse?) {
                try {
                    val gson = Gson()
                    val asJsonArray = response?.data?.asJsonArray
                    val foodArray: Array<KIODietFood> = gson.fromJson(asJsonArray, Array<KIODietFood>::class.java)
                    // If the user switched tabs before the answer came, the result is only stored;
                    // updateItems draws the tab now selected.
                    foodsArray = ArrayList(foodArray.toList())
                    updateItems()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(
                code: Int?,
                message: String?,
                response: ApiResponse?
            ) {
                showLoading(false)
                // Reads as (contains == true) == false: a message without "found", or a null
                // message, is shown as a failure, while one containing "found" is treated as an
                // empty result list.
                if (message?.contains("found", true) == true == false) {
                    activity?.let { Extensions.showFailureMessage(it,message) };
                } else {
                    foodsArray = ArrayList<KIODietFood>();
                    updateItems();
                }
            }
        })
    }

    override fun onTabSelected(p0: TabLayout.Tab?) {
        // Shows the new tab's cached list at once, then reloadData refreshes it.
        updateItems()
        reloadData()
    }

    override fun onTabUnselected(p0: TabLayout.Tab?) {
    }

    override fun onTabReselected(p0: TabLayout.Tab?) {
    }

    fun reloadData() {
        // Multi-select is allowed only on the Recent and My Food tabs; All switches it off.
        when (tabLayout?.selectedTabPosition) {
            0 -> {
                adapter?.canUseSelectionMode = false
                loadData()
            }
            1 -> {
                adapter?.canUseSelectionMode = true
                loadRecentFoods()
            }
            2 -> {
                adapter?.canUseSelectionMode = true
                loadMyFoods()
            }
        }
    }

    private fun loadMyFoods(){
        val search = requireView().findViewById<EditText>(R.id.search_input_text)?.text.toString().removeSuffix(" ")
        // With no search, the cached list is drawn at once and the server call below still
        // refreshes it.
        if (search.isEmpty()) {
            loadCachedMyFoods()
            updateItems()
        }

        if (tabLayout?.selectedTabPosition == 2) showLoading()
        // Runs for any search text, including empty, unlike loadData which needs at least three
        // characters.
        ApiClient.foodSearch(true,search, object:ApiHelper.ApiRequestCallback{
            override fun onResponse(response: ApiResponse?) {
                try {
                    val gson = Gson()
                    val asJsonArray = response?.data?.asJsonArray
                    val foodArray: Array<KIODietFood> = gson.fromJson(asJsonArray, Array<KIODietFood>::class.java)
                    foodsMyArray = ArrayList(foodArray.toList())
                    foodsMyArray?.forEach {
                        it.fixMacros()
                    }
                    // Only the unfiltered list is cached, so a search never overwrites the full My
                    // Food cache.
                    if (search.isEmpty()){
                        DataManager.shared.saveString(Gson().toJson(foodsMyArray), "foodsMyArray")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after a parse error too, so the spinner is hidden and the old list redrawn.
                updateItems()
            }

            override fun onFailure(
                code: Int?,
                message: String?,
                response: ApiResponse?
            ) {
                showLoading(false)
                // Same message test as in loadData: no "found" means a failure message, otherwise
                // an empty My Food list.
                if (message?.contains("found", true) == true == false) {
                    activity?.let { Extensions.showFailureMessage(it,message) };
                } else {
                    foodsMyArray = ArrayList<KIODietFood>();
                    updateItems();
                }
            }
        })
    }


    private fun loadRecentFoods(){
        val search = requireView().findViewById<EditText>(R.id.search_input_text)?.text.toString().removeSuffix(" ")
        // Recent foods never touch the network; the search is run over the cache.
        if (search.isEmpty()) {
            loadCachedRecent()
        } else {
            foodsRecentArray = searchRecent(search)
        }
        updateItems()
    }


    fun showLoading(loading:Boolean = true) {
        if (view == null) return
        if (loading) {
            // The spinner appears only when the current list exists and is empty, so a null list
            // or one with rows shows none.
            val items = getItems()
            if (items != null) {
                if (items.isEmpty()) {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
                }
            }
            requireView().findViewById<TextView>(R.id.nothing_found_view)?.visibility = View.GONE
        } else {
            requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
        }
    }
    //endregion



    override fun onRequestEnableSelectionMode() {
        adapter?.isSelectionMode = true
        // Every row is redrawn because each one changes to its selection look.
        adapter?.notifyDataSetChanged()
        requireView().findViewById<Button>(R.id.add_selected_items_btn).visibility = View.VISIBLE
    }

    override fun onRequestChangeSelection(position: Int, selectedItems: Int) {
        // RecyclerView throws if notified while it computes layout, so the row refresh is skipped
        // during a layout pass.
        if (requireView().findViewById<RecyclerView>(R.id.foods_recycler_view)?.isComputingLayout == false) {
            adapter?.notifyItemChanged(position)
        }
        // The button label carries the count the adapter reports, for example "Add Food Items
        // (3)".
        requireView().findViewById<Button>(R.id.add_selected_items_btn).text = "Add Food Items (${selectedItems})"

    }

    override fun onRequestSelectionDone(list: List<KIODietMacrosItem>) {
        // Kept until the add-selected button is pressed; the adapter sends the full current
        // selection each time.
        selectFoodItemsList = list
    }

}

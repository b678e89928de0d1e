/*
 * Lets the user look up foods by typed text or barcode and shows the results in a list, then
 * passes a chosen food or a new-food request on to the edit screen. Typing schedules a search that
 * runs once the text has been still for 500 ms. The search replaces foodsArray, and the adapter is
 * updated with it right away, so row clicks find the same food that was tapped. Leaving for the
 * scanner or the editor closes the current top-level destination and then opens the target. The
 * target gets position -1 and the incoming destination argument. Camera permission is checked or
 * requested before the scanner opens.
 */
package com.valterel.kahunas.coach.editPlan.diet

import android.Manifest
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
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.diet.DietMacrosAdapter
import com.valterel.kahunas.supportingFiles.Extensions.closeSoftKeyboard
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showFailureMessage
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.ApiHelper
import com.valterel.kahunas.supportingFiles.network.ApiResponse
import com.valterel.kahunas.supportingFiles.setCursorColor
import com.google.gson.Gson

class FoodSearchFragment : Fragment() {

    /**
     * Replaced as a whole on every search or clear rather than edited in place; row clicks index
     * into it, so it must always be the list last given to the adapter.
     */
    var foodsArray = ArrayList<KIODietFood>()

    var adapter: DietMacrosAdapter? = null

    /**
     * One handler is shared by every pending search, so clearing its callbacks cancels every
     * search still waiting.
     */
    var textSearchHandler = Handler()

    // Create an ActivityResultLauncher with PermissionsResultCallback
    private val permissionsResultCallback = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        // Handle permission granted and denied cases...
        if (isGranted == true) {
            // Permission granted
            openScanner()
        } else if (isGranted == false) {
            // Permission denied, show a warning message
            Toast.makeText(context, "Please grant camera permission to use the Scanner", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_food_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter reports a row index; an index that no longer fits foodsArray throws, and the
        // error is only printed.
        adapter = DietMacrosAdapter {
            try {
                openFoodEdit(foodsArray[it])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Starts from the current foodsArray, so a recreated view shows the last results again
        // instead of an empty list.
        adapter?.updateItems(foodsArray)
        requireView().findViewById<RecyclerView>(R.id.foods_recycler_view).adapter = adapter

        setTheme()

        setupSearch()

        initTargets()

        initHandlers()
    }

    override fun onDestroyView() {
        // A search still waiting for typing to pause is dropped with the view it would read.
        textSearchHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    fun initTargets() {

        requireView().findViewById<ImageView>(R.id.imgbarcodescanner).setOnClickListener {
            checkCamera()
        }

        requireView().findViewById<Button>(R.id.cancel_button)?.apply {
            setOnClickListener {
                activity?.onBackPressed()
            }
        }

        requireView().findViewById<TextView>(R.id.create_food_button)?.apply {
            setOnClickListener {
                openFoodEdit(null)
            }
        }
    }

    private fun initHandlers() {

        // If there is no current back stack entry, no scan results are observed.
        val navBackStackEntry = findNavController().currentBackStackEntry ?: return
        val savedStateHandle = navBackStackEntry.savedStateHandle
        // The observer is tied to the back stack entry's lifecycle rather than the view's, and the
        // key is removed on delivery so the same result is not shown twice when observing resumes.
        savedStateHandle.getLiveData<String?>("SCAN_RESULT")
            ?.observe(navBackStackEntry, Observer<String?> { result: String? ->
                savedStateHandle.remove<String>("SCAN_RESULT")
                if (result != null) {
                    Toast.makeText(context?.getActivity(), "Contents = $result ", Toast.LENGTH_LONG)
                        .show()
                }
            })
    }

    private fun checkCamera() {

        when {
            // Already granted opens the scanner directly; otherwise the request runs, and the
            // scanner opens only if the user grants it.
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                // Permission is granted, open Scanner...
                openScanner()
            }

            else -> {
                // Request permission using the ActivityResultLauncher
                permissionsResultCallback.launch(Manifest.permission.CAMERA)
            }
        }
    }

    private fun openScanner() {
        // Bundle.getInt returns 0 for a missing key, so -1 is used only when the fragment has no
        // arguments at all; arguments without "destination" pass 0.
        val bundle = bundleOf(
            "position" to -1,
            "destination" to (arguments?.getInt("destination") ?: -1)
        )

        // Each call finds the top controller again, so the second step runs on the controller
        // after it has moved up.
        context?.getActivity()?.topNavController()?.navigateUp()
        context?.getActivity()?.topNavController()?.navigateTo(R.id.scannerFragment, bundle)
    }

    private fun openFoodEdit(food: KIODietFood?) {
        val bundle = bundleOf(
            "position" to -1,
            "destination" to (arguments?.getInt("destination") ?: -1)
        )
        // A null food leaves out the "food" key, which the edit screen receives for a new food;
        // otherwise the food travels as JSON.
        if (food != null) bundle.putString("food", Gson().toJson(food))

        context?.getActivity()?.topNavController()?.navigateUp()
        context?.getActivity()?.topNavController()?.navigateTo(R.id.editFoodFragment, bundle)
    }

    fun setTheme() {
        // With no accent color set, all three views keep their layout colors.
        KIOThemeManager.shared.accentColor()?.let {
            requireView().findViewById<Button>(R.id.cancel_button)?.apply {
                setTextColor(it)
            }

            requireView().findViewById<TextView>(R.id.create_food_button)?.apply {
                setTextColor(it)
            }

            requireView().findViewById<EditText>(R.id.search_input_text)?.apply {
                setCursorColor(requireContext(), it)
            }
        }
    }

    fun setupSearch() {
        requireView().findViewById<EditText>(R.id.search_input_text)?.apply {

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val clearButton = requireView().findViewById<ImageButton>(R.id.clear_search_button)
                    // The clear button is shown only while there is text to clear.
                    clearButton?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Do nothing
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Debounce: typing "egg" quickly posts a search on each keystroke, and each
                    // keystroke cancels the previous one, so only one search runs, 500 ms after
                    // the final "g".
                    textSearchHandler.removeCallbacksAndMessages(null)
                    textSearchHandler.postDelayed({ loadData() }, 500)
                }
            })

            // Returning false lets the default editor action handling go on after the search.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadData()

                    activity?.closeSoftKeyboard(requireView().findViewById<EditText>(R.id.search_input_text))
                }
                // The search action runs the query without waiting for the 500 ms delay.
                false
            }
        }
        requireView().findViewById<ImageButton>(R.id.clear_search_button)?.apply {
            setOnClickListener {
                requireView().findViewById<EditText>(R.id.search_input_text)?.setText("")
                activity?.closeSoftKeyboard(requireView().findViewById<EditText>(R.id.search_input_text))
                loadData()
            }
        }
    }

    fun loadData() {
        // Only one trailing space is removed: "egg  " becomes "egg ", while "egg " becomes "egg".
        val searchText = requireView().findViewById<EditText>(R.id.search_input_text)?.text.toString().removeSuffix(" ")

        // An empty query empties the list locally and sends no request.
        if (searchText.isEmpty()) {
            foodsArray = arrayListOf()
            adapter?.updateItems(foodsArray)

            return
        }

        ApiClient.foodSearch(searchText, object : ApiHelper.ApiRequestCallback {
            override fun onResponse(response: ApiResponse?) {
                try {
                    // Expects data to be a JSON array of foods; if it is missing or malformed, the
                    // error is printed and the previous list stays on screen.
                    foodsArray =
                        ArrayList(Gson().fromJson(response?.data?.asJsonArray, Array<KIODietFood>::class.java).asList())
                    // fixMacros runs on every food before the adapter sees the list.
                    foodsArray.forEach { it.fixMacros() }

                    adapter?.updateItems(foodsArray)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onFailure(code: Int?, message: String?, response: ApiResponse?) {
                // Failure messages containing "found" in any case, such as "No food found", are
                // not shown; any other message, including a null one, is passed to
                // showFailureMessage.
                if (message.orEmpty().contains("found", ignoreCase = true).not()) {
                    activity?.showFailureMessage(message)
                }
            }
        })
    }
}

package com.valterel.kahunas.uiUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R

/**
 * The one screen for navigation destinations whose own screens are not part of this program
 * (profile, notifications, food editors, ...): it shows the destination's title only, so that
 * navigating there lands; the nutrition log and the diet plan editor also open their food search.
 */
class PlainScreenFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plain_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.plain_screen_title)?.text =
            findNavController().currentDestination?.label ?: ""
        // The client's nutrition log opens the food search for the plan's first meal; the coach's diet
        // plan editor opens the coach's food search, whose foods go back to this editor.
        val navController = findNavController()
        val foodSearch = when (navController.currentDestination?.id) {
            R.id.DietPlanFragment -> R.id.searchFoodFragment to bundleOf("selectedMealPosition" to 0)
            R.id.editDietPlanFragment -> R.id.foodSearchFragment to bundleOf("destination" to R.id.editDietPlanFragment)
            else -> null
        }
        view.findViewById<Button>(R.id.plain_screen_food_search)?.apply {
            visibility = if (foodSearch == null) View.GONE else View.VISIBLE
            setOnClickListener { foodSearch?.let { navController.navigate(it.first, it.second) } }
        }
    }
}

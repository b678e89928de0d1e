package com.valterel.kahunas.uiUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valterel.kahunas.R

/**
 * The one screen for navigation destinations whose own screens are not part of this program
 * (profile, notifications, food editors, ...): it shows the destination's title only, so that
 * navigating there lands.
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
    }
}

/*
 * Shows a full-screen dialog listing new features after the app moves to a newer version number.
 * The companion's showAfterUpgrade compares the stored last-seen version with
 * ApiClient.APP_VERSION, saves the current one, and shows the dialog only when the stored value is
 * lower. Once the view exists, onViewCreated tints the continue button, wires both buttons to
 * dismiss, and fills a vertical RecyclerView with two fixed feature entries. The newDesign flag
 * given at construction is passed to the nested adapter, which uses it to pick one of two row
 * layouts.
 */
package com.valterel.kahunas.upgradeComplete

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.databinding.FragmentUpgradeCompleteDialogBinding
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.UpgradeCompleteModel
import com.valterel.kahunas.supportingFiles.network.ApiClient

/**
 * newDesign lives only as a constructor property, so an instance built through the no-argument
 * constructor has null here and the adapter then uses the older row layout.
 */
class UpgradeCompleteDialogFragment(var newDesign: Boolean? = null) : DialogFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private var mContext: Context? = null

    private var binding: FragmentUpgradeCompleteDialogBinding? = null

    /**
     * Filled by initUpgradeItemsList and handed to the adapter by reference.
     */
    private val itemsList: ArrayList<UpgradeCompleteModel> = arrayListOf()

    companion object {
        // Preference key under which the last version shown is stored as text.
        private const val SEEN_APP_VERSION = "upgradeCompleteSeenAppVersion"

        // Shown once for each newer version; no saved version (no build before saved one) counts
        // as older.
        fun showAfterUpgrade(activity: FragmentActivity) {
            // The value is stored as a string, so a missing or non-numeric value becomes null and
            // is then treated as 0.
            val seen = DataManager.shared.getSavedString(SEEN_APP_VERSION)?.toIntOrNull()
            // The current version is saved before the check, so the dialog shows at most once per
            // version; e.g. seen 41 and APP_VERSION 42 saves "42" and shows, and on the next
            // launch 42 < 42 is false.
            DataManager.shared.saveString(ApiClient.APP_VERSION.toString(), SEEN_APP_VERSION)
            if ((seen ?: 0) < ApiClient.APP_VERSION) {
                // newDesign is the opposite of DataManager.useOldApi, so the newer row layout is
                // chosen when the old API is off.
                UpgradeCompleteDialogFragment(!DataManager.useOldApi).show(activity.supportFragmentManager, "UpgradeComplete")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentUpgradeCompleteDialogBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes the dialog window fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // setTheme and initTargets work through binding, set in onCreateView, while
        // initUpgradeItemsList reads the fragment's view, so all three must run after the view is
        // created.
        setTheme()
        initTargets()
        initUpgradeItemsList()
    }

    private fun setTheme() {
        // Without an accent color from the theme manager, the button keeps its layout color.
        KIOThemeManager.shared.accentColor()?.let { color ->
            binding?.let {
                it.upgradeCompleteContinueBtn.setBackgroundColor(color)
            }
        }
    }

    /**
     * Close and continue both just dismiss; the version was already recorded by showAfterUpgrade.
     */
    private fun initTargets() {
        binding?.let {
            it.upgradeCompleteCloseBtn.setOnClickListener {
                dismiss()
            }
            it.upgradeCompleteContinueBtn.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Adds two fixed entries from string and drawable resources, shown in this order: workout
     * builder, then check-in layout.
     */
    private fun initUpgradeItemsList() {

        itemsList.add(
            UpgradeCompleteModel(
                resources.getString(R.string.workout_builder_title),
                resources.getString(R.string.workout_builder_desp),
                R.drawable.new_barbell
            )
        )

        itemsList.add(
            UpgradeCompleteModel(
                resources.getString(R.string.check_in_layout_title),
                resources.getString(R.string.check_in_layout_desp),
                R.drawable.new_list_bullets
            )
        )

        // Looks up the list in the fragment's root view rather than through binding.
        val recyclerview = view!!.findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerview?.adapter = UpgradeCompeleteAdapter(newDesign, itemsList)

    }

    class UpgradeCompeleteAdapter(
        private val newDesign: Boolean?,
        private val itemsList: ArrayList<UpgradeCompleteModel>
    ) :
        RecyclerView.Adapter<UpgradeCompeleteAdapter.UpgradeCompleteViewHolder>() {

        class UpgradeCompleteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            fun bind(item: UpgradeCompleteModel) {
                // Rows whose item has no image keep the layout's default image.
                item.image?.let {
                    itemView.findViewById<ImageView>(R.id.item_image).setImageResource(it)
                }
                itemView.findViewById<TextView>(R.id.item_main_title).text = item.title
                itemView.findViewById<TextView>(R.id.item_main_description).text = item.description
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpgradeCompleteViewHolder {
            // Only an explicit true picks the new layout; false and null both use the original
            // one.
            return if (newDesign == true) {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.upgrade_complete_single_item_new, parent, false)
                UpgradeCompleteViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.upgrade_complete_single_item, parent, false)
                UpgradeCompleteViewHolder(view)
            }


        }

        override fun getItemCount(): Int {
            return itemsList.size
        }

        override fun onBindViewHolder(holder: UpgradeCompleteViewHolder, position: Int) {
            val item = itemsList[position]
            holder.bind(item)

        }
    }

}

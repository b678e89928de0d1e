/*
 * Shows a list of diet items as rows with calories, protein, carbs and fat, an optional serving
 * amount, a verified icon and a checkbox for picking several items. updateItems replaces the
 * backing list, then onBindViewHolder hands each item and dietShowSettings to the holder's bind,
 * which fills the texts, hides macros the settings leave out, and wires the checkbox. Checked
 * items gather in selectedItemsArray, which all rows share, and each change is reported to the
 * AdapterSelectionModeListener. A long press asks the listener to enable selection mode, but
 * checkboxes only appear once isSelectionMode is set and rows are bound again.
 */
package com.valterel.kahunas.diet

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.model.KIODietFood
import com.valterel.kahunas.supportingFiles.model.KIODietMacrosItem
import net.igenius.customcheckbox.CustomCheckBox
import kotlin.math.roundToInt

/**
 * dietShowSettings holds the keys "calories", "protein", "carbs" and "fats"; when it is null, bind
 * leaves macro visibility as the layout or an earlier binding set it.
 */
class DietMacrosAdapter(
    var dietShowSettings: ArrayList<String>? = null,
    var clickCallback: ((viewPosition: Int) -> Unit)? = null
) : RecyclerView.Adapter<DietMacrosAdapter.DietMacrosViewHolder>() {

    private var mListener: AdapterSelectionModeListener? = null

    fun setSelectionModeListener(listener: AdapterSelectionModeListener?) {
        this.mListener = listener
    }

    /**
     * onRequestChangeSelection gets the row position and the current number of selected items;
     * onRequestSelectionDone receives selectedItemsArray itself after each newly checked item.
     */
    interface AdapterSelectionModeListener {
        fun onRequestChangeSelection(position: Int, selectedItems: Int)
        fun onRequestSelectionDone(list: List<KIODietMacrosItem>)
        fun onRequestEnableSelectionMode()
    }

    var canUseSelectionMode: Boolean = false
    /**
     * Read only inside bind, so rows must be rebound after it changes before their checkboxes show
     * or hide.
     */
    var isSelectionMode: Boolean = false
    /**
     * Adds go through a contains check, so an item is stored at most once; contains and remove
     * match items by equals.
     */
    var selectedItemsArray: MutableList<KIODietMacrosItem> = mutableListOf()
    var array = arrayListOf<KIODietMacrosItem>()

    /**
     * Copies the given items into the adapter's own list, and a null argument empties it;
     * selectedItemsArray is left untouched.
     */
    fun updateItems(newArray: List<KIODietMacrosItem>?) {
        this.array.clear()
        this.array.addAll(newArray.orEmpty())
        notifyDataSetChanged()
    }

    inner class DietMacrosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("SetTextI18n")
        fun bind(item: KIODietMacrosItem, settings: ArrayList<String>?) {
            Extensions.accessibleTouchTarget(itemView.findViewById<CustomCheckBox>(R.id.checkbox))
            itemView.findViewById<TextView>(R.id.title_text_view)?.text = item.itemTitle.orEmpty()
            // Calories are parsed and rounded, so "152.6" shows as "153kcal"; a null value, or one
            // floatOrNull turns into null, shows "0kcal".
            itemView.findViewById<TextView>(R.id.calories_text_view)?.text =
                (item.calories?.let { Extensions.floatOrNull(it) }?.roundToInt()?.toString() ?: "0") + "kcal"
            // Protein, carbs and fat are shown exactly as stored, without rounding, with "0g" when
            // the value is null.
            itemView.findViewById<TextView>(R.id.protein_text_view)?.text =
                (item.protein ?: "0") + "g"
            itemView.findViewById<TextView>(R.id.carbs_text_view)?.text =
                (item.carbohydrate ?: "0") + "g"
            itemView.findViewById<TextView>(R.id.fat_text_view)?.text =
                (item.fat ?: "0") + "g"

            // if we are showing a food item, show the amount that has been set on it
            val foodItemSelection = item as? KIODietFood
            // The serving line appears only for a KIODietFood with a non-empty selectedAmount; the
            // amount and serving_description are joined with no separator. Otherwise it is hidden
            // so a reused row keeps no old text.
            if (item is KIODietFood && !foodItemSelection?.selectedAmount().isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.serving_text_view)?.visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.serving_text_view)?.text =
                    foodItemSelection?.selectedAmount()
                        .orEmpty() + foodItemSelection?.serving_description.orEmpty()
            } else {
                itemView.findViewById<TextView>(R.id.serving_text_view)?.visibility = View.GONE
            }


            if (item is KIODietFood) {
                val foodItem = item as? KIODietFood
                // Food items whose added_type is "2", "3" or "4" show the verified icon; any other
                // value hides it.
                if (foodItem?.added_type == "2" || foodItem?.added_type == "3" || foodItem?.added_type.orEmpty() == "4") {
                    itemView.findViewById<ImageView>(R.id.verified_checkmark_icon)?.visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.verified_checkmark_icon)?.visibility =
                        View.GONE
                }
            }

            // Tapping the container flips the checkbox, so the checked-change listener below does
            // the selection bookkeeping.
            itemView.findViewById<LinearLayout>(R.id.checkbox_container)?.setOnClickListener {
                if (itemView.findViewById<CustomCheckBox>(R.id.checkbox).isChecked) {
                    itemView.findViewById<CustomCheckBox>(R.id.checkbox).setChecked(false, true)
                } else {
                    itemView.findViewById<CustomCheckBox>(R.id.checkbox).setChecked(true, true)
                }
            }

            // Set again on every bind, replacing the listener from the row's previous item.
            // Checking adds the item and reports both the count and the whole list; unchecking
            // removes it and reports only the count.
            itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked && !selectedItemsArray.contains(item)) {
                    selectedItemsArray.add(item)
                    mListener?.onRequestChangeSelection(
                        bindingAdapterPosition,
                        selectedItemsArray.size
                    )
                    mListener?.onRequestSelectionDone(selectedItemsArray)
                } else if (!isChecked) {
                    selectedItemsArray.remove(item)
                    mListener?.onRequestChangeSelection(
                        bindingAdapterPosition,
                        selectedItemsArray.size
                    )
                }
            }

            // Checkbox state comes from selectedItemsArray because rows are reused; for a selected
            // row the current count is reported again on each bind.
            if (isSelectionMode) {
                itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.visibility = View.VISIBLE

                if (selectedItemsArray.contains(item)) {
                    itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.setChecked(true, false)
                    mListener?.onRequestChangeSelection(
                        bindingAdapterPosition,
                        selectedItemsArray.size
                    )
                } else {
                    itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.setChecked(false, false)
                }
            } else {
                itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.visibility = View.GONE
            }

            // Each macro view is visible only when its key is in the list; fat uses the key
            // "fats".
            settings?.let {
                val calories = it.contains("calories")
                val protein = it.contains("protein")
                val carbs = it.contains("carbs")
                val fat = it.contains("fats")
                itemView.findViewById<TextView>(R.id.calories_text_view)?.visibility = if (calories) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.protein_text_view)?.visibility = if (protein) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.carbs_text_view)?.visibility = if (carbs) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.fat_text_view)?.visibility = if (fat) View.VISIBLE else View.GONE
            }

            // When the theme gives an accent color, it tints the verified icon and the checkbox.
            KIOThemeManager.shared.accentColor()?.let {
                itemView.findViewById<ImageView>(R.id.verified_checkmark_icon)?.imageTintList =
                    ColorStateList.valueOf(it)
                itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.setFloorColor(it)
                itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.setCheckedColor(it)
                itemView.findViewById<CustomCheckBox>(R.id.checkbox)?.backgroundTintList =
                    ColorStateList.valueOf(it)
            }


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DietMacrosViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_diet_macros, parent, false)
        return DietMacrosViewHolder(view)
    }

    override fun onBindViewHolder(holder: DietMacrosViewHolder, position: Int) {
        holder.bind(array[position], dietShowSettings)
        // The position is captured when the row is bound, and that value is what clickCallback
        // receives.
        holder.itemView.setOnClickListener {
            clickCallback?.invoke(position)
        }

        holder.itemView.setOnLongClickListener {
            if (canUseSelectionMode) {
                mListener?.onRequestEnableSelectionMode()
            }

            // The long press is always consumed, even when canUseSelectionMode is false.
            true
        }
    }

    override fun getItemCount(): Int = array.size

    /**
     * Each position has its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int = position
}

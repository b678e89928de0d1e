/*
 * Binds vault entries such as articles, documents, videos, audio and folders into rows and routes
 * taps to the matching viewer or callback. The host calls init to supply the fragment, which also
 * creates an AttachmentsHelper, plus the audio and folder callbacks; the move and delete callbacks
 * are set as properties. updateItems replaces the whole backing list and redraws every row. A tap
 * opens an item unless it is locked, in which case an alert shows the remaining days; for coaches,
 * a long press offers move and delete through a popup menu.
 */
package com.valterel.kahunas.vault

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.AttachmentsHelper
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.Extensions.getActivity
import com.valterel.kahunas.supportingFiles.Extensions.navigateTo
import com.valterel.kahunas.supportingFiles.Extensions.showAlert
import com.valterel.kahunas.supportingFiles.Extensions.topNavController
import com.valterel.kahunas.supportingFiles.model.KIOVaultItem
import com.valterel.kahunas.supportingFiles.model.KIOVaultType

class VaultAdapter : RecyclerView.Adapter<VaultAdapter.VaultVideoHolder>() {

    /**
     * Used for article navigation and locked-item alerts; while null, those taps do nothing.
     */
    var controller: Fragment? = null
    var attachmentsHelper: AttachmentsHelper? = null

    /**
     * Set directly by the host; init does not touch these two.
     */
    var moveItemCallback: ((KIOVaultItem) -> Unit)? = null
    var deleteItemCallback: ((KIOVaultItem) -> Unit)? = null
    var audioItemCallback: ((KIOVaultItem) -> Unit)? = null
    var openFolderCallback: ((KIOVaultItem) -> Unit)? = null

    /**
     * Items are copied in from callers' lists, so later changes to those lists show only after
     * updateItems runs again.
     */
    private val array = arrayListOf<KIOVaultItem>()

    fun init(
        fragment: Fragment?, audioCallback: ((KIOVaultItem) -> Unit)?, folderCallback: ((KIOVaultItem) -> Unit)?
    ) {
        controller = fragment
        // A helper is created even when fragment is null, and that null is passed through to it.
        attachmentsHelper = AttachmentsHelper(fragment)
        audioItemCallback = audioCallback
        openFolderCallback = folderCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VaultAdapter.VaultVideoHolder {
        return VaultVideoHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_vault_item, parent, false
            )
        )
    }

    /**
     * A null argument empties the list; notifyDataSetChanged redraws every row because no diff is
     * computed.
     */
    fun updateItems(newArray: ArrayList<KIOVaultItem>?) {
        array.clear()
        array.addAll(newArray ?: emptyList())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VaultVideoHolder, position: Int) {
        val item = array[position]
        holder.bind(item)
        // Set a click listener on the item
        holder.itemView.setOnClickListener {
            // An item counts as locked only when is_available is exactly false and the day string
            // is not "0"; e.g. false with "3" shows the alert, while false with "0" or a null
            // availability opens the item.
            if (item.is_available == false && item.available_in_days != "0") {
                showItemUnavailable(item)
            } else {
                openItem(item, controller)
            }
        }

        // Set a long click listener on the item
        if (DataManager.shared.currentUser?.isCoach == true) {
            holder.itemView.setOnLongClickListener {
                val popupMenu = PopupMenu(holder.itemView.context, holder.itemView)
                // Folders are offered only Delete; every other type gets Move to Folder (id 1)
                // listed before it.
                if (item.type != KIOVaultType.Folder.value) {
                    popupMenu.menu.add(
                        Menu.NONE, 1, 1, "Move to Folder"
                    )
                }

                popupMenu.menu.add(
                    Menu.NONE, 2, 2, "Delete"
                )
                popupMenu.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        1 -> moveItemCallback?.invoke(item)

                        2 -> deleteItemCallback?.invoke(item)
                    }
                    // Returning true marks any menu click as handled, even for an unmatched id.
                    true
                }

                popupMenu.show()
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                true
            }
        }
    }

    private fun openItem(item: KIOVaultItem, controller: Fragment?) {
        // Resolves the hosting activity from the fragment's context; it is null when the fragment
        // is missing or detached, and article navigation then does nothing.
        val activity = controller?.context?.let {
            (if (controller != null) (it.getActivity()) else null)
        }

        when {
            // Articles open in the text screen with the article body, and the vault name as the
            // title or an empty title when the name is null.
            item.type == KIOVaultType.Article.value -> {
                activity?.topNavController()?.let {
                    it.navigateTo(
                        R.id.textViewFragment, bundleOf(
                            Pair("text", item.article),
                            Pair("title", item.vault_name ?: ""),
                        )
                    )
                }
            }

            item.type == KIOVaultType.Document.value -> {
                // Documents and videos need a file; without one, the tap does nothing.
                item.file?.let {
                    attachmentsHelper?.openDoc(
                        it, item.vault_name ?: ""
                    )
                }
            }

            item.type == KIOVaultType.Video.value -> {
                item.file?.let {
                    attachmentsHelper?.playVideo(it)
                }
            }


            // Audio playback and folder opening are left to the host's callbacks; a type that
            // matches no branch is ignored.
            item.type == KIOVaultType.Audio.value -> {
                audioItemCallback?.invoke(item)

            }

            item.type == KIOVaultType.Folder.value -> {
                openFolderCallback?.invoke(item)
            }
        }
    }

    override fun getItemCount(): Int = array.size

    /**
     * Each position gets its own view type, so a row holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class VaultVideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(item: KIOVaultItem) {
            itemView.findViewById<TextView>(R.id.title_text_view).text = (item.vault_name ?: "")
            itemView.findViewById<ImageView>(R.id.icon_image).setImageResource(item.getIcon())

            // Coaches see the first package's title and available_in text, with "Available" as the
            // fallback; e.g. title "Gold" and a null available_in give "Gold: Available".
            if (DataManager.shared.currentUser?.isCoach == true && !item.packageInfo.isNullOrEmpty()) {
                var date: String? = item.packageInfo?.firstOrNull()?.available_in
                if (date.isNullOrEmpty()) date = "Available"
                itemView.findViewById<TextView>(R.id.date_text_view).text =
                    "${(item.packageInfo?.firstOrNull()?.package_title ?: "")}: $date"
            } else {
                // Everyone else sees "Available Now" when no day count is set; otherwise
                // available_in_days "3" gives "Available in 3".
                var date = "Now"
                if (!item.available_in_days.isNullOrEmpty()) {
                    date = "in ${(item.available_in_days ?: "")}"
                }

                itemView.findViewById<TextView>(R.id.date_text_view).text = "Available $date"
            }
        }
    }

    // Tells when a locked item opens, e.g. "Available in 3 days".
    fun showItemUnavailable(item: KIOVaultItem) {
        // With no controller or attached activity, no alert appears.
        controller?.activity?.showAlert(item.vault_name, "Available in ${item.available_in_days ?: ""} days", "Ok")
    }
}

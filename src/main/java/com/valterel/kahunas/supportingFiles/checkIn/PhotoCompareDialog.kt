/*
 * Shows two photos from a URL list in a full-screen dialog with a close button, which is tinted
 * with the theme's accent color when one is set. The caller sets the list with initPhotosList
 * before the dialog is shown, because onCreate reads entries 0 and 1.
 */
package com.valterel.kahunas.supportingFiles.checkIn

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.bumptech.glide.Glide
import com.valterel.kahunas.databinding.DialogPhotoComparisonBinding
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.network.ApiHelper

class PhotoCompareDialog(context: Context) : Dialog(context) {
    private lateinit var binding: DialogPhotoComparisonBinding
    private lateinit var photosList: ArrayList<String>

    /**
     * Reading the lateinit list before this call throws UninitializedPropertyAccessException, and
     * a list with fewer than two entries fails on indexing.
     */
    fun initPhotosList(list: ArrayList<String>) {
        this.photosList = list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogPhotoComparisonBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Back presses and outside touches do not close the dialog, which leaves the close button
        // to dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        val accentColor = KIOThemeManager.shared.accentColor()
        if (accentColor != null) {
            binding.dialogPhotoCompareCloseBtn.imageTintList = ColorStateList.valueOf(accentColor)
        }
        // Each URL goes through ApiHelper.getUrlWithHeaders before Glide loads it into its image
        // view.
        Glide
            .with(context)
            .load(ApiHelper().getUrlWithHeaders(photosList[0]))
            .into(binding.dialogPhotoCompareImage1)
        Glide
            .with(context)
            .load(ApiHelper().getUrlWithHeaders(photosList[1]))
            .into(binding.dialogPhotoCompareImage2)

        binding.dialogPhotoCompareCloseBtn.setOnClickListener { dismiss() }
    }

}

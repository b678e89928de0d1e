package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

/**
 * Told of each photo checked, and unchecked, in compare mode.
 */
interface ProgressPhotosComparisonListener {
    fun onPhotoSelectedForComparison(imageUrl: String)
    fun onPhotoDeselectedForComparison(imageUrl: String)
}

package com.valterel.kahunas.checkIn.viewDailyCheckIns.photos

/**
 * Told of each photo checked in compare mode.
 */
interface ProgressPhotosComparisonListener {
    fun onPhotoSelectedForComparison(imageUrl: String)
}

/*
 * Gathers the app's shared helpers on one object: navigation through the activity's
 * NavHostFragment, alert dialogs, keyboard and permission calls, number and time formatting, view
 * styling and file-type checks. Every alert variant, whatever its parameter names, funnels into
 * the private alert builder, which alone decides which buttons show. Apart from the single shared
 * gsonWithNumberPolicy instance, no helper keeps state between calls.
 */
package com.valterel.kahunas.supportingFiles

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.TouchDelegate
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.valterel.kahunas.R
import com.valterel.kahunas.supportingFiles.model.KIODocumentType
import com.valterel.kahunas.supportingFiles.model.KIOFileType
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Helpers used across the app. Most are extensions; where callers also pass the receiver as the
 * first argument (Extensions.f(receiver, ...)), a plain twin with its own JVM name does the same.
 */
object Extensions {

    // Gson that reads JSON numbers without a fraction as Long instead of Double.
    val gsonWithNumberPolicy: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    // Navigation

    // The NavController of the activity's own NavHostFragment (the primary one, else the last).
    fun Activity.topNavController(): NavController {
        // The cast is a precondition: an Activity that is not a FragmentActivity throws
        // ClassCastException here.
        val fragmentManager = (this as FragmentActivity).supportFragmentManager
        // Without a primary navigation fragment, the last NavHostFragment in the list is used; if
        // there is none, last() throws NoSuchElementException.
        val host = fragmentManager.primaryNavigationFragment as? NavHostFragment
            ?: fragmentManager.fragments.filterIsInstance<NavHostFragment>().last()
        return host.navController
    }
    @JvmName("topNavControllerOf")
    fun topNavController(activity: Activity): NavController = activity.topNavController()

    // The activity behind a context, unwrapping context wrappers.
    fun Context.getActivity(): AppCompatActivity? {
        var context: Context? = this
        // Follows baseContext links until an AppCompatActivity turns up; reaching a context that
        // is not a wrapper, such as an application's base context, ends the loop with null.
        while (context is ContextWrapper) {
            if (context is AppCompatActivity) return context
            context = context.baseContext
        }
        return null
    }
    @JvmName("getActivityOf")
    fun getActivity(context: Context): AppCompatActivity? = context.getActivity()

    // singleTop leaves the destination as it is when it is already on top.
    fun NavController.navigateTo(destinationId: Int, bundle: Bundle? = null, singleTop: Boolean = false) {
        // With singleTop true and the destination already on top, that entry is reused instead of
        // a second copy being stacked.
        navigate(destinationId, bundle, NavOptions.Builder().setLaunchSingleTop(singleTop).build())
    }
    @JvmName("navigateToOf")
    fun navigateTo(navController: NavController, destinationId: Int, bundle: Bundle? = null, singleTop: Boolean = false) =
        navController.navigateTo(destinationId, bundle, singleTop)

    /**
     * getBackStackEntry throws IllegalArgumentException when the destination is not on the back
     * stack, and that exception becomes false here.
     */
    fun isFragmentInBackStack(navController: NavController, destinationId: Int): Boolean =
        try {
            navController.getBackStackEntry(destinationId)
            true
        } catch (e: IllegalArgumentException) {
            false
        }

    // Opens a document (PDF, Word or Excel) in the document screen.
    fun Activity.openDoc(url: String, title: String) {
        // Goes through topNavController, so its preconditions hold here too; the bundle carries
        // the url under "docUrl" and the title under "title".
        topNavController().navigateTo(R.id.pdfViewFragment, Bundle().apply {
            putString("docUrl", url)
            putString("title", title)
        })
    }
    @JvmName("openDocOf")
    fun openDoc(activity: Activity, url: String, title: String) = activity.openDoc(url, title)

    // Starts the activity as the only one of the app.
    fun AppCompatActivity.switchToActivity(activityClass: Class<*>) {
        // NEW_TASK with CLEAR_TASK removes every activity of the task before the new one starts,
        // and finish() closes this activity as well.
        startActivity(Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    // Alerts. A button shows when its title is given; with no button at all an "Ok" button shows.

    private fun alert(
        context: Context, title: String?, message: String?,
        positiveTitle: String?, positiveAction: DialogInterface.OnClickListener?,
        negativeTitle: String?, negativeAction: DialogInterface.OnClickListener?,
        neutralTitle: String?, neutralAction: DialogInterface.OnClickListener?,
        cancelable: Boolean = true
    ) {
        // cancelable is false only for the Save / Delete / Cancel family, where back presses and
        // outside taps cannot close the dialog.
        val builder = AlertDialog.Builder(context).setCancelable(cancelable)
        if (!title.isNullOrEmpty()) builder.setTitle(title)
        if (!message.isNullOrEmpty()) builder.setMessage(message)
        // The positive button shows when it has a title, or as an "Ok" fallback when neither other
        // button has one; for example, given only negativeTitle, no positive button appears.
        if (positiveTitle != null || (negativeTitle == null && neutralTitle == null)) {
            // A null action still closes the dialog when tapped, as AlertDialog does for every
            // button.
            builder.setPositiveButton(positiveTitle ?: "Ok", positiveAction)
        }
        if (negativeTitle != null) builder.setNegativeButton(negativeTitle, negativeAction)
        if (neutralTitle != null) builder.setNeutralButton(neutralTitle, neutralAction)
        // The dialog is shown at once and not returned, so callers cannot dismiss it themselves.
        builder.show()
    }

    /**
     * Every parameter is optional: called with none, it shows a cancelable dialog with a single
     * "Ok" button.
     */
    fun Activity.showAlert(
        title: String? = null, message: String? = null,
        positiveTitle: String? = null, positiveAction: DialogInterface.OnClickListener? = null,
        negativeTitle: String? = null, negativeAction: DialogInterface.OnClickListener? = null,
        neutralTitle: String? = null, neutralAction: DialogInterface.OnClickListener? = null
    ) = alert(this, title, message, positiveTitle, positiveAction, negativeTitle, negativeAction, neutralTitle, neutralAction)

    @JvmName("showAlertOf")
    fun showAlert(
        activity: Activity, title: String? = null, message: String? = null,
        positiveTitle: String? = null, positiveAction: DialogInterface.OnClickListener? = null,
        negativeTitle: String? = null, negativeAction: DialogInterface.OnClickListener? = null,
        neutralTitle: String? = null, neutralAction: DialogInterface.OnClickListener? = null
    ) = alert(activity, title, message, positiveTitle, positiveAction, negativeTitle, negativeAction, neutralTitle, neutralAction)

    // The families below are called with their own parameter names. Each starts with its
    // (required) first action, so positional calls never reach them, and their parameters are
    // ordered so that no two have the same types.

    // Save / Delete / Cancel: only a button closes it, so the caller always hears back.
    @JvmName("showAlertActions")
    fun Activity.showAlert(
        action1OnClick: DialogInterface.OnClickListener, action2OnClick: DialogInterface.OnClickListener? = null,
        cancelOnClick: DialogInterface.OnClickListener? = null, alert: String? = null, description: String? = null,
        action1Title: String? = null, action2Title: String? = null, cancelTitle: String? = null
    ) = alert(this, alert, description, action1Title, action1OnClick, cancelTitle, cancelOnClick, action2Title, action2OnClick, false)

    /**
     * One button: msg is the message, and okBtn is the button title, with "Ok" when it is null.
     */
    @JvmName("showAlertOk")
    fun Activity.showAlert(okAction: DialogInterface.OnClickListener, msg: String? = null, okBtn: String? = null) =
        alert(this, null, msg, okBtn, okAction, null, null, null, null)

    @JvmName("showAlertButtonTitles")
    fun Activity.showAlert(
        positiveAction: DialogInterface.OnClickListener, negativeAction: DialogInterface.OnClickListener? = null,
        title: String? = null, message: String? = null, positiveButtonTitle: String? = null, negativeButtonTitle: String? = null
    ) = alert(this, title, message, positiveButtonTitle, positiveAction, negativeButtonTitle, negativeAction, null, null)

    @JvmName("showAlertButtons")
    fun Activity.showAlert(
        positiveAction: DialogInterface.OnClickListener, message: String? = null, positiveButton: String? = null,
        negativeButton: String? = null, negativeAction: DialogInterface.OnClickListener? = null,
        neutralButton: String? = null, neutralAction: DialogInterface.OnClickListener? = null
    ) = alert(this, null, message, positiveButton, positiveAction, negativeButton, negativeAction, neutralButton, neutralAction)

    @JvmName("showAlertTaps")
    fun Activity.showAlert(
        onPositiveTap: DialogInterface.OnClickListener, title: String? = null, message: String? = null,
        positiveButton: String? = null, negativeButton: String? = null, neutralButton: String? = null,
        onNegativeTap: DialogInterface.OnClickListener? = null, onNeutralTap: DialogInterface.OnClickListener? = null
    ) = alert(this, title, message, positiveButton, onPositiveTap, negativeButton, onNegativeTap, neutralButton, onNeutralTap)

    @JvmName("showAlertClicks")
    fun Activity.showAlert(
        positiveClick: DialogInterface.OnClickListener, title: String? = null, message: String? = null,
        positiveBtnText: String? = null, negativeBtnText: String? = null,
        negativeClick: DialogInterface.OnClickListener? = null
    ) = alert(this, title, message, positiveBtnText, positiveClick, negativeBtnText, negativeClick, null, null)

    /**
     * With positiveBtnTitle null, the "Ok" fallback appears only if neutralBtnTitle is also null;
     * otherwise positiveBtnListener has no button.
     */
    @JvmName("showAlertListeners")
    fun Activity.showAlert(
        message: String?, positiveBtnTitle: String?, positiveBtnListener: DialogInterface.OnClickListener,
        neutralBtnTitle: String? = null, neutralBtnListener: DialogInterface.OnClickListener? = null
    ) = alert(this, null, message, positiveBtnTitle, positiveBtnListener, null, null, neutralBtnTitle, neutralBtnListener)

    /**
     * Takes a plain Context, so it works without an Activity; this form never shows a message,
     * only a title and buttons.
     */
    @JvmName("showAlertOfContext")
    fun showAlert(
        positiveClick1: DialogInterface.OnClickListener, context: Context, title: String? = null,
        positiveButtonTitle1: String? = null, negativeButtonTitle: String? = null,
        negativeClick: DialogInterface.OnClickListener? = null
    ) = alert(context, title, null, positiveButtonTitle1, positiveClick1, negativeButtonTitle, negativeClick, null, null)

    /**
     * Left, right and extra map onto the positive, negative and neutral buttons, in that order.
     */
    @JvmName("showAlertOfSides")
    fun showAlert(
        leftButtonAction: DialogInterface.OnClickListener, activity: Activity, title: String? = null,
        leftButtonTitle: String? = null, rightButtonTitle: String? = null,
        rightButtonAction: DialogInterface.OnClickListener? = null,
        extraButtonTitle: String? = null, extraButtonAction: DialogInterface.OnClickListener? = null
    ) = alert(activity, title, null, leftButtonTitle, leftButtonAction, rightButtonTitle, rightButtonAction, extraButtonTitle, extraButtonAction)

    /**
     * A null message becomes a generic retry text, and the dialog always has exactly one "Ok"
     * button with no action.
     */
    fun Activity.showFailureMessage(message: String?) =
        alert(this, null, message ?: "Something went wrong.\nPlease try again or contact support for help", "Ok", null, null, null, null, null)
    @JvmName("showFailureMessageOf")
    fun showFailureMessage(activity: Activity, message: String?) = activity.showFailureMessage(message)

    // The full reps text of an exercise.
    fun showRepsDialog(context: Context?, text: String?, longText: String?) {
        // The long text wins when present, otherwise the short one is shown; a null context shows
        // nothing.
        context?.let { alert(it, "Reps", longText ?: text, "Ok", null, null, null, null, null) }
    }

    // Keyboard, permissions, services

    fun Activity.closeSoftKeyboard(view: View?) {
        // Without a view, the window of the focused view is used; with neither, there is no token
        // and nothing happens.
        val token = (view ?: currentFocus)?.windowToken ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(token, 0)
    }
    @JvmName("closeSoftKeyboardOf")
    fun closeSoftKeyboard(activity: Activity, view: View?) = activity.closeSoftKeyboard(view)

    fun Fragment.hideKeyboard() {
        // Before the fragment has a view, null is passed, so the activity's focused view decides.
        activity?.closeSoftKeyboard(view)
    }

    // True when the app may read the user's photos and videos; otherwise asks for it.
    fun Activity.hasStoragePermissions(): Boolean {
        // From Android 13 (TIRAMISU), reading media needs separate image and video permissions;
        // older versions use READ_EXTERNAL_STORAGE.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        // Only the missing permissions are requested, with request code 0. The answer arrives
        // later through the activity's permission callback, so false here means "not granted yet",
        // not "refused".
        if (missing.isNotEmpty()) requestPermissions(missing.toTypedArray(), 0)
        return missing.isEmpty()
    }

    /**
     * Matches class names against the running services the system reports; on Android 8 and later
     * that list holds the calling app's own services, which covers this app's classes.
     */
    @Suppress("DEPRECATION")
    fun Context.isServiceRunning(context: Context, serviceClass: Class<*>): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == serviceClass.name }

    // Logs text longer than one log line in pieces.
    fun logLargeString(text: String, content: String) {
        // Splits into 4000-character pieces, each logged as its own debug line under the tag
        // "Extensions", so logcat does not cut the end off.
        content.chunked(4000).forEach { Log.d("Extensions", it) }
    }

    // Numbers and times

    // Also reads a decimal comma.
    fun String.floatOrNull(): Float? = trim().replace(',', '.').toFloatOrNull()
    @JvmName("floatOrNullOf")
    fun floatOrNull(value: String): Float? = value.floatOrNull()

    // 50.0 -> "50", 72.5 -> "72.5".
    fun Float.toShortString(): String = if (this % 1f == 0f) toLong().toString() else toString()
    @JvmName("toShortStringOf")
    fun toShortString(value: Float): String = value.toShortString()

    // At most two decimals, without trailing zeros: 72.456 -> "72.46", 50.0 -> "50".
    fun Float.toShortStringTwoPlaces(): String =
        BigDecimal(toString()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    /**
     * Pads with Locale.US to at least two digits, so 7 gives "07" whatever the device locale.
     */
    fun addZeroBeforeNumber(value: Int, number: Int): String = String.format(Locale.US, "%02d", number)

    // 0 -> "A", 25 -> "Z", 26 -> "AA".
    fun Int.convertNumberToChar(): String {
        var number = this
        var letters = ""
        // Bijective base 26: subtracting 1 after each division makes 26 map to "AA". Trace for 27:
        // 27 % 26 = 1 gives B, then 27/26 - 1 = 0 gives A, then the number becomes -1 and the loop
        // stops, giving "AB".
        do {
            letters = ('A' + number % 26) + letters
            number = number / 26 - 1
        } while (number >= 0)
        return letters
    }
    @JvmName("convertNumberToCharOf")
    fun convertNumberToChar(number: Int): String = number.convertNumberToChar()

    // Seconds as "HH:MM:SS"; null stays null.
    fun formatSeconds(seconds: Int?): String? =
        seconds?.let { String.format(Locale.US, "%02d:%02d:%02d", it / 3600, it / 60 % 60, it % 60) }
    /**
     * Same result as formatSeconds above, called on the value: 3725.formatSeconds() gives
     * "01:02:05".
     */
    @JvmName("formatSecondsOf")
    fun Int?.formatSeconds(): String? = formatSeconds(this)

    // A span of seconds in words, e.g. 65 -> "1 min 5 sec".
    fun convertSeconds(seconds: Int): String = seconds.toLong().getMinsAndSecs()

    // Seconds as "1 min 30 sec", "2 min" or "45 sec".
    fun Long.getMinsAndSecs(): String {
        // Counts whole minutes with no hours: 3725 gives 62 min (3725/60) and 5 sec (3725 % 60),
        // so "62 min 5 sec"; 0 gives "0 sec".
        val minutes = this / 60
        val seconds = this % 60
        return when {
            minutes > 0 && seconds > 0 -> "$minutes min $seconds sec"
            minutes > 0 -> "$minutes min"
            else -> "$seconds sec"
        }
    }
    fun Int.getMinsAndSecs(): String = toLong().getMinsAndSecs()
    @JvmName("getMinsAndSecsOf")
    fun getMinsAndSecs(seconds: Long): String = seconds.getMinsAndSecs()

    // Minutes as [hours, minutes, display text], e.g. 85 -> ["1", "25", "1 h 25 m"].
    fun getHoursAndMins(value: Long, minutes: Long): List<String> {
        // Only minutes is used: 125 gives ["2", "5", "2 h 5 m"], and below 60 the text has no
        // hours part, so 40 gives "40 m".
        val hours = minutes / 60
        val mins = minutes % 60
        return listOf(hours.toString(), mins.toString(), if (hours > 0) "$hours h $mins m" else "$mins m")
    }

    // Milliseconds to minutes, rounding up when more than 30 seconds remain.
    fun getRoundedMins(millis: Long): Long {
        // Leftover milliseconds under a full second are dropped first, and only more than 30
        // leftover seconds round up: 90500 ms is 90 s, which leaves 30 and gives 1, while 91000 ms
        // gives 2.
        val seconds = millis / 1000
        return if (seconds % 60 > 30) seconds / 60 + 1 else seconds / 60
    }

    // "yyyy-MM-dd HH:mm:ss" -> "HH:mm"; text in another form is returned as it is.
    fun String.changeExtendedDateToTime(date: String): String = reformat(date, "HH:mm")

    // "yyyy-MM-dd HH:mm:ss" -> "d MMM yyyy"; text in another form is returned as it is.
    fun String.changeExtendedToShortFormat(date: String): String = reformat(date, "d MMM yyyy")

    /**
     * Any failure, whether in parsing or in the pattern, returns the input unchanged. The source
     * is parsed with Locale.US, but the output uses the device locale, so month names follow the
     * device language.
     */
    private fun reformat(date: String, pattern: String): String =
        try {
            SimpleDateFormat(pattern, Locale.getDefault())
                .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date)!!)
        } catch (e: Exception) {
            date
        }

    // Views

    // Recolours the view's shape background (fill or border); other backgrounds stay as they are.
    fun View.changeDrawableBackgroundColor(view: View, @ColorInt color: Int) {
        (view.background?.mutate() as? GradientDrawable)?.setColor(color)
    }
    @JvmName("changeDrawableBackgroundColorOf")
    fun changeDrawableBackgroundColor(receiver: View, view: View, @ColorInt color: Int) =
        receiver.changeDrawableBackgroundColor(view, color)

    /**
     * The stroke width is the screen density cut down to whole pixels, at least 1; density 2.75
     * gives a 2 px border.
     */
    fun View.changeDrawableStrokeColor(view: View, @ColorInt color: Int) {
        (view.background?.mutate() as? GradientDrawable)?.setStroke(view.resources.displayMetrics.density.toInt().coerceAtLeast(1), color)
    }
    @JvmName("changeDrawableStrokeColorOf")
    fun changeDrawableStrokeColor(receiver: View, view: View, @ColorInt color: Int) =
        receiver.changeDrawableStrokeColor(view, color)

    // A short tap feedback, a stronger one when strong is set.
    fun View.performHapticFeedback(view: View, strong: Boolean) {
        // LONG_PRESS gives the stronger feedback and VIRTUAL_KEY the short one; whether anything
        // is felt still depends on the view's and the system's haptic settings.
        view.performHapticFeedback(if (strong) HapticFeedbackConstants.LONG_PRESS else HapticFeedbackConstants.VIRTUAL_KEY)
    }
    @JvmName("performHapticFeedbackOf")
    fun performHapticFeedback(receiver: View, view: View, strong: Boolean) = receiver.performHapticFeedback(view, strong)

    // Focuses the field with the cursor at the end and opens the keyboard.
    fun EditText?.requestEditTextFocus() {
        val editText = this ?: return
        editText.requestFocus()
        // Puts the cursor after the last character; an empty or null text gives position 0.
        editText.setSelection(editText.text?.length ?: 0)
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
    @JvmName("requestEditTextFocusOf")
    fun requestEditTextFocus(editText: EditText?) = editText.requestEditTextFocus()

    // Refuses input with more than maxDecimals digits after the decimal point.
    fun EditText.addDecimalLimiter(maxDecimals: Int) {
        // Appends to the existing filters, so any filters set earlier, such as a length limit,
        // still apply.
        filters = filters + InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            // The first '.' or ',' counts as the separator, in line with floatOrNull accepting a
            // decimal comma.
            val separator = result.indexOfFirst { it == '.' || it == ',' }
            if (separator >= 0 && result.length - separator - 1 > maxDecimals) "" else null
        }
    }
    @JvmName("addDecimalLimiterOf")
    fun addDecimalLimiter(editText: EditText, maxDecimals: Int) = editText.addDecimalLimiter(maxDecimals)

    fun TextView.setTextColorRes(@ColorRes colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))
    @JvmName("setTextColorResOf")
    fun setTextColorRes(textView: TextView, @ColorRes colorRes: Int) = textView.setTextColorRes(colorRes)

    // True when the laid-out text is cut short with an ellipsis.
    fun TextView.hasEllipsis(): Boolean =
        layout?.let { layout -> (0 until layout.lineCount).any { layout.getEllipsisCount(it) > 0 } } ?: false

    fun showStrikeThrough(textView: TextView, show: Boolean) {
        // Sets or clears only the strike-through bit and leaves the other paint flags as they
        // were.
        textView.paintFlags = if (show) textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        else textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }

    // Widens the view's touch area to at least 48dp around its centre.
    fun accessibleTouchTarget(view: View) {
        // Only a parent that is a View can hold the TouchDelegate; otherwise nothing changes. The
        // work is posted so that the hit rect is read after layout.
        val parent = view.parent as? View ?: return
        parent.post {
            val minimum = (48 * view.resources.displayMetrics.density).toInt()
            val rect = Rect()
            view.getHitRect(rect)
            // Adds half the shortfall on each side: with 48dp at density 1 and a 32 px wide view,
            // it grows 8 px to the left and right, while a side already at the minimum stays as it
            // is.
            val extraWidth = ((minimum - rect.width()) / 2).coerceAtLeast(0)
            val extraHeight = ((minimum - rect.height()) / 2).coerceAtLeast(0)
            rect.inset(-extraWidth, -extraHeight)
            // A parent holds only one touchDelegate, so calling this for a second child of the
            // same parent replaces the first child's widened area.
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }

    // Files

    fun getFileType(url: String): KIOFileType =
        when (url.substringBefore('?').substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg", "png", "gif", "webp", "heic", "heif", "bmp" -> KIOFileType.Photo
            "mp4", "mov", "m4v", "3gp", "mkv", "webm", "avi" -> KIOFileType.Video
            "pdf", "doc", "docx", "xls", "xlsx", "txt" -> KIOFileType.Document
            else -> KIOFileType.Other
        }

    /**
     * Only the extension decides: any query after '?' is removed first, so "a.docx?v=2" gives
     * DOCX, and anything other than doc or docx, even no extension at all, is treated as PDF.
     */
    fun getDocumentType(url: String): KIODocumentType =
        when (url.substringBefore('?').substringAfterLast('.', "").lowercase()) {
            "docx" -> KIODocumentType.DOCX
            "doc" -> KIODocumentType.DOC
            else -> KIODocumentType.PDF
        }
}

/*
 * Shows the screen that closes a workout: it reads the workout day, plan, elapsed time,
 * achievements and day position from the fragment arguments, then lets the user set difficulty,
 * duration, notes and an optional template name before sending the result to the server.
 * onViewCreated must parse the arguments first, because every init step after it reads the fields
 * they fill. The finish button leads to callApi, which either logs a new workout or updates an
 * existing log, depending on isLoggedWorkout. After a new log succeeds, it stops the stopwatch,
 * clears the saved timer state and stores which plan day comes next. It then pops back to the
 * screen that opened the flow, and the nested adapter lists the achievements passed in.
 */
package com.valterel.kahunas.workout.newFrags.completeWorkout

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valterel.kahunas.R
import com.valterel.kahunas.logWorkout.stopwatch.StopwatchServiceUtils
import com.valterel.kahunas.supportingFiles.BitmapUtils
import com.valterel.kahunas.supportingFiles.DataManager
import com.valterel.kahunas.supportingFiles.DividerItemDecorator
import com.valterel.kahunas.supportingFiles.DurationPickerDialog
import com.valterel.kahunas.supportingFiles.Extensions
import com.valterel.kahunas.supportingFiles.KIOThemeManager
import com.valterel.kahunas.supportingFiles.localNotificaitons.LocalNotificationsHelper
import com.valterel.kahunas.supportingFiles.network.ApiClient
import com.valterel.kahunas.supportingFiles.network.newApi.ApiHelperNew
import com.valterel.kahunas.supportingFiles.network.newApi.ApiResponseNew
import com.valterel.kahunas.supportingFiles.newModels.KIOAchievementTypes
import com.valterel.kahunas.supportingFiles.newModels.KIOPlanType
import com.valterel.kahunas.supportingFiles.newModels.PreparedNextWorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutDay
import com.valterel.kahunas.supportingFiles.newModels.WorkoutPlan
import com.valterel.kahunas.workout.newFrags.achievementDialog.AchievementDialog.AchievementInfo
import com.valterel.kahunas.workout.newFrags.logworkout.LogWorkoutViewModelNew
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

import java.util.concurrent.TimeUnit

import okhttp3.RequestBody

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Fields below are filled from the arguments in onViewCreated and afterwards changed only by the
 * slider, the duration picker and the save-template toggle; callApi reads them all when the user
 * finishes.
 */
class CompleteWorkoutFragmentNew : Fragment() {


    /**
     * Parsed from the "currentworkoutplan" argument. Its type decides whether the save-template
     * option appears and which program_type is sent, and its workout_days list is used to store
     * the next day.
     */
    var currentWorkoutPlan: WorkoutPlan? = null
    /**
     * Comes from either "loggedWorkout" or "currentworkoutday" and supplies the title, notes,
     * difficulty, log date, uuid and exercise log used in the request.
     */
    var currentWorkoutDay: WorkoutDay? = null
    /**
     * Hours and minutes the duration picker opens with; they are set only in setTotalTime, not
     * when the user picks a new duration.
     */
    private var pickerMins= 0
    private var pickerHours= 0
    /**
     * Difficulty sent to the server, from 0 to 4. The slider maps its positions 1 to 5 onto it, so
     * position 3 gives 2.
     */
    private var diffLevel= 0

    // SAVE TEMPLATE
    private var saveTemplateIsChecked = false

    // ACHIEVEMENTS
    private var achiementsList : ArrayList<AchievementInfo>? = null

    /**
     * Duration sent as total_time. After the duration picker it holds whole minutes (1 h 30 min
     * gives 90), and a value of 0 blocks the finish button.
     */
    private var timeMillis = 0L
    /**
     * True when the screen edits an existing log. The request then becomes an update, and the
     * stopwatch cleanup and next-day steps are skipped.
     */
    var isLoggedWorkout = false

    /**
     * Index of the finished day within the plan; preparedNextDay advances it by one and wraps it
     * to 0.
     */
    private var dayPosition : Int? = null
    /**
     * Day count that decides when preparedNextDay wraps the position back to 0.
     */
    private var totalDaysSize: Int? = null

    /**
     * Created in onViewCreated with the fragment's context and used by shareWorkout to capture and
     * save the screenshot.
     */
    private var bitmapUtils: BitmapUtils? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_complete_workout, container, false)
    }

    /**
     * Reads every argument before any init call, since setTotalTime, initTargets and the other
     * steps read the fields set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title_text_view).text = getString(R.string.workout_completed)
        requireView().findViewById<TextView>(R.id.secondary_title_text_view).text = getString(R.string.check_your_results_here)

        bitmapUtils = BitmapUtils(requireContext())

        // A "loggedWorkout" argument marks the screen as editing an existing log. If
        // "currentworkoutday" is also given, the day parsed here is replaced, but isLoggedWorkout
        // stays true.
        arguments?.let {
            val loggedWorkoutString = it.getString("loggedWorkout")
            loggedWorkoutString?.let {
                // this paramter means its a logged workout
                currentWorkoutDay = Extensions.gsonWithNumberPolicy.fromJson(loggedWorkoutString, WorkoutDay::class.java)
                isLoggedWorkout = true
            }
        }

        arguments?.let {
            val workoutDayString = it.getString("currentworkoutday")
            workoutDayString?.let {
                currentWorkoutDay = Extensions.gsonWithNumberPolicy.fromJson(workoutDayString, WorkoutDay::class.java)
            }
        }

        arguments?.let {
            val workoutPlanString = it.getString("currentworkoutplan")
            workoutPlanString?.let {
                currentWorkoutPlan = Extensions.gsonWithNumberPolicy.fromJson(workoutPlanString, WorkoutPlan::class.java)
            }
        }


        arguments?.let {
            // A missing key leaves the list null, which makes initAchievementsRecyclerview hide
            // the achievements section.
            achiementsList = it.getParcelableArrayList<AchievementInfo>("achievementslist")
        }

        // A new workout takes the time passed by the caller, and Bundle.getLong gives 0 if the key
        // is missing. An existing log reuses its stored total_time, or 0 if it has none.
        if (!isLoggedWorkout) {
            arguments?.let {
                val receivedTime = it.getLong("timemillis")
                timeMillis = Extensions.getRoundedMins(receivedTime)
            }
        } else {
            timeMillis = currentWorkoutDay?.total_time?.toLong() ?: 0L
        }

        // Bundle.getInt returns 0 for a missing key. So whenever an arguments bundle exists, both
        // values are non-null and the null check in preparedNextDay passes.
        arguments?.let {
            totalDaysSize = it.getInt("totalDaysSize")
            println("COMPLEATE_TOTSL_DAYS $totalDaysSize")

        }

        arguments?.let {
            dayPosition = it.getInt("dayPosition")
            println("COMPLEATE_DAY_POSITION $dayPosition")
        }

        // Prefers the day's title and falls back to the plan's; if both are null, the label shows
        // no text.
        requireView().findViewById<TextView>(R.id.workout_title)?.text = currentWorkoutDay?.title ?: currentWorkoutPlan?.title

        // initSlider runs before setTotalTime, so the seek listener is already attached when the
        // stored difficulty is applied to the slider.
        setTheme()
        initSlider()
        setTotalTime()
        initTargets()
        initAchievementsRecyclerview()
        initSaveTemplate()
    }

    /**
     * Without an accent color, every view keeps the colors from its layout.
     */
    private fun setTheme() {
        KIOThemeManager.shared.accentColor()?.let { theme ->
            val bgTheme = ColorUtils.setAlphaComponent(theme, 20)

            requireView().findViewById<ImageButton?>(R.id.back_button)?.imageTintList = ColorStateList.valueOf(theme)

            // MAIN BUTTONS
            requireView().findViewById<MaterialButton?>(R.id.complete_workout_finish)?.setBackgroundColor(theme)
            // The cancel button takes the accent as its text color and, as its fill, the same
            // color at alpha 20 out of 255, a faint tint behind the text.
            requireView().findViewById<MaterialButton?>(R.id.complete_workout_cancel)?.setTextColor(theme)
            requireView().findViewById<MaterialButton?>(R.id.complete_workout_cancel)?.backgroundTintList = ColorStateList.valueOf(bgTheme)
            requireView().findViewById<TextView?>(R.id.workout_time_textview)?.setTextColor(theme)

            // SHARE
            requireView().findViewById<ImageButton?>(R.id.share_btn)?.imageTintList = ColorStateList.valueOf(theme)
        }
    }

    private fun getDate(): Long {
        return currentWorkoutDay?.total_time?.times(1000L) ?: 0L
    }

    /**
     * Each slider position from 1 to 5 sets diffLevel to one less and swaps the thumb to the
     * matching emoji drawable; any other progress value changes nothing.
     */
    private fun initSlider() {
        requireView().findViewById<IndicatorSeekBar?>(R.id.workout_difficulty_emoji_slider)?.let {
            it.setOnSeekChangeListener(object : OnSeekChangeListener {
                override fun onSeeking(seekParams: SeekParams?) {
                    if (seekParams?.progress == 1) {
                        diffLevel = 0

                        AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_1)?.let {
                            // The slider is looked up again by id because the inner it here refers
                            // to the drawable, shadowing the outer slider.
                            requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)?.let { seekbar ->
                                seekbar.setThumbDrawable(it)
                            }
                        }
                    } else if (seekParams?.progress == 2) {
                        diffLevel = 1
                        AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_2)?.let {
                            requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)?.let { seekbar ->
                                seekbar.setThumbDrawable(it)
                            }
                        }
                    } else if (seekParams?.progress == 3) {
                        diffLevel = 2
                        AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_3)?.let {
                            requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)?.let { seekbar ->
                                seekbar.setThumbDrawable(it)
                            }
                        }
                    } else if (seekParams?.progress == 4) {
                        diffLevel = 3
                        AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_4)?.let {
                            requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)?.let { seekbar ->
                                seekbar.setThumbDrawable(it)
                            }
                        }
                    } else if (seekParams?.progress == 5){
                        diffLevel = 4
                        AppCompatResources.getDrawable(requireContext(), R.drawable.emoji_5)?.let {
                            requireView().findViewById<IndicatorSeekBar>(R.id.workout_difficulty_emoji_slider)?.let { seekbar ->
                                seekbar.setThumbDrawable(it)
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {

                }

            })
        }
    }

    /**
     * Also applies the stored difficulty and notes. A difficulty of 2 becomes slider position 3,
     * and a null difficulty becomes position 1.
     */
    private fun setTotalTime() {
        requireView().findViewById<IndicatorSeekBar?>(R.id.workout_difficulty_emoji_slider)?.let { bar ->
            bar.setProgress((currentWorkoutDay?.difficulty_level ?: 0).toFloat() + 1.0f)
        }

        println("Timev: passing value to func: $timeMillis")

        // Only a three-element result is used. The first two values become the picker's starting
        // hours and minutes, and the third is the label text; any other size leaves the picker at
        // 0 and the label as laid out.
        val converted = Extensions.getHoursAndMins(timeMillis, timeMillis)

        println("Timev: values from func: $converted")

        if (converted.size == 3) {
            pickerHours = converted[0].toInt()
            pickerMins = converted[1].toInt()
            requireView().findViewById<TextView>(R.id.workout_time_textview)?.text = converted[2]
        }

        // A null note empties the field instead of leaving any text from the layout.
        requireView().findViewById<EditText?>(R.id.coach_notes_edittext)?.setText(currentWorkoutDay?.notes ?: "")
    }

    /**
     * Back and cancel leave without sending anything. Only finish reaches callApi, and only when
     * the duration is not zero.
     */
    private fun initTargets() {
        requireView().findViewById<ImageButton?>(R.id.back_button)?.setOnClickListener {
            context?.let { Extensions.getActivity(it) }?.let {
                Extensions.topNavController(it)?.popBackStack()
            }
        }

        requireView().findViewById<MaterialButton?>(R.id.complete_workout_finish)?.setOnClickListener {
            // A zero duration shows the error alert and returns before any request is built.
            if (timeMillis.toInt() == 0) {
                showTimeErrorDialog()
                return@setOnClickListener
            }
            callApi()
        }

        requireView().findViewById<MaterialButton?>(R.id.complete_workout_cancel)?.setOnClickListener {
            context?.let { Extensions.getActivity(it) }?.let {
                Extensions.topNavController(it)?.popBackStack()
            }
        }

        // Tapping the time opens the duration picker, which starts from the hours and minutes set
        // in setTotalTime.
        requireView().findViewById<ConstraintLayout?>(R.id.workout_time_picker_container)?.setOnClickListener {
            showTimerPicker()
        }


        // SAVE TEMPLATE
        requireView().findViewById<ConstraintLayout?>(R.id.save_template_complete_button)?.setOnClickListener {
            // Toggles the template option; the name field is visible only while it is checked.
            // callApi reads the same flag to choose between save_workout 1 with the typed name and
            // save_workout 0 with the workout title.
            if (saveTemplateIsChecked) {
                requireView().findViewById<EditText>(R.id.save_template_edittext)?.visibility = View.GONE
                saveTemplateIsChecked = false
                updateCheckmarkButton(requireView().findViewById<FrameLayout>(R.id.save_template_background_view), requireView().findViewById<ImageView>(R.id.save_template_complete_checkmark), false)
            } else {
                requireView().findViewById<EditText>(R.id.save_template_edittext)?.visibility = View.VISIBLE
                saveTemplateIsChecked = true
                updateCheckmarkButton(requireView().findViewById<FrameLayout>(R.id.save_template_background_view), requireView().findViewById<ImageView>(R.id.save_template_complete_checkmark), true)
            }
        }


        // SHARE
        requireView().findViewById<ImageButton?>(R.id.share_btn)?.visibility = View.GONE
        requireView().findViewById<ImageButton?>(R.id.share_btn)?.setOnClickListener {
            shareWorkout()
        }
    }

    /**
     * When checked, shows a filled circle tinted with the accent color and a white checkmark. When
     * unchecked, shows the outlined circle and the default icon tint. Without an accent color, the
     * checked fill keeps the drawable's own color.
     */
    private fun updateCheckmarkButton(backgroundView : View, checkmark : ImageView, accentColor:Boolean) {
        if (accentColor) {
            backgroundView.setBackgroundResource(R.drawable.new_circular_background_no_stroke)
            KIOThemeManager.shared.accentColor()?.let {
                Extensions.changeDrawableBackgroundColor(backgroundView, backgroundView, it)
            }
            checkmark.imageTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.white, requireContext().theme))
        } else {
            backgroundView.setBackgroundResource(R.drawable.new_circular_background)
            checkmark.imageTintList = ColorStateList.valueOf(requireContext().resources.getColor(R.color.iconTintColor, requireContext().theme))
        }
    }

    /**
     * The template section is shown only for Simple and PDF plans; for any other type, or no plan,
     * it keeps the visibility set in the layout.
     */
    private fun initSaveTemplate() {
        if (currentWorkoutPlan?.type?.id == KIOPlanType.Simple.value || currentWorkoutPlan?.type?.id == KIOPlanType.PDF.value) {
            requireView().findViewById<ConstraintLayout?>(R.id.save_template_container)?.let {
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the request from the current screen state and sends it either as a new log or as an
     * update of an existing one, with one shared callback. The progress bar is shown first and is
     * hidden by both callback branches.
     */
    private fun callApi() {
        requireView().findViewById<ProgressBar>(R.id.complete_workout_progress_bar).visibility = View.VISIBLE

        // Field map sent by logWorkout. The update path passes most of the same values as separate
        // arguments and does not use this map. The exercise log is serialized once and used by
        // both paths; Gson writes a null list as the text null.
        val map = hashMapOf<String, RequestBody?>()

        // Get log dict
        val exerciseList = Gson().toJson(currentWorkoutDay?.exercise_list?.getLogDict())

        // get auto save
        if (saveTemplateIsChecked) {
            map["save_workout"] = ApiClient.toRequestBody("1")
            requireView().findViewById<EditText>(R.id.save_template_edittext)?.text.toString().let {
                map["workout_name"] = ApiClient.toRequestBody(it)
            }
        } else {
            map["save_workout"] = ApiClient.toRequestBody("0")
            // Without a template name, the workout is named after the day, then the plan, and
            // otherwise gets empty text.
            var workoutName = currentWorkoutDay?.title ?: currentWorkoutPlan?.title ?: ""
            map["workout_name"] = ApiClient.toRequestBody(workoutName)
        }


        // get log type
        if (currentWorkoutPlan?.type?.id == KIOPlanType.Simple.value) {
            // program_type is added only for the three known plan types; any other type, or a
            // missing plan, sends no program_type field.
            println("plan type: Simple -> ${currentWorkoutPlan?.type?.id}")
            map["program_type"] = ApiClient.toRequestBody(KIOPlanType.Simple.value.toString())
        } else if (currentWorkoutPlan?.type?.id == KIOPlanType.PDF.value) {
            println("plan type: PDF -> ${currentWorkoutPlan?.type?.id}")
            map["program_type"] = ApiClient.toRequestBody(KIOPlanType.PDF.value.toString())

        } else if (currentWorkoutPlan?.type?.id == KIOPlanType.Detailed.value) {
            println("plan type: Detailed -> ${currentWorkoutPlan?.type?.id}")
            map["program_type"] = ApiClient.toRequestBody(KIOPlanType.Detailed.value.toString())
        }

        // Total time
        map["total_time"] = ApiClient.toRequestBody(timeMillis.toString())

        // Log date
        (currentWorkoutDay?.log_date ?: getCurrentDate()).let {
            // An existing day keeps its own log_date; otherwise getCurrentDate supplies the
            // current local time.
            map["log_date"] = ApiClient.toRequestBody(it)
        }

        // Workout uuid
        map["workout_uuid"] = ApiClient.toRequestBody(currentWorkoutDay?.uuid)

        // Difficulty level
        map["difficulty_level"] = ApiClient.toRequestBody(diffLevel.toString())

        // User note
        requireView().findViewById<EditText>(R.id.coach_notes_edittext)?.text.toString().let {
            // The notes field is read when the request is sent, so edits made after setTotalTime
            // filled it are included.
            map["notes"] = ApiClient.toRequestBody(it)
        }

        // Plan uuid
        map["plan_uuid"] = ApiClient.toRequestBody(currentWorkoutPlan?.uuid ?: "")

        // Exercise list
        map["exercise_list"] = ApiClient.toRequestBody(exerciseList)

        // TOKEN
        map["token"] = ApiClient.toRequestBody(DataManager.shared.currentUser?.user_token)

        map["user_device"] = ApiClient.toRequestBody("android")

        // The reply may come after the user has left this screen: it then touches no view, and
        // stops the stopwatch through the application.
        val appContext = requireContext().applicationContext
        val callback = object : ApiHelperNew.ApiRequestCallback {
            override fun onResponse(response: ApiResponseNew?) {
                view?.findViewById<ProgressBar>(R.id.complete_workout_progress_bar)?.visibility = View.GONE
                // The stored achievement list is removed after both new and updated logs.
                DataManager.shared.removeSavedString("achievementlist")
                // Only a new log ends the live session. The stopwatch service is stopped, the
                // scheduled reminder is removed, the saved active day is deleted and the next day
                // is stored. The timer value and screen cache are cleared 500 ms later.
                if (!isLoggedWorkout) {
                    Handler().postDelayed({
                        DataManager.shared.clearLogWorkoutTimerValue()
                        LogWorkoutViewModelNew.clearScreenCache()
                    }, 500)

                    StopwatchServiceUtils(appContext).stopTimerService()
                    LocalNotificationsHelper().removeScheduledNotification(context?.let { Extensions.getActivity(it) }, 7879)
                    DataManager.shared.deleteSavedString("active_currentworkoutday")
                    preparedNextDay()
                }
                context?.let { Extensions.getActivity(it) }?.let { activity ->
                    Extensions.showAlert(activity, "", if (!isLoggedWorkout) "Workout saved successfully" else "Workout update successfully", "Ok", { dialog, _ ->
                        dialog.dismiss()
                        // On OK, a new log returns to viewWorkoutPlanFragment and an updated log
                        // to logedWorkoutFragment when that screen is on the back stack. Otherwise
                        // it pops back to the navigation graph itself, keeping that entry.
                        if (Extensions.isFragmentInBackStack(Extensions.topNavController(activity), R.id.viewWorkoutPlanFragment) && !isLoggedWorkout) {
                            Extensions.topNavController(activity).popBackStack(R.id.viewWorkoutPlanFragment, false)
                        } else if (Extensions.isFragmentInBackStack(Extensions.topNavController(activity), R.id.logedWorkoutFragment) && isLoggedWorkout) {
                            Extensions.topNavController(activity).popBackStack(R.id.logedWorkoutFragment, false)
                        } else {
                            Extensions.topNavController(activity).popBackStack(Extensions.topNavController(activity).graph.id, false)
                        }
                    })
                }
            }

            // A failure only hides the progress bar and shows the server message. Nothing is
            // cleared, so pressing finish again resends the same values.
            override fun onFailure(code: Int?, message: String?, response: ApiResponseNew?) {
                view?.findViewById<ProgressBar>(R.id.complete_workout_progress_bar)?.visibility = View.GONE
                val activity = context?.let { Extensions.getActivity(it) }
                activity?.let { Extensions.showFailureMessage(it, message) }
            }

        }
        // New workouts send the field map. An existing log is updated only when it has a logid,
        // passing the log's own workout uuid, date and owner uuid, the current user's uuid and a
        // coach flag of 1 or 0.
        if (!isLoggedWorkout) {
            ApiClient.logWorkout(map, callback)
        } else {
            currentWorkoutDay?.logid?.let {
                ApiClient.updateLogWorkout(
                    it,
                    currentWorkoutDay?.workout_uuid ?: "",
                    currentWorkoutDay?.log_date ?: getCurrentDate(),
                    currentWorkoutDay?.user_uuid ?: "",
                    DataManager.shared.currentUser?.uuid ?: "",
                    if (DataManager.shared.currentUser?.isCoach == true) "1" else "0",
                    diffLevel,
                    timeMillis.toInt(),
                    requireView().findViewById<EditText>(R.id.coach_notes_edittext)?.text.toString(),
                    exerciseList,
                    callback)
            }

        }

        Extensions.logLargeString(exerciseList, exerciseList)
    }

    /**
     * Stores the next plan day under the key preparedDay plus the plan uuid. With 5 days and
     * dayPosition 4, the position becomes 5, reaches the count and wraps to 0; with dayPosition 2,
     * it becomes 3.
     */
    private fun preparedNextDay() {
        println("PREPARED_NEXT_DAY_IN_COMPLEATE $totalDaysSize || $dayPosition")
        if (totalDaysSize != null && dayPosition != null) {
            dayPosition = dayPosition!! + 1

            println("DAY_POSITION $dayPosition")

            // A total of 0, as given by a missing argument, always wraps the position to 0.
            if (dayPosition!! >= totalDaysSize ?: 0) {
                // Restart day
                dayPosition = 0
            }

            println("DAY_POSITION_ENDED $dayPosition")

            // If there is no plan, or the plan has fewer days than the new position needs, nothing
            // is saved.
            if ((currentWorkoutPlan?.workout_days?.size ?: 0) > (dayPosition ?: 0)) {
                val preparedDay = PreparedNextWorkoutDay(currentWorkoutPlan?.uuid, currentWorkoutPlan?.workout_days?.get(dayPosition ?: 0)?.title, dayPosition)
                DataManager.shared.saveString(Gson().toJson(preparedDay), "preparedDay${currentWorkoutPlan?.uuid}")
            }
        }
    }

    /**
     * The picked duration replaces timeMillis as whole minutes, so 1 h 15 min gives 75, and the
     * label is refreshed through getHoursAndMins. pickerHours and pickerMins keep their earlier
     * values.
     */
    private fun showTimerPicker() {
        val picker = DurationPickerDialog(requireContext(), pickerHours, pickerMins, object : DurationPickerDialog.DurationPickerCallback {
            override fun onDurationSelected(hours: Int, mins: Int) {
                timeMillis = TimeUnit.HOURS.toMinutes(hours.toLong())
                timeMillis += TimeUnit.MINUTES.toMinutes(mins.toLong())

                requireView().findViewById<TextView?>(R.id.workout_time_textview)?.text = Extensions.getHoursAndMins(timeMillis, timeMillis)[2]
            }
        })
        picker.show()
    }

    /**
     * Formats local time with Joda-Time as year-month-day hours:minutes:seconds; it is used
     * wherever the day carries no log_date.
     */
    private fun getCurrentDate(): String {
        val now = DateTime()
        val fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
        return fmt.print(now)
    }

    /**
     * Rows appear only when the list is non-null and the RecyclerView exists; otherwise the whole
     * container is hidden. An empty but non-null list keeps the container visible with no rows.
     */
    private fun initAchievementsRecyclerview() {
        if (achiementsList != null && requireView().findViewById<RecyclerView?>(R.id.achievements_recyclerview) != null) {
            requireView().findViewById<RecyclerView?>(R.id.achievements_recyclerview)?.let {
                it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
                it.adapter = AchievementsAdapter(achiementsList)
                it.addItemDecoration(DividerItemDecorator(it.context, true))
            }
        } else {
            requireView().findViewById<ConstraintLayout?>(R.id.achievements_container)?.let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the title header, captures screenshot_container with a watermark after 200 ms and
     * saves it to the gallery, then hides the header at 300 ms. Because the capture runs before
     * the hide, the header appears in the image but does not stay on screen.
     */
    private fun shareWorkout() {
        // Enable workout header
        requireView().findViewById<ConstraintLayout?>(R.id.workout_title_container)?.let {
            it.visibility = View.VISIBLE
        }

        Handler(Looper.getMainLooper()).postDelayed({
            val screenshotView = bitmapUtils?.getBitmapfromViewWithWatermark(requireView().findViewById<LinearLayout>(R.id.screenshot_container))
            if (screenshotView != null)
                bitmapUtils?.saveBitmapToGallery(screenshotView, true)
        }, 200)

        Handler(Looper.getMainLooper()).postDelayed({
            requireView().findViewById<ConstraintLayout?>(R.id.workout_title_container)?.let {
                it.visibility = View.GONE
            }
        }, 300)


    }

    /**
     * Shown when finish is pressed with a zero duration; its only button dismisses the dialog.
     */
    private fun showTimeErrorDialog() {
        context?.let { Extensions.getActivity(it) }?.let { activity ->
            Extensions.showAlert(activity, "Error", "Client cannot log a workout in under one minute", "Ok", { dialog, _ ->
                dialog.dismiss()
            })
        }
    }

    /**
     * Shows one row per AchievementInfo, using the item_achievement layout; a null list gives no
     * rows.
     */
    class AchievementsAdapter(private val achievementsList: ArrayList<AchievementInfo>?) : RecyclerView.Adapter<AchievementsAdapter.AchievementsViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AchievementsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_achievement, parent, false)
            return AchievementsViewHolder(view)
        }

        override fun getItemCount(): Int {
            return achievementsList?.size ?: 0
        }

        override fun onBindViewHolder(holder: AchievementsViewHolder, position: Int) {
            holder.bind(achievementsList?.get(position))
        }

        class AchievementsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            /**
             * MAX_SET_VOLUME and MAX_WEIGHT records get a Reps suffix, so an old value of 10 shows
             * as 10Reps; every other type uses its weightUnit. In both cases, the old value is
             * then struck through.
             */
            fun bind(achievementInfo: AchievementInfo?) {
                if (achievementInfo?.achievementType == KIOAchievementTypes.MAX_SET_VOLUME.value || achievementInfo?.achievementType == KIOAchievementTypes.MAX_WEIGHT.value) {
                    itemView.findViewById<TextView?>(R.id.exercise_title)?.text = achievementInfo?.title
                    itemView.findViewById<TextView?>(R.id.exercise_old_record)?.text = "${achievementInfo?.oldData}Reps"
                    itemView.findViewById<TextView?>(R.id.exercise_new_record)?.text = "${achievementInfo?.newData}Reps"
                    itemView.findViewById<TextView?>(R.id.record_beat_by)?.text = achievementInfo?.difference
                } else {
                    itemView.findViewById<TextView?>(R.id.exercise_title)?.text = achievementInfo?.title
                    itemView.findViewById<TextView?>(R.id.exercise_old_record)?.text = "${achievementInfo?.oldData}${achievementInfo?.weightUnit}"
                    itemView.findViewById<TextView?>(R.id.exercise_new_record)?.text = "${achievementInfo?.newData}${achievementInfo?.weightUnit}"
                    itemView.findViewById<TextView?>(R.id.record_beat_by)?.text = achievementInfo?.difference
                }
                itemView.findViewById<TextView?>(R.id.exercise_old_record)?.let {
                    Extensions.showStrikeThrough(it, true)
                }
            }
        }
    }
}

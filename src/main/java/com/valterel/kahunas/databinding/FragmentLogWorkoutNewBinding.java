/*
 * Holds typed references to the 35 required child views of the fragment_log_workout_new layout,
 * whose root is a LinearLayout. Both inflate overloads end in bind, which resolves every id in
 * alphabetical order of id name. bind then either builds the instance through the private
 * constructor or throws a NullPointerException naming the first id it could not find. Besides
 * platform widgets, the fields use ConstraintLayout, RecyclerView, the Material
 * ExtendedFloatingActionButton and HtmlTextView. A layout change that swaps one of these widget
 * types must therefore be mirrored in both the field and the matching local in bind.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Implements ViewBinding so code written against any binding can call getRoot; every other view is
 * reached through public final fields that cannot be reassigned after construction.
 */
public final class FragmentLogWorkoutNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addExercsieButton;

  @NonNull
  public final LinearLayout attachmentsContainer;

  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  /**
   * Declared as plain View, so only View methods such as visibility are available without a cast;
   * since bind uses the same type, any widget class in the layout is accepted for this id.
   */
  @NonNull
  public final View attachmentsSeparator;

  @NonNull
  public final ImageView calendarLogo;

  /**
   * Typed as the Material ExtendedFloatingActionButton, not a platform Button; the local in bind
   * must keep the same type or the lookup assignment fails.
   */
  @NonNull
  public final ExtendedFloatingActionButton changeWeightUnitButton;

  @NonNull
  public final Button completeWorkoutBtn;

  /**
   * dateInputText and timeInputText are both plain EditText; bind sets no input type, listener or
   * text on them, so all formatting and parsing is left to the code that uses this binding.
   */
  @NonNull
  public final EditText dateInputText;

  @NonNull
  public final LinearLayout dateTimeView;

  @NonNull
  public final TextView dateTitleText;

  /**
   * The cooldown, warmup and workout lists are three separate RecyclerView fields, each with its
   * own required id; removing any one from the layout makes bind throw.
   */
  @NonNull
  public final RecyclerView logworkoutCooldownRecyclerView;

  @NonNull
  public final TextView logworkoutCooldownTitle;

  @NonNull
  public final LinearLayout logworkoutInstructionsContainer;

  @NonNull
  public final TextView logworkoutInstructionsDescription;

  @NonNull
  public final TextView logworkoutInstructionsTitle;

  @NonNull
  public final RecyclerView logworkoutWarmupRecyclerView;

  @NonNull
  public final TextView logworkoutWarmupTitle;

  @NonNull
  public final RecyclerView logworkoutWorkoutRecyclerView;

  @NonNull
  public final TextView logworkoutWorkoutTitle;

  /**
   * The rest timer's close, pause and play buttons, its two TextViews and their ConstraintLayout
   * container are bound like every other view; the binding keeps no timer state of its own.
   */
  @NonNull
  public final ImageButton restTimerCloseBtn;

  @NonNull
  public final ImageButton restTimerPauseIcon;

  @NonNull
  public final ImageButton restTimerPlayIcon;

  @NonNull
  public final TextView restTimerRestTitle;

  @NonNull
  public final TextView restTimerValue;

  @NonNull
  public final ConstraintLayout restTimerView;

  @NonNull
  public final EditText timeInputText;

  @NonNull
  public final ImageView timeLogo;

  @NonNull
  public final TextView timeTitleText;

  @NonNull
  public final LinearLayout workoutContentContainer;

  /**
   * The only field typed from the org.sufficientlysecure htmltextview library; the rest come from
   * the platform, AndroidX or Material.
   */
  @NonNull
  public final HtmlTextView workoutContentDescription;

  @NonNull
  public final TextView workoutContentTitle;

  /**
   * workoutSummaryContainer and workoutSummaryContentContainer are both LinearLayout, so bind
   * cannot detect their ids being swapped in the layout; only the id decides which field gets
   * which view.
   */
  @NonNull
  public final LinearLayout workoutSummaryContainer;

  @NonNull
  public final LinearLayout workoutSummaryContentContainer;

  @NonNull
  public final TextView workoutSummaryDescription;

  @NonNull
  public final TextView workoutSummaryTitle;

  /**
   * Private: instances exist only through bind, which checks each of the 35 child views before
   * passing them in the same order as the fields.
   */
  private FragmentLogWorkoutNewBinding(@NonNull LinearLayout rootView,
      @NonNull Button addExercsieButton, @NonNull LinearLayout attachmentsContainer,
      @NonNull RecyclerView attachmentsRecyclerView, @NonNull View attachmentsSeparator,
      @NonNull ImageView calendarLogo, @NonNull ExtendedFloatingActionButton changeWeightUnitButton,
      @NonNull Button completeWorkoutBtn, @NonNull EditText dateInputText,
      @NonNull LinearLayout dateTimeView, @NonNull TextView dateTitleText,
      @NonNull RecyclerView logworkoutCooldownRecyclerView,
      @NonNull TextView logworkoutCooldownTitle,
      @NonNull LinearLayout logworkoutInstructionsContainer,
      @NonNull TextView logworkoutInstructionsDescription,
      @NonNull TextView logworkoutInstructionsTitle,
      @NonNull RecyclerView logworkoutWarmupRecyclerView, @NonNull TextView logworkoutWarmupTitle,
      @NonNull RecyclerView logworkoutWorkoutRecyclerView,
      @NonNull TextView logworkoutWorkoutTitle, @NonNull ImageButton restTimerCloseBtn,
      @NonNull ImageButton restTimerPauseIcon, @NonNull ImageButton restTimerPlayIcon,
      @NonNull TextView restTimerRestTitle, @NonNull TextView restTimerValue,
      @NonNull ConstraintLayout restTimerView, @NonNull EditText timeInputText,
      @NonNull ImageView timeLogo, @NonNull TextView timeTitleText,
      @NonNull LinearLayout workoutContentContainer,
      @NonNull HtmlTextView workoutContentDescription, @NonNull TextView workoutContentTitle,
      @NonNull LinearLayout workoutSummaryContainer,
      @NonNull LinearLayout workoutSummaryContentContainer,
      @NonNull TextView workoutSummaryDescription, @NonNull TextView workoutSummaryTitle) {
    this.rootView = rootView;
    this.addExercsieButton = addExercsieButton;
    this.attachmentsContainer = attachmentsContainer;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.attachmentsSeparator = attachmentsSeparator;
    this.calendarLogo = calendarLogo;
    this.changeWeightUnitButton = changeWeightUnitButton;
    this.completeWorkoutBtn = completeWorkoutBtn;
    this.dateInputText = dateInputText;
    this.dateTimeView = dateTimeView;
    this.dateTitleText = dateTitleText;
    this.logworkoutCooldownRecyclerView = logworkoutCooldownRecyclerView;
    this.logworkoutCooldownTitle = logworkoutCooldownTitle;
    this.logworkoutInstructionsContainer = logworkoutInstructionsContainer;
    this.logworkoutInstructionsDescription = logworkoutInstructionsDescription;
    this.logworkoutInstructionsTitle = logworkoutInstructionsTitle;
    this.logworkoutWarmupRecyclerView = logworkoutWarmupRecyclerView;
    this.logworkoutWarmupTitle = logworkoutWarmupTitle;
    this.logworkoutWorkoutRecyclerView = logworkoutWorkoutRecyclerView;
    this.logworkoutWorkoutTitle = logworkoutWorkoutTitle;
    this.restTimerCloseBtn = restTimerCloseBtn;
    this.restTimerPauseIcon = restTimerPauseIcon;
    this.restTimerPlayIcon = restTimerPlayIcon;
    this.restTimerRestTitle = restTimerRestTitle;
    this.restTimerValue = restTimerValue;
    this.restTimerView = restTimerView;
    this.timeInputText = timeInputText;
    this.timeLogo = timeLogo;
    this.timeTitleText = timeTitleText;
    this.workoutContentContainer = workoutContentContainer;
    this.workoutContentDescription = workoutContentDescription;
    this.workoutContentTitle = workoutContentTitle;
    this.workoutSummaryContainer = workoutSummaryContainer;
    this.workoutSummaryContentContainer = workoutSummaryContentContainer;
    this.workoutSummaryDescription = workoutSummaryDescription;
    this.workoutSummaryTitle = workoutSummaryTitle;
  }

  /**
   * Returns the LinearLayout given to bind; after inflate it is in a parent only if attachToParent
   * was true or the caller added it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLogWorkoutNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is not measured against any container's layout
    // params until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLogWorkoutNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded, because with true the inflater returns parent instead of
    // the layout root, and bind needs that root.
    View root = inflater.inflate(R.layout.fragment_log_workout_new, parent, false);
    // parent must be non-null when this is true; a null parent makes addView throw
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLogWorkoutNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Setting id before each lookup lets the code after the labeled block report the exact
      // failing id. With 35 lookups in alphabetical id order, the alphabetically earliest missing
      // name is reported even if others are missing too.
      id = R.id.add_exercsie_button;
      // findChildViewById is generic and takes its result type from this variable; if the layout
      // holds a different widget class under this id, the assignment throws ClassCastException
      // instead of taking the missing-view path.
      Button addExercsieButton = ViewBindings.findChildViewById(rootView, id);
      if (addExercsieButton == null) {
        break missingId;
      }

      id = R.id.attachments_container;
      LinearLayout attachmentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsContainer == null) {
        break missingId;
      }

      id = R.id.attachments_recycler_view;
      RecyclerView attachmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.attachments_separator;
      // Unlike the other lookups, this one accepts any View subclass, so the separator can only
      // fail by being absent.
      View attachmentsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsSeparator == null) {
        break missingId;
      }

      id = R.id.calendar_logo;
      ImageView calendarLogo = ViewBindings.findChildViewById(rootView, id);
      if (calendarLogo == null) {
        break missingId;
      }

      id = R.id.change_weight_unit_button;
      ExtendedFloatingActionButton changeWeightUnitButton = ViewBindings.findChildViewById(rootView, id);
      if (changeWeightUnitButton == null) {
        break missingId;
      }

      id = R.id.complete_workout_btn;
      Button completeWorkoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutBtn == null) {
        break missingId;
      }

      id = R.id.date_input_text;
      EditText dateInputText = ViewBindings.findChildViewById(rootView, id);
      if (dateInputText == null) {
        break missingId;
      }

      id = R.id.date_time_view;
      LinearLayout dateTimeView = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeView == null) {
        break missingId;
      }

      id = R.id.date_title_text;
      TextView dateTitleText = ViewBindings.findChildViewById(rootView, id);
      if (dateTitleText == null) {
        break missingId;
      }

      id = R.id.logworkout_cooldown_recycler_view;
      RecyclerView logworkoutCooldownRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutCooldownRecyclerView == null) {
        break missingId;
      }

      id = R.id.logworkout_cooldown_title;
      TextView logworkoutCooldownTitle = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutCooldownTitle == null) {
        break missingId;
      }

      id = R.id.logworkout_instructions_container;
      LinearLayout logworkoutInstructionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutInstructionsContainer == null) {
        break missingId;
      }

      id = R.id.logworkout_instructions_description;
      TextView logworkoutInstructionsDescription = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutInstructionsDescription == null) {
        break missingId;
      }

      id = R.id.logworkout_instructions_title;
      TextView logworkoutInstructionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutInstructionsTitle == null) {
        break missingId;
      }

      id = R.id.logworkout_warmup_recycler_view;
      RecyclerView logworkoutWarmupRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutWarmupRecyclerView == null) {
        break missingId;
      }

      id = R.id.logworkout_warmup_title;
      TextView logworkoutWarmupTitle = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutWarmupTitle == null) {
        break missingId;
      }

      id = R.id.logworkout_workout_recycler_view;
      RecyclerView logworkoutWorkoutRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutWorkoutRecyclerView == null) {
        break missingId;
      }

      id = R.id.logworkout_workout_title;
      TextView logworkoutWorkoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (logworkoutWorkoutTitle == null) {
        break missingId;
      }

      id = R.id.rest_timer_close_btn;
      ImageButton restTimerCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (restTimerCloseBtn == null) {
        break missingId;
      }

      id = R.id.rest_timer_pause_icon;
      ImageButton restTimerPauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (restTimerPauseIcon == null) {
        break missingId;
      }

      id = R.id.rest_timer_play_icon;
      ImageButton restTimerPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (restTimerPlayIcon == null) {
        break missingId;
      }

      id = R.id.rest_timer_rest_title;
      TextView restTimerRestTitle = ViewBindings.findChildViewById(rootView, id);
      if (restTimerRestTitle == null) {
        break missingId;
      }

      id = R.id.rest_timer_value;
      TextView restTimerValue = ViewBindings.findChildViewById(rootView, id);
      if (restTimerValue == null) {
        break missingId;
      }

      // The container is looked up after its own children because the order follows id names, not
      // nesting; the search covers each child's whole subtree, so depth does not matter.
      id = R.id.rest_timer_view;
      ConstraintLayout restTimerView = ViewBindings.findChildViewById(rootView, id);
      if (restTimerView == null) {
        break missingId;
      }

      id = R.id.time_input_text;
      EditText timeInputText = ViewBindings.findChildViewById(rootView, id);
      if (timeInputText == null) {
        break missingId;
      }

      id = R.id.time_logo;
      ImageView timeLogo = ViewBindings.findChildViewById(rootView, id);
      if (timeLogo == null) {
        break missingId;
      }

      id = R.id.time_title_text;
      TextView timeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (timeTitleText == null) {
        break missingId;
      }

      id = R.id.workout_content_container;
      LinearLayout workoutContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutContentContainer == null) {
        break missingId;
      }

      id = R.id.workout_content_description;
      HtmlTextView workoutContentDescription = ViewBindings.findChildViewById(rootView, id);
      if (workoutContentDescription == null) {
        break missingId;
      }

      id = R.id.workout_content_title;
      TextView workoutContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutContentTitle == null) {
        break missingId;
      }

      id = R.id.workout_summary_container;
      LinearLayout workoutSummaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutSummaryContainer == null) {
        break missingId;
      }

      id = R.id.workout_summary_content_container;
      LinearLayout workoutSummaryContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutSummaryContentContainer == null) {
        break missingId;
      }

      id = R.id.workout_summary_description;
      TextView workoutSummaryDescription = ViewBindings.findChildViewById(rootView, id);
      if (workoutSummaryDescription == null) {
        break missingId;
      }

      id = R.id.workout_summary_title;
      TextView workoutSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutSummaryTitle == null) {
        break missingId;
      }

      // Reached only when all 35 lookups found a view; the cast then requires the root given to
      // bind to be a LinearLayout, else ClassCastException is thrown here.
      return new FragmentLogWorkoutNewBinding((LinearLayout) rootView, addExercsieButton,
          attachmentsContainer, attachmentsRecyclerView, attachmentsSeparator, calendarLogo,
          changeWeightUnitButton, completeWorkoutBtn, dateInputText, dateTimeView, dateTitleText,
          logworkoutCooldownRecyclerView, logworkoutCooldownTitle, logworkoutInstructionsContainer,
          logworkoutInstructionsDescription, logworkoutInstructionsTitle,
          logworkoutWarmupRecyclerView, logworkoutWarmupTitle, logworkoutWorkoutRecyclerView,
          logworkoutWorkoutTitle, restTimerCloseBtn, restTimerPauseIcon, restTimerPlayIcon,
          restTimerRestTitle, restTimerValue, restTimerView, timeInputText, timeLogo, timeTitleText,
          workoutContentContainer, workoutContentDescription, workoutContentTitle,
          workoutSummaryContainer, workoutSummaryContentContainer, workoutSummaryDescription,
          workoutSummaryTitle);
    }
    // Only runs after a break, so id holds the failing id; getResourceName yields the
    // "package:type/entry" form, for example one ending in id/rest_timer_value, and throws
    // Resources.NotFoundException for an id these resources do not name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

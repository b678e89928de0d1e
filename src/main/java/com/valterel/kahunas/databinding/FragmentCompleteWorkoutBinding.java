/*
 * Holds typed references to the views of the fragment_complete_workout layout, so callers reach
 * each view as a final field instead of repeating id lookups. Either inflate overload turns the
 * layout resource into a view tree and hands its root to bind. bind looks up thirty-one ids under
 * that root in a fixed order and only calls the private constructor when every one is found;
 * otherwise it throws a NullPointerException naming the first absent id. The header entry is the
 * one place where a second binding class takes part: bind finds the header's view and wraps it
 * with HeaderViewTitleDescriptionBinding.bind before continuing. Once built, an instance keeps
 * pointing at one inflated tree, since every field is final.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.google.android.material.button.MaterialButton;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * Instances come only from bind, because the constructor is private, so no instance can exist with
 * an unchecked field.
 */
public final class FragmentCompleteWorkoutBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the passed root to that type before construction; it
   * stays private and is exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field carries NonNull because bind refuses to build the binding when any of them
   * is absent, so callers need no null checks on these fields.
   */
  @NonNull
  public final ConstraintLayout achievementsContainer;

  @NonNull
  public final RecyclerView achievementsRecyclerview;

  @NonNull
  public final TextView achievementsTitle;

  @NonNull
  public final ConstraintLayout coachNotesContainer;

  @NonNull
  public final TextView coachNotesDescription;

  @NonNull
  public final EditText coachNotesEdittext;

  @NonNull
  public final TextView coachNotesTitle;

  @NonNull
  public final MaterialButton completeWorkoutCancel;

  @NonNull
  public final MaterialButton completeWorkoutFinish;

  /**
   * Unlike its neighbours this field is a nested binding, not a view; the header's own children
   * are reached through it rather than through this class.
   */
  @NonNull
  public final HeaderViewTitleDescriptionBinding completeWorkoutMainHeader;

  @NonNull
  public final ProgressBar completeWorkoutProgressBar;

  @NonNull
  public final FrameLayout saveTemplateBackgroundView;

  @NonNull
  public final ConstraintLayout saveTemplateCompleteButton;

  @NonNull
  public final ImageView saveTemplateCompleteCheckmark;

  @NonNull
  public final ConstraintLayout saveTemplateContainer;

  @NonNull
  public final EditText saveTemplateEdittext;

  @NonNull
  public final TextView saveTemplateTitle;

  @NonNull
  public final LinearLayout screenshotContainer;

  @NonNull
  public final LinearLayout timeTextviewContainer;

  @NonNull
  public final ConstraintLayout workoutDifficultyContainer;

  /**
   * The only field type outside the platform and AndroidX; bind finds it with the same generic
   * lookup as the rest, so the layout must declare this widget class, or a subclass, at this id.
   */
  @NonNull
  public final IndicatorSeekBar workoutDifficultyEmojiSlider;

  @NonNull
  public final TextView workoutDifficultyTitle;

  @NonNull
  public final TextView workoutDifficultyVeryEasyTitle;

  @NonNull
  public final TextView workoutDifficultyVeryHardTitle;

  @NonNull
  public final ConstraintLayout workoutTimeContainer;

  @NonNull
  public final ImageButton workoutTimeEdit;

  @NonNull
  public final ConstraintLayout workoutTimePickerContainer;

  @NonNull
  public final TextView workoutTimeTextview;

  @NonNull
  public final TextView workoutTimeTitle;

  @NonNull
  public final TextView workoutTitle;

  @NonNull
  public final ConstraintLayout workoutTitleContainer;

  /**
   * Stores the references and checks nothing; non-null values rely on bind having rejected each
   * absent view before calling it.
   */
  private FragmentCompleteWorkoutBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout achievementsContainer,
      @NonNull RecyclerView achievementsRecyclerview, @NonNull TextView achievementsTitle,
      @NonNull ConstraintLayout coachNotesContainer, @NonNull TextView coachNotesDescription,
      @NonNull EditText coachNotesEdittext, @NonNull TextView coachNotesTitle,
      @NonNull MaterialButton completeWorkoutCancel, @NonNull MaterialButton completeWorkoutFinish,
      @NonNull HeaderViewTitleDescriptionBinding completeWorkoutMainHeader,
      @NonNull ProgressBar completeWorkoutProgressBar,
      @NonNull FrameLayout saveTemplateBackgroundView,
      @NonNull ConstraintLayout saveTemplateCompleteButton,
      @NonNull ImageView saveTemplateCompleteCheckmark,
      @NonNull ConstraintLayout saveTemplateContainer, @NonNull EditText saveTemplateEdittext,
      @NonNull TextView saveTemplateTitle, @NonNull LinearLayout screenshotContainer,
      @NonNull LinearLayout timeTextviewContainer,
      @NonNull ConstraintLayout workoutDifficultyContainer,
      @NonNull IndicatorSeekBar workoutDifficultyEmojiSlider,
      @NonNull TextView workoutDifficultyTitle,
      @NonNull TextView workoutDifficultyVeryEasyTitle,
      @NonNull TextView workoutDifficultyVeryHardTitle,
      @NonNull ConstraintLayout workoutTimeContainer, @NonNull ImageButton workoutTimeEdit,
      @NonNull ConstraintLayout workoutTimePickerContainer,
      @NonNull TextView workoutTimeTextview, @NonNull TextView workoutTimeTitle,
      @NonNull TextView workoutTitle, @NonNull ConstraintLayout workoutTitleContainer) {
    this.rootView = rootView;
    this.achievementsContainer = achievementsContainer;
    this.achievementsRecyclerview = achievementsRecyclerview;
    this.achievementsTitle = achievementsTitle;
    this.coachNotesContainer = coachNotesContainer;
    this.coachNotesDescription = coachNotesDescription;
    this.coachNotesEdittext = coachNotesEdittext;
    this.coachNotesTitle = coachNotesTitle;
    this.completeWorkoutCancel = completeWorkoutCancel;
    this.completeWorkoutFinish = completeWorkoutFinish;
    this.completeWorkoutMainHeader = completeWorkoutMainHeader;
    this.completeWorkoutProgressBar = completeWorkoutProgressBar;
    this.saveTemplateBackgroundView = saveTemplateBackgroundView;
    this.saveTemplateCompleteButton = saveTemplateCompleteButton;
    this.saveTemplateCompleteCheckmark = saveTemplateCompleteCheckmark;
    this.saveTemplateContainer = saveTemplateContainer;
    this.saveTemplateEdittext = saveTemplateEdittext;
    this.saveTemplateTitle = saveTemplateTitle;
    this.screenshotContainer = screenshotContainer;
    this.timeTextviewContainer = timeTextviewContainer;
    this.workoutDifficultyContainer = workoutDifficultyContainer;
    this.workoutDifficultyEmojiSlider = workoutDifficultyEmojiSlider;
    this.workoutDifficultyTitle = workoutDifficultyTitle;
    this.workoutDifficultyVeryEasyTitle = workoutDifficultyVeryEasyTitle;
    this.workoutDifficultyVeryHardTitle = workoutDifficultyVeryHardTitle;
    this.workoutTimeContainer = workoutTimeContainer;
    this.workoutTimeEdit = workoutTimeEdit;
    this.workoutTimePickerContainer = workoutTimePickerContainer;
    this.workoutTimeTextview = workoutTimeTextview;
    this.workoutTimeTitle = workoutTimeTitle;
    this.workoutTitle = workoutTitle;
    this.workoutTitleContainer = workoutTitleContainer;
  }

  /**
   * Narrows the interface's View return type to LinearLayout, so callers get the root with no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no container from which to build layout params for
   * the root.
   */
  @NonNull
  public static FragmentCompleteWorkoutBinding inflate(@NonNull LayoutInflater inflater) {
    // attachToParent is false here, so the null parent is never dereferenced by the addView
    // branch.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because parent.addView
   * is then called on it directly.
   */
  @NonNull
  public static FragmentCompleteWorkoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with attach false lets the inflater build the root's layout params from the
    // parent's type while leaving the tree detached; the explicit addView below then attaches it
    // when asked, and bind runs on the same root in both cases.
    View root = inflater.inflate(R.layout.fragment_complete_workout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root view, not only one from inflate, so a tree inflated elsewhere can be bound as
   * long as it holds all thirty-one ids and its root is a LinearLayout.
   */
  @NonNull
  public static FragmentCompleteWorkoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups run in the order written, so when several views are absent only the first is
    // reported; for example, with both coach_notes_title and workout_title absent, the error names
    // coach_notes_title because its check comes earlier.
    missingId: {
      id = R.id.achievements_container;
      // findChildViewById returns a generic type that is cast to ConstraintLayout on assignment,
      // so a view of an unrelated class under this id throws ClassCastException instead of taking
      // the break.
      ConstraintLayout achievementsContainer = ViewBindings.findChildViewById(rootView, id);
      if (achievementsContainer == null) {
        break missingId;
      }

      id = R.id.achievements_recyclerview;
      RecyclerView achievementsRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (achievementsRecyclerview == null) {
        break missingId;
      }

      id = R.id.achievements_title;
      TextView achievementsTitle = ViewBindings.findChildViewById(rootView, id);
      if (achievementsTitle == null) {
        break missingId;
      }

      id = R.id.coach_notes_container;
      ConstraintLayout coachNotesContainer = ViewBindings.findChildViewById(rootView, id);
      if (coachNotesContainer == null) {
        break missingId;
      }

      id = R.id.coach_notes_description;
      TextView coachNotesDescription = ViewBindings.findChildViewById(rootView, id);
      if (coachNotesDescription == null) {
        break missingId;
      }

      id = R.id.coach_notes_edittext;
      EditText coachNotesEdittext = ViewBindings.findChildViewById(rootView, id);
      if (coachNotesEdittext == null) {
        break missingId;
      }

      id = R.id.coach_notes_title;
      TextView coachNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (coachNotesTitle == null) {
        break missingId;
      }

      id = R.id.complete_workout_cancel;
      MaterialButton completeWorkoutCancel = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutCancel == null) {
        break missingId;
      }

      id = R.id.complete_workout_finish;
      MaterialButton completeWorkoutFinish = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutFinish == null) {
        break missingId;
      }

      id = R.id.complete_workout_main_header;
      // Fetched as a plain View because it is only handed to the header binding's bind, which
      // builds the object stored in completeWorkoutMainHeader.
      View completeWorkoutMainHeader = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutMainHeader == null) {
        break missingId;
      }
      // This nested bind runs before the remaining lookups, so if a later view is absent the
      // header binding already built is dropped along with everything else; what happens when the
      // header lacks one of its own children is decided in that class, not by this method's error
      // path.
      HeaderViewTitleDescriptionBinding binding_completeWorkoutMainHeader = HeaderViewTitleDescriptionBinding.bind(completeWorkoutMainHeader);

      id = R.id.complete_workout_progress_bar;
      ProgressBar completeWorkoutProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (completeWorkoutProgressBar == null) {
        break missingId;
      }

      id = R.id.save_template_background_view;
      FrameLayout saveTemplateBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (saveTemplateBackgroundView == null) {
        break missingId;
      }

      id = R.id.save_template_complete_button;
      ConstraintLayout saveTemplateCompleteButton = ViewBindings.findChildViewById(rootView, id);
      if (saveTemplateCompleteButton == null) {
        break missingId;
      }

      id = R.id.save_template_complete_checkmark;
      ImageView saveTemplateCompleteCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (saveTemplateCompleteCheckmark == null) {
        break missingId;
      }

      id = R.id.save_template_container;
      ConstraintLayout saveTemplateContainer = ViewBindings.findChildViewById(rootView, id);
      if (saveTemplateContainer == null) {
        break missingId;
      }

      id = R.id.save_template_edittext;
      EditText saveTemplateEdittext = ViewBindings.findChildViewById(rootView, id);
      if (saveTemplateEdittext == null) {
        break missingId;
      }

      id = R.id.save_template_title;
      TextView saveTemplateTitle = ViewBindings.findChildViewById(rootView, id);
      if (saveTemplateTitle == null) {
        break missingId;
      }

      id = R.id.screenshot_container;
      LinearLayout screenshotContainer = ViewBindings.findChildViewById(rootView, id);
      if (screenshotContainer == null) {
        break missingId;
      }

      id = R.id.time_textview_container;
      LinearLayout timeTextviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeTextviewContainer == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_container;
      ConstraintLayout workoutDifficultyContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyContainer == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_emoji_slider;
      // As with the other lookups, the assignment casts the result to IndicatorSeekBar, so a
      // different widget class at this id fails with ClassCastException.
      IndicatorSeekBar workoutDifficultyEmojiSlider = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyEmojiSlider == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_title;
      TextView workoutDifficultyTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyTitle == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_very_easy_title;
      TextView workoutDifficultyVeryEasyTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyVeryEasyTitle == null) {
        break missingId;
      }

      id = R.id.workout_difficulty_very_hard_title;
      TextView workoutDifficultyVeryHardTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutDifficultyVeryHardTitle == null) {
        break missingId;
      }

      id = R.id.workout_time_container;
      ConstraintLayout workoutTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeContainer == null) {
        break missingId;
      }

      id = R.id.workout_time_edit;
      ImageButton workoutTimeEdit = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeEdit == null) {
        break missingId;
      }

      id = R.id.workout_time_picker_container;
      ConstraintLayout workoutTimePickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimePickerContainer == null) {
        break missingId;
      }

      id = R.id.workout_time_textview;
      TextView workoutTimeTextview = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeTextview == null) {
        break missingId;
      }

      id = R.id.workout_time_title;
      TextView workoutTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutTimeTitle == null) {
        break missingId;
      }

      id = R.id.workout_title;
      TextView workoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutTitle == null) {
        break missingId;
      }

      // Last lookup; once it passes, all thirty-one locals are known to be non-null.
      id = R.id.workout_title_container;
      ConstraintLayout workoutTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutTitleContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even after every
      // child lookup succeeded; the arguments must keep the constructor's order, since many share
      // a type (TextView, ConstraintLayout) and a swap would still compile.
      return new FragmentCompleteWorkoutBinding((LinearLayout) rootView, achievementsContainer,
          achievementsRecyclerview, achievementsTitle, coachNotesContainer, coachNotesDescription,
          coachNotesEdittext, coachNotesTitle, completeWorkoutCancel, completeWorkoutFinish,
          binding_completeWorkoutMainHeader, completeWorkoutProgressBar, saveTemplateBackgroundView,
          saveTemplateCompleteButton, saveTemplateCompleteCheckmark, saveTemplateContainer,
          saveTemplateEdittext, saveTemplateTitle, screenshotContainer, timeTextviewContainer,
          workoutDifficultyContainer, workoutDifficultyEmojiSlider, workoutDifficultyTitle,
          workoutDifficultyVeryEasyTitle, workoutDifficultyVeryHardTitle, workoutTimeContainer,
          workoutTimeEdit, workoutTimePickerContainer, workoutTimeTextview, workoutTimeTitle,
          workoutTitle, workoutTitleContainer);
    }
    // Turns the numeric id into a readable name, for example "com.valterel.kahunas:id/workout_title".
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, at bind time, means a layout lacking an id such as workout_time_edit is
    // reported at once with that id's name rather than surfacing later at the first use of the
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

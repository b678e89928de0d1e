/*
 * Holds typed references to the fragment_edit_exercise_instructions layout: five plain views and
 * five nested bindings over the distance, kcal, reps, sets-reps and time field groups. inflate
 * produces the view tree and passes its root to bind, which finds each id under that root in a
 * fixed order and wraps each of the five include roots in its own binding class as it goes. The
 * instance is built only when nothing is absent; otherwise bind throws a NullPointerException
 * naming the first absent id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentEditExerciseInstructionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Five of the ten public fields, this one included, are bindings rather than views; their child
   * views are reached through them.
   */
  @NonNull
  public final EditInstructionsDistanceBinding editExerciseDistanceFields;

  @NonNull
  public final EditInstructionsKcalBinding editExerciseKcalFields;

  @NonNull
  public final LinearLayout editExerciseNameContainer;

  @NonNull
  public final EditText editExerciseNameEdittext;

  @NonNull
  public final LinearLayout editExerciseNotesContainer;

  @NonNull
  public final EditText editExerciseNotesEdittext;

  @NonNull
  public final EditInstructionsRepsBinding editExerciseRepsFields;

  @NonNull
  public final Button editExerciseSaveBtn;

  @NonNull
  public final EditInstructionsSetsRepsBinding editExerciseSetsRepsFields;

  @NonNull
  public final EditInstructionsTimeBinding editExerciseTimeFields;

  /**
   * Stores references only; because the argument list mixes bindings, LinearLayouts and EditTexts,
   * bind must pass them in exactly this order, and same-typed neighbours such as the name and
   * notes EditTexts would still compile if swapped.
   */
  private FragmentEditExerciseInstructionsBinding(@NonNull LinearLayout rootView,
      @NonNull EditInstructionsDistanceBinding editExerciseDistanceFields,
      @NonNull EditInstructionsKcalBinding editExerciseKcalFields,
      @NonNull LinearLayout editExerciseNameContainer, @NonNull EditText editExerciseNameEdittext,
      @NonNull LinearLayout editExerciseNotesContainer,
      @NonNull EditText editExerciseNotesEdittext,
      @NonNull EditInstructionsRepsBinding editExerciseRepsFields,
      @NonNull Button editExerciseSaveBtn,
      @NonNull EditInstructionsSetsRepsBinding editExerciseSetsRepsFields,
      @NonNull EditInstructionsTimeBinding editExerciseTimeFields) {
    this.rootView = rootView;
    this.editExerciseDistanceFields = editExerciseDistanceFields;
    this.editExerciseKcalFields = editExerciseKcalFields;
    this.editExerciseNameContainer = editExerciseNameContainer;
    this.editExerciseNameEdittext = editExerciseNameEdittext;
    this.editExerciseNotesContainer = editExerciseNotesContainer;
    this.editExerciseNotesEdittext = editExerciseNotesEdittext;
    this.editExerciseRepsFields = editExerciseRepsFields;
    this.editExerciseSaveBtn = editExerciseSaveBtn;
    this.editExerciseSetsRepsFields = editExerciseSetsRepsFields;
    this.editExerciseTimeFields = editExerciseTimeFields;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditExerciseInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // attachToParent is false, so the null parent is never dereferenced by the addView branch.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditExerciseInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params; attaching happens through addView below,
    // which requires a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_exercise_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditExerciseInstructionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Checks run in the listed order, so the first absent id wins; for example, with both
    // edit_exercise_kcal_fields and edit_exercise_save_btn absent, the kcal id is reported.
    missingId: {
      id = R.id.edit_exercise_distance_fields;
      // Include roots are fetched as plain View, since only the nested binding's bind uses them;
      // an absent include breaks out before that bind is attempted.
      View editExerciseDistanceFields = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseDistanceFields == null) {
        break missingId;
      }
      // Built immediately, so this nested binding exists before the kcal and later lookups run; if
      // one of those is absent it is discarded, and what it does on an absent inner child is
      // decided by its own class, not by this method's error path.
      EditInstructionsDistanceBinding binding_editExerciseDistanceFields = EditInstructionsDistanceBinding.bind(editExerciseDistanceFields);

      id = R.id.edit_exercise_kcal_fields;
      View editExerciseKcalFields = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseKcalFields == null) {
        break missingId;
      }
      EditInstructionsKcalBinding binding_editExerciseKcalFields = EditInstructionsKcalBinding.bind(editExerciseKcalFields);

      id = R.id.edit_exercise_name_container;
      LinearLayout editExerciseNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseNameContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_name_edittext;
      EditText editExerciseNameEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseNameEdittext == null) {
        break missingId;
      }

      id = R.id.edit_exercise_notes_container;
      LinearLayout editExerciseNotesContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseNotesContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_notes_edittext;
      EditText editExerciseNotesEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseNotesEdittext == null) {
        break missingId;
      }

      id = R.id.edit_exercise_reps_fields;
      View editExerciseRepsFields = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRepsFields == null) {
        break missingId;
      }
      EditInstructionsRepsBinding binding_editExerciseRepsFields = EditInstructionsRepsBinding.bind(editExerciseRepsFields);

      id = R.id.edit_exercise_save_btn;
      Button editExerciseSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseSaveBtn == null) {
        break missingId;
      }

      id = R.id.edit_exercise_sets_reps_fields;
      View editExerciseSetsRepsFields = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseSetsRepsFields == null) {
        break missingId;
      }
      EditInstructionsSetsRepsBinding binding_editExerciseSetsRepsFields = EditInstructionsSetsRepsBinding.bind(editExerciseSetsRepsFields);

      id = R.id.edit_exercise_time_fields;
      View editExerciseTimeFields = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseTimeFields == null) {
        break missingId;
      }
      // Last step; once it passes, every one of the ten locals is non-null, five views and five
      // bindings.
      EditInstructionsTimeBinding binding_editExerciseTimeFields = EditInstructionsTimeBinding.bind(editExerciseTimeFields);

      // The cast requires the root to be a LinearLayout, so a tree holding every id under a
      // different root type still fails, with ClassCastException instead of the
      // NullPointerException below.
      return new FragmentEditExerciseInstructionsBinding((LinearLayout) rootView,
          binding_editExerciseDistanceFields, binding_editExerciseKcalFields,
          editExerciseNameContainer, editExerciseNameEdittext, editExerciseNotesContainer,
          editExerciseNotesEdittext, binding_editExerciseRepsFields, editExerciseSaveBtn,
          binding_editExerciseSetsRepsFields, binding_editExerciseTimeFields);
    }
    // For example, a missing time include is reported as
    // "com.valterel.kahunas:id/edit_exercise_time_fields".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives the reps group typed handles on three pairs of views, each a LinearLayout container with
 * its EditText, for RIR, RPE and tempo. inflate builds the layout and passes the root to bind.
 * bind resolves the six ids in field order and constructs the binding only once all are present. A
 * missing id ends the lookup at once and bind throws naming it, so a returned binding never holds
 * a null field.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Typed references to the views of R.layout.edit_instructions_reps, the reps group of the edit-instructions screen.
 */
public final class EditInstructionsRepsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each container is bound separately from the EditText it pairs with, so callers can reach both
   * the wrapping layout and the input field.
   */
  @NonNull
  public final LinearLayout editExerciseRirContainer;

  @NonNull
  public final EditText editExerciseRirEdittext;

  @NonNull
  public final LinearLayout editExerciseRpeContainer;

  @NonNull
  public final EditText editExerciseRpeEdittext;

  @NonNull
  public final LinearLayout editExerciseTempoContainer;

  @NonNull
  public final EditText editExerciseTempoEdittext;

  private EditInstructionsRepsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout editExerciseRirContainer,
      @NonNull EditText editExerciseRirEdittext,
      @NonNull LinearLayout editExerciseRpeContainer,
      @NonNull EditText editExerciseRpeEdittext,
      @NonNull LinearLayout editExerciseTempoContainer,
      @NonNull EditText editExerciseTempoEdittext) {
    this.rootView = rootView;
    this.editExerciseRirContainer = editExerciseRirContainer;
    this.editExerciseRirEdittext = editExerciseRirEdittext;
    this.editExerciseRpeContainer = editExerciseRpeContainer;
    this.editExerciseRpeEdittext = editExerciseRpeEdittext;
    this.editExerciseTempoContainer = editExerciseTempoContainer;
    this.editExerciseTempoEdittext = editExerciseTempoEdittext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditInstructionsRepsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditInstructionsRepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the root is returned unattached. With true, it is added to
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.edit_instructions_reps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditInstructionsRepsBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id at the lookup that failed. For instance, a missing
    // edit_exercise_rpe_edittext is reported after both RIR views were found, and the tempo views
    // are never searched.
    missingId: {
      id = R.id.edit_exercise_rir_container;
      LinearLayout editExerciseRirContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRirContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_rir_edittext;
      EditText editExerciseRirEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRirEdittext == null) {
        break missingId;
      }

      id = R.id.edit_exercise_rpe_container;
      LinearLayout editExerciseRpeContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRpeContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_rpe_edittext;
      EditText editExerciseRpeEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRpeEdittext == null) {
        break missingId;
      }

      id = R.id.edit_exercise_tempo_container;
      LinearLayout editExerciseTempoContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseTempoContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_tempo_edittext;
      EditText editExerciseTempoEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseTempoEdittext == null) {
        break missingId;
      }

      // Arguments follow the constructor's order: RIR, RPE, then tempo, each container before its
      // EditText. Swapping two arguments of the same type would still compile but bind the wrong
      // views.
      return new EditInstructionsRepsBinding((LinearLayout) rootView, editExerciseRirContainer, editExerciseRirEdittext, editExerciseRpeContainer, editExerciseRpeEdittext, editExerciseTempoContainer, editExerciseTempoEdittext);
    }
    // getResourceName returns the full package:id/name form, so the message shows the layout id
    // rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

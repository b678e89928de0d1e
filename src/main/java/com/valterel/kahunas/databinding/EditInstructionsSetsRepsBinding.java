/*
 * Gives the sets-and-reps group typed handles on four pairs of views, each a container with its
 * EditText: intensity, reps, rest period and sets. Both inflate overloads lead to bind. bind looks
 * up the eight ids one by one in that field order and returns a binding only when every view is
 * found. The first absent id stops the search and becomes the NullPointerException message, so a
 * partial binding is never built.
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
 * Typed references to the views of R.layout.edit_instructions_sets_reps, the sets x reps group of the edit-instructions screen.
 */
public final class EditInstructionsSetsRepsBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot. Its type follows from the cast in bind, which requires
   * the layout's root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each container field pairs with the EditText that follows it. The constructor, the lookups and
   * the constructor call all keep this pairing and order.
   */
  @NonNull
  public final LinearLayout editExerciseIntensityContainer;

  @NonNull
  public final EditText editExerciseIntensityEdittext;

  @NonNull
  public final LinearLayout editExerciseRepsContainer;

  @NonNull
  public final EditText editExerciseRepsEdittext;

  @NonNull
  public final LinearLayout editExerciseRestPeriodContainer;

  @NonNull
  public final EditText editExerciseRestPeriodEdittext;

  @NonNull
  public final LinearLayout editExerciseSetsContainer;

  @NonNull
  public final EditText editExerciseSetsEdittext;

  private EditInstructionsSetsRepsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout editExerciseIntensityContainer,
      @NonNull EditText editExerciseIntensityEdittext,
      @NonNull LinearLayout editExerciseRepsContainer,
      @NonNull EditText editExerciseRepsEdittext,
      @NonNull LinearLayout editExerciseRestPeriodContainer,
      @NonNull EditText editExerciseRestPeriodEdittext,
      @NonNull LinearLayout editExerciseSetsContainer,
      @NonNull EditText editExerciseSetsEdittext) {
    this.rootView = rootView;
    this.editExerciseIntensityContainer = editExerciseIntensityContainer;
    this.editExerciseIntensityEdittext = editExerciseIntensityEdittext;
    this.editExerciseRepsContainer = editExerciseRepsContainer;
    this.editExerciseRepsEdittext = editExerciseRepsEdittext;
    this.editExerciseRestPeriodContainer = editExerciseRestPeriodContainer;
    this.editExerciseRestPeriodEdittext = editExerciseRestPeriodEdittext;
    this.editExerciseSetsContainer = editExerciseSetsContainer;
    this.editExerciseSetsEdittext = editExerciseSetsEdittext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditInstructionsSetsRepsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditInstructionsSetsRepsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout attributes resolve against it, yet the root is
    // attached only below, when attachToParent is set. A null parent with attachToParent true
    // throws at addView.
    View root = inflater.inflate(R.layout.edit_instructions_sets_reps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditInstructionsSetsRepsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to the view being searched. For example,
    // with reps_edittext missing, the intensity pair and the reps container have already been
    // found, the rest-period and sets views are never searched, and that id is reported.
    missingId: {
      id = R.id.edit_exercise_intensity_container;
      LinearLayout editExerciseIntensityContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseIntensityContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_intensity_edittext;
      EditText editExerciseIntensityEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseIntensityEdittext == null) {
        break missingId;
      }

      id = R.id.edit_exercise_reps_container;
      LinearLayout editExerciseRepsContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRepsContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_reps_edittext;
      EditText editExerciseRepsEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRepsEdittext == null) {
        break missingId;
      }

      id = R.id.edit_exercise_rest_period_container;
      LinearLayout editExerciseRestPeriodContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRestPeriodContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_rest_period_edittext;
      EditText editExerciseRestPeriodEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseRestPeriodEdittext == null) {
        break missingId;
      }

      id = R.id.edit_exercise_sets_container;
      LinearLayout editExerciseSetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseSetsContainer == null) {
        break missingId;
      }

      id = R.id.edit_exercise_sets_edittext;
      EditText editExerciseSetsEdittext = ViewBindings.findChildViewById(rootView, id);
      if (editExerciseSetsEdittext == null) {
        break missingId;
      }

      // These are eight arguments of alternating types in constructor order. Transposing two
      // containers or two EditTexts would still compile but silently bind the wrong views.
      return new EditInstructionsSetsRepsBinding((LinearLayout) rootView, editExerciseIntensityContainer, editExerciseIntensityEdittext, editExerciseRepsContainer, editExerciseRepsEdittext, editExerciseRestPeriodContainer, editExerciseRestPeriodEdittext, editExerciseSetsContainer, editExerciseSetsEdittext);
    }
    // Reached only after a break. The resources of rootView turn the integer id into its
    // package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps an inflated exercise-container layout, whose root must be a ConstraintLayout, and holds
 * direct references to twenty-two of its descendant views so callers reach them without repeated
 * lookups. Control runs one way: inflate builds the view tree from
 * R.layout.item_exercise_container_new and hands it to bind, which looks up each required id once
 * and passes every view found to the private constructor. If any id is absent, bind stops at the
 * first such id in lookup order and throws, so a partly filled instance is never returned. All
 * fields are final and set once, so an instance does not change after construction.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class ItemExerciseContainerNewBinding implements ViewBinding {
  /**
   * Root of the bound tree, the same object that was passed to bind; it is readable only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below holds the descendant view with the matching id found in bind; none can
   * be null, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final RecyclerView circuitCheckmarkRecyclerview;

  @NonNull
  public final ImageButton circuitMenuBtn;

  @NonNull
  public final LinearLayout circuitSetBottomContainer;

  @NonNull
  public final TextView circuitSetName;

  @NonNull
  public final LinearLayout circuitSetNotesContainer;

  @NonNull
  public final TextView circuitSetNotesTextview;

  @NonNull
  public final LinearLayout circuitSetPropertiesContainer;

  @NonNull
  public final LinearLayout circuitSetRestContainer;

  @NonNull
  public final TextView circuitSetRestValue;

  @NonNull
  public final LinearLayout circuitSetRoundsContainer;

  @NonNull
  public final TextView circuitSetRoundsValue;

  @NonNull
  public final ConstraintLayout circuitSetTitle;

  @NonNull
  public final TextView circuitSetTitleTextview;

  @NonNull
  public final ConstraintLayout circuitSetTopContainer;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView exerciseRecyclerview;

  /**
   * Typed as plain View, so only View methods are available on it and on supersetCircuitSpacer
   * without a cast.
   */
  @NonNull
  public final View othersSpacer;

  @NonNull
  public final TextView roundsTitle;

  @NonNull
  public final LinearLayout spacers;

  @NonNull
  public final View supersetCircuitSpacer;

  @NonNull
  public final ConstraintLayout supersetTitle;

  @NonNull
  public final TextView supersetTitleTextview;

  /**
   * Private, so the only way to get an instance is bind, directly or through inflate, which
   * guarantees every argument was looked up and found non-null.
   */
  private ItemExerciseContainerNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView circuitCheckmarkRecyclerview, @NonNull ImageButton circuitMenuBtn,
      @NonNull LinearLayout circuitSetBottomContainer, @NonNull TextView circuitSetName,
      @NonNull LinearLayout circuitSetNotesContainer, @NonNull TextView circuitSetNotesTextview,
      @NonNull LinearLayout circuitSetPropertiesContainer,
      @NonNull LinearLayout circuitSetRestContainer, @NonNull TextView circuitSetRestValue,
      @NonNull LinearLayout circuitSetRoundsContainer, @NonNull TextView circuitSetRoundsValue,
      @NonNull ConstraintLayout circuitSetTitle, @NonNull TextView circuitSetTitleTextview,
      @NonNull ConstraintLayout circuitSetTopContainer, @NonNull LinearLayout container,
      @NonNull RecyclerView exerciseRecyclerview, @NonNull View othersSpacer,
      @NonNull TextView roundsTitle, @NonNull LinearLayout spacers,
      @NonNull View supersetCircuitSpacer, @NonNull ConstraintLayout supersetTitle,
      @NonNull TextView supersetTitleTextview) {
    this.rootView = rootView;
    this.circuitCheckmarkRecyclerview = circuitCheckmarkRecyclerview;
    this.circuitMenuBtn = circuitMenuBtn;
    this.circuitSetBottomContainer = circuitSetBottomContainer;
    this.circuitSetName = circuitSetName;
    this.circuitSetNotesContainer = circuitSetNotesContainer;
    this.circuitSetNotesTextview = circuitSetNotesTextview;
    this.circuitSetPropertiesContainer = circuitSetPropertiesContainer;
    this.circuitSetRestContainer = circuitSetRestContainer;
    this.circuitSetRestValue = circuitSetRestValue;
    this.circuitSetRoundsContainer = circuitSetRoundsContainer;
    this.circuitSetRoundsValue = circuitSetRoundsValue;
    this.circuitSetTitle = circuitSetTitle;
    this.circuitSetTitleTextview = circuitSetTitleTextview;
    this.circuitSetTopContainer = circuitSetTopContainer;
    this.container = container;
    this.exerciseRecyclerview = exerciseRecyclerview;
    this.othersSpacer = othersSpacer;
    this.roundsTitle = roundsTitle;
    this.spacers = spacers;
    this.supersetCircuitSpacer = supersetCircuitSpacer;
    this.supersetTitle = supersetTitle;
    this.supersetTitleTextview = supersetTitleTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Callers that inflated without attaching must add this view to a parent themselves.
    return rootView;
  }

  @NonNull
  public static ItemExerciseContainerNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent and is not added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExerciseContainerNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create layout params suited to the
    // parent's type while leaving the view detached; attaching is done explicitly below, so the
    // value returned is always the inflated layout root rather than the parent, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.item_exercise_container_new, parent, false);
    // When attachToParent is true, parent must be non-null; the root is added as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup and validation happen in bind, so inflate and bind enforce the same rules.
    return bind(root);
  }

  @NonNull
  public static ItemExerciseContainerNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in a fixed order; if both circuit_menu_btn and container were absent, only
    // circuit_menu_btn would be reported, because its check comes second and container's comes
    // fifteenth.
    missingId: {
      id = R.id.circuit_checkmark_recyclerview;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, so an id carried only by the root does not count as found.
      RecyclerView circuitCheckmarkRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (circuitCheckmarkRecyclerview == null) {
        break missingId;
      }

      id = R.id.circuit_menu_btn;
      ImageButton circuitMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (circuitMenuBtn == null) {
        break missingId;
      }

      id = R.id.circuit_set_bottom_container;
      LinearLayout circuitSetBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetBottomContainer == null) {
        break missingId;
      }

      id = R.id.circuit_set_name;
      TextView circuitSetName = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetName == null) {
        break missingId;
      }

      id = R.id.circuit_set_notes_container;
      LinearLayout circuitSetNotesContainer = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetNotesContainer == null) {
        break missingId;
      }

      id = R.id.circuit_set_notes_textview;
      TextView circuitSetNotesTextview = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetNotesTextview == null) {
        break missingId;
      }

      id = R.id.circuit_set_properties_container;
      LinearLayout circuitSetPropertiesContainer = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetPropertiesContainer == null) {
        break missingId;
      }

      id = R.id.circuit_set_rest_container;
      LinearLayout circuitSetRestContainer = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetRestContainer == null) {
        break missingId;
      }

      id = R.id.circuit_set_rest_value;
      TextView circuitSetRestValue = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetRestValue == null) {
        break missingId;
      }

      id = R.id.circuit_set_rounds_container;
      LinearLayout circuitSetRoundsContainer = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetRoundsContainer == null) {
        break missingId;
      }

      id = R.id.circuit_set_rounds_value;
      TextView circuitSetRoundsValue = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetRoundsValue == null) {
        break missingId;
      }

      id = R.id.circuit_set_title;
      ConstraintLayout circuitSetTitle = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetTitle == null) {
        break missingId;
      }

      id = R.id.circuit_set_title_textview;
      TextView circuitSetTitleTextview = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetTitleTextview == null) {
        break missingId;
      }

      id = R.id.circuit_set_top_container;
      ConstraintLayout circuitSetTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (circuitSetTopContainer == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.exercise_recyclerview;
      RecyclerView exerciseRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (exerciseRecyclerview == null) {
        break missingId;
      }

      id = R.id.others_spacer;
      View othersSpacer = ViewBindings.findChildViewById(rootView, id);
      if (othersSpacer == null) {
        break missingId;
      }

      id = R.id.rounds_title;
      TextView roundsTitle = ViewBindings.findChildViewById(rootView, id);
      if (roundsTitle == null) {
        break missingId;
      }

      id = R.id.spacers;
      LinearLayout spacers = ViewBindings.findChildViewById(rootView, id);
      if (spacers == null) {
        break missingId;
      }

      id = R.id.superset_circuit_spacer;
      View supersetCircuitSpacer = ViewBindings.findChildViewById(rootView, id);
      if (supersetCircuitSpacer == null) {
        break missingId;
      }

      id = R.id.superset_title;
      ConstraintLayout supersetTitle = ViewBindings.findChildViewById(rootView, id);
      if (supersetTitle == null) {
        break missingId;
      }

      id = R.id.superset_title_textview;
      TextView supersetTitleTextview = ViewBindings.findChildViewById(rootView, id);
      if (supersetTitleTextview == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type fails with
      // ClassCastException even after every lookup succeeded. Arguments are positional and many
      // share a type (seven TextViews, seven LinearLayouts), so swapping two of them would still
      // compile but bind the wrong views.
      return new ItemExerciseContainerNewBinding((ConstraintLayout) rootView,
          circuitCheckmarkRecyclerview, circuitMenuBtn, circuitSetBottomContainer,
          circuitSetName, circuitSetNotesContainer, circuitSetNotesTextview,
          circuitSetPropertiesContainer, circuitSetRestContainer, circuitSetRestValue,
          circuitSetRoundsContainer, circuitSetRoundsValue, circuitSetTitle,
          circuitSetTitleTextview, circuitSetTopContainer, container, exerciseRecyclerview,
          othersSpacer, roundsTitle, spacers, supersetCircuitSpacer, supersetTitle,
          supersetTitleTextview);
    }
    // Reached only through a break, so id still holds the last id assigned, which is the one whose
    // lookup returned null; getResourceName turns it into its readable resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // One exception names one missing id; any later ids in the order were never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the workout-day layout and exposes four list-and-title pairs for warmup, workout, volume
 * and cooldown. It also exposes an attachments list with its container and separator, and an
 * instructions block with a title and description. inflate builds the tree from
 * R.layout.fragment_view_workout_day_new and passes it to bind, the only caller of the private
 * constructor. bind finds all fourteen views before building, so every field of an instance is
 * non-null and fixed for its lifetime.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentViewWorkoutDayNewBinding implements ViewBinding {
  /**
   * Returned by getRoot; filled by casting the view given to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView attachmentsRecyclerView;

  @NonNull
  public final LinearLayout attachmentsRecyclerViewContainer;

  /**
   * Typed as a plain View, so any view class with this ID satisfies the lookup, and no narrower
   * type is required.
   */
  @NonNull
  public final View attachmentsSeparator;

  @NonNull
  public final RecyclerView cooldownRecyclerView;

  @NonNull
  public final TextView cooldownTitle;

  @NonNull
  public final RecyclerView volumeRecyclerView;

  @NonNull
  public final TextView volumeTitle;

  @NonNull
  public final RecyclerView warmupRecyclerView;

  @NonNull
  public final TextView warmupTitle;

  @NonNull
  public final LinearLayout workoutInstructionsContainer;

  @NonNull
  public final TextView workoutInstructionsDescription;

  @NonNull
  public final TextView workoutInstructionsTitle;

  @NonNull
  public final RecyclerView workoutRecyclerView;

  @NonNull
  public final TextView workoutTitle;

  /**
   * Private, so instances come only from bind, whose null checks make every argument non-null.
   */
  private FragmentViewWorkoutDayNewBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView attachmentsRecyclerView,
      @NonNull LinearLayout attachmentsRecyclerViewContainer, @NonNull View attachmentsSeparator,
      @NonNull RecyclerView cooldownRecyclerView, @NonNull TextView cooldownTitle,
      @NonNull RecyclerView volumeRecyclerView, @NonNull TextView volumeTitle,
      @NonNull RecyclerView warmupRecyclerView, @NonNull TextView warmupTitle,
      @NonNull LinearLayout workoutInstructionsContainer,
      @NonNull TextView workoutInstructionsDescription, @NonNull TextView workoutInstructionsTitle,
      @NonNull RecyclerView workoutRecyclerView, @NonNull TextView workoutTitle) {
    this.rootView = rootView;
    this.attachmentsRecyclerView = attachmentsRecyclerView;
    this.attachmentsRecyclerViewContainer = attachmentsRecyclerViewContainer;
    this.attachmentsSeparator = attachmentsSeparator;
    this.cooldownRecyclerView = cooldownRecyclerView;
    this.cooldownTitle = cooldownTitle;
    this.volumeRecyclerView = volumeRecyclerView;
    this.volumeTitle = volumeTitle;
    this.warmupRecyclerView = warmupRecyclerView;
    this.warmupTitle = warmupTitle;
    this.workoutInstructionsContainer = workoutInstructionsContainer;
    this.workoutInstructionsDescription = workoutInstructionsDescription;
    this.workoutInstructionsTitle = workoutInstructionsTitle;
    this.workoutRecyclerView = workoutRecyclerView;
    this.workoutTitle = workoutTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewWorkoutDayNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root with no parent and no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewWorkoutDayNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attach is forced to false and done by hand
    // below, which dereferences parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_view_workout_day_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root whether or not it was attached, so the lookups see
    // the same tree either way.
    return bind(root);
  }

  @NonNull
  public static FragmentViewWorkoutDayNewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow alphabetical ID order, starting with the attachments views. If volume_title
    // is missing, the first six lookups succeed: the three attachment views, the cooldown list and
    // title, and the volume list. id is left at R.id.volume_title, and the seven later lookups are
    // skipped.
    missingId: {
      id = R.id.attachments_recycler_view;
      RecyclerView attachmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.attachments_recycler_view_container;
      LinearLayout attachmentsRecyclerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsRecyclerViewContainer == null) {
        break missingId;
      }

      id = R.id.attachments_separator;
      View attachmentsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (attachmentsSeparator == null) {
        break missingId;
      }

      id = R.id.cooldown_recycler_view;
      RecyclerView cooldownRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cooldownRecyclerView == null) {
        break missingId;
      }

      id = R.id.cooldown_title;
      TextView cooldownTitle = ViewBindings.findChildViewById(rootView, id);
      if (cooldownTitle == null) {
        break missingId;
      }

      id = R.id.volume_recycler_view;
      RecyclerView volumeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (volumeRecyclerView == null) {
        break missingId;
      }

      id = R.id.volume_title;
      TextView volumeTitle = ViewBindings.findChildViewById(rootView, id);
      if (volumeTitle == null) {
        break missingId;
      }

      id = R.id.warmup_recycler_view;
      RecyclerView warmupRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (warmupRecyclerView == null) {
        break missingId;
      }

      id = R.id.warmup_title;
      TextView warmupTitle = ViewBindings.findChildViewById(rootView, id);
      if (warmupTitle == null) {
        break missingId;
      }

      id = R.id.workout_instructions_container;
      LinearLayout workoutInstructionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (workoutInstructionsContainer == null) {
        break missingId;
      }

      id = R.id.workout_instructions_description;
      TextView workoutInstructionsDescription = ViewBindings.findChildViewById(rootView, id);
      if (workoutInstructionsDescription == null) {
        break missingId;
      }

      id = R.id.workout_instructions_title;
      TextView workoutInstructionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutInstructionsTitle == null) {
        break missingId;
      }

      id = R.id.workout_recycler_view;
      RecyclerView workoutRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (workoutRecyclerView == null) {
        break missingId;
      }

      id = R.id.workout_title;
      TextView workoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (workoutTitle == null) {
        break missingId;
      }

      // The cast and construction run only after all fourteen lookups have succeeded; a root that
      // is not a LinearLayout throws ClassCastException here.
      return new FragmentViewWorkoutDayNewBinding((LinearLayout) rootView, attachmentsRecyclerView,
          attachmentsRecyclerViewContainer, attachmentsSeparator, cooldownRecyclerView,
          cooldownTitle, volumeRecyclerView, volumeTitle, warmupRecyclerView, warmupTitle,
          workoutInstructionsContainer, workoutInstructionsDescription, workoutInstructionsTitle,
          workoutRecyclerView, workoutTitle);
    }
    // The resource name is resolved only on this failure path, so a successful bind never touches
    // Resources; the message shows the package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Both inflate overloads end in bind. With no child ids to resolve, bind only rejects a null root
 * and casts it, so the binding's single piece of state is that LinearLayout root.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valterel.kahunas.R;

/**
 * Typed references to the views of R.layout.edit_instructions_distance, the distance group of the edit-instructions screen (its root only).
 */
public final class EditInstructionsDistanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private EditInstructionsDistanceBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditInstructionsDistanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditInstructionsDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since the root is attached through
    // parent.addView after inflating with attach disabled.
    View root = inflater.inflate(R.layout.edit_instructions_distance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditInstructionsDistanceBinding bind(@NonNull View rootView) {
    // This takes the place of the id lookups other bindings do. A null root raises
    // NullPointerException with the message rootView, and a root that is not a LinearLayout fails
    // at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new EditInstructionsDistanceBinding((LinearLayout) rootView);
  }
}

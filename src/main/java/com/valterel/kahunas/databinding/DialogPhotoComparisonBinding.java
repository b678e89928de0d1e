/*
 * Gives a comparison dialog typed access to its close button and two image views, each found once
 * when the binding is created. inflate builds the layout and hands the root to bind. bind resolves
 * the close button, then the first image, then the second. It returns a binding only if all three
 * exist and otherwise throws with the resource name of the first one absent.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Binding for dialog_photo_comparison: a close button and the two photos being compared.
 */
public final class DialogPhotoComparisonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton dialogPhotoCompareCloseBtn;

  @NonNull
  public final ImageView dialogPhotoCompareImage1;

  @NonNull
  public final ImageView dialogPhotoCompareImage2;

  private DialogPhotoComparisonBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton dialogPhotoCompareCloseBtn, @NonNull ImageView dialogPhotoCompareImage1,
      @NonNull ImageView dialogPhotoCompareImage2) {
    this.rootView = rootView;
    this.dialogPhotoCompareCloseBtn = dialogPhotoCompareCloseBtn;
    this.dialogPhotoCompareImage1 = dialogPhotoCompareImage1;
    this.dialogPhotoCompareImage2 = dialogPhotoCompareImage2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPhotoComparisonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPhotoComparisonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root without attaching it, so one path serves both
    // callers that add the view themselves and those passing attachToParent true. The latter need
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_photo_comparison, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPhotoComparisonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing view. If image1 is absent, image2 is never searched and
    // the message reports dialog_photo_compare_image1.
    missingId: {
      id = R.id.dialog_photo_compare_close_btn;
      ImageButton dialogPhotoCompareCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogPhotoCompareCloseBtn == null) {
        break missingId;
      }

      id = R.id.dialog_photo_compare_image1;
      ImageView dialogPhotoCompareImage1 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPhotoCompareImage1 == null) {
        break missingId;
      }

      id = R.id.dialog_photo_compare_image2;
      ImageView dialogPhotoCompareImage2 = ViewBindings.findChildViewById(rootView, id);
      if (dialogPhotoCompareImage2 == null) {
        break missingId;
      }

      // The root is cast rather than checked, so a layout whose root is not a LinearLayout fails
      // here with ClassCastException.
      return new DialogPhotoComparisonBinding((LinearLayout) rootView, dialogPhotoCompareCloseBtn,
          dialogPhotoCompareImage1, dialogPhotoCompareImage2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

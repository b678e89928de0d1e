/*
 * Gives the header typed handles on its back and share image buttons and its two title texts, with
 * a RelativeLayout root, so getRoot and the cast in bind use that type. Both inflate overloads
 * defer to bind. bind looks up the four ids in field order and returns a binding only when all
 * exist; otherwise it throws, naming the first absent id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Typed references to the views of R.layout.header_view_title_description, the header that
 * FragmentCompleteWorkoutBinding binds as completeWorkoutMainHeader.
 */
public final class HeaderViewTitleDescriptionBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the root to that class, so a layout with a
   * different root type throws ClassCastException in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView secondaryTitleTextView;

  @NonNull
  public final ImageButton shareBtn;

  @NonNull
  public final TextView titleTextView;

  private HeaderViewTitleDescriptionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView secondaryTitleTextView,
      @NonNull ImageButton shareBtn, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.secondaryTitleTextView = secondaryTitleTextView;
    this.shareBtn = shareBtn;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderViewTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderViewTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only, and attaching happens below. attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.header_view_title_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderViewTitleDescriptionBinding bind(@NonNull View rootView) {
    int id;
    // The last id assigned before a break names the absent view. With share_btn missing,
    // back_button and secondary_title_text_view were already found, and title_text_view is never
    // searched.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.secondary_title_text_view;
      TextView secondaryTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTitleTextView == null) {
        break missingId;
      }

      id = R.id.share_btn;
      ImageButton shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new HeaderViewTitleDescriptionBinding((RelativeLayout) rootView, backButton,
          secondaryTitleTextView, shareBtn, titleTextView);
    }
    // getResourceName turns the id into its package:id/name form, so the exception text reads as a
    // layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

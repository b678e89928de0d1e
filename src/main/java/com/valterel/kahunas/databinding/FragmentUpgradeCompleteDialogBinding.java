/*
 * Gives the dialog typed access to its RecyclerView and its close and continue buttons. inflate
 * creates the layout and delegates to bind. bind resolves the RecyclerView, then the close button,
 * then the continue button, and builds the binding only once all three are found. Otherwise it
 * throws a NullPointerException carrying the resource name of the first absent id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Binding for fragment_upgrade_complete_dialog: close and continue buttons and the list of new
 * features.
 */
public final class FragmentUpgradeCompleteDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final Button upgradeCompleteCloseBtn;

  @NonNull
  public final Button upgradeCompleteContinueBtn;

  private FragmentUpgradeCompleteDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerview, @NonNull Button upgradeCompleteCloseBtn,
      @NonNull Button upgradeCompleteContinueBtn) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
    this.upgradeCompleteCloseBtn = upgradeCompleteCloseBtn;
    this.upgradeCompleteContinueBtn = upgradeCompleteContinueBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeCompleteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpgradeCompleteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the root gets layout params based on parent. The root joins
    // parent only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_upgrade_complete_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpgradeCompleteDialogBinding bind(@NonNull View rootView) {
    int id;
    // If the close button is missing, the RecyclerView has already been found and the continue
    // button is never searched. id then still holds R.id.upgrade_complete_close_btn for the
    // message.
    missingId: {
      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.upgrade_complete_close_btn;
      Button upgradeCompleteCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeCompleteCloseBtn == null) {
        break missingId;
      }

      id = R.id.upgrade_complete_continue_btn;
      Button upgradeCompleteContinueBtn = ViewBindings.findChildViewById(rootView, id);
      if (upgradeCompleteContinueBtn == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. Any other root class throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentUpgradeCompleteDialogBinding((LinearLayout) rootView, recyclerview,
          upgradeCompleteCloseBtn, upgradeCompleteContinueBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

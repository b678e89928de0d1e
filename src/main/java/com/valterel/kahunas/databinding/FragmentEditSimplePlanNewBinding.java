/*
 * Holds typed references to the seven required child views of the fragment_edit_simple_plan_new
 * layout, whose root is a LinearLayout. Both inflate overloads build the view tree and pass its
 * root to bind. bind looks up each id in alphabetical order of id name, then either builds the
 * binding or throws a NullPointerException naming the first id it could not find. The constructor
 * is private and only bind calls it, so every instance holds non-null views from one tree, reached
 * through getRoot and the public final fields.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentEditSimplePlanNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addItemButton;

  @NonNull
  public final EditText contentInputText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final MultiAutoCompleteTextView tagsAutoComplete;

  @NonNull
  public final EditText titleInputText;

  @NonNull
  public final EditText workoutSummaryInputText;

  /**
   * Private so that bind, which null-checks all seven child views first, is the only way to create
   * an instance.
   */
  private FragmentEditSimplePlanNewBinding(@NonNull LinearLayout rootView,
      @NonNull Button addItemButton, @NonNull EditText contentInputText,
      @NonNull RecyclerView recyclerView, @NonNull Button saveButton,
      @NonNull MultiAutoCompleteTextView tagsAutoComplete, @NonNull EditText titleInputText,
      @NonNull EditText workoutSummaryInputText) {
    this.rootView = rootView;
    this.addItemButton = addItemButton;
    this.contentInputText = contentInputText;
    this.recyclerView = recyclerView;
    this.saveButton = saveButton;
    this.tagsAutoComplete = tagsAutoComplete;
    this.titleInputText = titleInputText;
    this.workoutSummaryInputText = workoutSummaryInputText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditSimplePlanNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's XML layout params are dropped, so the caller must attach it
    // with params of its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditSimplePlanNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, because with true the inflater returns the parent rather than the
    // layout's root and bind would search the wrong view. When attachToParent is true, parent must
    // be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_edit_simple_plan_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditSimplePlanNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so the code after the block can name exactly the lookup that
      // failed; when several views are missing, the earliest in this order is reported.
      id = R.id.add_item_button;
      // findChildViewById searches the subtrees of rootView's children, not rootView itself; if
      // rootView is not a ViewGroup every lookup returns null and bind fails on add_item_button.
      Button addItemButton = ViewBindings.findChildViewById(rootView, id);
      if (addItemButton == null) {
        break missingId;
      }

      id = R.id.content_input_text;
      EditText contentInputText = ViewBindings.findChildViewById(rootView, id);
      if (contentInputText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.tags_auto_complete;
      MultiAutoCompleteTextView tagsAutoComplete = ViewBindings.findChildViewById(rootView, id);
      if (tagsAutoComplete == null) {
        break missingId;
      }

      id = R.id.title_input_text;
      EditText titleInputText = ViewBindings.findChildViewById(rootView, id);
      if (titleInputText == null) {
        break missingId;
      }

      id = R.id.workout_summary_input_text;
      EditText workoutSummaryInputText = ViewBindings.findChildViewById(rootView, id);
      if (workoutSummaryInputText == null) {
        break missingId;
      }

      // Cast assumes the layout's root is a LinearLayout; another root type throws
      // ClassCastException here, after every lookup has already succeeded.
      return new FragmentEditSimplePlanNewBinding((LinearLayout) rootView, addItemButton,
          contentInputText, recyclerView, saveButton, tagsAutoComplete, titleInputText,
          workoutSummaryInputText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

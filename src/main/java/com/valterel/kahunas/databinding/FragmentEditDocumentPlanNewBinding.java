/*
 * Holds typed references to the five views of the fragment_edit_document_plan_new layout, whose
 * root is a NestedScrollView. inflate turns the layout into a view tree and passes its root to
 * bind, which looks up each id under that root in a fixed order and builds the binding only when
 * all five are found; otherwise it throws naming the first absent id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentEditDocumentPlanNewBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button addItemButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button saveButton;

  /**
   * Typed as MultiAutoCompleteTextView, so the lookup in bind fails with ClassCastException if the
   * layout puts a plain EditText at this id.
   */
  @NonNull
  public final MultiAutoCompleteTextView tagsAutoComplete;

  @NonNull
  public final EditText titleInputText;

  private FragmentEditDocumentPlanNewBinding(@NonNull NestedScrollView rootView,
      @NonNull Button addItemButton, @NonNull RecyclerView recyclerView,
      @NonNull Button saveButton, @NonNull MultiAutoCompleteTextView tagsAutoComplete,
      @NonNull EditText titleInputText) {
    this.rootView = rootView;
    this.addItemButton = addItemButton;
    this.recyclerView = recyclerView;
    this.saveButton = saveButton;
    this.tagsAutoComplete = tagsAutoComplete;
    this.titleInputText = titleInputText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditDocumentPlanNewBinding inflate(@NonNull LayoutInflater inflater) {
    // attachToParent is false, so the null parent is never dereferenced by the addView branch.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditDocumentPlanNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; attaching happens through addView
    // below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_edit_document_plan_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditDocumentPlanNewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Checks run in this order, so with both add_item_button and title_input_text absent the
      // error names add_item_button.
      id = R.id.add_item_button;
      Button addItemButton = ViewBindings.findChildViewById(rootView, id);
      if (addItemButton == null) {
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

      // The cast requires the root to be a NestedScrollView, so a tree holding all five ids under
      // a different root type still fails, with ClassCastException rather than the
      // NullPointerException below.
      return new FragmentEditDocumentPlanNewBinding((NestedScrollView) rootView, addItemButton,
          recyclerView, saveButton, tagsAutoComplete, titleInputText);
    }
    // For example, a missing save button is reported as "com.valterel.kahunas:id/save_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

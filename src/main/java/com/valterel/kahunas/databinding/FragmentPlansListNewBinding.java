/*
 * Wraps the plans-list layout and exposes its search field, clear button, create button, list,
 * scroll container and refresh layout as fields fixed at construction. inflate builds the tree
 * from R.layout.fragment_plans_list_new and hands it to bind. bind looks up each view by ID and
 * builds the binding only when all six are found. The root is returned by getRoot and must be a
 * LinearLayout, because bind casts it.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class FragmentPlansListNewBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; every other field is a descendant of it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton clearSearchButton;

  @NonNull
  public final LinearLayout createButtonNew;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentPlansListNewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton clearSearchButton, @NonNull LinearLayout createButtonNew,
      @NonNull RecyclerView recyclerView, @NonNull NestedScrollView scrollView,
      @NonNull EditText searchEditText, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.clearSearchButton = clearSearchButton;
    this.createButtonNew = createButtonNew;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.searchEditText = searchEditText;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlansListNewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlansListNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_plans_list_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlansListNewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. For example, with recycler_view
    // absent, the two earlier views are found and id is left at R.id.recycler_view. The remaining
    // three views are never searched, and the exception message names that resource.
    missingId: {
      id = R.id.clear_search_button;
      ImageButton clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.create_button_new;
      LinearLayout createButtonNew = ViewBindings.findChildViewById(rootView, id);
      if (createButtonNew == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.search_edit_text;
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The unchecked cast throws ClassCastException if the root is not a LinearLayout, and it
      // runs only after all lookups have passed.
      return new FragmentPlansListNewBinding((LinearLayout) rootView, clearSearchButton,
          createButtonNew, recyclerView, scrollView, searchEditText, swipeRefreshLayout);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

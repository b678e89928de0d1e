/*
 * Holds typed references to seven required child views of the fragment_exercises layout, one of
 * which is kept as a nested HeaderViewTitleBinding rather than a raw view. inflate builds the tree
 * and hands its LinearLayout root to bind. bind resolves ids in alphabetical order of id name and
 * binds the header as soon as it is found. It then either builds the instance or throws a
 * NullPointerException naming the first missing id. Callers use getRoot for the content view and
 * the public fields for the EditText, RecyclerView, SwipeRefreshLayout and other views.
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

public final class FragmentExercisesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton clearSearchButton;

  /**
   * Holds the binding made from the header_view child, not the child view itself.
   */
  @NonNull
  public final HeaderViewTitleBinding headerView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final LinearLayout serchButtonNew;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentExercisesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton clearSearchButton, @NonNull HeaderViewTitleBinding headerView,
      @NonNull RecyclerView recyclerView, @NonNull NestedScrollView scrollView,
      @NonNull EditText searchEditText, @NonNull LinearLayout serchButtonNew,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.clearSearchButton = clearSearchButton;
    this.headerView = headerView;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.searchEditText = searchEditText;
    this.serchButtonNew = serchButtonNew;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentExercisesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller attaches the result of getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentExercisesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_exercises, parent, false);
    // The root is added to parent before bind runs, so if bind throws, the view is already in
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExercisesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.clear_search_button;
      ImageButton clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.header_view;
      // Looked up as a plain View because it is only handed to HeaderViewTitleBinding.bind; a
      // missing header still takes the normal missing-id path.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // Runs before the later lookups, so any exception from HeaderViewTitleBinding.bind leaves
      // this method before the ids after header_view are checked.
      HeaderViewTitleBinding binding_headerView = HeaderViewTitleBinding.bind(headerView);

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

      id = R.id.serch_button_new;
      LinearLayout serchButtonNew = ViewBindings.findChildViewById(rootView, id);
      if (serchButtonNew == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast is checked only after every lookup, so a non-LinearLayout root with all ids
      // present throws ClassCastException, not the missing-view error.
      return new FragmentExercisesBinding((LinearLayout) rootView, clearSearchButton,
          binding_headerView, recyclerView, scrollView, searchEditText, serchButtonNew,
          swipeRefreshLayout);
    }
    // Reached only by a break, so id still holds the failing lookup's id. getResourceName turns it
    // into the "package:type/entry" name and throws Resources.NotFoundException for an id these
    // resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

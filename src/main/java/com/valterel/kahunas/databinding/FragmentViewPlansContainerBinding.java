/*
 * Binds the plans container layout and gives fifteen typed references. They cover the tabs and
 * pager, a text content area with its scroll view, document and video attachment rows with icons
 * and titles, a documents list and four buttons. inflate builds the tree from
 * R.layout.fragment_view_plans_container and delegates to bind. bind checks the fifteen IDs one by
 * one in the order of the fields and throws on the first missing one, so no partly filled binding
 * is ever built. The fields are public and final, so callers can read them but not replace them.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valterel.kahunas.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentViewPlansContainerBinding implements ViewBinding {
  /**
   * Root of the tree; bind fills it by casting the view it receives to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final ScrollView contentTextViewContainer;

  @NonNull
  public final LinearLayout docAttachedView;

  @NonNull
  public final ImageView docIcon;

  @NonNull
  public final TextView docTitle;

  @NonNull
  public final RecyclerView docsRecyclerView;

  /**
   * The only control typed as Button; the other three controls are ImageButton.
   */
  @NonNull
  public final Button logWorkoutButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageButton shoppingListButton;

  /**
   * The tab layout and pager are both bound here, but this class does not link them to each other.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout videoAttachedView;

  @NonNull
  public final ImageView videoIcon;

  @NonNull
  public final TextView videoTitle;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ImageButton workoutLogbookBtn;

  private FragmentViewPlansContainerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contentTextView, @NonNull ScrollView contentTextViewContainer,
      @NonNull LinearLayout docAttachedView, @NonNull ImageView docIcon,
      @NonNull TextView docTitle, @NonNull RecyclerView docsRecyclerView,
      @NonNull Button logWorkoutButton, @NonNull ImageButton menuButton,
      @NonNull ImageButton shoppingListButton, @NonNull TabLayout tabLayout,
      @NonNull LinearLayout videoAttachedView, @NonNull ImageView videoIcon,
      @NonNull TextView videoTitle, @NonNull ViewPager2 viewPager,
      @NonNull ImageButton workoutLogbookBtn) {
    this.rootView = rootView;
    this.contentTextView = contentTextView;
    this.contentTextViewContainer = contentTextViewContainer;
    this.docAttachedView = docAttachedView;
    this.docIcon = docIcon;
    this.docTitle = docTitle;
    this.docsRecyclerView = docsRecyclerView;
    this.logWorkoutButton = logWorkoutButton;
    this.menuButton = menuButton;
    this.shoppingListButton = shoppingListButton;
    this.tabLayout = tabLayout;
    this.videoAttachedView = videoAttachedView;
    this.videoIcon = videoIcon;
    this.videoTitle = videoTitle;
    this.viewPager = viewPager;
    this.workoutLogbookBtn = workoutLogbookBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewPlansContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent and no layout params derived from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewPlansContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params without attaching the view. The manual addView below keeps
    // the returned value the root in both cases, and it requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_view_plans_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewPlansContainerBinding bind(@NonNull View rootView) {
    int id;
    // Each of the fifteen lookups sets id before searching, so on a break id names the view that
    // failed. For example, with menu_button missing, the first seven views are found, from the
    // content text through the log workout button. id then holds R.id.menu_button, and the seven
    // lookups after it are skipped.
    missingId: {
      id = R.id.content_text_view;
      // findChildViewById searches the root's children and their subtrees, not the root itself, so
      // each ID must sit below the root.
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.content_text_view_container;
      ScrollView contentTextViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentTextViewContainer == null) {
        break missingId;
      }

      id = R.id.doc_attached_view;
      LinearLayout docAttachedView = ViewBindings.findChildViewById(rootView, id);
      if (docAttachedView == null) {
        break missingId;
      }

      id = R.id.doc_icon;
      ImageView docIcon = ViewBindings.findChildViewById(rootView, id);
      if (docIcon == null) {
        break missingId;
      }

      id = R.id.doc_title;
      TextView docTitle = ViewBindings.findChildViewById(rootView, id);
      if (docTitle == null) {
        break missingId;
      }

      id = R.id.docs_recycler_view;
      RecyclerView docsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (docsRecyclerView == null) {
        break missingId;
      }

      id = R.id.log_workout_button;
      Button logWorkoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logWorkoutButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.shopping_list_button;
      ImageButton shoppingListButton = ViewBindings.findChildViewById(rootView, id);
      if (shoppingListButton == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.video_attached_view;
      LinearLayout videoAttachedView = ViewBindings.findChildViewById(rootView, id);
      if (videoAttachedView == null) {
        break missingId;
      }

      id = R.id.video_icon;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      id = R.id.video_title;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.workout_logbook_btn;
      ImageButton workoutLogbookBtn = ViewBindings.findChildViewById(rootView, id);
      if (workoutLogbookBtn == null) {
        break missingId;
      }

      // Construction happens only after every lookup has succeeded; the cast throws
      // ClassCastException if the root is not a LinearLayout.
      return new FragmentViewPlansContainerBinding((LinearLayout) rootView, contentTextView,
          contentTextViewContainer, docAttachedView, docIcon, docTitle, docsRecyclerView,
          logWorkoutButton, menuButton, shoppingListButton, tabLayout, videoAttachedView, videoIcon,
          videoTitle, viewPager, workoutLogbookBtn);
    }
    // getResourceName resolves the ID to its package:type/entry name, and the NullPointerException
    // carries it so logs show which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

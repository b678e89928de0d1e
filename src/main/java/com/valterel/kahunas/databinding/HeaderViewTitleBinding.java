/*
 * Gives typed access to the views of the header_view_title layout, either inflated on its own or
 * bound onto a header already inside a larger layout, as FragmentViewWorkoutPlanBinding does. bind
 * looks up each id beneath the given root in a fixed order. It stops at the first absent id with a
 * NullPointerException naming that id. One field is not looked up at all: it is the root itself,
 * so that field and getRoot return the same object.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class HeaderViewTitleBinding implements ViewBinding {
   /**
    * Same reference as headerParentContainer; both come from the single view passed to bind.
    */
   @NonNull
   private final RelativeLayout rootView;

   @NonNull
   public final ImageView addPlanButton;

   @NonNull
   public final ImageButton backBtn;

   @NonNull
   public final RelativeLayout centerContainer;

   @NonNull
   public final ImageButton changeWorkoutPlanBtn;

   @NonNull
   public final ImageButton downloadButton;

   @NonNull
   public final ImageView editButton;

   @NonNull
   public final TextView headerCancelBtn;

   @NonNull
   public final ImageButton headerDownloadListBtn;

   @NonNull
   public final TextView headerMainTitle;

   @NonNull
   public final ImageButton headerMenuBtn;

   @NonNull
   public final TextView headerNextBtn;

   /**
    * Never looked up by id: bind assigns the root view itself here, so this field can never be
    * reported missing.
    */
   @NonNull
   public final RelativeLayout headerParentContainer;

   @NonNull
   public final ProgressBar headerProgressBar;

   @NonNull
   public final ImageButton headerRestTimerBtn;

   @NonNull
   public final ConstraintLayout leftButtonsContainer;

   @NonNull
   public final ImageButton logWorkoutPauseBtn;

   @NonNull
   public final ImageButton logWorkoutPlayBtn;

   @NonNull
   public final TextView logWorkoutTimerTextview;

   @NonNull
   public final ConstraintLayout rightButtonsContainer;

   @NonNull
   public final Spinner spinner;

   @NonNull
   public final LinearLayout stopWatchTimerView;

   @NonNull
   public final ImageButton workoutLogbookBtn;

   /**
    * Called only from bind once every lookup is non-null; rootView and headerParentContainer
    * arrive here as the same reference.
    */
   private HeaderViewTitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView addPlanButton,
       @NonNull ImageButton backBtn, @NonNull RelativeLayout centerContainer,
       @NonNull ImageButton changeWorkoutPlanBtn, @NonNull ImageButton downloadButton,
       @NonNull ImageView editButton, @NonNull TextView headerCancelBtn,
       @NonNull ImageButton headerDownloadListBtn, @NonNull TextView headerMainTitle,
       @NonNull ImageButton headerMenuBtn, @NonNull TextView headerNextBtn,
       @NonNull RelativeLayout headerParentContainer, @NonNull ProgressBar headerProgressBar,
       @NonNull ImageButton headerRestTimerBtn, @NonNull ConstraintLayout leftButtonsContainer,
       @NonNull ImageButton logWorkoutPauseBtn, @NonNull ImageButton logWorkoutPlayBtn,
       @NonNull TextView logWorkoutTimerTextview, @NonNull ConstraintLayout rightButtonsContainer,
       @NonNull Spinner spinner, @NonNull LinearLayout stopWatchTimerView,
       @NonNull ImageButton workoutLogbookBtn) {
     this.rootView = rootView;
     this.addPlanButton = addPlanButton;
     this.backBtn = backBtn;
     this.centerContainer = centerContainer;
     this.changeWorkoutPlanBtn = changeWorkoutPlanBtn;
     this.downloadButton = downloadButton;
     this.editButton = editButton;
     this.headerCancelBtn = headerCancelBtn;
     this.headerDownloadListBtn = headerDownloadListBtn;
     this.headerMainTitle = headerMainTitle;
     this.headerMenuBtn = headerMenuBtn;
     this.headerNextBtn = headerNextBtn;
     this.headerParentContainer = headerParentContainer;
     this.headerProgressBar = headerProgressBar;
     this.headerRestTimerBtn = headerRestTimerBtn;
     this.leftButtonsContainer = leftButtonsContainer;
     this.logWorkoutPauseBtn = logWorkoutPauseBtn;
     this.logWorkoutPlayBtn = logWorkoutPlayBtn;
     this.logWorkoutTimerTextview = logWorkoutTimerTextview;
     this.rightButtonsContainer = rightButtonsContainer;
     this.spinner = spinner;
     this.stopWatchTimerView = stopWatchTimerView;
     this.workoutLogbookBtn = workoutLogbookBtn;
   }

   /**
    * Returns the view passed to bind. When this binding is nested in
    * FragmentViewWorkoutPlanBinding, that is the header_view child, not the whole screen's root.
    */
   @Override
   @NonNull
   public RelativeLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static HeaderViewTitleBinding inflate(@NonNull LayoutInflater inflater) {
     // With a null parent and no attaching, the header is built detached and without parent layout
     // params.
     return inflate(inflater, null, false);
   }

   @NonNull
   public static HeaderViewTitleBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // Inflated against parent only for layout params; attachToRoot stays false so the inflater
     // returns the header root, which bind requires, rather than the parent.
     View root = inflater.inflate(R.layout.header_view_title, parent, false);
     // attachToParent true needs a non-null parent, since addView is called on it directly.
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   /**
    * rootView must be the header's RelativeLayout root, whether freshly inflated or found inside a
    * larger layout. Lookups search only below it, so ids elsewhere on the screen are not matched.
    * Order is alphabetical by id name, which fixes which id an error names.
    */
   @NonNull
   public static HeaderViewTitleBinding bind(@NonNull View rootView) {
     // Leaves the block at the first missing view; id then names the missing one.
     int id;
     missingId: {
       id = R.id.add_plan_button;
       // Typed ImageView, so the widget under this id may be an ImageView or any subclass; an
       // ImageButton also passes, since it extends ImageView.
       ImageView addPlanButton = ViewBindings.findChildViewById(rootView, id);
       if (addPlanButton == null) {
         break missingId;
       }

       id = R.id.back_btn;
       ImageButton backBtn = ViewBindings.findChildViewById(rootView, id);
       if (backBtn == null) {
         break missingId;
       }

       id = R.id.center_container;
       RelativeLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
       if (centerContainer == null) {
         break missingId;
       }

       id = R.id.change_workout_plan_btn;
       ImageButton changeWorkoutPlanBtn = ViewBindings.findChildViewById(rootView, id);
       if (changeWorkoutPlanBtn == null) {
         break missingId;
       }

       id = R.id.download_button;
       ImageButton downloadButton = ViewBindings.findChildViewById(rootView, id);
       if (downloadButton == null) {
         break missingId;
       }

       id = R.id.edit_button;
       ImageView editButton = ViewBindings.findChildViewById(rootView, id);
       if (editButton == null) {
         break missingId;
       }

       id = R.id.header_cancel_btn;
       // Typed TextView, so this id may sit on a TextView or any subclass, a Button included;
       // headerNextBtn below is typed the same way.
       TextView headerCancelBtn = ViewBindings.findChildViewById(rootView, id);
       if (headerCancelBtn == null) {
         break missingId;
       }

       id = R.id.header_download_list_btn;
       ImageButton headerDownloadListBtn = ViewBindings.findChildViewById(rootView, id);
       if (headerDownloadListBtn == null) {
         break missingId;
       }

       id = R.id.header_main_title;
       TextView headerMainTitle = ViewBindings.findChildViewById(rootView, id);
       if (headerMainTitle == null) {
         break missingId;
       }

       id = R.id.header_menu_btn;
       ImageButton headerMenuBtn = ViewBindings.findChildViewById(rootView, id);
       if (headerMenuBtn == null) {
         break missingId;
       }

       id = R.id.header_next_btn;
       TextView headerNextBtn = ViewBindings.findChildViewById(rootView, id);
       if (headerNextBtn == null) {
         break missingId;
       }

       // header_parent_container is the root itself, and findChildViewById searches only the
       // root's children, so the root is cast here instead. The cast sits mid-sequence: a root
       // that is not a RelativeLayout throws ClassCastException at this point, after the earlier
       // lookups pass, and the later ids are never checked.
       RelativeLayout headerParentContainer = (RelativeLayout) rootView;

       id = R.id.header_progress_bar;
       ProgressBar headerProgressBar = ViewBindings.findChildViewById(rootView, id);
       if (headerProgressBar == null) {
         break missingId;
       }

       id = R.id.header_rest_timer_btn;
       ImageButton headerRestTimerBtn = ViewBindings.findChildViewById(rootView, id);
       if (headerRestTimerBtn == null) {
         break missingId;
       }

       id = R.id.left_buttons_container;
       // Must be the androidx ConstraintLayout or a subclass; a widget of another type under this
       // id fails the assignment with ClassCastException.
       ConstraintLayout leftButtonsContainer = ViewBindings.findChildViewById(rootView, id);
       if (leftButtonsContainer == null) {
         break missingId;
       }

       id = R.id.log_workout_pause_btn;
       ImageButton logWorkoutPauseBtn = ViewBindings.findChildViewById(rootView, id);
       if (logWorkoutPauseBtn == null) {
         break missingId;
       }

       id = R.id.log_workout_play_btn;
       ImageButton logWorkoutPlayBtn = ViewBindings.findChildViewById(rootView, id);
       if (logWorkoutPlayBtn == null) {
         break missingId;
       }

       id = R.id.log_workout_timer_textview;
       TextView logWorkoutTimerTextview = ViewBindings.findChildViewById(rootView, id);
       if (logWorkoutTimerTextview == null) {
         break missingId;
       }

       id = R.id.right_buttons_container;
       ConstraintLayout rightButtonsContainer = ViewBindings.findChildViewById(rootView, id);
       if (rightButtonsContainer == null) {
         break missingId;
       }

       id = R.id.spinner;
       Spinner spinner = ViewBindings.findChildViewById(rootView, id);
       if (spinner == null) {
         break missingId;
       }

       id = R.id.stop_watch_timer_view;
       LinearLayout stopWatchTimerView = ViewBindings.findChildViewById(rootView, id);
       if (stopWatchTimerView == null) {
         break missingId;
       }

       id = R.id.workout_logbook_btn;
       ImageButton workoutLogbookBtn = ViewBindings.findChildViewById(rootView, id);
       if (workoutLogbookBtn == null) {
         break missingId;
       }

       // The cast here and the one above yield the same object, passed both as rootView and as
       // headerParentContainer.
       return new HeaderViewTitleBinding((RelativeLayout) rootView, addPlanButton, backBtn,
           centerContainer, changeWorkoutPlanBtn, downloadButton, editButton, headerCancelBtn,
           headerDownloadListBtn, headerMainTitle, headerMenuBtn, headerNextBtn, headerParentContainer,
           headerProgressBar, headerRestTimerBtn, leftButtonsContainer, logWorkoutPauseBtn,
           logWorkoutPlayBtn, logWorkoutTimerTextview, rightButtonsContainer, spinner,
           stopWatchTimerView, workoutLogbookBtn);
     }
     // For example, "com.valterel.kahunas:id/add_plan_button" if that view is absent. When called
     // from FragmentViewWorkoutPlanBinding.bind, this message names the header's inner id rather
     // than header_view.
     String missingId = rootView.getResources().getResourceName(id);
     // The exception propagates out of any enclosing bind, so one missing header id also aborts
     // binding of the screen that contains the header.
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
 }

/*
 * Turns an inflated fragment_view_workout_plan layout into one object holding typed references to
 * its child views, so callers read fields instead of repeating id lookups. Both inflate overloads
 * end in bind, which searches each id beneath the root in a fixed order. bind builds the object
 * only when every lookup succeeds, so no partly filled binding is ever returned. The header_view
 * child is wrapped by HeaderViewTitleBinding.bind, so the header's inner views are checked as part
 * of the same call. The first absent view stops binding with a NullPointerException that names its
 * id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valterel.kahunas.R;
import com.google.android.material.tabs.TabLayout;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public final class FragmentViewWorkoutPlanBinding implements ViewBinding {
   /**
    * The layout's root, cast from the view given to bind; getRoot hands back this same object.
    */
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final ImageView arrow;

   @NonNull
   public final RecyclerView attachmentsRecyclerView;

   @NonNull
   public final View botomBorder;

   /**
    * Held as a nested binding rather than a View, so the header's children are reached as
    * headerView.backBtn and the like. The nested binding's getRoot is the header_view child found
    * in bind, not this screen's root.
    */
   @NonNull
   public final HeaderViewTitleBinding headerView;

   @NonNull
   public final ImageView listImg;

   @NonNull
   public final LinearLayout listLayout;

   @NonNull
   public final Button logWorkoutBtn;

   @NonNull
   public final LinearLayout overviewAndTagContainer;

   @NonNull
   public final LinearLayout programOverviewContainer;

   @NonNull
   public final TextView programOverviewTitle;

   @NonNull
   public final TabLayout tabLayout;

   @NonNull
   public final RecyclerView tagsRecyclerView;

   @NonNull
   public final ViewPager2 viewPager;

   @NonNull
   public final LinearLayout workoutContentContainer;

   @NonNull
   public final HtmlTextView workoutContentDescription;

   @NonNull
   public final TextView workoutContentTitle;

   @NonNull
   public final LinearLayout workoutSummaryContainer;

   @NonNull
   public final LinearLayout workoutSummaryContentContainer;

   @NonNull
   public final TextView workoutSummaryDescription;

   @NonNull
   public final TextView workoutSummaryTitle;

   private FragmentViewWorkoutPlanBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
       @NonNull RecyclerView attachmentsRecyclerView, @NonNull View botomBorder,
       @NonNull HeaderViewTitleBinding headerView, @NonNull ImageView listImg,
       @NonNull LinearLayout listLayout, @NonNull Button logWorkoutBtn,
       @NonNull LinearLayout overviewAndTagContainer, @NonNull LinearLayout programOverviewContainer,
       @NonNull TextView programOverviewTitle, @NonNull TabLayout tabLayout,
       @NonNull RecyclerView tagsRecyclerView, @NonNull ViewPager2 viewPager,
       @NonNull LinearLayout workoutContentContainer, @NonNull HtmlTextView workoutContentDescription,
       @NonNull TextView workoutContentTitle, @NonNull LinearLayout workoutSummaryContainer,
       @NonNull LinearLayout workoutSummaryContentContainer,
       @NonNull TextView workoutSummaryDescription, @NonNull TextView workoutSummaryTitle) {
     this.rootView = rootView;
     this.arrow = arrow;
     this.attachmentsRecyclerView = attachmentsRecyclerView;
     this.botomBorder = botomBorder;
     this.headerView = headerView;
     this.listImg = listImg;
     this.listLayout = listLayout;
     this.logWorkoutBtn = logWorkoutBtn;
     this.overviewAndTagContainer = overviewAndTagContainer;
     this.programOverviewContainer = programOverviewContainer;
     this.programOverviewTitle = programOverviewTitle;
     this.tabLayout = tabLayout;
     this.tagsRecyclerView = tagsRecyclerView;
     this.viewPager = viewPager;
     this.workoutContentContainer = workoutContentContainer;
     this.workoutContentDescription = workoutContentDescription;
     this.workoutContentTitle = workoutContentTitle;
     this.workoutSummaryContainer = workoutSummaryContainer;
     this.workoutSummaryContentContainer = workoutSummaryContentContainer;
     this.workoutSummaryDescription = workoutSummaryDescription;
     this.workoutSummaryTitle = workoutSummaryTitle;
   }

   /**
    * Returns the LinearLayout passed to bind, which for either inflate overload is the freshly
    * inflated layout root.
    */
   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static FragmentViewWorkoutPlanBinding inflate(@NonNull LayoutInflater inflater) {
     // A null parent means the root is inflated without a parent's layout params and is left
     // detached; the caller must add getRoot() to a hierarchy itself.
     return inflate(inflater, null, false);
   }

   @NonNull
   public static FragmentViewWorkoutPlanBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // attachToRoot is false even when a parent is given. The parent still supplies layout params
     // for the root, while the inflater returns the layout root itself rather than the parent, and
     // bind needs that root.
     View root = inflater.inflate(R.layout.fragment_view_workout_plan, parent, false);
     // With attachToParent true the parent must be non-null; a null parent makes this addView call
     // throw a NullPointerException.
     if (attachToParent) {
       parent.addView(root);
     }
     // Attaching happens before binding, so if a view is missing the exception is thrown with the
     // root already added to parent.
     return bind(root);
   }

   /**
    * rootView must be this layout's LinearLayout root. Lookups run in alphabetical order of id
    * name, and that order decides which id an error reports. If every lookup succeeds, a root of
    * any other type still fails at the final cast with ClassCastException.
    */
   @NonNull
   public static FragmentViewWorkoutPlanBinding bind(@NonNull View rootView) {
     // Leaves the block at the first missing view; id then names the missing one.
     int id;
     missingId: {
       id = R.id.arrow;
       ImageView arrow = ViewBindings.findChildViewById(rootView, id);
       if (arrow == null) {
         break missingId;
       }

       id = R.id.attachments_recycler_view;
       RecyclerView attachmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
       if (attachmentsRecyclerView == null) {
         break missingId;
       }

       id = R.id.botom_border;
       // Typed as plain View, so a widget of any type under this id is accepted. The other lookups
       // assign to narrower types, where a widget of the wrong type fails with ClassCastException
       // instead of the missing-view message.
       View botomBorder = ViewBindings.findChildViewById(rootView, id);
       if (botomBorder == null) {
         break missingId;
       }

       // Fetched as a plain View because only its presence is checked here; its type is enforced
       // by the RelativeLayout cast inside HeaderViewTitleBinding.bind.
       id = R.id.header_view;
       View headerView = ViewBindings.findChildViewById(rootView, id);
       if (headerView == null) {
         break missingId;
       }
       // Binding the header at once checks its inner views before the rest of this layout is
       // searched. If one is absent, HeaderViewTitleBinding.bind throws and this method never
       // reaches its own error line.
       HeaderViewTitleBinding binding_headerView = HeaderViewTitleBinding.bind(headerView);

       id = R.id.list_img;
       ImageView listImg = ViewBindings.findChildViewById(rootView, id);
       if (listImg == null) {
         break missingId;
       }

       id = R.id.list_layout;
       LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
       if (listLayout == null) {
         break missingId;
       }

       id = R.id.log_workout_btn;
       Button logWorkoutBtn = ViewBindings.findChildViewById(rootView, id);
       if (logWorkoutBtn == null) {
         break missingId;
       }

       id = R.id.overview_and_tag_container;
       LinearLayout overviewAndTagContainer = ViewBindings.findChildViewById(rootView, id);
       if (overviewAndTagContainer == null) {
         break missingId;
       }

       id = R.id.program_overview_container;
       LinearLayout programOverviewContainer = ViewBindings.findChildViewById(rootView, id);
       if (programOverviewContainer == null) {
         break missingId;
       }

       id = R.id.program_overview_title;
       TextView programOverviewTitle = ViewBindings.findChildViewById(rootView, id);
       if (programOverviewTitle == null) {
         break missingId;
       }

       id = R.id.tab_layout;
       TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
       if (tabLayout == null) {
         break missingId;
       }

       id = R.id.tags_recycler_view;
       RecyclerView tagsRecyclerView = ViewBindings.findChildViewById(rootView, id);
       if (tagsRecyclerView == null) {
         break missingId;
       }

       id = R.id.view_pager;
       ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
       if (viewPager == null) {
         break missingId;
       }

       id = R.id.workout_content_container;
       LinearLayout workoutContentContainer = ViewBindings.findChildViewById(rootView, id);
       if (workoutContentContainer == null) {
         break missingId;
       }

       id = R.id.workout_content_description;
       HtmlTextView workoutContentDescription = ViewBindings.findChildViewById(rootView, id);
       if (workoutContentDescription == null) {
         break missingId;
       }

       id = R.id.workout_content_title;
       TextView workoutContentTitle = ViewBindings.findChildViewById(rootView, id);
       if (workoutContentTitle == null) {
         break missingId;
       }

       id = R.id.workout_summary_container;
       LinearLayout workoutSummaryContainer = ViewBindings.findChildViewById(rootView, id);
       if (workoutSummaryContainer == null) {
         break missingId;
       }

       id = R.id.workout_summary_content_container;
       LinearLayout workoutSummaryContentContainer = ViewBindings.findChildViewById(rootView, id);
       if (workoutSummaryContentContainer == null) {
         break missingId;
       }

       id = R.id.workout_summary_description;
       TextView workoutSummaryDescription = ViewBindings.findChildViewById(rootView, id);
       if (workoutSummaryDescription == null) {
         break missingId;
       }

       id = R.id.workout_summary_title;
       TextView workoutSummaryTitle = ViewBindings.findChildViewById(rootView, id);
       if (workoutSummaryTitle == null) {
         break missingId;
       }

       // Every local is non-null by this point, and binding_headerView has already passed its own
       // checks.
       return new FragmentViewWorkoutPlanBinding((LinearLayout) rootView, arrow,
           attachmentsRecyclerView, botomBorder, binding_headerView, listImg, listLayout,
           logWorkoutBtn, overviewAndTagContainer, programOverviewContainer, programOverviewTitle,
           tabLayout, tagsRecyclerView, viewPager, workoutContentContainer,
           workoutContentDescription, workoutContentTitle, workoutSummaryContainer,
           workoutSummaryContentContainer, workoutSummaryDescription, workoutSummaryTitle);
     }
     // getResourceName gives the full name, for example "com.valterel.kahunas:id/arrow" when arrow is
     // absent. Only the first absent view in lookup order is reported, even if several are
     // missing.
     String missingId = rootView.getResources().getResourceName(id);
     // Throwing here turns a layout mismatch into an error at bind time instead of a null field
     // found later.
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
 }

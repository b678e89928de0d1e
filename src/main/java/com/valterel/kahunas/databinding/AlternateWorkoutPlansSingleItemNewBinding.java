/*
 * Wraps one inflated plan row so callers reach its progress bar, title and separator as typed
 * fields instead of calling findViewById. Both inflate overloads end in bind. bind looks up the
 * three ids under the root in a fixed order and builds the instance only when all are found;
 * otherwise it throws, naming the first missing id. The instance holds only these views and no
 * other state.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

/**
 * Binding for alternate_workout_plans_single_item_new: a LinearLayout root with the plan title,
 * its progress bar and the separator under the row.
 */
public final class AlternateWorkoutPlansSingleItemNewBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. It is typed as LinearLayout because bind casts the
   * inflated root to that class, so a root of another type throws ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar alternateWorkoutPlanProgressBar;

  @NonNull
  public final TextView alternateWorkoutPlanSingleTitle;

  @NonNull
  public final View bottomSeparator;

  private AlternateWorkoutPlansSingleItemNewBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar alternateWorkoutPlanProgressBar,
      @NonNull TextView alternateWorkoutPlanSingleTitle, @NonNull View bottomSeparator) {
    this.rootView = rootView;
    this.alternateWorkoutPlanProgressBar = alternateWorkoutPlanProgressBar;
    this.alternateWorkoutPlanSingleTitle = alternateWorkoutPlanSingleTitle;
    this.bottomSeparator = bottomSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlternateWorkoutPlansSingleItemNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlternateWorkoutPlansSingleItemNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater build the root's layout params from
    // the parent's type. The root is attached only by the addView below, so attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.alternate_workout_plans_single_item_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlternateWorkoutPlansSingleItemNewBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so breaking out of this block leaves it pointing at the
    // missing view. For example, a missing title leaves R.id.alternate_workout_plan_single_title
    // in id, and the exception names that entry.
    missingId: {
      id = R.id.alternate_workout_plan_progress_bar;
      ProgressBar alternateWorkoutPlanProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (alternateWorkoutPlanProgressBar == null) {
        break missingId;
      }

      id = R.id.alternate_workout_plan_single_title;
      TextView alternateWorkoutPlanSingleTitle = ViewBindings.findChildViewById(rootView, id);
      if (alternateWorkoutPlanSingleTitle == null) {
        break missingId;
      }

      id = R.id.bottom_separator;
      View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeparator == null) {
        break missingId;
      }

      return new AlternateWorkoutPlansSingleItemNewBinding((LinearLayout) rootView,
          alternateWorkoutPlanProgressBar, alternateWorkoutPlanSingleTitle, bottomSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

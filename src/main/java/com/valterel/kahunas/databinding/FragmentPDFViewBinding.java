/*
 * Wraps the inflated PDF screen layout and keeps direct references to its PDF view and progress
 * bar, so callers do not have to look them up again. Either inflate overload builds the view tree
 * and hands it to bind, and a caller with an existing tree can call bind directly. bind is the
 * only path to the private constructor, so every instance has both views.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;
import com.pdfview.PDFView;

public final class FragmentPDFViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PDFView activityMainPdfView;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentPDFViewBinding(@NonNull LinearLayout rootView,
      @NonNull PDFView activityMainPdfView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.activityMainPdfView = activityMainPdfView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPDFViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPDFViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attach is forced to false, so the inflater can build layout
    // params from the parent without adding the view. Adding happens on the next line, which
    // dereferences parent, so a null parent is accepted only when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_p_d_f_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPDFViewBinding bind(@NonNull View rootView) {
    int id;
    // When the block is left by a break, id still holds the lookup that failed, so the exception
    // below names the first missing view.
    missingId: {
      id = R.id.activity_main_pdf_view;
      PDFView activityMainPdfView = ViewBindings.findChildViewById(rootView, id);
      if (activityMainPdfView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new FragmentPDFViewBinding((LinearLayout) rootView, activityMainPdfView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

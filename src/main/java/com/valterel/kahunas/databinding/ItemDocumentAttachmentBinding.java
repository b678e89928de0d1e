/*
 * Wraps one row of the item_document_attachment layout and exposes its text and icon views as
 * typed fields for the code that fills the row. A row comes from inflate or from bind on an
 * already inflated view. bind fails with a NullPointerException naming the first missing id.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valterel.kahunas.R;

public final class ItemDocumentAttachmentBinding implements ViewBinding {
   /**
    * Returned by getRoot; it is the same view handed to bind.
    */
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final TextView fileCreatedDate;

   @NonNull
   public final TextView fileTitle;

   @NonNull
   public final ImageView fileTypeIcon;

   /**
    * Private, so instances come only from bind after all three lookups succeed.
    */
   private ItemDocumentAttachmentBinding(@NonNull LinearLayout rootView,
       @NonNull TextView fileCreatedDate, @NonNull TextView fileTitle,
       @NonNull ImageView fileTypeIcon) {
     this.rootView = rootView;
     this.fileCreatedDate = fileCreatedDate;
     this.fileTitle = fileTitle;
     this.fileTypeIcon = fileTypeIcon;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
     return rootView;
   }

   @NonNull
   public static ItemDocumentAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
     // A null parent leaves the row detached and without parent layout params.
     return inflate(inflater, null, false);
   }

   @NonNull
   public static ItemDocumentAttachmentBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
     // The parent is used only for layout params; the inflater never attaches the row itself.
     // Attaching, if requested, happens next and needs a non-null parent.
     View root = inflater.inflate(R.layout.item_document_attachment, parent, false);
     if (attachToParent) {
       parent.addView(root);
     }
     return bind(root);
   }

   /**
    * rootView must be this row's LinearLayout root. Lookups stop at the first missing view. For
    * example, an absent file_title throws "Missing required view with ID:
    * com.valterel.kahunas:id/file_title".
    */
   @NonNull
   public static ItemDocumentAttachmentBinding bind(@NonNull View rootView) {
     // Leaves the block at the first missing view; id then names the missing one.
     int id;
     missingId: {
       id = R.id.file_created_date;
       TextView fileCreatedDate = ViewBindings.findChildViewById(rootView, id);
       if (fileCreatedDate == null) {
         break missingId;
       }

       id = R.id.file_title;
       TextView fileTitle = ViewBindings.findChildViewById(rootView, id);
       if (fileTitle == null) {
         break missingId;
       }

       id = R.id.file_type_icon;
       ImageView fileTypeIcon = ViewBindings.findChildViewById(rootView, id);
       if (fileTypeIcon == null) {
         break missingId;
       }

       // The cast succeeds only for a LinearLayout root; any other root type throws
       // ClassCastException here after all three lookups.
       return new ItemDocumentAttachmentBinding((LinearLayout) rootView, fileCreatedDate, fileTitle,
           fileTypeIcon);
     }
     String missingId = rootView.getResources().getResourceName(id);
     throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
 }

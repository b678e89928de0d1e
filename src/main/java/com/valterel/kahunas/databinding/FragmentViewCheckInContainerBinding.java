/*
 * Holds typed references to the check-in container's avatar image, chat button, user header row,
 * name text and pager, found once when the binding is built. inflate creates the tree from
 * R.layout.fragment_view_check_in_container and always goes through bind. bind searches five IDs
 * in order and throws on the first one the tree lacks. getRoot returns the LinearLayout root.
 */
package com.valterel.kahunas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.valterel.kahunas.R;

public final class FragmentViewCheckInContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatarImageView;

  @NonNull
  public final ImageButton chatButton;

  @NonNull
  public final LinearLayout topUserView;

  @NonNull
  public final TextView userNameTextView;

  @NonNull
  public final ViewPager2 viewPager;

  private FragmentViewCheckInContainerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView avatarImageView, @NonNull ImageButton chatButton,
      @NonNull LinearLayout topUserView, @NonNull TextView userNameTextView,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.avatarImageView = avatarImageView;
    this.chatButton = chatButton;
    this.topUserView = topUserView;
    this.userNameTextView = userNameTextView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewCheckInContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that gives a detached root with no layout params derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewCheckInContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_view_check_in_container, parent, false);
    // parent is dereferenced only here, so it may be null only when attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewCheckInContainerBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block replaces nested ifs: each failed lookup breaks out with id still set to the
    // view just sought. For instance, if chat_button is missing, the avatar is found and id stays
    // R.id.chat_button. The last three IDs are then never checked.
    missingId: {
      id = R.id.avatar_image_view;
      ImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.chat_button;
      ImageButton chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.top_user_view;
      LinearLayout topUserView = ViewBindings.findChildViewById(rootView, id);
      if (topUserView == null) {
        break missingId;
      }

      id = R.id.user_name_text_view;
      TextView userNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (userNameTextView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Because the cast comes last, a root of another type fails with ClassCastException only
      // after all five views are found.
      return new FragmentViewCheckInContainerBinding((LinearLayout) rootView, avatarImageView,
          chatButton, topUserView, userNameTextView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the message-center layout: a dot tip text, a message entry row and the nav bar. They are
 * looked up in that order, and only a layout that has all three produces a binding. The first
 * absent id aborts with a NullPointerException that carries its resource name, so renaming one of
 * these ids in the layout breaks this screen when it binds.
 */
package com.welnetra.common.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public final class ActivityMsgCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dotTips;

  @NonNull
  public final EntryView messageEntry;

  @NonNull
  public final CommonNavBar navBar;

  private ActivityMsgCenterBinding(@NonNull LinearLayout rootView, @NonNull TextView dotTips, @NonNull EntryView messageEntry, @NonNull CommonNavBar navBar) {
    this.rootView = rootView;
    this.dotTips = dotTips;
    this.messageEntry = messageEntry;
    this.navBar = navBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMsgCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is built without a parent and not attached; the caller puts getRoot() on screen.
    return bind(inflater.inflate(R.layout.activity_msg_center, null, false));
  }

  @NonNull
  public static ActivityMsgCenterBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Each failed check breaks out of this labelled block straight to the throw below. For
    // example, if dot_tips exists but message_entry does not, id is R.id.message_entry at the
    // break, and nav_bar is never looked up.
    missingId: {
      id = R.id.dot_tips;
      TextView dotTips = rootView.findViewById(id);
      if (dotTips == null) {
        break missingId;
      }

      id = R.id.message_entry;
      EntryView messageEntry = rootView.findViewById(id);
      if (messageEntry == null) {
        break missingId;
      }

      id = R.id.nav_bar;
      CommonNavBar navBar = rootView.findViewById(id);
      if (navBar == null) {
        break missingId;
      }

      // Only reached when all three lookups returned views, so every field of the result is
      // non-null.
      return new ActivityMsgCenterBinding((LinearLayout) rootView, dotTips, messageEntry, navBar);
    }
    // getResourceName turns the id into a "package:type/name" string for the message. It throws
    // NotFoundException itself if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

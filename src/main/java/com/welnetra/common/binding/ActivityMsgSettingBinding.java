/*
 * Binds the message-settings layout to five views: a clear-messages view held as a plain View,
 * three EntryView rows and the nav bar. The ids are checked in alphabetical order. The first id
 * that findViewById cannot resolve stops the chain and becomes a NullPointerException naming it,
 * so a binding exists only when all five are present.
 */
package com.welnetra.common.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public final class ActivityMsgSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so any kind of view with the id clear_msg passes the lookup. A click
   * listener can be set on it without a cast.
   */
  @NonNull
  public final View clearMsg;

  @NonNull
  public final EntryView msgDevice;

  @NonNull
  public final CommonNavBar navBar;

  @NonNull
  public final EntryView noMsgTime;

  @NonNull
  public final EntryView noMsgTitle;

  private ActivityMsgSettingBinding(@NonNull LinearLayout rootView, @NonNull View clearMsg, @NonNull EntryView msgDevice, @NonNull CommonNavBar navBar, @NonNull EntryView noMsgTime, @NonNull EntryView noMsgTitle) {
    this.rootView = rootView;
    this.clearMsg = clearMsg;
    this.msgDevice = msgDevice;
    this.navBar = navBar;
    this.noMsgTime = noMsgTime;
    this.noMsgTitle = noMsgTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMsgSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and not attached; placing getRoot() on screen is up to the caller.
    return bind(inflater.inflate(R.layout.activity_msg_setting, null, false));
  }

  @NonNull
  public static ActivityMsgSettingBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Worked case: if clear_msg, msg_device and nav_bar are found but no_msg_time is not, id holds
    // R.id.no_msg_time at the break. The message then names no_msg_time, and no_msg_title is never
    // checked.
    missingId: {
      id = R.id.clear_msg;
      View clearMsg = rootView.findViewById(id);
      if (clearMsg == null) {
        break missingId;
      }

      id = R.id.msg_device;
      EntryView msgDevice = rootView.findViewById(id);
      if (msgDevice == null) {
        break missingId;
      }

      id = R.id.nav_bar;
      CommonNavBar navBar = rootView.findViewById(id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.no_msg_time;
      EntryView noMsgTime = rootView.findViewById(id);
      if (noMsgTime == null) {
        break missingId;
      }

      id = R.id.no_msg_title;
      EntryView noMsgTitle = rootView.findViewById(id);
      if (noMsgTitle == null) {
        break missingId;
      }

      // Only reached after all five lookups return views. The cast requires a LinearLayout as the
      // layout's root element.
      return new ActivityMsgSettingBinding((LinearLayout) rootView, clearMsg, msgDevice, navBar, noMsgTime, noMsgTitle);
    }
    // Resolving the name can itself throw NotFoundException if the id does not belong to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

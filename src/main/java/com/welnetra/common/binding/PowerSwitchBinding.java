/*
 * Binds a small LinearLayout section holding two image buttons; MicrophoneBinding uses it for its
 * power-switch section. bind requires both ib_off and ib_on and throws a NullPointerException
 * naming the first one that is missing.
 */
package com.welnetra.common.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;

public final class PowerSwitchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibOff;

  @NonNull
  public final ImageButton ibOn;

  @NonNull
  public final LinearLayout contentLayout;

  private PowerSwitchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibOff,
      @NonNull ImageButton ibOn, @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.ibOff = ibOff;
    this.ibOn = ibOn;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PowerSwitchBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.ib_off;
      ImageButton ibOff = rootView.findViewById(id);
      if (ibOff == null) {
        break missingId;
      }

      id = R.id.ib_on;
      ImageButton ibOn = rootView.findViewById(id);
      if (ibOn == null) {
        break missingId;
      }

      // contentLayout is the root itself rather than a child found by id, so it and getRoot return
      // the same object. The root must be a LinearLayout, or this cast throws ClassCastException.
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new PowerSwitchBinding((LinearLayout) rootView, ibOff, ibOn, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

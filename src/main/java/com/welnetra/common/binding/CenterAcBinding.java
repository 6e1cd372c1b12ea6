/*
 * Binds the central air-conditioning layout: a device icon and a power button as ImageViews, an
 * EmptyLayout, the nav bar and a RecyclerView found under the id recycle_view. Each id is looked
 * up in turn, and the first one missing ends binding with a NullPointerException naming it. A
 * binding is returned only when all five views resolve, so every field is non-null.
 */
package com.welnetra.common.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;

public final class CenterAcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deviceIcon;

  @NonNull
  public final EmptyLayout emptyLayout;

  @NonNull
  public final CommonNavBar navBar;

  @NonNull
  public final ImageView powerButton;

  @NonNull
  public final RecyclerView recycleView;

  private CenterAcBinding(@NonNull LinearLayout rootView, @NonNull ImageView deviceIcon, @NonNull EmptyLayout emptyLayout, @NonNull CommonNavBar navBar, @NonNull ImageView powerButton, @NonNull RecyclerView recycleView) {
    this.rootView = rootView;
    this.deviceIcon = deviceIcon;
    this.emptyLayout = emptyLayout;
    this.navBar = navBar;
    this.powerButton = powerButton;
    this.recycleView = recycleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CenterAcBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is inflated unattached; the caller is responsible for putting getRoot() on screen.
    return bind(inflater.inflate(R.layout.center_ac, null, false));
  }

  @NonNull
  public static CenterAcBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Example: if device_icon and empty_layout exist but nav_bar does not, id is R.id.nav_bar at
    // the break, the message names nav_bar, and power_button and recycle_view are never looked up.
    missingId: {
      id = R.id.device_icon;
      ImageView deviceIcon = rootView.findViewById(id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      EmptyLayout emptyLayout = rootView.findViewById(id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.nav_bar;
      CommonNavBar navBar = rootView.findViewById(id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.power_button;
      ImageView powerButton = rootView.findViewById(id);
      if (powerButton == null) {
        break missingId;
      }

      id = R.id.recycle_view;
      RecyclerView recycleView = rootView.findViewById(id);
      if (recycleView == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; another root type throws
      // ClassCastException here.
      return new CenterAcBinding((LinearLayout) rootView, deviceIcon, emptyLayout, navBar, powerButton, recycleView);
    }
    // getResourceName throws NotFoundException if the id is not one of these resources, in place
    // of the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the infrared screen, whose one named child is an included control panel. bind finds the
 * panel's view by id and wraps it in AirControlBinding, so the panel's inner views are reached
 * through controlPanel rather than through fields here. A missing panel id ends binding with a
 * NullPointerException naming it.
 */
package com.welnetra.common.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;

public final class ActivityInfraredBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AirControlBinding controlPanel;

  private ActivityInfraredBinding(@NonNull LinearLayout rootView, @NonNull AirControlBinding controlPanel) {
    this.rootView = rootView;
    this.controlPanel = controlPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfraredBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is inflated unattached; the caller adds getRoot() to its window or container.
    return bind(inflater.inflate(R.layout.activity_infrared, null, false));
  }

  @NonNull
  public static ActivityInfraredBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.control_panel;
      View controlPanel = rootView.findViewById(id);
      if (controlPanel == null) {
        break missingId;
      }
      // This method only checks that the panel view exists. Lookups inside the panel are left to
      // AirControlBinding.bind.
      AirControlBinding binding_controlPanel = AirControlBinding.bind(controlPanel);

      // The root is cast to LinearLayout to match getRoot's return type, so a different root
      // element in the layout throws ClassCastException.
      return new ActivityInfraredBinding((LinearLayout) rootView, binding_controlPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the infrared device layout, whose one named child is an included remote panel. bind finds
 * the panel's view by id and wraps it in MicrophoneBinding, so controls inside the panel are
 * reached through remotePanel. If the panel id is absent, binding ends with a NullPointerException
 * that names it.
 */
package com.welnetra.common.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;

public final class InfraredDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MicrophoneBinding remotePanel;

  private InfraredDeviceBinding(@NonNull LinearLayout rootView, @NonNull MicrophoneBinding remotePanel) {
    this.rootView = rootView;
    this.remotePanel = remotePanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfraredDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent and not attached; the caller adds getRoot() to the screen.
    return bind(inflater.inflate(R.layout.infrared_device, null, false));
  }

  @NonNull
  public static InfraredDeviceBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.remote_panel;
      View remotePanel = rootView.findViewById(id);
      if (remotePanel == null) {
        break missingId;
      }
      // This method only checks that the panel view exists; lookups inside the panel are left to
      // MicrophoneBinding.bind.
      MicrophoneBinding binding_remotePanel = MicrophoneBinding.bind(remotePanel);

      // The root is cast to LinearLayout to match getRoot, so a different root element type throws
      // ClassCastException.
      return new InfraredDeviceBinding((LinearLayout) rootView, binding_remotePanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

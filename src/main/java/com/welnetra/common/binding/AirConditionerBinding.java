/*
 * Binds the air-conditioner layout. It holds a device control bar, an included temperature panel
 * wrapped in OperaDegreeBinding, an IndicatorSeekBar, the nav bar, a root container and two text
 * views. Lookups run in id order and stop at the first absent id, which is reported by resource
 * name in a NullPointerException. The included panel is bound as soon as its view is found, before
 * the later ids are checked.
 */
package com.welnetra.common.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

public final class AirConditionerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NavView deviceInfoCtrlBar;

  /**
   * Nested binding for the included in_tempera view; the panel's own children are reached through
   * this object, not through fields of this class.
   */
  @NonNull
  public final OperaDegreeBinding inTempera;

  @NonNull
  public final IndicatorSeekBar indicatorSeekBar;

  @NonNull
  public final CommonNavBar navBar;

  /**
   * A child found by the id root_layout; it is not the same object as rootView, the LinearLayout
   * returned by getRoot.
   */
  @NonNull
  public final View rootLayout;

  @NonNull
  public final TextView tvPower;

  @NonNull
  public final TextView tvSecuritySum;

  private AirConditionerBinding(@NonNull LinearLayout rootView, @NonNull NavView deviceInfoCtrlBar, @NonNull OperaDegreeBinding inTempera, @NonNull IndicatorSeekBar indicatorSeekBar, @NonNull CommonNavBar navBar, @NonNull View rootLayout, @NonNull TextView tvPower, @NonNull TextView tvSecuritySum) {
    this.rootView = rootView;
    this.deviceInfoCtrlBar = deviceInfoCtrlBar;
    this.inTempera = inTempera;
    this.indicatorSeekBar = indicatorSeekBar;
    this.navBar = navBar;
    this.rootLayout = rootLayout;
    this.tvPower = tvPower;
    this.tvSecuritySum = tvSecuritySum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AirConditionerBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the tree with no parent and does not attach it; the caller places getRoot() on
    // screen.
    return bind(inflater.inflate(R.layout.air_conditioner, null, false));
  }

  @NonNull
  public static AirConditionerBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Worked case: if device_info_ctrl_bar and in_tempera are found but indicator_seek_bar is not,
    // id holds R.id.indicator_seek_bar at the break. The nested panel has already been bound by
    // then, but that binding is dropped with the exception.
    missingId: {
      id = R.id.device_info_ctrl_bar;
      NavView deviceInfoCtrlBar = rootView.findViewById(id);
      if (deviceInfoCtrlBar == null) {
        break missingId;
      }

      id = R.id.in_tempera;
      View inTempera = rootView.findViewById(id);
      if (inTempera == null) {
        break missingId;
      }
      // The nested bind runs before the seek bar and the later ids are looked up, so whatever it
      // does happens even when one of those later ids turns out to be missing.
      OperaDegreeBinding binding_inTempera = OperaDegreeBinding.bind(inTempera);

      id = R.id.indicator_seek_bar;
      IndicatorSeekBar indicatorSeekBar = rootView.findViewById(id);
      if (indicatorSeekBar == null) {
        break missingId;
      }

      id = R.id.nav_bar;
      CommonNavBar navBar = rootView.findViewById(id);
      if (navBar == null) {
        break missingId;
      }

      id = R.id.root_layout;
      View rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.tv_power;
      TextView tvPower = rootView.findViewById(id);
      if (tvPower == null) {
        break missingId;
      }

      id = R.id.tv_security_sum;
      TextView tvSecuritySum = rootView.findViewById(id);
      if (tvSecuritySum == null) {
        break missingId;
      }

      // Only reached once all seven lookups succeed. The root is cast to LinearLayout, so another
      // root element type throws ClassCastException.
      return new AirConditionerBinding((LinearLayout) rootView, deviceInfoCtrlBar, binding_inTempera, indicatorSeekBar, navBar, rootLayout, tvPower, tvSecuritySum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps an inflated layout whose root is a ConstraintLayout and exposes its checkboxes, buttons,
 * text views and linear layouts as final fields, so callers reach them without repeated lookups.
 * The static bind method is the only way to build an instance. It looks up each required view by
 * resource id in a fixed order, then either passes them all to the private constructor or throws a
 * NullPointerException naming the first id it could not find. getRoot hands back the same root
 * view that was given to bind.
 */
package com.welnetra.common.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;

/**
 * Instances only hold references: nothing here inflates, attaches or detaches views, so the fields
 * are useful only while the caller keeps that view hierarchy.
 */
public final class AirControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBox0;

  @NonNull
  public final CheckBox checkBox1;

  @NonNull
  public final CheckBox checkBox2;

  @NonNull
  public final CheckBox checkBox3;

  @NonNull
  public final TextView airDirection;

  @NonNull
  public final TextView airMode;

  @NonNull
  public final TextView airSpeed;

  @NonNull
  public final ImageButton ivAdd;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageButton ivLast;

  @NonNull
  public final ImageButton ivMinus;

  @NonNull
  public final ImageButton ivMore;

  @NonNull
  public final ImageButton ivNext;

  @NonNull
  public final ImageButton ivPower;

  @NonNull
  public final LinearLayout llTempera;

  @NonNull
  public final LinearLayout modes;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView num;

  @NonNull
  public final TextView selected;

  @NonNull
  public final TextView tips;

  /**
   * Private, so instances come only from bind, which has already checked every lookup result for
   * null; the constructor itself does no checking and only copies references into the final
   * fields.
   */
  private AirControlBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkBox0,
      @NonNull CheckBox checkBox1, @NonNull CheckBox checkBox2, @NonNull CheckBox checkBox3,
      @NonNull TextView airDirection, @NonNull TextView airMode, @NonNull TextView airSpeed,
      @NonNull ImageButton ivAdd, @NonNull ImageView ivImage, @NonNull ImageButton ivLast,
      @NonNull ImageButton ivMinus, @NonNull ImageButton ivMore, @NonNull ImageButton ivNext,
      @NonNull ImageButton ivPower, @NonNull LinearLayout llSel, @NonNull LinearLayout llTempera,
      @NonNull LinearLayout modes, @NonNull TextView name, @NonNull TextView num,
      @NonNull TextView selected, @NonNull TextView tips) {
    this.rootView = rootView;
    this.checkBox0 = checkBox0;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.airDirection = airDirection;
    this.airMode = airMode;
    this.airSpeed = airSpeed;
    this.ivAdd = ivAdd;
    this.ivImage = ivImage;
    this.ivLast = ivLast;
    this.ivMinus = ivMinus;
    this.ivMore = ivMore;
    this.ivNext = ivNext;
    this.ivPower = ivPower;
    this.llTempera = llTempera;
    this.modes = modes;
    this.name = name;
    this.num = num;
    this.selected = selected;
    this.tips = tips;
  }

  /**
   * Returns the object passed to bind, already cast to ConstraintLayout there, so callers get the
   * concrete layout type without a cast of their own.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView must be the ConstraintLayout root of the matching layout; a root of
   * another type passes every lookup and then fails with ClassCastException at the final cast.
   */
  @NonNull
  public static AirControlBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and falls
    // through to the throw below, so the method never returns a partly filled binding. Lookups run
    // in the written order and the first missing one ends the scan. For example, if cb_0 and cb_1
    // are found but cb_2 is not, id holds R.id.cb_2 at the break and the message names only cb_2,
    // even if later views are also absent.
    missingId: {
      id = R.id.cb_0;
      CheckBox checkBox0 = rootView.findViewById(id);
      if (checkBox0 == null) {
        break missingId;
      }

      id = R.id.cb_1;
      CheckBox checkBox1 = rootView.findViewById(id);
      if (checkBox1 == null) {
        break missingId;
      }

      id = R.id.cb_2;
      CheckBox checkBox2 = rootView.findViewById(id);
      if (checkBox2 == null) {
        break missingId;
      }

      id = R.id.cb_3;
      CheckBox checkBox3 = rootView.findViewById(id);
      if (checkBox3 == null) {
        break missingId;
      }

      id = R.id.iv_add;
      ImageButton ivAdd = rootView.findViewById(id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_last;
      ImageButton ivLast = rootView.findViewById(id);
      if (ivLast == null) {
        break missingId;
      }

      id = R.id.iv_minus;
      ImageButton ivMinus = rootView.findViewById(id);
      if (ivMinus == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageButton ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_next;
      ImageButton ivNext = rootView.findViewById(id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_power;
      ImageButton ivPower = rootView.findViewById(id);
      if (ivPower == null) {
        break missingId;
      }

      id = R.id.ll_sel;
      LinearLayout llSel = rootView.findViewById(id);
      if (llSel == null) {
        break missingId;
      }

      id = R.id.ll_tempera;
      LinearLayout llTempera = rootView.findViewById(id);
      if (llTempera == null) {
        break missingId;
      }

      id = R.id.tv_air_direction;
      TextView airDirection = rootView.findViewById(id);
      if (airDirection == null) {
        break missingId;
      }

      id = R.id.tv_air_mode;
      TextView airMode = rootView.findViewById(id);
      if (airMode == null) {
        break missingId;
      }

      id = R.id.tv_air_speed;
      TextView airSpeed = rootView.findViewById(id);
      if (airSpeed == null) {
        break missingId;
      }

      id = R.id.tv_modes;
      LinearLayout modes = rootView.findViewById(id);
      if (modes == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView num = rootView.findViewById(id);
      if (num == null) {
        break missingId;
      }

      id = R.id.tv_selected;
      TextView selected = rootView.findViewById(id);
      if (selected == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tips = rootView.findViewById(id);
      if (tips == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null; the cast of the root happens here,
      // after all the lookups.
      return new AirControlBinding((ConstraintLayout) rootView, checkBox0, checkBox1, checkBox2,
          checkBox3, airDirection, airMode, airSpeed, ivAdd, ivImage, ivLast, ivMinus, ivMore,
          ivNext, ivPower, llSel, llTempera, modes, name, num, selected, tips);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view in readable form rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

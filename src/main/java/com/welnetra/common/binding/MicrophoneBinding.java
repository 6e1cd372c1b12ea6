/*
 * Binds an inflated layout with a ConstraintLayout root to typed fields for its buttons,
 * checkboxes, panels, text views, a SteeringSView widget and a nested power-switch section. bind
 * looks up each required id in a fixed order inside a labelled block. The nested section is found
 * as a plain View and handed to PowerSwitchBinding.bind, and the result becomes the powerSwitch
 * field. A missing view at either level ends in a NullPointerException naming its id, so callers
 * get either a fully built binding or an exception. getRoot returns the root that was passed to
 * bind.
 */
package com.welnetra.common.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;
import com.welnetra.common.widget.SteeringSView;

public final class MicrophoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnMicAdd;

  @NonNull
  public final ImageButton btnMicRed;

  @NonNull
  public final CheckBox checkBox0;

  @NonNull
  public final CheckBox checkBox1;

  @NonNull
  public final CheckBox checkBox2;

  @NonNull
  public final CheckBox checkBox3;

  @NonNull
  public final CheckBox checkBox8;

  @NonNull
  public final CheckBox checkBox9;

  /**
   * Holds a separate binding over the section found under in_switch_power rather than a View. Its
   * getRoot gives that section's LinearLayout root, and its ibOn, ibOff and contentLayout fields
   * reach inside it.
   */
  @NonNull
  public final PowerSwitchBinding powerSwitch;

  @NonNull
  public final ImageButton ivLast;

  @NonNull
  public final ImageButton ivMicrophoneAdd;

  @NonNull
  public final ImageButton ivMicrophoneMinus;

  @NonNull
  public final ImageButton ivMore;

  @NonNull
  public final ImageButton ivMute;

  @NonNull
  public final ImageButton ivNext;

  @NonNull
  public final ImageButton ivPlaySuspend;

  @NonNull
  public final ImageButton ivPower;

  @NonNull
  public final ImageButton ivSum;

  @NonNull
  public final ImageButton ivVoiceAdd;

  @NonNull
  public final ImageButton ivVoiceMinus;

  @NonNull
  public final LinearLayout karaokeExtraPanel;

  @NonNull
  public final LinearLayout karaokePanel;

  @NonNull
  public final LinearLayout llVoice;

  @NonNull
  public final LinearLayout rlVoice;

  /**
   * Typed as the project's SteeringSView, so the view under steering_view must be of that class; a
   * view of another class under that id fails with ClassCastException rather than the missing-view
   * exception.
   */
  @NonNull
  public final SteeringSView steeringView;

  @NonNull
  public final TextView tvSelected;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvTypeLeftName;

  @NonNull
  public final TextView tvTypeRightName;

  /**
   * Private, so bind is the only caller. It receives the views in the same order bind looked them
   * up and only copies references into the final fields, with no checks of its own.
   */
  private MicrophoneBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnMicAdd,
      @NonNull ImageButton btnMicRed, @NonNull CheckBox checkBox0, @NonNull CheckBox checkBox1,
      @NonNull CheckBox checkBox2, @NonNull CheckBox checkBox3, @NonNull CheckBox checkBox4,
      @NonNull CheckBox checkBox5, @NonNull CheckBox checkBox6, @NonNull CheckBox checkBox7,
      @NonNull CheckBox checkBox8, @NonNull CheckBox checkBox9, @NonNull Guideline guideBot,
      @NonNull Guideline guideTop, @NonNull PowerSwitchBinding powerSwitch,
      @NonNull ImageButton ivLast, @NonNull ImageButton ivMicrophoneAdd,
      @NonNull ImageButton ivMicrophoneMinus, @NonNull ImageButton ivMore,
      @NonNull ImageButton ivMute, @NonNull ImageButton ivNext,
      @NonNull ImageButton ivPlaySuspend, @NonNull ImageButton ivPower, @NonNull ImageButton ivSum,
      @NonNull ImageButton ivVoiceAdd, @NonNull ImageButton ivVoiceMinus,
      @NonNull LinearLayout karaokeExtraPanel, @NonNull LinearLayout karaokePanel,
      @NonNull LinearLayout llSel, @NonNull LinearLayout llVoice, @NonNull LinearLayout rlVoice,
      @NonNull SteeringSView steeringView, @NonNull TextView tvSelected, @NonNull TextView tvTips,
      @NonNull TextView tvTypeLeftName, @NonNull TextView tvTypeRightName) {
    this.rootView = rootView;
    this.btnMicAdd = btnMicAdd;
    this.btnMicRed = btnMicRed;
    this.checkBox0 = checkBox0;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.checkBox8 = checkBox8;
    this.checkBox9 = checkBox9;
    this.powerSwitch = powerSwitch;
    this.ivLast = ivLast;
    this.ivMicrophoneAdd = ivMicrophoneAdd;
    this.ivMicrophoneMinus = ivMicrophoneMinus;
    this.ivMore = ivMore;
    this.ivMute = ivMute;
    this.ivNext = ivNext;
    this.ivPlaySuspend = ivPlaySuspend;
    this.ivPower = ivPower;
    this.ivSum = ivSum;
    this.ivVoiceAdd = ivVoiceAdd;
    this.ivVoiceMinus = ivVoiceMinus;
    this.karaokeExtraPanel = karaokeExtraPanel;
    this.karaokePanel = karaokePanel;
    this.llVoice = llVoice;
    this.rlVoice = rlVoice;
    this.steeringView = steeringView;
    this.tvSelected = tvSelected;
    this.tvTips = tvTips;
    this.tvTypeLeftName = tvTypeLeftName;
    this.tvTypeRightName = tvTypeRightName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView must be the ConstraintLayout root of the matching layout, because the
   * return statement casts it after all lookups have succeeded.
   */
  @NonNull
  public static MicrophoneBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and reaching the
    // throw below. Lookups run in the written order and stop at the first miss. For example, if
    // btn_mic_add and btn_mic_red are found but cb_0 is absent, id is R.id.cb_0 at the break and
    // the message names cb_0; views after it are never checked.
    missingId: {
      id = R.id.btn_mic_add;
      ImageButton btnMicAdd = rootView.findViewById(id);
      if (btnMicAdd == null) {
        break missingId;
      }

      id = R.id.btn_mic_red;
      ImageButton btnMicRed = rootView.findViewById(id);
      if (btnMicRed == null) {
        break missingId;
      }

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

      id = R.id.cb_4;
      CheckBox checkBox4 = rootView.findViewById(id);
      if (checkBox4 == null) {
        break missingId;
      }

      id = R.id.cb_5;
      CheckBox checkBox5 = rootView.findViewById(id);
      if (checkBox5 == null) {
        break missingId;
      }

      id = R.id.cb_6;
      CheckBox checkBox6 = rootView.findViewById(id);
      if (checkBox6 == null) {
        break missingId;
      }

      id = R.id.cb_7;
      CheckBox checkBox7 = rootView.findViewById(id);
      if (checkBox7 == null) {
        break missingId;
      }

      id = R.id.cb_8;
      CheckBox checkBox8 = rootView.findViewById(id);
      if (checkBox8 == null) {
        break missingId;
      }

      id = R.id.cb_9;
      CheckBox checkBox9 = rootView.findViewById(id);
      if (checkBox9 == null) {
        break missingId;
      }

      // Both guidelines are required lookups like the visible widgets, so a layout without either
      // one makes bind fail here.
      id = R.id.guide_bot;
      Guideline guideBot = rootView.findViewById(id);
      if (guideBot == null) {
        break missingId;
      }

      id = R.id.guide_top;
      Guideline guideTop = rootView.findViewById(id);
      if (guideTop == null) {
        break missingId;
      }

      // The section is first fetched as a plain View so that its absence is reported under
      // in_switch_power. Only after that check is it passed on to have its own children bound.
      id = R.id.in_switch_power;
      View powerSwitch = rootView.findViewById(id);
      if (powerSwitch == null) {
        break missingId;
      }
      // PowerSwitchBinding.bind performs its own lookups and throws its own NullPointerException
      // naming ib_off or ib_on if either is missing. That exception propagates straight out of
      // this method without going through the labelled block. It also requires the section root to
      // be a LinearLayout.
      PowerSwitchBinding binding_powerSwitch = PowerSwitchBinding.bind(powerSwitch);

      id = R.id.iv_last;
      ImageButton ivLast = rootView.findViewById(id);
      if (ivLast == null) {
        break missingId;
      }

      id = R.id.iv_microphone_add;
      ImageButton ivMicrophoneAdd = rootView.findViewById(id);
      if (ivMicrophoneAdd == null) {
        break missingId;
      }

      id = R.id.iv_microphone_minus;
      ImageButton ivMicrophoneMinus = rootView.findViewById(id);
      if (ivMicrophoneMinus == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageButton ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_mute;
      ImageButton ivMute = rootView.findViewById(id);
      if (ivMute == null) {
        break missingId;
      }

      id = R.id.iv_next;
      ImageButton ivNext = rootView.findViewById(id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_play_suspend;
      ImageButton ivPlaySuspend = rootView.findViewById(id);
      if (ivPlaySuspend == null) {
        break missingId;
      }

      id = R.id.iv_power;
      ImageButton ivPower = rootView.findViewById(id);
      if (ivPower == null) {
        break missingId;
      }

      id = R.id.iv_sum;
      ImageButton ivSum = rootView.findViewById(id);
      if (ivSum == null) {
        break missingId;
      }

      id = R.id.iv_voice_add;
      ImageButton ivVoiceAdd = rootView.findViewById(id);
      if (ivVoiceAdd == null) {
        break missingId;
      }

      id = R.id.iv_voice_minus;
      ImageButton ivVoiceMinus = rootView.findViewById(id);
      if (ivVoiceMinus == null) {
        break missingId;
      }

      id = R.id.karaoke_extra_panel;
      LinearLayout karaokeExtraPanel = rootView.findViewById(id);
      if (karaokeExtraPanel == null) {
        break missingId;
      }

      id = R.id.karaoke_panel;
      LinearLayout karaokePanel = rootView.findViewById(id);
      if (karaokePanel == null) {
        break missingId;
      }

      id = R.id.ll_sel;
      LinearLayout llSel = rootView.findViewById(id);
      if (llSel == null) {
        break missingId;
      }

      id = R.id.ll_voice;
      LinearLayout llVoice = rootView.findViewById(id);
      if (llVoice == null) {
        break missingId;
      }

      id = R.id.rl_voice;
      LinearLayout rlVoice = rootView.findViewById(id);
      if (rlVoice == null) {
        break missingId;
      }

      id = R.id.steering_view;
      SteeringSView steeringView = rootView.findViewById(id);
      if (steeringView == null) {
        break missingId;
      }

      id = R.id.tv_selected;
      TextView tvSelected = rootView.findViewById(id);
      if (tvSelected == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tv_type_left_name;
      TextView tvTypeLeftName = rootView.findViewById(id);
      if (tvTypeLeftName == null) {
        break missingId;
      }

      id = R.id.tv_type_right_name;
      TextView tvTypeRightName = rootView.findViewById(id);
      if (tvTypeRightName == null) {
        break missingId;
      }

      // Reached only when every lookup, including the nested binding, has succeeded. The
      // ConstraintLayout cast happens only here, so a root of another type passes every lookup and
      // then fails with ClassCastException.
      return new MicrophoneBinding((ConstraintLayout) rootView, btnMicAdd, btnMicRed, checkBox0,
          checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8,
          checkBox9, guideBot, guideTop, binding_powerSwitch, ivLast, ivMicrophoneAdd,
          ivMicrophoneMinus, ivMore, ivMute, ivNext, ivPlaySuspend, ivPower, ivSum, ivVoiceAdd,
          ivVoiceMinus, karaokeExtraPanel, karaokePanel, llSel, llVoice, rlVoice, steeringView, tvSelected, tvTips, tvTypeLeftName,
          tvTypeRightName);
    }
    // Reached only through a break, when id holds the first id whose lookup returned null.
    // getResourceName converts it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

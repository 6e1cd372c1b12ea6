/*
 * Binds an inflated layout with a RelativeLayout root to two image views and two text views. bind
 * looks up the four ids in order, stops at the first one missing and throws a NullPointerException
 * naming it. Otherwise it casts the root to RelativeLayout and passes all four views to the
 * private constructor.
 */
package com.welnetra.common.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;

public final class OperaDegreeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivEndOpera;

  @NonNull
  public final ImageView ivStartOpera;

  @NonNull
  public final TextView tvDegree;

  @NonNull
  public final TextView tvNum;

  private OperaDegreeBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivEndOpera,
      @NonNull ImageView ivStartOpera, @NonNull TextView tvDegree, @NonNull TextView tvNum) {
    this.rootView = rootView;
    this.ivEndOpera = ivEndOpera;
    this.ivStartOpera = ivStartOpera;
    this.tvDegree = tvDegree;
    this.tvNum = tvNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OperaDegreeBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Example: if iv_end_opera and iv_start_opera are found but tv_degree is not, the break leaves
    // id at R.id.tv_degree, and tv_num is never looked up.
    missingId: {
      id = R.id.iv_end_opera;
      ImageView ivEndOpera = rootView.findViewById(id);
      if (ivEndOpera == null) {
        break missingId;
      }

      id = R.id.iv_start_opera;
      ImageView ivStartOpera = rootView.findViewById(id);
      if (ivStartOpera == null) {
        break missingId;
      }

      id = R.id.tv_degree;
      TextView tvDegree = rootView.findViewById(id);
      if (tvDegree == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = rootView.findViewById(id);
      if (tvNum == null) {
        break missingId;
      }

      // The root cast happens only after all four lookups succeed, so a root that is not a
      // RelativeLayout fails here with ClassCastException.
      return new OperaDegreeBinding((RelativeLayout) rootView, ivEndOpera, ivStartOpera, tvDegree,
          tvNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

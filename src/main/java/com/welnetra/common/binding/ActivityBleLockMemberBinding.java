/*
 * Binds the BLE lock member screen's layout to typed fields. inflate builds the view tree without
 * a parent and hands it to bind, which looks up the empty layout, the nav bar and the recycler
 * view by id, in that order. The first id that is not found stops the lookups and becomes a
 * NullPointerException naming that resource. A layout edit that drops one of these ids therefore
 * fails as soon as the screen binds, not later when the field is used.
 */
package com.welnetra.common.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;

public final class ActivityBleLockMemberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyLayout emptyLayout;

  @NonNull
  public final CommonNavBar navBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityBleLockMemberBinding(@NonNull LinearLayout rootView, @NonNull EmptyLayout emptyLayout, @NonNull CommonNavBar navBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
    this.navBar = navBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBleLockMemberBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false, the tree is not added anywhere. The caller places
    // getRoot() on screen, for example through setContentView.
    return bind(inflater.inflate(R.layout.activity_ble_lock_member, null, false));
  }

  @NonNull
  public static ActivityBleLockMemberBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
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

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed, so the final fields never hold null. The
      // cast expects the layout's root element to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityBleLockMemberBinding((LinearLayout) rootView, emptyLayout, navBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the multi-screen layout: a drag container and a DragLayout, a list panel with its close
 * view, the nav bar and a RecyclerView. bind checks the six ids one after another and returns a
 * binding only when every one is found. A missing id ends binding with a NullPointerException
 * naming that resource, so removing or renaming any of these ids in the layout breaks this screen
 * at bind time.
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
import com.welnetra.common.widget.DragLayout;

public final class ActivityMultiScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * dragContainer, listClose and listLayout are held as plain View, so their concrete types in the
   * layout can change without touching this class, as long as the ids stay.
   */
  @NonNull
  public final View dragContainer;

  @NonNull
  public final DragLayout dragLayout;

  @NonNull
  public final View listClose;

  @NonNull
  public final View listLayout;

  @NonNull
  public final CommonNavBar navBar;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityMultiScreenBinding(@NonNull LinearLayout rootView, @NonNull View dragContainer, @NonNull DragLayout dragLayout, @NonNull View listClose, @NonNull View listLayout, @NonNull CommonNavBar navBar, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.dragContainer = dragContainer;
    this.dragLayout = dragLayout;
    this.listClose = listClose;
    this.listLayout = listLayout;
    this.navBar = navBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultiScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // The tree is inflated unattached, with no parent; the caller adds getRoot() wherever it is
    // shown.
    return bind(inflater.inflate(R.layout.activity_multi_screen, null, false));
  }

  @NonNull
  public static ActivityMultiScreenBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the exception.
    int id;
    // Example: with drag_container and drag_layout present but list_close absent, the first two
    // checks pass, id becomes R.id.list_close and the chain breaks. The error names list_close
    // even if later ids are also missing, since those are never checked.
    missingId: {
      id = R.id.drag_container;
      View dragContainer = rootView.findViewById(id);
      if (dragContainer == null) {
        break missingId;
      }

      id = R.id.drag_layout;
      DragLayout dragLayout = rootView.findViewById(id);
      if (dragLayout == null) {
        break missingId;
      }

      id = R.id.list_close;
      View listClose = rootView.findViewById(id);
      if (listClose == null) {
        break missingId;
      }

      id = R.id.list_layout;
      View listLayout = rootView.findViewById(id);
      if (listLayout == null) {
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

      // All six views are non-null here. The root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new ActivityMultiScreenBinding((LinearLayout) rootView, dragContainer, dragLayout, listClose, listLayout, navBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package com.welnetra.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The dialogs' buttons report which one was pressed; a new dialog replaces the current one. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    /**
     * Callbacks from every dialog in a test append here, so the order of entries is the order of
     * clicks.
     */
    private final List<Object> clicks = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The button's handler is posted to the main looper; idling runs it before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsReportTheirPosition() {
        DialogManager manager = DialogManager.getInstance();
        manager.showMessage(activity, "Delete?", "Cancel", "OK", false, clicks::add);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        manager.showMessage(activity, "Delete?", "Cancel", "OK", false, clicks::add);
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        manager.showSimpleMessage(activity, "Login expired", "Log In Again", true, clicks::add);
        AlertDialog simple = latest();
        // The simple message has only one button, so the left one is hidden.
        assertFalse(simple.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(simple, DialogInterface.BUTTON_POSITIVE);
        // The negative button reports LEFT and the positive one RIGHT.
        assertEquals(List.of(DialogManager.ButtonPosition.RIGHT, DialogManager.ButtonPosition.LEFT,
                DialogManager.ButtonPosition.RIGHT), clicks);
        // A click also closes the dialog, and the manager no longer counts it as showing.
        assertFalse(simple.isShowing());
        assertFalse(manager.isShowing());

        manager.showDeleteConfirm(activity, "Delete camera", "Delete it?", "Also delete records",
                (position, checked) -> clicks.add(position + ":" + checked));
        AlertDialog confirm = latest();
        CheckBox box = findCheckBox(confirm.getWindow().getDecorView());
        box.setChecked(true);
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // Index 3 because three clicks are already recorded; this callback gets the position and
        // the checkbox state together.
        assertEquals("RIGHT:true", clicks.get(3));

        // The listener is null, yet the positive button still opens the app's system settings
        // page.
        manager.showPermissionsDialog(activity, "No location permission", null);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void newDialogReplacesCurrentAndDismissClosesIt() {
        DialogManager manager = DialogManager.getInstance();
        manager.showLoading(activity);
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        manager.showStyledMessage(activity, "Notice", "Block this user?", "Cancel", "OK", false, clicks::add);
        // Showing a new dialog closes the one already open.
        assertFalse(loading.isShowing());
        AlertDialog styled = latest();
        assertTrue(manager.isShowing());
        manager.dismissDialog();
        assertFalse(styled.isShowing());
        // A second dismiss with nothing open must not fail.
        manager.dismissDialog();
        // Dismissing without a click calls no listener.
        assertTrue(clicks.isEmpty());
        // Unlike the delete confirmation, the styled message has no checkbox.
        assertNull(findCheckBox(styled.getWindow().getDecorView()));
    }

    /**
     * Depth-first search of the view tree; returns the first CheckBox found, or null if there is
     * none.
     */
    private static CheckBox findCheckBox(android.view.View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox found = findCheckBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

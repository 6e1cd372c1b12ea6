/*
 * Callback interface for binder calls that adds nothing to IInterface.
 */
package app.ipc;

import android.os.IInterface;

public interface RemoteCallback extends IInterface {
}

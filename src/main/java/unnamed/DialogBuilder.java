/*
 * A plain AlertDialog.Builder bound to an Activity, adding no behaviour.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

public final class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Activity activity) {
        super(activity);
    }
}

/*
 * Dialog button listener that passes the activity, the dialog and the pressed button index
 * straight to the helper's static onCastSettingsClicked, whatever the action value.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.selnobex.app.MiracastHelper;

public final class CastSettingsClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int action;

    public CastSettingsClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MiracastHelper.onCastSettingsClicked(activity, dialog, which);
    }
}

/*
 * Routes a view click to one of two static AboutActivity handlers chosen by action. Action 0 calls
 * onEmailClicked, and any other value calls the other handler, each receiving the activity and the
 * clicked view.
 */
package unnamed;

import android.view.View;

import com.selnobex.app.AboutActivity;

public final class AboutClickListener implements View.OnClickListener {
    public final AboutActivity activity;
    public final int action;

    public AboutClickListener(AboutActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            AboutActivity.onEmailClicked(activity, view);
        } else {
            AboutActivity.onMiracastClicked(activity, view);
        }
    }
}

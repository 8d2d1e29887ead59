package unnamed;

import android.app.Activity;

/** The app's Activity base. */
public class BaseActivity extends Activity {
}

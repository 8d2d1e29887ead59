// Stand-in for a minified library type: only the members the fragments call.
package unnamed;

import android.view.View;

public class ParentHolder {
    public View view;
}

/*
 * Receives selected menu items and menu state changes with yt items.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuActionListener {
  void onMenuItemSelected(qt menu, MenuItem item);

  void onMenuStateChanged(qt menu, yt item);
}

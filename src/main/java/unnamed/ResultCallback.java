/*
 * Binder IInterface callback that receives a single result Bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface ResultCallback extends IInterface {

  void onResultBundle(Bundle result);
}

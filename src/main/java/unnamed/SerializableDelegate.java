/*
 * Serializable DelegateBase returning its delegate's value from getDelegateValue.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableDelegate extends DelegateBase implements Serializable {
  @Override
  public final int getDelegateValue() {
    return delegate.getValue();
  }
}

// Stand-in for a minified library type: only the members the fragments call.
package unnamed;

public abstract class DelegateBase {
    public Delegate delegate;

    public abstract int getDelegateValue();

    public interface Delegate {
        int getValue();
    }
}

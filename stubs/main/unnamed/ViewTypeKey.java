// Stand-in for a minified library type: only the members the fragments call.
package unnamed;

public class ViewTypeKey {
    private final int[] parts;

    public ViewTypeKey(int... parts) {
        this.parts = parts;
    }

    public int getKey(int index) {
        return parts[index];
    }
}

// Stand-in for a minified ConstraintLayout solver type: only the members the fragments call.
package unnamed;

public class tc {
    public boolean c;
    private int value;

    public void l(int value) {
        this.value = value;
        c = true;
    }

    public int d() {
        return value;
    }
}

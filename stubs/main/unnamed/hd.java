// Stand-in for a minified ConstraintLayout solver type: only the members the fragments call.
package unnamed;

import java.util.ArrayList;

public class hd {
    public final tc I = new tc();
    public final tc J = new tc();
    public final ArrayList<tc> R = new ArrayList<>();
    public final tc[] Q = {I, J};
    public hd T;
    public int[] p0 = new int[2];
    public int Y;
    public int Z;
    private int width;
    private int height;

    public boolean B() {
        return false;
    }

    public boolean C() {
        return false;
    }

    public void R(yq system, boolean needsLayout) {
    }

    public void c(yq system, boolean measured) {
    }

    public boolean d() {
        return false;
    }

    public tc j(int side) {
        return null;
    }

    public void M(int height) {
        this.height = height;
    }

    public void P(int width) {
        this.width = width;
    }

    public int l() {
        return height;
    }

    public int r() {
        return width;
    }
}

// Stand-in for a minified ConstraintLayout solver type: only the members the fragments call.
package unnamed;

public class yq {
    public static int n(tc anchor) {
        return anchor.d();
    }

    public b40 k(tc anchor) {
        return new b40();
    }

    public SolverRow l() {
        return new SolverRow();
    }

    public void c(SolverRow row) {
    }

    public void d(b40 variable, int value) {
    }

    public void e(b40 a, b40 b, int margin, int strength) {
    }

    public void f(b40 a, b40 b, int margin, int strength) {
    }
}

// Stand-in for a minified ConstraintLayout solver type: only the members the fragments call.
package unnamed;

import java.util.HashMap;

public class SolverRow {
    public final HashMap<b40, Float> variables = new HashMap<>();
}

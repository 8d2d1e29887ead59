// Stand-in for a minified ConstraintLayout solver type: only the members the fragments call.
package unnamed;

public class id extends hd {
}

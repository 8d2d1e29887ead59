// Stand-in for a minified window-insets library type: only the members the fragments call.
package unnamed;

public class sd0 {
}

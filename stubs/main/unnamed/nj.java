// Stand-in for a minified library type: only the members the fragments call.
package unnamed;

public class nj {
}

// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package unnamed;

public class vz {
    public int a = -1;
}

// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package unnamed;

public class yz {
    public int position = -1;

    public int c() {
        return position;
    }
}

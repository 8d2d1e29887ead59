/*
 * A trie node whose children are keyed by path.getKey(level) in a SparseArray. insertPath creates
 * missing children for each level from difference up to index and stores the path in the last one.
 * With difference 0 and index 2, keys 0, 1 and 2 are followed, so the path is stored three levels
 * below.
 */
package unnamed;

import android.util.SparseArray;

public final class ViewTypeNode {
  public final SparseArray children;
  public ViewTypeKey value;

  public ViewTypeNode(int size) {
    children = new SparseArray(size);
  }

  public final void insertPath(ViewTypeKey path, int difference, int index) {
    ViewTypeNode child = (children != null) ? (ViewTypeNode) children.get(path.getKey(difference)) : null;

    if (child == null) {
      child = new ViewTypeNode(1);
      children.put(path.getKey(difference), child);
    }

    if (index > difference) {
      child.insertPath(path, difference + 1, index);
    } else {
      child.value = path;
    }
  }
}

/*
 * A LinearLayoutManager that starts a PositionSmoothScroller toward a position in v0, and in y0
 * asks for extra layout space on both sides.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollingLayoutManager extends LinearLayoutManager {
  public final ParentHolder parentHolder;
  /**
   * Picks width (0) or height (any other value) for the extra space, separately from the layout
   * direction given to super.
   */
  public final int orientation;

  public ScrollingLayoutManager(ParentHolder parentHolder, int layoutOrientation, int orientation) {
    super(layoutOrientation);
    this.parentHolder = parentHolder;
    this.orientation = orientation;
  }

  @Override
  public final void v0(RecyclerView recyclerView, int position) {
    CustomSmoothScroller scroller = new PositionSmoothScroller(this, recyclerView.getContext(), 2);
    scroller.targetPosition = position;
    w0(scroller);
  }

  @Override
  public final void y0(vz state, int[] extraLayoutSpace) {
    if (this.orientation == 0) {
      // Both sides get one full parent width, or height, of extra space.
      extraLayoutSpace[0] = this.parentHolder.view.getWidth();
      extraLayoutSpace[1] = this.parentHolder.view.getWidth();
    } else {
      extraLayoutSpace[0] = this.parentHolder.view.getHeight();
      extraLayoutSpace[1] = this.parentHolder.view.getHeight();
    }

  }
}

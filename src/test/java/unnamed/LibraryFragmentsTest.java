package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {
    @Test
    public void customSmoothScrollerSnapsAndTimesScrolls() {
        assertEquals(-20, CustomSmoothScroller.computeDistanceToSnap(30, 80, 10, 100, -1));
        assertEquals(5, CustomSmoothScroller.computeDistanceToSnap(5, 50, 10, 100, 0));
        assertEquals(-20, CustomSmoothScroller.computeDistanceToSnap(30, 120, 10, 100, 0));
        assertEquals(0, CustomSmoothScroller.computeDistanceToSnap(30, 80, 10, 100, 0));
        assertEquals(-110, CustomSmoothScroller.computeDistanceToSnap(30, 200, 10, 90, 1));
        // Snap preference 2 lies outside the values accepted above (-1, 0, 1) and must throw.
        assertThrows(IllegalArgumentException.class, () -> CustomSmoothScroller.computeDistanceToSnap(0, 0, 0, 0, 2));

        CustomSmoothScroller scroller = new CustomSmoothScroller(RuntimeEnvironment.getApplication());
        int dpi = scroller.displayMetrics.densityDpi;
        // Expected time is ceil(1000 * 25 / dpi), read from the scroller's own density so it holds
        // under any configured dpi; the negative distance gets the same time as its magnitude.
        assertEquals((int) Math.ceil(1000f * (25f / dpi)), scroller.calculateTimeForScrolling(-1000));
        assertTrue(scroller.hasCalculatedSpeed);
        assertEquals(0, scroller.calculateTimeForScrolling(0));
    }

    @Test
    public void guidelineHelperSwitchesAnchorWithOrientation() {
        GuidelineHelper guideline = new GuidelineHelper();
        assertEquals(0, guideline.orientation);
        assertSame(guideline.J, guideline.anchor);
        assertSame(guideline.J, guideline.j(3));
        assertSame(guideline.J, guideline.j(5));
        assertNull(guideline.j(2));
        assertNull(guideline.j(4));
        assertNull(guideline.j(1));
        assertThrows(NullPointerException.class, () -> guideline.j(0));

        guideline.setOrientation(1);
        assertSame(guideline.I, guideline.anchor);
        assertEquals(1, guideline.R.size());
        assertSame(guideline.I, guideline.R.get(0));
        for (tc anchor : guideline.Q) {
            assertSame(guideline.I, anchor);
        }
        assertSame(guideline.I, guideline.j(2));
        assertSame(guideline.I, guideline.j(4));
        assertNull(guideline.j(3));
        assertNull(guideline.j(5));
        assertNull(guideline.j(6));

        guideline.setAnchorValue(42);
        assertTrue(guideline.dirty);
        assertTrue(guideline.B());
        assertEquals(42, guideline.I.d());
    }

    @Test
    public void viewTypeNodeInsertPathBuildsKeyPath() {
        ViewTypeNode root = new ViewTypeNode(4);
        ViewTypeKey key = new ViewTypeKey(7, 3, 9);
        // Parts 0 through 2 of the key (7, 3, 9) each become one level of children; only the leaf
        // under 9 holds the key.
        root.insertPath(key, 0, 2);
        ViewTypeNode first = (ViewTypeNode) root.children.get(7);
        ViewTypeNode second = (ViewTypeNode) first.children.get(3);
        ViewTypeNode leaf = (ViewTypeNode) second.children.get(9);
        assertNull(first.value);
        assertNull(second.value);
        assertSame(key, leaf.value);

        ViewTypeKey sibling = new ViewTypeKey(7, 4);
        // Sharing first part 7, the sibling reuses the existing child instead of replacing it and
        // places its leaf under 4.
        root.insertPath(sibling, 0, 1);
        assertSame(first, root.children.get(7));
        assertSame(sibling, ((ViewTypeNode) first.children.get(4)).value);
    }
}

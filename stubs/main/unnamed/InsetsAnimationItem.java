// Stand-in for a minified window-insets library type: only the members the fragments call.
package unnamed;

public class InsetsAnimationItem {
    public Animation animation;

    public static class Animation {
        private final int typeMask;
        private final float fraction;

        public Animation(int typeMask, float fraction) {
            this.typeMask = typeMask;
            this.fraction = fraction;
        }

        public int c() {
            return typeMask;
        }

        public float b() {
            return fraction;
        }
    }
}

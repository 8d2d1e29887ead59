/*
 * Moves a view vertically with window-insets animations: the first running animation whose c() has
 * bit 8 set decides translationY by passing maxTranslationY, 0 and that animation's b() to
 * Interpolation.lerp.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import java.util.List;

public final class InsetsTranslator {
    public final View view;
    public final int[] tmpLocation = new int[2];
    public WindowInsets lastInsets;
    public int maxTranslationY;
    public int minTranslationY;

    public InsetsTranslator(View view) {
        this.view = view;
    }

    public final void applyTranslationFromInsets(sd0 insets, List runningAnimations) {
        for (Object animation : runningAnimations) {
            InsetsAnimationItem item = (InsetsAnimationItem) animation;
            if ((item.animation.c() & 8) != 0) {
                view.setTranslationY(Interpolation.lerp(maxTranslationY, 0, item.animation.b()));
                break;
            }
        }
    }
}

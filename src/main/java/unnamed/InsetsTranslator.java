package unnamed;

import android.view.View;
import android.view.WindowInsets;

import java.util.Iterator;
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
        Iterator iterator = runningAnimations.iterator();

        while (iterator.hasNext()) {
            InsetsAnimationItem item = (InsetsAnimationItem) iterator.next();
            if ((item.animation.c() & 8) != 0) {
                float newTranslationY = Interpolation.lerp(maxTranslationY, 0, item.animation.b());
                view.setTranslationY(newTranslationY);
                break;
            }
        }

    }
}

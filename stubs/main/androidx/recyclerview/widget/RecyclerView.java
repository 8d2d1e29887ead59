// Stand-in for a minified RecyclerView library type: only the members the fragments call.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import unnamed.vz;
import unnamed.yz;

/**
 * Extends View here, whereas the library's RecyclerView extends ViewGroup.
 */
public class RecyclerView extends View {
    public vz c0 = new vz();
    public ViewGroup l;
    public ViewFlinger W = new ViewFlinger();

    public RecyclerView(Context context) {
        super(context);
    }

    public static yz I(View view) {
        return null;
    }

    public void Z(int dx, int dy, Interpolator interpolator) {
    }

    public static class ViewFlinger {
        public void a() {
        }
    }
}

// Stand-in for a minified animation-utils library type: only the members the fragments call.
package unnamed;

public final class Interpolation {
    public static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }
}

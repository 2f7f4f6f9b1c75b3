package animation;

/**
 * Maps an animation's elapsed fraction (0..1) to its drawn fraction.
 */
public final class Easing {

    private Easing() {
    }

    /**
     * Ease-in-out (smoothstep): starts and ends slowly, 0.5 stays 0.5.
     */
    public static double ease(double t) {
        return t * t * (3 - 2 * t);
    }
}

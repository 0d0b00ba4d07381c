// Stand-in for the support library's TransitionManager (served only as AAR archives), on
// android.transition; it swaps the scene at once, without an animation.
package android.support.transition;

public class TransitionManager {

    public static void go(Scene scene) {
        android.transition.TransitionManager.go(scene.scene, null);
    }
}

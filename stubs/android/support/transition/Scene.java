// Stand-in for the support library's Scene (served only as AAR archives), on android.transition.
package android.support.transition;

import android.content.Context;
import android.view.ViewGroup;

public class Scene {
    final android.transition.Scene scene;

    private Scene(android.transition.Scene scene) {
        this.scene = scene;
    }

    public static Scene getSceneForLayout(ViewGroup sceneRoot, int layoutId, Context context) {
        return new Scene(android.transition.Scene.getSceneForLayout(sceneRoot, layoutId, context));
    }

    public void setEnterAction(Runnable action) {
        scene.setEnterAction(action);
    }

    public void setExitAction(Runnable action) {
        scene.setExitAction(action);
    }
}

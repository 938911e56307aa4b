// Stand-in for CameraX: no camera exists under Robolectric, so the "device" is plain code.
package androidx.camera.core;

/**
 * A use case of the camera, live while bound to a lifecycle.
 */
public abstract class UseCase {
    boolean bound;

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}

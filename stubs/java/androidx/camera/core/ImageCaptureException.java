// Stand-in for CameraX: no camera exists under Robolectric, so the "device" is plain code.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}

/*
 * Takes photos with CameraX for the field chosen in UploadSession, saves each one in the app's
 * files directory, encrypts it into a "_secure.jpg" copy and deletes the plain file. onCreate
 * needs both a selected field and a file identifier in UploadSession, and it finishes the activity
 * without setting up the camera if either is missing. Once the camera provider future completes,
 * startCameraX binds the preview and the capture use case to this activity's lifecycle; a shutter
 * tap then runs takePicture, whose callback plays feedback and encrypts. Other helpers scale
 * images to a maximum side or decrypt the stored "secure" files back to disk by path.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.Size;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class CameraActivity extends AppCompatActivity {
    private static final String TAG = "CameraActivity";
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to pick out
     * this activity's own request.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    /**
     * Every entry is checked by allPermissionsGranted; if any one is still missing once the
     * request returns, the activity closes.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.VIBRATE"};

    PreviewView previewView;
    Button takePictureButton;
    ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Stays null until startCameraX runs, and takePicture ignores taps while it is null.
     */
    ImageCapture imageCapture;
    /**
     * Prefix of every photo file name written by takePicture.
     */
    private String fileIdentifier;
    private Vibrator vibrator;
    private SecurityHelper securityHelper;
    /**
     * Created on the first shutter sound that is actually played and released in onDestroy.
     */
    private MediaActionSound sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(UploadSession.getInstance().getLabel());
        securityHelper = new SecurityHelper(getApplicationContext());

        // Logs the count and paths of image files currently in the files directory.
        FileManager.getInstance(this).logFiles();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Each missing-data check calls return after finish so none of the camera setup below
        // runs.
        if (UploadSession.getInstance().getSelectedField() == null) {
            PopupMessage.withPositiveButton(this, getString(R.string.missing_data));
            finish();
            return;
        }

        fileIdentifier = UploadSession.getInstance().getFileIdentifier();
        if (fileIdentifier == null) {
            PopupMessage.withPositiveButton(this, getString(R.string.missing_data));
            finish();
            return;
        }

        // Request camera permissions
        if (!allPermissionsGranted()) {
            // The request is asynchronous, so setup continues at once and the outcome is handled
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }

        previewView = findViewById(R.id.previewView);
        takePictureButton = findViewById(R.id.takePictureButton);
        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
            }
        });
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // The listener runs on the main executor, so startCameraX can touch views. If the provider
        // fails, the error is only printed, and no preview is shown and imageCapture stays null, so
        // the shutter does nothing.
        cameraProviderFuture.addListener(() -> {
            try {

                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                startCameraX(cameraProvider);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, getExecutor());
        // The grid view is added as a child of gridFrameLayout.
        PixelGridView pixelGridView = new PixelGridView(this);
        FrameLayout layout = findViewById(R.id.gridFrameLayout);
        layout.addView(pixelGridView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sound is still null if no shutter sound was ever played in normal ringer mode.
        if (sound != null) {
            sound.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private Executor getExecutor() {
        // Running callbacks on the main thread lets the capture callback show toasts directly.
        return ContextCompat.getMainExecutor(this);
    }

    private void startCameraX(ProcessCameraProvider cameraProvider) {
        // Clears earlier bindings first, so a repeated call does not stack use cases on the same
        // lifecycle.
        cameraProvider.unbindAll();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        Preview preview = new Preview.Builder()
                .build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Asks for maximum-quality capture near 1080x1440; CameraX picks the closest size the
        // device supports.
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetResolution(new Size(1080, 1440))
                .build();

        // Binding to this activity means the camera opens and closes with its lifecycle, and
        // preview and capture share the back lens.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
    }

    void takePicture() {
        if (imageCapture == null) {
            return;
        }
        final File filesDir = getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }

        // The millisecond timestamp keeps names unique per capture; for identifier "A7" and time
        // 1234 the files are "A7_1234.jpg", "A7_1234scaled.jpg" and "A7_1234_secure.jpg".
        final long now = new Date().getTime();
        final String timestamp = String.valueOf(now);
        final String photoFilePath = filesDir.getAbsolutePath() + "/" + fileIdentifier + "_" + timestamp + ".jpg";
        final String photoFilePathScaled = filesDir.getAbsolutePath() + "/" + fileIdentifier + "_" + timestamp + "scaled.jpg";
        final String photoFilePathEnc = filesDir.getAbsolutePath() + "/" + fileIdentifier + "_" + timestamp + "_secure.jpg";

        final File photoFile = new File(photoFilePath);
        File photoFileScaled = new File(photoFilePathScaled);
        final ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
        // The callback runs on the main executor once the JPEG is written to photoFile.
        imageCapture.takePicture(outputFileOptions, getExecutor(), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                // Sound, vibration and toast come before encryption, so they happen even if
                // encryption then fails.
                playShutterSound();
                vibrate();
                String message = getResources().getString(R.string.sacuvano);
                Toast.makeText(CameraActivity.this, message, Toast.LENGTH_LONG).show();
                try {
                    // keep only the encrypted copy of the photo
                    securityHelper.encryptFile(photoFile.getAbsolutePath(), photoFilePathEnc);
                    // Runs only when encryptFile returns without throwing; if encryption fails,
                    // the plain photo is deleted in the catch and the error is shown.
                    Log.d(TAG, "DELETED: " + photoFile.delete());

                } catch (Exception e) {
                    e.printStackTrace();
                    photoFile.delete();
                    Toast.makeText(CameraActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(@NonNull ImageCaptureException error) {
                // A capture error is only shown as a toast.
                Toast.makeText(CameraActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decodes the whole image, caps its longer side at 1024 pixels through resizeBitmap and writes
     * it as a quality-100 JPEG. The orientation tag is read first and written back afterwards,
     * since the re-encoded JPEG carries none from the source. On any exception it records it in
     * Crashlytics and returns null; otherwise it returns the output file.
     */
    public File resize(File inputPhotoPath, File outputPhotoPath) {
        try {
            ExifInterface exif = new ExifInterface(inputPhotoPath.getAbsolutePath());
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            Bitmap bitmap = BitmapFactory.decodeFile(inputPhotoPath.getPath());
            bitmap = resizeBitmap(bitmap, 1024);
            outputPhotoPath.createNewFile();
            FileOutputStream out = new FileOutputStream(outputPhotoPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            // The tag is copied only when the source had one.
            if(exifOrientation != null) {
                String path = outputPhotoPath.getAbsolutePath();
                ExifInterface newImageExif = new ExifInterface(path);
                newImageExif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
                newImageExif.saveAttributes();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
        return outputPhotoPath;
    }


    /**
     * Writes a downsampled JPEG copy of imgFile to dstFile, keeping its EXIF orientation, and
     * returns dstFile, or null on any exception, which is not logged.
     */
    public File saveScaledImageToFile(File imgFile, File dstFile) {
        try {

            ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder only fills outWidth and outHeight and allocates
            // no pixels.
            o.inJustDecodeBounds = true;
            final int REQUIRED_SIZE = 90;
            o.inSampleSize = 6;
            FileInputStream fis = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            int scale = 1;
            // scale doubles while both sides divided by twice the scale stay at least 90; for
            // 1000x800 it goes 1, 2, 4, 8 and stops because 1000/8/2 = 62.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The real decode samples every fourth pixel in each direction, so a 4000x3000 image
            // comes out at about 1000x750.
            o2.inSampleSize = 4;
            FileInputStream fis2 = new FileInputStream(imgFile);
            Bitmap b = BitmapFactory.decodeStream(fis2, null, o2);
            fis2.close();
            dstFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(dstFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            if(exifOrientation != null) {
                String path = dstFile.getAbsolutePath();
                ExifInterface newImageExif = new ExifInterface(path);
                newImageExif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
                newImageExif.saveAttributes();
            }

            return dstFile;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps the aspect ratio and shrinks only when the longer side exceeds maxSize, otherwise
     * returning the same bitmap; a square image takes the height branch. For 3000x4000 and 1024
     * the factor is 0.75, giving 768x1024, with the int cast truncating any fraction. Any
     * exception is swallowed and the bitmap as it stood is returned.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        try {
            if (bitmap.getHeight() >= bitmap.getWidth()) {
                if (bitmap.getHeight() > maxSize) {
                    double scaleFactor = (double) bitmap.getWidth() / (double) bitmap.getHeight();
                    int newHeight = maxSize;
                    int newWidth = (int) (newHeight * scaleFactor);
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                }
            } else {
                if (bitmap.getWidth() > maxSize) {
                    double scaleFactor = (double) bitmap.getHeight() / (double) bitmap.getWidth();
                    int newWidth = maxSize;
                    int newHeight = (int) (newWidth * scaleFactor);
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                }
            }
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * For every image file whose name contains "secure", writes a decrypted copy whose name has
     * each "secure" replaced by "decrypted", e.g. "A7_1234_secure.jpg" to "A7_1234_decrypted.jpg".
     * A failure is printed and the loop goes on with the next file.
     */
    private void decryptFiles() {
        String fileName;
        ArrayList<File> fileNames = FileManager.getInstance(this).getFileNames();
        File filesDir = getFilesDir();
        for (int i = 0; i < fileNames.size(); i++) {
            File imageFile = fileNames.get(i);
            if (imageFile.getName().contains("secure")) {
                fileName = imageFile.getName().replace("secure", "decrypted");
                String outputPath = filesDir.getAbsolutePath() + "/" + fileName;
                try {
                    testDecrypt(imageFile.getAbsolutePath(), outputPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Decrypts the whole source into memory through SecurityHelper, then writes it to dest,
     * replacing any existing content; every exception reaches the caller.
     */
    private void testDecrypt(String source, String dest) throws Exception {
        File output;

        SecurityHelper sh = new SecurityHelper(getApplicationContext());
        byte[] data = sh.decryptFile(source);

        try {
            output = new File(dest);

            if (!output.exists())
                output.createNewFile();
            FileOutputStream fos = new FileOutputStream(output);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * API 26 and up use VibrationEffect; older versions use the plain duration overload.
     */
    private void vibrate(){

        // Vibrate for 400 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(400);
        }
    }
    private void playShutterSound(){
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // shutter sound only in normal ringer mode
        switch( audio.getRingerMode() ){
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // One MediaActionSound is created and reused for later shots.
                if (sound == null) {
                    sound = new MediaActionSound();
                }
                sound.play(MediaActionSound.SHUTTER_CLICK);
                break;
        }
    }

    /**
     * Returns false at the first permission not granted, true only if all four are granted.
     */
    private boolean allPermissionsGranted() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the live permission state instead of grantResults, so any permission still
        // missing closes the activity.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (!allPermissionsGranted()) {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}

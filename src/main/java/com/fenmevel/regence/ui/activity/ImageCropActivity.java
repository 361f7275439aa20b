package com.fenmevel.regence.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fenmevel.regence.utility.Constants;
import com.fenmevel.regence.utility.LogQ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a picture from the camera or the gallery, as the int extra "ACTION" (ordinal of
 * Constants.IntentExtras) says, cuts out its centre square, scales it down to at most
 * CROP_SIZE pixels and saves it as a JPEG in the app's files. The file path goes back in the
 * String extra "IMAGE_PATH" with RESULT_OK; a cancelled pick or an unreadable image gives
 * RESULT_CANCELED.
 */
public class ImageCropActivity extends Activity {

    private static final String TAG = "ImageCropActivity";

    private static final String EXTRA_ACTION = "ACTION";
    private static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";

    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_GALLERY = 2;

    /** Side in pixels of the saved square image. */
    private static final int CROP_SIZE = 512;
    private static final int JPEG_QUALITY = 90;

    private static final String CAMERA_FILE_NAME = "camera_image.jpg";
    private static final String CROPPED_FILE_NAME = "cropped_image.jpg";
    private static final String STATE_CAMERA_FILE = "cameraFile";

    /** Where the camera is asked to write its picture. */
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Recreated while the camera or the gallery was open: the request is already out.
            String cameraPath = savedInstanceState.getString(STATE_CAMERA_FILE);
            if (cameraPath != null) {
                mCameraFile = new File(cameraPath);
            }
            // Returning here keeps a second picker from starting; the pending result still reaches
            // onActivityResult.
            return;
        }

        // -1 matches no ordinal, so a missing extra ends with RESULT_CANCELED.
        int action = getIntent().getIntExtra(EXTRA_ACTION, -1);
        if (action == Constants.IntentExtras.ACTION_CAMERA.ordinal()) {
            startCamera();
        } else if (action == Constants.IntentExtras.ACTION_GALLERY.ordinal()) {
            startGallery();
        } else {
            LogQ.e(TAG, "Unknown action " + action);
            finishWithResult(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            // Without the saved path, a recreated activity could not find the camera's picture in
            // onActivityResult.
            outState.putString(STATE_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    private void startCamera() {
        // The camera app writes the file, so it goes in the app's external cache when there is one.
        File dir = getExternalCacheDir();
        // Null when external storage is not available; the internal cache is used instead.
        if (dir == null) {
            dir = getCacheDir();
        }
        mCameraFile = new File(dir, CAMERA_FILE_NAME);
        // An old picture must not be taken for a new one when the camera writes nothing.
        mCameraFile.delete();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the picture to this file rather than returning it in
        // data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startPicker(intent, REQUEST_CODE_CAMERA);
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startPicker(intent, REQUEST_CODE_GALLERY);
    }

    private void startPicker(Intent intent, int requestCode) {
        try {
            // Thrown when no app handles the camera or gallery intent; the screen then ends with
            // RESULT_CANCELED.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogQ.logException(e);
            finishWithResult(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick ends with RESULT_CANCELED before anything is read.
        if (resultCode != RESULT_OK) {
            finishWithResult(null);
            return;
        }

        Uri source = null;
        if (requestCode == REQUEST_CODE_CAMERA) {
            // length() is 0 for a missing file too, so a camera that wrote nothing gives no
            // source.
            if (mCameraFile != null && mCameraFile.length() > 0) {
                source = Uri.fromFile(mCameraFile);
            }
        } else if (requestCode == REQUEST_CODE_GALLERY && data != null) {
            // The gallery returns the picked content Uri in data.
            source = data.getData();
        }

        String imagePath = null;
        if (source != null) {
            imagePath = cropImage(source);
        } else {
            LogQ.e(TAG, "No image came back for request " + requestCode);
        }
        // Deleted whether or not cropping worked; the result is the copy in the files dir.
        if (mCameraFile != null) {
            mCameraFile.delete();
        }
        finishWithResult(imagePath);
    }

    /**
     * Saves the centre square of the image, scaled down to CROP_SIZE (smaller images keep their
     * size), as a JPEG in the files dir. Returns the file path, or null when the image can't be
     * read or written.
     */
    private String cropImage(Uri source) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Reads only the size; no pixels are decoded on this pass.
            decode(source, bounds);
            int side = Math.min(bounds.outWidth, bounds.outHeight);
            // The bounds stay 0 when the stream could not be opened and are -1 when the data is
            // not an image; both end here.
            if (side <= 0) {
                LogQ.e(TAG, "Not an image: " + source);
                return null;
            }

            // Decode at the largest power-of-two reduction that still leaves CROP_SIZE pixels
            // on the short side.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // For example, a short side of 3000 gives 1500 at 2 and 750 at 4, and stops there
            // since 375 < 512, so inSampleSize is 4. A short side of 800 stays at 1.
            while (side / (options.inSampleSize * 2) >= CROP_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = decode(source, options);
            if (decoded == null) {
                LogQ.e(TAG, "Image not decoded: " + source);
                return null;
            }

            // After sampling, the short side is at least CROP_SIZE unless the source was smaller.
            int cropSide = Math.min(decoded.getWidth(), decoded.getHeight());
            // Offsets centre the square, e.g. 1000x750 gives x offset 125 and y offset 0.
            Bitmap square = Bitmap.createBitmap(decoded, (decoded.getWidth() - cropSide) / 2,
                    (decoded.getHeight() - cropSide) / 2, cropSide, cropSide);
            // Never scales up: a 300-pixel square stays 300.
            int outSide = Math.min(cropSide, CROP_SIZE);
            Bitmap scaled = Bitmap.createScaledBitmap(square, outSide, outSide, true);

            // A fixed name, so each crop overwrites the previous one.
            File outFile = new File(getFilesDir(), CROPPED_FILE_NAME);
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                // Closed even when compress throws.
                out.close();
            }
            return outFile.getAbsolutePath();
        } catch (IOException e) {
            LogQ.logException(e);
            return null;
        }
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        // A null stream gives a null bitmap, so cropImage gives up either at the size check or at
        // the decode check.
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Every path of the screen ends here, so a result is always set before finish.
     */
    private void finishWithResult(String imagePath) {
        if (imagePath != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_IMAGE_PATH, imagePath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

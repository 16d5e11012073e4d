/*
 * Lets the user pick a gallery image or take a photo, then turns the result into a downsized,
 * upright bitmap. getPickImageIntent offers the apps that resolve the pick and capture intents,
 * and the camera writes to a fixed temp file in the external cache, exposed through a
 * FileProvider. getImageFromResult decodes the chosen image at the smallest tried sample that is
 * still at least minWidthQuality wide, rotates it by its EXIF or MediaStore orientation, writes it
 * back over that temp file as PNG and stores the source URI in preferences. getImageFromUri later
 * reads that temp file back. minWidthQuality is public static state shared by all callers.
 */
package com.quavavo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    private final static String TAG = "ImagePicker";
    private final static String TEMP_IMAGE_NAME = "tempImage";
    private final static int DEFAULT_MIN_WIDTH_QUALITY = 400;

    /**
     * Target minimum width in pixels for the decoded image; getImageResized accepts the first
     * sampled decode that is at least this wide.
     */
    public static int minWidthQuality = DEFAULT_MIN_WIDTH_QUALITY;

    /**
     * Returns null when no app handles either intent.
     */
    public static Intent getPickImageIntent(Context context) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The camera is told to write to the temp file through a content URI, and the flag grants
        // the receiving app read access to that URI.
        Uri outputFileUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".com.quavavo.provider",
                getTempFile(context));

        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            // The last collected intent becomes the chooser's main entry and the rest are shown as
            // extra choices; since capture intents are added after pick intents, that entry is a
            // camera app whenever one exists.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    "Pick a Custom Image To Use!");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * Adds one copy of the intent for each app that resolves it, each bound to that package, so
     * every app appears as its own choice; the method appends to the same list and returns it.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent newIntent = new Intent(intent);
            newIntent.setPackage(packageName);
            list.add(newIntent);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    /**
     * On RESULT_OK, loads, downsizes and rotates the image, overwrites the temp file with it as
     * PNG, and stores the source URI in preferences. Otherwise, or when the image can't be opened,
     * returns null.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        Bitmap bm = null;
        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
        File imageFile = getTempFile(context);
        if (resultCode == Activity.RESULT_OK) {
            boolean isCamera = true;
            // The result counts as a camera capture unless it carries a data URI that doesn't
            // contain the temp file path, so a result with no intent or no data is read from the
            // temp file.
            if(imageReturnedIntent != null && imageReturnedIntent.getData() != null && !imageReturnedIntent.getData().toString().contains(imageFile.toString())) {
                isCamera = false;
            }
            Uri selectedImage = isCamera ?
                    FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.quavavo.provider", imageFile) :
                    imageReturnedIntent.getData();

            Log.d(TAG, "selectedImage: " + selectedImage);

            bm = getImageResized(context, selectedImage);
            if (bm == null) {
                return null;
            }
            // The orientation source depends on where the image came from: EXIF for a capture, the
            // MediaStore column for a gallery pick.
            int rotation = getRotation(context, selectedImage, isCamera);
            bm = rotate(bm, rotation);

            try {
                // The temp file is overwritten even when the image came from the gallery, so
                // getImageFromUri later returns this processed bitmap; a failed save is only
                // logged.
                FileOutputStream out = new FileOutputStream(imageFile);
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
            }

            SharedPreferencesHelper.setBuildOwnDeckImage(selectedImage.toString());
        } else {
            Log.d(TAG, "getImage From Result Code Not OK");
        }
        return bm;
    }


    /**
     * Decodes whatever getImageFromResult last wrote to the temp file; returns null if that file
     * is missing or unreadable.
     */
    public static Bitmap getImageFromUri(String path, Context context) {
        File imageFile = getTempFile(context);

        try (FileInputStream in = new FileInputStream(imageFile)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Always the same name in the external cache directory, so each capture or result replaces the
     * previous one; parent directories are created if missing.
     */
    private static File getTempFile(Context context) {
        final File imageFile;
        try {
            imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        } catch (Exception e) {
            Log.e(TAG, "YOYO new File Esception " + e.getMessage());
            return null;
        }
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    /**
     * Decodes through the content resolver with the given sample size, so the bitmap is about
     * 1/sampleSize of the source in each dimension; returns null if the URI can't be opened.
     */
    private static Bitmap decodeBitmap(Context context, Uri theUri, int sampleSize) {
        Bitmap actuallyUsableBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        try (AssetFileDescriptor fileDescriptor = context.getContentResolver().openAssetFileDescriptor(theUri, "r")) {
            actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Log.d(TAG, options.inSampleSize + " sample method bitmap ... " +
                actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());

        return actuallyUsableBitmap;
    }

    private static Bitmap getImageResized(Context context, Uri selectedImage) {
        Bitmap bm = null;
        // Tries progressively larger decodes and keeps the first one at least minWidthQuality
        // wide. A 4000-pixel-wide photo is kept on the first try, while a 600-pixel one falls
        // through to sample 1 at full size. Sample 1 is accepted whatever its width, and any
        // decode failure aborts with null.
        int[] sampleSizes = new int[]{5, 3, 2, 1};
        int i = 0;
        do {
            bm = decodeBitmap(context, selectedImage, sampleSizes[i]);
            if (bm == null) {
                return null;
            }
            Log.d(TAG, "resizer: new bitmap width = " + bm.getWidth());
            i++;
        } while (bm.getWidth() < minWidthQuality && i < 4);
        return bm;
    }

    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        int rotation;
        if (isCamera) {
            rotation = getRotationFromCamera(context, imageUri);
        } else {
            rotation = getRotationFromGallery(context, imageUri);
        }
        Log.d(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    /**
     * Reads the EXIF orientation from the URI's content. Only the 90, 180 and 270 degree tags map to a
     * rotation; any other tag or any error gives 0.
     */
    private static int getRotationFromCamera(Context context, Uri imageUri) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            InputStream in = context.getContentResolver().openInputStream(imageUri);
            // The stream is closed right after construction because ExifInterface reads the
            // attributes while it is being built.
            ExifInterface exif = new ExifInterface(in);
            in.close();
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Reads the orientation column for the URI; the result is 0 when the query returns nothing,
     * the column is absent or the query throws.
     */
    public static int getRotationFromGallery(Context context, Uri imageUri) {
        int result = 0;
        String[] columns = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
                result = cursor.getInt(orientationColumnIndex);
            }
        } catch (Exception e) {
            //Do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the same bitmap for 0 degrees; otherwise returns a new filtered copy, whose width
     * and height swap for 90 or 270.
     */
    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            return bitmap;
        }
    }
}

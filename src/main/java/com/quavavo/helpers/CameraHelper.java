/*
 * Chooses camera settings for recording from the front camera. getFrontCameraId finds a
 * front-facing camera index after checking that the device reports that feature, and that index
 * feeds getBestPreviewSize and getCamcorderProfile. The preview-size choice depends on whether the
 * parameters list supported video sizes. If they do not, the size comes from the camcorder
 * profile, which prefers 480p and otherwise uses the highest quality.
 */
package com.quavavo.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.quavavo.utils.Log;

import java.util.List;

public class CameraHelper {

  private static final int CAMERA_PREVIEW_SIZE_MAX_WIDTH = 640;

  public static int getFrontCameraId(Context context) {
    // -1 is returned when the device lacks the front camera feature or when no camera reports
    // front facing.
    int cameraId = -1;

    if (checkCameraHardware(context)) {
      int numberOfCameras = Camera.getNumberOfCameras();
      for (int i = 0; i < numberOfCameras; i++) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(i, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          cameraId = i;
          // Stops at the first match, so the lowest front-facing index wins.
          break;
        }
      }
    }

    return cameraId;
  }

  public static Camera.Size getBestPreviewSize(int cameraId, Camera.Parameters parameters) {
    //if the device reports video sizes, pick the largest 4:3 preview size within the desired width
    boolean usesCommonAspectRatio = parameters.getSupportedVideoSizes() != null;
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    Camera.Size bestPreviewSize = sizes.get(0);

    if (usesCommonAspectRatio) {
      bestPreviewSize = null;
      for (Camera.Size size : sizes) {
        // Integer division makes this a rough 4:3 test: 640x480 gives 160 == 160 and passes, while
        // 1280x720 gives 320 against 240 and fails.
        boolean isAspectRatio = (size.width / 4) == (size.height / 3);
        boolean isBiggerThenBest = bestPreviewSize == null || size.width > bestPreviewSize.width;
        boolean isOnDesiredResolutionRange = size.width <= CAMERA_PREVIEW_SIZE_MAX_WIDTH;

        if (isAspectRatio && isOnDesiredResolutionRange && isBiggerThenBest) {
          bestPreviewSize = size;
        }
      }

      // If no 4:3 size is at most 640 wide, the first listed size is used instead.
      if (bestPreviewSize == null) {
        bestPreviewSize = sizes.get(0);
      }
    } else {
      CamcorderProfile profile = getCamcorderProfile(cameraId);
      // Writes the profile's frame size into the first listed size object and returns that same
      // object.
      bestPreviewSize.width = profile.videoFrameWidth;
      bestPreviewSize.height = profile.videoFrameHeight;
    }

    return bestPreviewSize;
  }

  public static CamcorderProfile getCamcorderProfile(int cameraId) {
    CamcorderProfile camcorderProfile;
    if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
      Log.d("Setting Camcoder profile with quality 480p");
      camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
    } else {
      Log.d("Setting Camcoder profile with quality HIGH");
      camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
    }
    return camcorderProfile;
  }

  private static boolean checkCameraHardware(Context context) {
    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
      return true;
    } else {
      return false;
    }
  }
}

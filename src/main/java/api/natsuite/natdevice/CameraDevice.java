package api.natsuite.natdevice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import api.natsuite.natdevice.utility.FrameRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Camera device built on the Camera2 API.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class CameraDevice implements MediaDevice {

    /**
     * The unique identifier of this camera device.
     */
    public String uniqueID () {
        return cameraId;
    }

    /**
     * Whether the device camera is front facing.
     */
    public boolean frontFacing () {
        return characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
    }

    /**
     * Whether the device camera supports flash capture.
     */
    public boolean flashSupported () {
        return characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    /**
     * Whether the device camera supports torch mode.
     */
    public boolean torchSupported () {
        return flashSupported();
    }

    /**
     * Whether the device camera supports exposure lock.
     */
    public boolean exposureLockSupported () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
    }

    /**
     * Whether the device camera supports focus lock.
     */
    public boolean focusLockSupported () {
        // Check that we have a mode for disabling auto focus
        final int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes != null)
            for (final int mode : modes)
                if (mode == CameraCharacteristics.CONTROL_AF_MODE_OFF)
                    return true;
        return false;
    }

    /**
     * Whether the device camera supports white balance lock.
     */
    public boolean whiteBalanceLockSupported () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                characteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE);
    }

    /**
     * The horizontal field of view of the device camera in degrees.
     */
    public float horizontalFOV () {
        final float focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];
        return (float)Math.toDegrees(2f * Math.atan(characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE).getWidth() / (2.0 * focalLength)));
    }

    /**
     * The vertical field of view of the device camera in degrees.
     */
    public float verticalFOV () {
        final float focalLength = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)[0];
        return (float)Math.toDegrees(2f * Math.atan(characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE).getHeight() / (2.0 * focalLength)));
    }

    /**
     * Minimum exposure bias for the camera in EV units.
     */
    public float minExposureBias () {
        return characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower() *
            characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    }

    /**
     * Maximum exposure bias for the camera in EV units.
     */
    public float maxExposureBias () {
        return characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper() *
            characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    }

    /**
     * The maximum zoom ratio for the device camera.
     */
    public float maxZoomRatio () {
        return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
    }

    /**
     * The preview resolution in pixels.
     */
    public Size previewResolution () {
        return previewSize;
    }

    /**
     * Change the resolution of preview buffers.
     * This does not take effect until the camera is restarted.
     * This method selects the smallest supported resolution that is at least the given size.
     * @param width Desired preview width.
     * @param height Desired preview height.
     */
    public void setPreviewResolution (final int width, final int height) {
        final Size[] resolutions = configurationMap.getOutputSizes(SurfaceTexture.class);
        previewSize = closestResolution(resolutions, width, height);
        Log.v("NatSuite", "NatDevice: CameraDevice " + uniqueID() + " preview resolution set to " + previewSize.toString());
    }

    /**
     * The photo resolution in pixels.
     */
    public Size photoResolution () {
        return photoSize;
    }

    /**
     * Change the resolution of photo capture buffers.
     * This does not take effect until the camera is restarted.
     * This method selects the smallest supported resolution that is at least the given size.
     * @param width Desired photo width.
     * @param height Desired photo height.
     */
    public void setPhotoResolution (final int width, final int height) {
        final Size[] resolutions = configurationMap.getOutputSizes(SurfaceTexture.class);
        photoSize = closestResolution(resolutions, width, height);
        Log.v("NatSuite", "NatDevice: CameraDevice " + uniqueID() + " photo resolution set to " + photoSize.toString());
    }

    /**
     * The capture frame rate in frames per second.
     */
    public int framerate () {
        return framerate.getUpper();
    }

    /**
     * Change the capture frame rate.
     * This does not take effect until the camera is restarted.
     * This method selects the closest supported frame rate.
     * @param fps Desired frame rate in frames per second.
     */
    public void setFramerate (final int fps) {
        final Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        framerate = fpsRanges[0];
        int error = Math.abs(fps - framerate.getUpper()) - (framerate.getUpper() - framerate.getLower());
        for (int i = 1; i < fpsRanges.length; ++i) {
            final Range<Integer> range = fpsRanges[i];
            final int rangeError = Math.abs(fps - range.getUpper()) - (range.getUpper() - range.getLower());
            if (rangeError < error) {
                framerate = fpsRanges[i];
                error = rangeError;
            }
        }
        Log.d("NatSuite", "NatDevice: CameraDevice " + uniqueID() + " framerate set to " + framerate.toString());
    }

    /**
     * The current exposure bias of the device camera in EV units.
     */
    public float exposureBias () {
        if (previewBuilder == null)
            return 0;
        final Integer bias = previewBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
        return bias == null ? 0.f : bias * characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    }

    /**
     * Set the exposure bias of the device camera in EV units.
     */
    public void setExposureBias (final float bias) {
        try {
            final float step = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
            previewBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int)(bias / step));
            captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set exposure bias", ex);
        }
    }

    /**
     * The current exposure lock mode of the device camera.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean exposureLock () {
        return previewBuilder != null && previewBuilder.get(CaptureRequest.CONTROL_AE_LOCK);
    }

    /**
     * Set the exposure lock mode of the device camera.
     * You should check that the camera supports this using `exposureLockSupported`.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setExposureLock (final boolean locked) {
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, locked);
            captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set exposure lock", ex);
        }
    }

    /**
     * Set the point of exposure for the device camera.
     * Point of exposure takes an (x,y) coordinate in the unit space where (0,0) is the top-left of the frame and (1,1) is the bottom-right.
     */
    public void setExposurePoint (float x, float y) {
        // Check support
        if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) == 0)
            return;
        try {
            // Build exposure region
            final Rect activeRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            x *= activeRegion.width(); y *= activeRegion.height();
            final int size = 300;
            final MeteringRectangle rectangle = new MeteringRectangle(
                    (int) Math.max(x - size / 2, 0), (int) Math.max(y - size / 2, 0),
                    size, size, MeteringRectangle.METERING_WEIGHT_MAX - 1
            );
            // Set the exposure point
            previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{rectangle});
            previewBuilder.set(CaptureRequest.CONTROL_MODE, CameraCharacteristics.CONTROL_MODE_AUTO);
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraCharacteristics.CONTROL_AF_MODE_AUTO);
            captureSession.capture(previewBuilder.build(), null, null);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to issue exposure event", ex);
        }
    }

    /**
     * The current flash mode of the device camera.
     */
    public int flashMode () {
        if (photoBuilder == null) // Not running
            return 0;
        final int flashMode = photoBuilder.get(CaptureRequest.CONTROL_AE_MODE);
        switch (flashMode) {
            case CaptureRequest.CONTROL_AE_MODE_OFF: return 0;
            case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH: return 1;
            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH: return 2;
            default: return 0;
        }
    }

    /**
     * Set the flash mode of the device camera.
     * You should check that the camera supports this using `flashSupported`.
     */
    public void setFlashMode (final int flashMode) {
        try {
            switch (flashMode) {
                case 0:
                    previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    photoBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    break;
                case 1:
                    previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    photoBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                    break;
                case 2:
                    previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    photoBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    break;
            }
            captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set flash mode", ex);
        }
    }

    /**
     * The current focus mode of the device camera.
     */
    public boolean focusLock () {
        return previewBuilder != null && previewBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_OFF;
    }

    /**
     * Set the focus mode of the device camera.
     * You should check that the camera supports this using `focusLockSupported`.
     */
    public void setFocusLock (final boolean locked) {
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, locked ? CaptureRequest.CONTROL_AF_MODE_OFF : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set focus lock", ex);
        }
    }

    /**
     * Set the point of focus for the device camera.
     * Point of focus takes an (x,y) coordinate in the unit space where (0,0) is the top-left of the frame and (1,1) is the bottom-right.
     */
    public void setFocusPoint (float x, float y) {
        // Check support
        if (characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) == 0)
            return;
        if (previewBuilder == null)
            return;
        // Build focus region
        final Rect activeRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        x *= activeRegion.width(); y *= activeRegion.height();
        final int size = 300;
        final MeteringRectangle rectangle = new MeteringRectangle(
                (int) Math.max(x - size / 2, 0), (int) Math.max(y - size / 2, 0),
                size, size, MeteringRectangle.METERING_WEIGHT_MAX - 1
        );
        // Cache current focus mode
        final Integer currentFocusMode = previewBuilder.get(CaptureRequest.CONTROL_AF_MODE);
        // Restores the preview once the focus event completes
        final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted (final CameraCaptureSession session, final CaptureRequest request, final TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);
                if ("NATDEVICE_CAMERADEVICE_FOCUS".equals(request.getTag())) {
                    previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                    if (currentFocusMode != null)
                        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, currentFocusMode);
                    try {
                        captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
                    } catch (CameraAccessException ex) {
                        Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() +" failed to restart preview after focus event", ex);
                    }
                }
            }
            @Override
            public void onCaptureFailed (final CameraCaptureSession session, final CaptureRequest request, final CaptureFailure failure) {
                super.onCaptureFailed(session, request, failure);
                Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() +" failed to focus with error: " + failure);
            }
        };
        // Stop preview
        try {
            captureSession.stopRepeating();
        } catch (CameraAccessException ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to stop preview for focus event", ex);
            return;
        }
        // Disable auto focus
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraCharacteristics.CONTROL_AF_TRIGGER_CANCEL);
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraCharacteristics.CONTROL_AF_MODE_OFF);
        try {
            captureSession.capture(previewBuilder.build(), captureCallback, null);
        } catch (CameraAccessException ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set control mode for focus event", ex);
            return;
        }
        // Execute focus event
        previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{rectangle});
        previewBuilder.set(CaptureRequest.CONTROL_MODE, CameraCharacteristics.CONTROL_MODE_AUTO);
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraCharacteristics.CONTROL_AF_MODE_AUTO);
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        previewBuilder.setTag("NATDEVICE_CAMERADEVICE_FOCUS");
        try {
            captureSession.capture(previewBuilder.build(), captureCallback, null);
        } catch (CameraAccessException ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to issue focus event", ex);
        }
    }

    /**
     * The current torch mode of the device camera.
     */
    public boolean torchEnabled () {
        return torchEnabled;
    }

    /**
     * Enable or disable the torch mode of the device camera.
     * You should check that the camera supports this using `torchSupported`.
     */
    public void setTorchEnabled (final boolean enable) {
        if (previewBuilder != null) { // Camera is running, so set the torch through the preview request
            final int torchMode = enable ? CameraCharacteristics.FLASH_MODE_TORCH : CameraCharacteristics.FLASH_MODE_OFF;
            previewBuilder.set(CaptureRequest.FLASH_MODE, torchMode);
            try {
                captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
                torchEnabled = enable;
            } catch (CameraAccessException ex) {
                Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set torch mode", ex);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Camera is not running, so use the camera manager
            try {
                manager.setTorchMode(cameraId, enable);
                torchEnabled = enable;
            } catch (CameraAccessException ex) {
                Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set torch mode", ex);
            }
        }
    }

    /**
     * The white balance lock mode of the device camera.
     */
    public boolean whiteBalanceLock () {
        return previewBuilder != null && previewBuilder.get(CaptureRequest.CONTROL_AWB_LOCK);
    }

    /**
     * Set the white balance lock mode of the device camera.
     * You should check that the camera supports this using `whiteBalanceLockSupported`.
     */
    public void setWhiteBalanceLock (final boolean locked) {
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, locked);
            captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set white balance lock", ex);
        }
    }

    /**
     * Get the current zoom ratio of the device camera.
     */
    public float zoomRatio () {
        try {
            final float activeWidth = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE).width();
            final float cropWidth = previewBuilder.get(CaptureRequest.SCALER_CROP_REGION).width();
            return activeWidth / cropWidth;
        } catch (Exception ex) {
            return 1f;
        }
    }

    /**
     * Set the zoom ratio of the device camera.
     * You should check that the camera's `maxZoomRatio` before setting this.
     */
    public void setZoomRatio (float ratio) {
        try {
            // Calculate crop region
            final Rect activeRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            final float cropWidth = activeRegion.width() / ratio, cropHeight = activeRegion.height() / ratio;
            final float cropX = (activeRegion.width() - cropWidth) / 2, cropY = (activeRegion.height() - cropHeight) / 2;
            final Rect cropRegion = new Rect((int)cropX, (int)cropY, (int)(cropX + cropWidth), (int)(cropY + cropHeight));
            // Set crop region
            previewBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            photoBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            captureSession.setRepeatingRequest(previewBuilder.build(), null, null);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to set zoom ratio", ex);
        }
    }

    /**
     * Set the orientation of frames delivered to the camera preview frame delegate.
     * @param orientation Video orientation. This should be in the range [0, 360) in degrees.
     * Common values include: 0 (no rotation), 90, 180, 270.
     */
    public void setOrientation (final int orientation) {
        this.orientation = orientation;
    }

    /**
     * Whether the camera is currently running.
     */
    public boolean running () {
        return previewRenderer != null;
    }

    /**
     * Start the device camera.
     * This returns immediately and sends frames to the provided delegate.
     */
    public void startRunning (final FrameDelegate delegate) {
        // Create frame renderers
        previewRenderer = new FrameRenderer(
                previewSize.getWidth(),
                previewSize.getHeight(),
                orientation,
                delegateHandler
        );
        previewRenderer.delegate = delegate;
        photoRenderer = new FrameRenderer(
                photoSize.getWidth(),
                photoSize.getHeight(),
                orientation,
                delegateHandler
        );
        // Start preview
        final Handler cameraHandler = new Handler(Looper.getMainLooper());
        try {
            manager.openCamera(cameraId, new android.hardware.camera2.CameraDevice.StateCallback() {
                @Override
                public void onOpened (final android.hardware.camera2.CameraDevice camera) {
                    // Create capture requests
                    final CaptureRequest.Builder previewBuilder, photoBuilder;
                    try {
                        previewBuilder = camera.createCaptureRequest(android.hardware.camera2.CameraDevice.TEMPLATE_PREVIEW);
                        photoBuilder = camera.createCaptureRequest(android.hardware.camera2.CameraDevice.TEMPLATE_STILL_CAPTURE);
                    } catch (CameraAccessException ex) {
                        Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to build preview session", ex);
                        return;
                    }
                    if (previewRenderer == null) { // Stopped while opening
                        camera.close();
                        return;
                    }
                    CameraDevice.this.camera = camera;
                    previewBuilder.addTarget(previewRenderer.surface());
                    photoBuilder.addTarget(photoRenderer.surface());
                    // Start capture session
                    try {
                        camera.createCaptureSession(Arrays.asList(previewRenderer.surface(), photoRenderer.surface()), new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured (final CameraCaptureSession session) {
                                previewBuilder.set(CaptureRequest.CONTROL_MODE, CameraCharacteristics.CONTROL_MODE_AUTO);
                                previewBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, framerate);
                                try {
                                    session.setRepeatingRequest(previewBuilder.build(), null, null);
                                    captureSession = session;
                                    CameraDevice.this.previewBuilder = previewBuilder;
                                    CameraDevice.this.photoBuilder = photoBuilder;
                                    Log.v("NatSuite", "NatDevice: CameraDevice " + uniqueID() + " started preview");
                                } catch (CameraAccessException ex) {
                                    Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to start preview", ex);
                                    stopRunning();
                                }
                            }
                            @Override
                            public void onConfigureFailed (final CameraCaptureSession session) {
                                Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to configure capture session to start preview");
                                stopRunning();
                            }
                        }, cameraHandler);
                    } catch (CameraAccessException ex) {
                        stopRunning();
                        Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to create capture session to start preview", ex);
                    }
                }
                @Override
                public void onDisconnected (final android.hardware.camera2.CameraDevice camera) {
                    camera.close();
                    stopRunning();
                }
                @Override
                public void onError (final android.hardware.camera2.CameraDevice camera, final int error) {
                    camera.close();
                    stopRunning();
                    Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " encountered error:" + error);
                }
            }, cameraHandler);
        } catch (CameraAccessException ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to acquire hardware connection", ex);
            stopRunning();
        } catch (SecurityException ex) {
            Log.e("NatSuite", "NatDevice Error: CameraDevice " + uniqueID() + " failed to acquire hardware connection due to permissions error", ex);
            stopRunning();
        }
    }

    /**
     * Stop the device camera.
     */
    public void stopRunning () {
        try {
            // Each step that has nothing to stop is skipped, so a session that never started still
            // closes the camera and releases the renderers.
            if (captureSession != null) captureSession.stopRepeating();
            if (camera != null) camera.close();
            if (previewRenderer != null) previewRenderer.release();
            if (photoRenderer != null) photoRenderer.release();
            Log.v("NatSuite", "NatDevice: Camera " + uniqueID() + " stopped preview");
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: Camera " + uniqueID() + " failed to stop preview", ex);
        } finally {
            captureSession = null;
            camera = null;
            previewBuilder = photoBuilder = null;
            previewRenderer = photoRenderer = null;
        }
    }


    /**
     * Capture a photo using the device camera.
     * This method does not return the photo buffer. Instead, the photo is delivered to `delegate`.
     */
    public void capturePhoto (final FrameDelegate delegate) {
        try {
            photoRenderer.delegate = delegate;
            photoBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO);
            captureSession.capture(photoBuilder.build(), null, null);
        } catch (CameraAccessException ex) {
            Log.e("NatSuite", "NatDevice Error: Camera " + cameraId + " failed to capture photo", ex);
        }
    }

    /**
     * Get all available camera devices.
     */
    public static CameraDevice[] devices () {
        try {
            delegateHandler = new Handler(Looper.myLooper());
            final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            final Application currentApp = (Application)activityThreadClass.getMethod("currentApplication").invoke(null, (Object[])null);
            final CameraManager manager = (CameraManager)currentApp.getSystemService(Context.CAMERA_SERVICE);
            final ArrayList<CameraDevice> devices = new ArrayList<>();
            for (final String cameraId : manager.getCameraIdList()) {
                final CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                final StreamConfigurationMap streamMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (streamMap.isOutputSupportedFor(ImageFormat.YUV_420_888)) {
                    devices.add(new CameraDevice(cameraId, characteristics, manager, currentApp));
                }
            }
            return devices.toArray(new CameraDevice[0]);
        } catch (Exception ex) {
            Log.e("NatSuite", "NatDevice Error: Failed to inspect device for cameras", ex);
            return new CameraDevice[0];
        }
    }

    private final String cameraId;
    private final CameraCharacteristics characteristics;
    private final CameraManager manager;
    private final StreamConfigurationMap configurationMap;
    private android.hardware.camera2.CameraDevice camera;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewBuilder, photoBuilder;
    private boolean torchEnabled;
    private int orientation;
    // Stream configuration
    private Size previewSize, photoSize;
    private Range<Integer> framerate;
    // Delegate
    private FrameRenderer previewRenderer, photoRenderer;
    private static Handler delegateHandler;

    private CameraDevice (
        final String cameraId,
        final CameraCharacteristics characteristics,
        final CameraManager manager,
        final Application currentApp
    ) {
        this.cameraId = cameraId;
        this.characteristics = characteristics;
        this.configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        this.manager = manager;
        // Default stream configuration
        setPreviewResolution(1280, 720);
        setPhotoResolution(9999, 9999);
        setFramerate(30);
        // Install life-cycle hook to stop/start camera
        currentApp.registerActivityLifecycleCallbacks(lifecycleHandler);
    }

    private static Size closestResolution (final Size[] resolutions, final int width, final int height) {
        final ArrayList<Size> candidates = new ArrayList<>();
        for (final Size resolution : resolutions)
            if (resolution.getWidth() >= width && resolution.getHeight() >= height)
                candidates.add(resolution);
        final Comparator<Size> byArea = new Comparator<Size>() {
            @Override
            public int compare (Size a, Size b) {
                return Long.signum((long)a.getWidth() * a.getHeight() - (long)b.getWidth() * b.getHeight());
            }
        };
        // With no resolution large enough, the largest one is the closest
        return candidates.size() == 0 ? Collections.max(Arrays.asList(resolutions), byArea) : Collections.min(candidates, byArea);
    }

    private final Application.ActivityLifecycleCallbacks lifecycleHandler = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated (final Activity activity, final Bundle inState) {}
        @Override public void onActivityDestroyed (final Activity activity) {}
        @Override public void onActivitySaveInstanceState (final Activity activity, final Bundle outState) {}
        @Override public void onActivityStarted (final Activity activity) {}
        @Override public void onActivityStopped (final Activity activity) {}
        private FrameDelegate delegate;
        @Override
        public void onActivityPaused (final Activity activity) {
            delegate = previewRenderer != null ? previewRenderer.delegate : null;
            if (running()) // Stop camera
                stopRunning();
        }
        @Override
        public void onActivityResumed (final Activity activity) {
            if (delegate != null)
                startRunning(delegate);
            delegate = null;
        }
    };
}

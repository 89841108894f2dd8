/*
 * Camera.Parameters helpers that choose a preview size and a preview frame-rate range and set
 * flash or focus modes only when the device lists them. Each method writes only into the passed
 * Parameters object, so the caller still has to apply that object to the camera for any change to
 * take effect.
 */
package com.baidu.recorder.hw.graphic;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraUtils {

    /**
     * The device's preferred video preview size wins outright. Otherwise the supported size whose
     * width/height ratio is closest to the target ratio is chosen, and because the comparison is
     * >= a later size wins a tie. For a 1280x720 target (ratio 1.78), 1920x1080 beats 640x480
     * (ratio 1.33). Returns null and leaves the preview size unchanged if no size is found.
     */
    @SuppressWarnings("deprecation")
    public static Camera.Size applyPreviewSizeForAspect(Camera.Parameters params, 
        int targetWidth, int targetHeight) {

        //prefer the preferred video preview size if there is one
        Camera.Size targetSize = params.getPreferredPreviewSizeForVideo();
        if (targetSize != null) {
            Log.i("CameraUtils", "Camera preferred preview size for video is " +
                  targetSize.width + "x" + targetSize.height);
        }

        // get the closest aspect ratio match
        if (targetSize == null) {
            float targetRatio = (float) targetWidth / targetHeight;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                if (targetSize == null || 
                    Math.abs((float) targetSize.width / targetSize.height - targetRatio) >=
                        Math.abs((float) size.width / size.height - targetRatio)) {
                    targetSize = size;
                }
            }
        }

        if (targetSize != null) {
            params.setPreviewSize(targetSize.width, targetSize.height);
        }

        return targetSize;
    }

    /**
     * Only a fixed range whose two ends both equal fps counts as a match, and only that range is
     * set; fps must use the same units as the supported range entries. Without a match nothing is
     * set, and the value comes from the current range instead.
     */
    public static int applyPreviewFpsRange(Camera.Parameters params, int fps) {
        final int[] currentRange = new int[2];
        int fpsRange = 0;
        for (int[] range : params.getSupportedPreviewFpsRange()) {
            if (range[0] == range[1] && range[0] == fps) {
                fpsRange = range[0];
                params.setPreviewFpsRange(range[0], range[1]);
                return fpsRange;
            }
        }

        params.getPreviewFpsRange(currentRange);
        if (currentRange[0] == currentRange[1]) {
            fpsRange = currentRange[0];
        } else {
            // A variable range gives half its upper bound, so a current range of [15000, 30000]
            // returns 15000.
            fpsRange = currentRange[1] / 2;
        }

        Log.d("CameraUtils", "Couldn't find match for " + fps +
              ", using [" + currentRange[0] + ", " + currentRange[1] + "]");

        return fpsRange;
    }

    public static void setFlashModeIfSupported(Camera.Parameters params, String flashMode) {
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flashMode)) {
            params.setFlashMode(flashMode);
        }
    }

    /**
     * Only the mode is applied; the coordinate and size arguments do not affect the result.
     */
    public static void setFocusModeIfSupported(Camera.Parameters params, String focusMode,
        int x, int y, int width, int height) {

        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(focusMode)) {
            params.setFocusMode(focusMode);
        }
    }
}

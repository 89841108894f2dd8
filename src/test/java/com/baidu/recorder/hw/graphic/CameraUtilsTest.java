/*
 * Checks CameraUtils against parameters from Robolectric's shadow camera. It seeds the supported
 * sizes, frame-rate ranges and modes through the shadow, then asserts what the helpers set and
 * return.
 */
package com.baidu.recorder.hw.graphic;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    private final Camera.Parameters params = Camera.open().getParameters();
    private final ShadowCamera.ShadowParameters shadow = Shadow.extract(params);

    @Test
    public void previewSizeTakesClosestAspectAndTieGoesToLaterEntry() {
        // Starting a fresh list means only the three sizes added next are offered.
        shadow.initSupportedPreviewSizes();
        shadow.addSupportedPreviewSize(640, 480);
        shadow.addSupportedPreviewSize(1280, 720);
        shadow.addSupportedPreviewSize(1920, 1080);

        CameraUtils.applyPreviewSizeForAspect(params, 16, 9);
        // 1280 x 720 and 1920 x 1080 both match 16:9 exactly, and the later entry wins.
        assertEquals(1920, params.getPreviewSize().width);

        params.set("preferred-preview-size-for-video", "960x540");
        CameraUtils.applyPreviewSizeForAspect(params, 4, 3);
        // Once a preferred video preview size is named, 960 x 540 is chosen even though 640 x 480
        // matches 4:3 exactly.
        assertEquals(960, params.getPreviewSize().width);
    }

    @Test
    public void fpsRangeSetsMatchingFixedRangeElseKeepsCurrent() {
        params.set("preview-fps-range-values", "(15000,30000),(24000,24000)");
        assertEquals(24000, CameraUtils.applyPreviewFpsRange(params, 24000));
        assertEquals("24000,24000", params.get("preview-fps-range"));
        // No fixed 30000 range exists, so the 24000 range set above stays and its value is
        // returned.
        assertEquals(24000, CameraUtils.applyPreviewFpsRange(params, 30000));

        params.setPreviewFpsRange(15000, 30000);
        // The return value is the lower bound of the range left in effect, here 15000.
        assertEquals(15000, CameraUtils.applyPreviewFpsRange(params, 30000));
        assertEquals("15000,30000", params.get("preview-fps-range"));
    }

    @Test
    public void flashAndFocusModesAreSetOnlyWhenSupported() {
        shadow.setSupportedFlashModes("torch");
        shadow.setSupportedFocusModes("macro");
        CameraUtils.setFlashModeIfSupported(params, "torch");
        CameraUtils.setFlashModeIfSupported(params, "red-eye");
        CameraUtils.setFocusModeIfSupported(params, "macro", 0, 0, 1, 1);
        CameraUtils.setFocusModeIfSupported(params, "edof", 0, 0, 1, 1);
        assertEquals("torch", params.getFlashMode());
        // red-eye and edof are not supported, so those calls leave torch and macro in place.
        assertEquals("macro", params.getFocusMode());
    }
}

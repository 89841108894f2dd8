/*
 * Runs CompositeEffectFilter against a GLES20 shadow that records, for each draw, the texture
 * drawn into and the textures on units 0, 2 and 3. setUp() sizes the filter to 640 x 360 and reads
 * back its three attached textures as the blurred, overlay and tinted targets. The tests compare
 * the recorded draw sequences and check how reset and resize rebuild state.
 */
package com.baidu.recorder.hw.graphic.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompositeEffectFilterTest.RecordingGLES20.class)
public class CompositeEffectFilterTest {

    // notes at each draw the texture drawn into (0 for framebuffer 0) and those on units 0, 2, 3
    @Implements(GLES20.class)
    public static class RecordingGLES20 extends ShadowGLES20 {
        static final List<int[]> draws = new ArrayList<>();
        static final Map<Integer, Integer> attachments = new LinkedHashMap<>();
        static final List<Integer> deletedTextures = new ArrayList<>();
        /**
         * Only units 0 to 3 are tracked, and a binding stays until that unit is rebound, as in GL.
         */
        static int[] units = new int[4];
        static int unit, framebuffer;

        @Implementation
        protected static void glActiveTexture(int texture) { unit = texture - GLES20.GL_TEXTURE0; }

        @Implementation
        protected static void glBindTexture(int target, int texture) { units[unit] = texture; }

        @Implementation
        protected static void glBindFramebuffer(int target, int id) { framebuffer = id; }

        @Implementation
        protected static void glFramebufferTexture2D(int target, int attachment, int textarget,
                int texture, int level) {
            // Keyed by the framebuffer bound at attach time, so a draw can map the bound
            // framebuffer back to its texture, with unattached framebuffer 0 recorded as 0.
            attachments.put(framebuffer, texture);
        }

        @Implementation
        protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
            attachments.remove(framebuffers[offset]);
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            deletedTextures.add(textures[offset]);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            int target = attachments.getOrDefault(framebuffer, 0);
            draws.add(new int[] {target, units[0], units[2], units[3]});
        }
    }

    /**
     * Passed as the input texture so its id can be traced through unit 0.
     */
    private static final int FRAME = 1000;

    private final CompositeEffectFilter filter = new CompositeEffectFilter();
    private final List<int[]> draws = RecordingGLES20.draws;
    private List<Integer> textures;

    @Before
    public void setUp() {
        draws.clear();
        RecordingGLES20.attachments.clear();
        filter.setup();
        filter.onSizeChanged(640, 360);
        // LinkedHashMap keeps insertion order, so indexes 0, 1 and 2 follow the order in which the
        // filter attached its targets.
        textures = new ArrayList<>(RecordingGLES20.attachments.values());
    }

    @Test
    public void rendersFrameUnchangedAtZeroAmountsElseThroughFourPasses() {
        int blurred = textures.get(0), overlay = textures.get(1), tinted = textures.get(2);
        filter.render(FRAME);
        // At zero amounts, one pass draws the frame straight to the screen.
        assertArrayEquals(new int[][] {{0, FRAME, blurred, overlay}}, draws.toArray());

        draws.clear();
        filter.setTintAmount(0.5f);
        filter.setShrinkAmount(0.5f);
        filter.render(FRAME);
        // Here the frame is drawn into the blurred, overlay and tinted targets in turn, and the
        // tinted texture goes to the screen last.
        assertArrayEquals(new int[][] {{blurred, FRAME, blurred, overlay},
                {overlay, FRAME, blurred, overlay}, {tinted, FRAME, blurred, overlay},
                {0, tinted, blurred, overlay}}, draws.toArray());
    }

    @Test
    public void resetAndResizeStartAfresh() {
        filter.setGrowAmount(1.f);
        filter.reset();
        filter.render(FRAME);
        // reset() drops the grow amount, so rendering returns to the single direct pass.
        assertEquals(1, draws.size());

        filter.onSizeChanged(1280, 720);
        assertEquals(3, RecordingGLES20.attachments.size());
        // Deleting a framebuffer removes its entry, so three attachments after the resize mean the
        // targets were replaced, not added to.
        assertTrue(RecordingGLES20.deletedTextures.containsAll(textures));
    }
}

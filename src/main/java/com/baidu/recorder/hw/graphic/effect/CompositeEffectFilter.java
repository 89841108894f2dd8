/*
 * Runs a multi-pass GL effect. When all three amounts are zero the input is simply copied through.
 * Otherwise the input is blurred into texture1 and overlaid into texture2, and both are handed to
 * the tint pass. The tint pass draws into texture3, and the scale pass draws texture3 into the
 * caller's framebuffer. onSizeChanged must run before these passes can draw, because it creates
 * the offscreen targets; onRelease frees them, and reset re-creates the sub-filters' setup and
 * zeros the amounts.
 */
package com.baidu.recorder.hw.graphic.effect;

import android.opengl.GLES20;

import com.baidu.recorder.hw.graphic.GlUtils;
import com.baidu.recorder.hw.graphic.effect.layer.GaussianBlurFilter;
import com.baidu.recorder.hw.graphic.effect.layer.OverlayFilter;

public class CompositeEffectFilter extends BaseFilter {

    private TintFilter tintFilter;
    private ScaleFilter scaleFilter = null;

    private GaussianBlurFilter blurFilter;
    private OverlayFilter overlayFilter;
    private BaseFilter passthroughFilter = null;

    /**
     * -1 marks a texture or framebuffer that has not been created or has been freed; render and
     * releaseTextures both test for it.
     */
    private int framebuffer1 = -1;
    private int texture1 = -1;
    private int framebuffer2 = -1;
    private int texture2 = -1;


    private int framebuffer3 = -1;
    private int texture3 = -1;

    /**
     * The three amounts are kept in the range 0 to 1, and together they decide whether render
     * takes the passthrough shortcut.
     */
    private float tintAmount = 0.f;
    private float shrinkAmount = 0.f;
    private float growAmount = 0.f;

    public CompositeEffectFilter() {

        blurFilter = new GaussianBlurFilter(8.f);
        overlayFilter = new OverlayFilter();

        tintFilter = new TintFilter();
        scaleFilter = new ScaleFilter();

        passthroughFilter = new BaseFilter();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        blurFilter.onSizeChanged(width, height);
        overlayFilter.onSizeChanged(width, height);

        tintFilter.onSizeChanged(width, height);
        scaleFilter.onSizeChanged(width, height);

        passthroughFilter.onSizeChanged(width, height);

        this.createTextures(width, height);
    }

    @Override
    public void reset() {
        super.reset();

        blurFilter.setup();
        overlayFilter.setup();

        tintFilter.setup();
        scaleFilter.setup();

        passthroughFilter.setup();

        tintAmount = 0.f;
        shrinkAmount = 0.f;
        growAmount = 0.f;

    }

    @Override
    public void onRelease() {
        super.onRelease();

        releaseTextures();

        blurFilter.release();
        overlayFilter.release();

        tintFilter.release();
        scaleFilter.release();

        passthroughFilter.release();
    }

    // one texture with its framebuffer for each intermediate pass
    private void createTextures(int width, int height) {
        // Frees any targets from an earlier size first, so a resize does not leak GL objects.
        releaseTextures();
        
        // Each texture is created while a different texture unit is active: unit 2, unit 3, then
        // unit 0 last, which leaves unit 0 active afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        texture1 = GlUtils.createTexture(GLES20.GL_TEXTURE_2D, width, height);
        framebuffer1 = GlUtils.createFramebuffer(texture1, GLES20.GL_TEXTURE_2D);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        texture2 = GlUtils.createTexture(GLES20.GL_TEXTURE_2D, width, height);
        framebuffer2 = GlUtils.createFramebuffer(texture2, GLES20.GL_TEXTURE_2D);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        texture3 = GlUtils.createTexture(GLES20.GL_TEXTURE_2D, width, height);
        framebuffer3 = GlUtils.createFramebuffer(texture3, GLES20.GL_TEXTURE_2D);
    }

    private void releaseTextures() {
        if (texture1 != -1) {
            GlUtils.deleteTexture(texture1);
            texture1 = -1;
        }
        if (framebuffer1 != -1) {
            GlUtils.deleteFramebuffer(framebuffer1);
            framebuffer1 = -1;
        }

        if (texture2 != -1) {
            GlUtils.deleteTexture(texture2);
            texture2 = -1;
        }
        if (framebuffer2 != -1) {
            GlUtils.deleteFramebuffer(framebuffer2);
            framebuffer2 = -1;
        }

        if (texture3 != -1) {
            GlUtils.deleteTexture(texture3);
            texture3 = -1;
        }
        if (framebuffer3 != -1) {
            GlUtils.deleteFramebuffer(framebuffer3);
            framebuffer3 = -1;
        }
    }

    @Override
    public void render(int textureId, final int framebuffer) {

        // Exact comparison works here because the setters store the clamped value, and reset
        // writes 0 back.
        if(tintAmount == 0.f && shrinkAmount == 0.f && growAmount == 0.f) {

            passthroughFilter.render(textureId, framebuffer);
        } else {

            // Each pass is skipped while its target is still -1, that is before the first
            // onSizeChanged or after onRelease.
            if(framebuffer1 != -1) {

                blurFilter.render(textureId, framebuffer1);
                tintFilter.setBlurredTexture(texture1);
            }

            if(framebuffer2 != -1) {

                overlayFilter.render(textureId, framebuffer2);
                tintFilter.setOverlayTexture(texture2);
            }

            if(framebuffer3 != -1) {

                // Tint reads the source texture together with the blurred and overlay textures set
                // just above, so the blur and overlay passes must come first.
                tintFilter.render(textureId, framebuffer3);
            }

            if(texture3 != -1) {

                scaleFilter.render(texture3, framebuffer);
            }
        }

    }

    @Override
    public void render(int textureId) {

        // Framebuffer 0 is the default GL framebuffer, which is the on-screen surface.
        this.render(textureId, 0);
    }

    public void setTintAmount(float amount) {
        amount = Math.max(0.f, Math.min(1.f, amount));

        tintFilter.setIntensity(amount);
        tintAmount = amount;
    }

    public void setShrinkAmount(float amount) {
        // Out-of-range input is clamped first, so 1.7 becomes 1.0 and gives the largest multiplier
        // of 1.15.
        amount = Math.max(0.f, Math.min(1.f, amount));

        // The amount is mapped to a multiplier from 1.0 to 1.15; an amount of 0.5 gives 1.075.
        float multiplier = 1.f + (0.15f * amount);

        scaleFilter.setShrinkFactor(multiplier);

        shrinkAmount = amount;
    }

    public void setGrowAmount(float amount) {
        amount = Math.max(0.f, Math.min(1.f, amount));

        // Same mapping as shrink, but the multiplier goes to the grow factor of the shared scale
        // pass.
        float multiplier = 1.f + (0.15f * amount);
        scaleFilter.setGrowFactor(multiplier);

        growAmount = amount;
    }
}

/*
 * Samples three textures in one pass: the frame on unit 0, which render() binds, and the blurred
 * and overlay textures. Callers set those two beforehand, and onDraw() binds them to units 2 and
 * 3.
 */
package com.baidu.recorder.hw.graphic.effect;

import android.opengl.GLES20;

/** Draws mix(frame, mix(blurred, overlay, 0.5), intensity). */
public class TintFilter extends BaseFilter {

    private int blurredTexture;
    private int overlayTexture;
    private float intensity;

    public TintFilter() {
        // With uIntensity 0.5 the output is half frame, a quarter blurred and a quarter overlay.
        // At 0 it is the frame alone, and at 1 it is the effect alone.
        super(SHADER_HEADER + """
            uniform sampler2D sBlurred;
            uniform sampler2D sOverlay;
            uniform float uIntensity;
            void main() {
                vec4 blurred = texture2D(sBlurred, vTexCoord);
                vec4 effect = mix(blurred, texture2D(sOverlay, vTexCoord), 0.5);
                gl_FragColor = mix(texture2D(sTexture, vTexCoord), effect, uIntensity);
            }
            """);
    }

    public void setBlurredTexture(int textureId) {
        blurredTexture = textureId;
    }

    public void setOverlayTexture(int textureId) {
        overlayTexture = textureId;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void onDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurredTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        // Switching back leaves unit 0 active. sTexture is never set, so it keeps its default of
        // unit 0, where render() bound the frame.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sBlurred"), 2);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sOverlay"), 3);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uIntensity"), intensity);
    }
}

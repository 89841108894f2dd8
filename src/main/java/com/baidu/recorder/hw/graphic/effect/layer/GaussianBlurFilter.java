/*
 * Each draw turns the pixel radius into a texture-coordinate step per axis from the current width
 * and height, so onSizeChanged() must come before render().
 */
package com.baidu.recorder.hw.graphic.effect.layer;

import android.opengl.GLES20;

import com.baidu.recorder.hw.graphic.effect.BaseFilter;

/** Blurs in one pass: 9 x 9 samples over the radius in pixels, Gaussian with sigma radius / 2. */
public class GaussianBlurFilter extends BaseFilter {

    private final float radius;

    public GaussianBlurFilter(float radius) {
        // exp(-d / 8) is a Gaussian with sigma 2 in steps, and dividing by total makes the 81
        // weights sum to 1.
        super(SHADER_HEADER + """
            uniform vec2 uStep;
            void main() {
                vec4 sum = vec4(0.0);
                float total = 0.0;
                for (int x = -4; x <= 4; x++) {
                    for (int y = -4; y <= 4; y++) {
                        float weight = exp(-float(x * x + y * y) / 8.0);
                        sum += weight * texture2D(sTexture, vTexCoord + vec2(x, y) * uStep);
                        total += weight;
                    }
                }
                gl_FragColor = sum / total;
            }
            """);
        this.radius = radius;
    }

    // a quarter of the radius, in texture coordinates
    @Override
    protected void onDraw() {
        // For example, radius 8 at width 640 gives a 2-pixel step, 0.003125, so the outer samples
        // land 8 pixels away.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"),
                radius / 4.f / width, radius / 4.f / height);
    }
}

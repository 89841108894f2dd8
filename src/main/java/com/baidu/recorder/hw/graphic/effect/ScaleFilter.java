/*
 * Recomputes uScale from both factors on every draw, so either setter takes effect at the next
 * render().
 */
package com.baidu.recorder.hw.graphic.effect;

import android.opengl.GLES20;

/** Draws its input scaled about the centre by grow / shrink, with black around it. */
public class ScaleFilter extends BaseFilter {

    private float shrinkFactor = 1.f;
    private float growFactor = 1.f;

    public ScaleFilter() {
        // For example, uScale 0.5 maps vTexCoord 0.9 to 1.3, which is outside 0..1, so inside is 0
        // and the pixel is black. uScale 2 maps 0.75 to 0.625, which enlarges the centre.
        super(SHADER_HEADER + """
            uniform float uScale;
            void main() {
                vec2 coord = (vTexCoord - 0.5) / uScale + 0.5;
                float inside = float(coord == clamp(coord, 0.0, 1.0));
                gl_FragColor = mix(vec4(0.0, 0.0, 0.0, 1.0), texture2D(sTexture, coord), inside);
            }
            """);
    }

    public void setShrinkFactor(float factor) {
        shrinkFactor = factor;
    }

    public void setGrowFactor(float factor) {
        growFactor = factor;
    }

    @Override
    protected void onDraw() {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uScale"),
                growFactor / shrinkFactor);
    }
}

/*
 * Uses a single texture and has no uniforms of its own, so BaseFilter's render() drives it
 * unchanged.
 */
package com.baidu.recorder.hw.graphic.effect.layer;

import com.baidu.recorder.hw.graphic.effect.BaseFilter;

/** Blends its input over itself in the overlay mode. */
public class OverlayFilter extends BaseFilter {

    public OverlayFilter() {
        // step(0.5, c) picks the light branch for c at or above 0.5. So c 0.25 gives 0.125, c 0.75
        // gives 0.875, and alpha passes through.
        super(SHADER_HEADER + """
            void main() {
                vec4 color = texture2D(sTexture, vTexCoord);
                vec3 dark = 2.0 * color.rgb * color.rgb;
                vec3 light = 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - color.rgb);
                gl_FragColor = vec4(mix(dark, light, step(0.5, color.rgb)), color.a);
            }
            """);
    }
}

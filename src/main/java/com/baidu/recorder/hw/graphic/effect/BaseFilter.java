/*
 * Runs one full-screen pass: setup() links the shared vertex shader with the subclass's fragment
 * shader, onSizeChanged() sets the viewport size, and render() draws a quad that samples the input
 * texture into a framebuffer. Subclasses supply fragment code after SHADER_HEADER and set their
 * uniforms in onDraw(). Call setup(), then onSizeChanged(), then render() any number of times,
 * then release().
 */
package com.baidu.recorder.hw.graphic.effect;

import android.opengl.GLES20;

import com.baidu.recorder.hw.graphic.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Draws its input unchanged. Subclasses pass a shader and set its uniforms in onDraw(). */
public class BaseFilter {

    /**
     * Maps the quad's clip-space corners from -1..1 to texture coordinates 0..1, so corner (-1,
     * -1) samples (0, 0) and (1, 1) samples (1, 1).
     */
    private static final String VERTEX_SHADER = """
            attribute vec4 aPosition;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = aPosition.xy * 0.5 + 0.5;
            }
            """;

    protected static final String SHADER_HEADER = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D sTexture;
            """;

    /**
     * Holds four corners in triangle-strip order and is shared by every filter: 8 floats of 4
     * bytes each.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[] {-1, -1, 1, -1, -1, 1, 1, 1});

    private final String fragmentShader;
    protected int program;
    protected int width;
    protected int height;

    public BaseFilter() {
        this(SHADER_HEADER + """
            void main() {
                gl_FragColor = texture2D(sTexture, vTexCoord);
            }
            """);
    }

    protected BaseFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void setup() {
        program = GlUtils.createProgram(VERTEX_SHADER, fragmentShader);
        reset();
    }

    public void reset() {
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void render(int textureId, int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // Width and height stay 0 until onSizeChanged(), which would make the viewport empty.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        // position(0) rewinds the shared buffer so GL reads from its first vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD.position(0));
        GLES20.glEnableVertexAttribArray(position);

        // Runs after glUseProgram, so uniform calls go to this program, and before the draw, so
        // they apply to it.
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void render(int textureId) {
        render(textureId, 0);
    }

    protected void onDraw() {
    }

    public void release() {
        onRelease();
    }

    public void onRelease() {
        GLES20.glDeleteProgram(program);
    }
}

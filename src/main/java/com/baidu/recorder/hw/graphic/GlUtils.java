/*
 * Wraps the GLES20 calls that make and free render targets and shader programs. createTexture
 * gives an empty RGBA texture, and createFramebuffer attaches it as the colour target so drawing
 * lands in that texture. createProgram compiles, attaches and links both shaders. Every call needs
 * a GL context current on the calling thread.
 */
package com.baidu.recorder.hw.graphic;

import android.opengl.GLES20;

public class GlUtils {

    public static int createTexture(int target, int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data only reserves width x height RGBA storage, four bytes per pixel, with
        // undefined contents. The texture stays bound to target when this returns.
        GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return textures[0];
    }

    public static int createFramebuffer(int texture, int target) {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                target, texture, 0);
        // Unbinding here leaves framebuffer 0 bound, so callers must bind the returned id before
        // drawing into it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return framebuffers[0];
    }

    public static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[] {texture}, 0);
    }

    public static void deleteFramebuffer(int framebuffer) {
        GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        attachShader(program, GLES20.GL_VERTEX_SHADER, vertexSource);
        attachShader(program, GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static void attachShader(int program, int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(program, shader);
        // Deleting right after attaching only marks the shader, and GL frees it with the program,
        // so no shader handle needs tracking.
        GLES20.glDeleteShader(shader);
    }
}

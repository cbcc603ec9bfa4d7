/*
 * Builds one GL program per quad by joining fragment-shader resources and linking them with a
 * shared vertex shader. Each quad draws a full-viewport triangle strip whose texture coordinates
 * pass through a matrix the caller gives. Static helpers make linearly filtered, edge-clamped
 * textures, upload bitmaps and build the upright matrix the camera renderers use. Every method
 * makes GL calls, so each must run on a thread whose GL context is current; a program belongs to
 * the context it was linked in.
 */
package com.velvitra.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.camera.hairstyle.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad over the whole viewport, drawn by a program built from res/raw shader parts: the
 * fragment shader is its parts one after another (a sampler part, then the parts that use it).
 * Texture coordinates start at the top left, as a bitmap's rows do.
 */
public class GlQuad {
    /**
     * The strip goes bottom-left, bottom-right, top-left, top-right in clip space, which makes two
     * triangles that cover the viewport.
     */
    private static final FloatBuffer VERTICES = floats(-1, -1, 1, -1, -1, 1, 1, 1);
    /**
     * v is 1 at the bottom vertices and 0 at the top ones, so v = 0 is the top row, as in an
     * uploaded bitmap.
     */
    private static final FloatBuffer TEX_COORDS = floats(0, 1, 1, 1, 0, 0, 1, 0);
    /**
     * Callers pass this to sample a texture unchanged, as the overlay is.
     */
    public static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    private final int program;

    public GlQuad(Context context, int... fragmentParts) {
        StringBuilder fragment = new StringBuilder();
        for (int part : fragmentParts) {
            fragment.append(ShaderUtils.readRawResource(context, part));
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER,
                ShaderUtils.readRawResource(context, R.raw.quad_vertex)));
        GLES20.glAttachShader(program, ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER,
                fragment.toString()));
        GLES20.glLinkProgram(program);
    }

    private static FloatBuffer floats(float... values) {
        // GL reads vertex arrays from native memory, so the buffer is direct and in native byte
        // order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // position(0) rewinds the buffer after put, so the attribute pointer starts at the first
        // value.
        buffer.put(values).position(0);
        return buffer;
    }

    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        // Linear filtering with no mipmaps, plus edge clamping, lets ES 2.0 sample textures whose
        // sizes are not powers of two, such as camera frames.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * Uploads a bitmap into a 2D texture.
     */
    public static void upload(int texture, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Each call sets the texture's storage to the bitmap's current size and pixels.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * The texture matrix that turns a camera frame upright, as FaceSDK.getARGBFromYUVimg does: a
     * quarter turn clockwise for the back camera, a quarter turn back and mirrored for the front one.
     */
    public static float[] uprightMatrix(boolean backCamera) {
        float[] matrix = new float[16];
        // Matrix calls post-multiply, so a coordinate is moved by -0.5, mirrored when needed,
        // turned -90 degrees and moved back. The back camera's corner (0,0) becomes (-0.5,-0.5),
        // then (-0.5,0.5), then (0,1). The front camera's mirror makes it (1,1).
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, -90, 0, 0, 1);
        if (!backCamera) {
            Matrix.scaleM(matrix, 0, 1, -1, 1);
        }
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
        return matrix;
    }

    /**
     * Draws the quad with textures bound in order to uTexture and uChroma; step is the size of one
     * texel, for the parts that sample around a point.
     */
    public void draw(int target, int[] textures, float[] texMatrix, float stepX, float stepY) {
        GLES20.glUseProgram(program);
        // These are the only two sampler names, so textures may hold at most two entries; a third
        // would index past this array.
        String[] samplers = {"uTexture", "uChroma"};
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(target, textures[i]);
            // Locations are looked up on every draw. A name the program lacks gives -1, which
            // glUniform ignores, so a single-texture program without uChroma still works.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), stepX, stepY);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, VERTICES);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attributes are disabled again so that later draws with other programs do not read
        // these arrays.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    public void release() {
        GLES20.glDeleteProgram(program);
    }
}

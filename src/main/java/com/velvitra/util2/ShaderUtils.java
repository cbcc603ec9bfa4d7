/*
 * OpenGL ES 2.0 shader helpers. readRawResource loads GLSL text from a raw resource, and
 * compileShader turns it into a shader object, throwing on failure.
 */
package com.velvitra.util2;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {
    /**
     * 该方法的作用为从raw中读取shader文件。
     */
    public static String readRawResource(Context context, int resourceId) {
        final StringBuilder body = new StringBuilder();

        try (InputStream inputStream = context.getResources().openRawResource(
                    resourceId);
             InputStreamReader isr = new InputStreamReader(inputStream);
             BufferedReader br = new BufferedReader(isr)) {
            String nextLine;

            while ((nextLine = br.readLine()) != null) {
                body.append(nextLine);
                // Every line, the last one included, ends with \n, so original line endings are
                // normalised.
                body.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure becomes an unchecked exception, so callers need no try block.
            throw new RuntimeException("无法打开raw中的资源resourceId："
                    + resourceId);
        }

        return body.toString();
    }

    /**
     * 用于顶点着色器和片段着色器编译过程代码
     */
    public static int compileShader(final int shaderType,
                                    final String shaderSource) {
        // Needs a current GL context on this thread; the caller owns the returned handle and must
        // attach or delete it.
        int shaderHandle = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shaderHandle, shaderSource);
        GLES20.glCompileShader(shaderHandle);

        final int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shaderHandle);
            // The log is read before deletion, which discards it; deleting first leaves no object
            // behind after a failed compile.
            GLES20.glDeleteShader(shaderHandle);
            throw new RuntimeException("无法编译shader：" + log);
        }
        return shaderHandle;
    }
}

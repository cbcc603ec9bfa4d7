/*
 * Passes an ARGB pixel array and its dimensions straight to the face SDK's tracking call and
 * returns the faces that call finds.
 */
package com.velvitra.camera.face;

import android.content.Context;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;

/**
 * Finds the faces in an upright ARGB frame through the face SDK.
 */
public class FaceTracker {
    public FaceTracker(Context context) {
    }

    /**
     * Returns an empty array when the frame has no face.
     */
    public FaceInfo[] detectFaces(int[] argb, int width, int height) {
        return FaceSDK.trackFaces(argb, width, height);
    }
}

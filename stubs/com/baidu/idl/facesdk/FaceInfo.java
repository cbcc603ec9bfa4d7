/*
 * Holds both constructor arrays as given, uncopied.
 */
package com.baidu.idl.facesdk;

/**
 * Stand-in for the face SDK's face record (the SDK is a native library that no registry serves):
 * the landmarks as x, y pairs in the pixels of the frame the face was found in, and the head pose
 * in degrees.
 */
public class FaceInfo {
    public int[] landmarks;
    public float[] headPose;

    public FaceInfo(int[] landmarks, float[] headPose) {
        this.landmarks = landmarks;
        this.headPose = headPose;
    }
}

package com.velvitra.sticker;

import android.graphics.Canvas;

import com.baidu.idl.facesdk.FaceInfo;

/**
 * 描述内容: 贴纸绘制的实现
 */

public interface FaceStickerRenderer {
    /**
     * 绘制对应类型的贴纸
     */
    void drawStickers(FaceInfo[] faceArray, Canvas canvas);
}

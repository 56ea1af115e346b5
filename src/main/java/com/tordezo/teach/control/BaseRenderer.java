package com.tordezo.teach.control;

import android.content.Context;

import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.texture.BasicTexture;

/**
 * Base of the video renderers: holds the background texture, and the text (with its size and
 * colour) and visibility that a renderer draws with.
 */
public class BaseRenderer {

    protected Context mContext;
    protected GraphicRendererMgr mGraphicRenderMgr;
    protected BasicTexture mBackground;
    protected int mBackgroundResource;
    protected String mText;
    protected float mTextSize;
    protected int mTextColor;
    protected boolean mVisible;

    public BaseRenderer(Context aContext, GraphicRendererMgr aGraphicRendererMgr) {
        this.mContext = aContext;
        this.mGraphicRenderMgr = aGraphicRendererMgr;
    }

    public void setText(String aText, float aTextSize, int aTextColor) {
        this.mText = aText;
        this.mTextSize = aTextSize;
        this.mTextColor = aTextColor;
    }

    public void setVisible(boolean aVisible) {
        this.mVisible = aVisible;
    }
}

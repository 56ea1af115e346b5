/*
 * Draws a background through the shared GraphicRendererMgr and owns the BasicTexture stored in the
 * base class's mBackground. setBackground and releaseBackground recycle the old texture before
 * dropping it, and both reset mBackgroundResource to 0. The path is kept and also passed on as
 * text, and visibility is mirrored in a local flag that isVisible reads.
 */
package com.tordezo.teach.control;

import android.content.Context;

import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.texture.BasicTexture;

/**
 * 背景Renderer
 */
public class BackgroundRenderer extends BaseRenderer {

    private String backgroundPath;
    private boolean visible = false;

    public BackgroundRenderer(Context aContext, GraphicRendererMgr aGraphicRendererMgr) {
        super(aContext, aGraphicRendererMgr);
    }

    public void setBackgroundPath(String aBackgroundPath) {
        this.backgroundPath = aBackgroundPath;
        // The path string is also set as the renderer's text, at size 30.
        setText(aBackgroundPath, 30.0F, -1);
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void releaseBackground() {
        // Does nothing when no texture is set; otherwise the texture is recycled, not just
        // dereferenced.
        if (this.mBackground != null) {
            this.mBackground.recycle();
            this.mBackgroundResource = 0;
            this.mBackground = null;
        }
    }

    @Override
    public void setVisible(boolean aVisible) {
        super.setVisible(aVisible);
        this.visible = aVisible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBackground(BasicTexture aBackground) {
        // The previous texture is recycled before replacement, so callers must not keep using it
        // afterwards.
        if(this.mBackground != null) {
            this.mBackground.recycle();
        }
        this.mBackground = aBackground;
        this.mBackgroundResource = 0;
    }

    public BasicTexture getBackground() {
        return this.mBackground;
    }
}

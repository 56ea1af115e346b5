// Stand-in for the Tencent AV SDK's BasicTexture (com.tencent.av.opengl.texture.BasicTexture): a
// texture that a renderer draws. There is no OpenGL texture behind it, so recycling frees nothing.
package com.tencent.av.opengl.texture;

public class BasicTexture {
    public BasicTexture() {
    }

    public void recycle() {
    }
}

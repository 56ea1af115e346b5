// Stand-in for the Tencent AV SDK's GraphicRendererMgr (com.tencent.av.opengl.GraphicRendererMgr):
// the app only passes it to its renderers' constructors; there is no video to render here.
package com.tencent.av.opengl;

public class GraphicRendererMgr {
    public GraphicRendererMgr() {
    }
}

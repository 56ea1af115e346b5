// Stand-in for the Tencent AV SDK's AVView (com.tencent.av.sdk.AVView): which video of an endpoint
// a view request asks for (source 1 camera, 2 screen, as AvRoomControl numbers them) and its size.
package com.tencent.av.sdk;

public class AVView {
    public int videoSrcType;
    public int viewSizeType;

    public AVView() {
    }
}

// Stand-in for the Tencent IM SDK's TIMCustomElem (com.tencent.TIMCustomElem): an element with a
// description and a byte payload (the live-class protocol puts its deflated JSON here).
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private String desc;
    private byte[] data;

    public TIMCustomElem() {
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

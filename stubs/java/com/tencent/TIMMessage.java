// Stand-in for the Tencent IM SDK's TIMMessage (com.tencent.TIMMessage): a list of elements, and,
// once sent or delivered on the in-memory bus, its conversation and sender.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    private TIMConversation conversation;
    private String sender;

    public TIMMessage() {
    }

    /**
     * Returns 0 when the element was added, 1 for a null element.
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    /**
     * Null until the message has been sent or delivered.
     */
    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * The identifier of the user who sent the message; null until it has been sent or delivered.
     */
    public String getSender() {
        return sender;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    void setSender(String sender) {
        this.sender = sender;
    }
}

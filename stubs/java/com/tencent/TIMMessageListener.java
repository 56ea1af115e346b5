// Stand-in for the Tencent IM SDK's TIMMessageListener (com.tencent.TIMMessageListener): receives
// the messages that the other side puts on the in-memory bus. Returning true stops the batch from
// reaching the listeners registered after this one.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}

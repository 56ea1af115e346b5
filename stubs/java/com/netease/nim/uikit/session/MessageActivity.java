// Stand-in for the NetEase NIM UIKit's chat screens: one conversation of the in-memory IM (an
// account or a team), its messages, a text box and a send button, and the session
// customization's buttons in the bar. Built in code, without resources.
package com.netease.nim.uikit.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TYPE = "type";

    // A customization holds listeners, so it can't travel in the Intent: it waits here.
    private static final Map<String, SessionCustomization> CUSTOMIZATIONS = new HashMap<String, SessionCustomization>();

    private String sessionId;
    private SessionTypeEnum sessionType;
    private List<IMMessage> messages;
    private BaseAdapter adapter;
    private EditText input;

    public static void start(Context context, String account, SessionTypeEnum type, SessionCustomization customization) {
        CUSTOMIZATIONS.put(type + "/" + account, customization);
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TYPE, type.name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final Observer<List<IMMessage>> receiveObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> list) {
            for (IMMessage message : list) {
                if (inSession(message)) {
                    messages.add(message);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private final Observer<IMMessage> revokeObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage revoked) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getUuid().equals(revoked.getUuid())) {
                    messages.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_ACCOUNT);
        sessionType = SessionTypeEnum.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        messages = NIMClient.getService(MsgService.class).queryMessageListBlock(sessionId, sessionType);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(buildBar());

        ListView list = new ListView(this);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        // Here a tap anywhere on a text message's row counts as a click on its sender's avatar.
        // Tip rows never report one. The UIKit's own chat screen reports this click from the
        // avatar view.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMMessage message = messages.get(position);
                SessionEventListener listener = NimUIKit.getSessionListener();
                if (listener != null && message.getMsgType() == MsgTypeEnum.text) {
                    listener.onAvatarClicked(MessageActivity.this, message);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                IMMessage message = messages.get(position);
                SessionEventListener listener = NimUIKit.getSessionListener();
                if (listener != null && message.getMsgType() == MsgTypeEnum.text) {
                    listener.onAvatarLongClicked(MessageActivity.this, message);
                    return true;
                }
                return false;
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(this);
        input = new EditText(this);
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputRow.addView(send);
        root.addView(inputRow);

        setContentView(root);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, true);
    }

    private View buildBar() {
        LinearLayout bar = new LinearLayout(this);
        int pad = ScreenUtil.dip2px(8);
        bar.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(sessionType == SessionTypeEnum.Team
                ? TeamDataCache.getInstance().getTeamName(sessionId)
                : NimUserInfoCache.getInstance().getUserName(sessionId));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        SessionCustomization customization = CUSTOMIZATIONS.get(sessionType + "/" + sessionId);
        if (customization != null) {
            if (customization.teamAnnouncementButton != null) {
                addButton(bar, customization.teamAnnouncementButton, "Announcements");
            }
            if (customization.buttons != null) {
                for (SessionCustomization.OptionsButton button : customization.buttons) {
                    addButton(bar, button, "...");
                }
            }
        }
        return bar;
    }

    private void addButton(LinearLayout bar, final SessionCustomization.OptionsButton option, String fallback) {
        Button button = new Button(this);
        button.setText(option.stringId != 0 ? getString(option.stringId) : fallback);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option.onClick(MessageActivity.this, v, sessionId);
            }
        });
        bar.addView(button);
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        input.setText("");
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (code != 200) {
                    Toast.makeText(MessageActivity.this, "Not sent (" + code + ")", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean inSession(IMMessage message) {
        return sessionId.equals(message.getSessionId()) && sessionType == message.getSessionType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, false);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IMMessage message = messages.get(position);
            if (message.getMsgType() == MsgTypeEnum.tip) {
                try {
                    MsgViewHolderBase holder = NimUIKit.getTipMsgViewHolder().newInstance();
                    return holder.getView(MessageActivity.this, parent, message);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            TextView row = new TextView(MessageActivity.this);
            int pad = ScreenUtil.dip2px(8);
            row.setPadding(pad, pad, pad, pad);
            row.setText(NimUserInfoCache.getInstance().getUserName(message.getFromAccount()) + ": " + message.getContent());
            return row;
        }
    }
}

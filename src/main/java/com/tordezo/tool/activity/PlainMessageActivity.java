/*
 * Shows one plain-text message handed over in the intent, then refreshes it through ApiClient.
 * onCreate reads the serialized MessagesEntity.Data under EXTRA_DATA and binds it straight away,
 * so the passed copy shows before any network reply; the detail reply, when non-null, is bound
 * over the same views. bindMessage overwrites only fields that are non-empty, so a blank field in
 * the detail keeps the text already shown.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MessageEntity;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.tool.R;
import com.tordezo.util.DateUtil;
import com.tordezo.util.NumberParser;

/**
 * 纯文本类型
 */
public class PlainMessageActivity extends BaseToolBarActivity {
  private static final String TAG="PlainMessageActivity";
  public static final String EXTRA_DATA="data";

  TextView titleView;
  TextView contentView;
  TextView timeView;
  MessagesEntity.Data message;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    message= (MessagesEntity.Data) getIntent().getSerializableExtra(EXTRA_DATA);
    // initViews has to run before bindMessage, which writes into the views it assigns.
    initViews();
    bindMessage(message);

    fetchMessageDetail();
  }

  private void bindMessage(MessagesEntity.Data data) {
    if(data!=null) {
      if(!TextUtils.isEmpty(data.title)) titleView.setText(data.title);
      if(!TextUtils.isEmpty(data.content)) contentView.setText(data.content);
      if(!TextUtils.isEmpty(data.createTime)) timeView.setText(
        DateUtil.formatTimeShow(data.createTime));
    }
  }

  private void fetchMessageDetail() {
    // The detail request is made only when a message was passed, its msgType is positive and
    // parseIntOrMinusOne returns a value above zero for its id; otherwise the intent copy is all
    // that is shown.
    if(message!=null&&message.msgType>0&&NumberParser.parseIntOrMinusOne(
      message.id)>0) {
      ApiClient.getInstance().loadMessageDetail(this, NumberParser.parseIntOrMinusOne(
        message.id),message.msgType, new AsyncHttpClientUtil
          .ResponseHandler<MessageEntity>() {
        @Override public void onSuccess(MessageEntity entity) {
          handleResponse(entity);
        }

        public void handleResponse(MessageEntity entity) {
          if(entity!=null) {
            bindMessage(entity.data);
          }
        }
      });
    }
  }

  private void initViews() {
    titleView=(TextView)$(R.id.item_title);
    contentView=(TextView)$(R.id.item_message);
    // Web URLs in the content are turned into links, and the LinkMovementMethod is what lets taps
    // on them be handled.
    contentView.setAutoLinkMask(Linkify.WEB_URLS);
    contentView.setMovementMethod(LinkMovementMethod.getInstance());
    timeView=(TextView)$(R.id.item_time);
  }

  @Override public int getLayoutResId() {
    return R.layout.activity_plain_message;
  }
}

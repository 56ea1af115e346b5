package com.tordezo.tool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.ContactInfo;
import com.tordezo.tool.userdeta.APIs.MessageCenter;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.recycler.MultiTypeRecyclerAdapter;
import com.tordezo.util.recycler.VirtualRecyclerViewAdapter;
import com.netease.nim.uikit.NimKit;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recycler section listing recent chats, plus a message-center row of type 1. It sits inside an
 * outer multi-type adapter, so click positions must be mapped back to this section.
 */
public class ContactAdapter extends VirtualRecyclerViewAdapter {

    private ArrayList<ContactInfo> contacts = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    //用户在线状态
    private int presenceState = 2;
    private MessageCenter messageCenter;

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ContactAdapter(MessageCenter messageCenter, Context context, LayoutInflater inflater, MultiTypeRecyclerAdapter outerAdapter) {
        super(context, inflater, outerAdapter);
        this.messageCenter = messageCenter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Calls refresh so the presence prefix on the tutor's row is redrawn.
     */
    public void setPresenceState(int state) {
        presenceState = state;
        refresh();
    }

    public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false));
    }

    /**
     * Calls setVisibility only when the value actually differs.
     */
    private static void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactAdapter.ContactViewHolder viewHolder = (ContactAdapter.ContactViewHolder) holder;
        // getContact returns null for an out-of-range position. Nothing is bound in that case.
        ContactInfo contactInfo = getContact(position);
        if (contactInfo != null) {
            // Tutor Tag
            viewHolder.idText.setVisibility(View.GONE);
            viewHolder.tutorTag.setVisibility(View.GONE);
            // The type 1 row uses a fixed icon and shows the latest message-center title and time.
            if (contactInfo.type() == 1) {
                setVisibilityIfChanged(viewHolder.mutedIcon, View.GONE);

                setVisibilityIfChanged(viewHolder.muteNoticeIcon, View.GONE);

                viewHolder.titleText.setText(contactInfo.getTitle());
                viewHolder.avatar.setImageResource(R.drawable.nim_whitboard);

                // Any exception, such as a null entity or an empty data list, is swallowed.
                // Content and time then keep their previous text.
                try {
                    MessagesEntity.Data data = messageCenter.getMessagesEntity().data.get(0);
                    if (data != null) {
                        viewHolder.contentText.setText(data.title);
                        // The parsed value is multiplied by 1000 before formatting. For example,
                        // 1500000000 becomes 1500000000000. A result of zero or less shows no
                        // time.
                        long time = NumberParser.parseLongOrZero(data.createTime) * 1000;
                        viewHolder.timeText.setText(time > 0 ? TimeUtil.getTimeShowString(time, false) : "");
                    } else {
                        viewHolder.contentText.setText("");
                        viewHolder.timeText.setText("");
                    }
                } catch (Exception e) {
                }

                // This row never shows a number. The badge stays invisible with blank text, and
                // muteNoticeIcon is the only unread marker.
                int unreadCount = messageCenter.getUnreadNum();
                if (unreadCount > 0) {
                    viewHolder.unreadText.setText(" ");
                    setVisibilityIfChanged(viewHolder.unreadText, View.INVISIBLE);
                    setVisibilityIfChanged(viewHolder.muteNoticeIcon, View.VISIBLE);
                } else {
                    setVisibilityIfChanged(viewHolder.unreadText, View.INVISIBLE);
                    setVisibilityIfChanged(viewHolder.muteNoticeIcon, View.GONE);
                }
            } else {
                RecentContact recent = null;
                if (contactInfo.getContact() != null) {
                    recent = contactInfo.getContact();
                } else {
                    // A row without a RecentContact returns after only the id text and tutor tag
                    // were hidden.
                    return;
                }
                //未读数
                int unreadCount = recent.getUnreadCount();

                if (recent.getSessionType() == SessionTypeEnum.P2P) {
                    setVisibilityIfChanged(viewHolder.mutedIcon, View.GONE);

                    setVisibilityIfChanged(viewHolder.muteNoticeIcon, View.GONE);

                    // A tutor sees the student id. An empty id hides the field again.
                    if (NimKit.getInstance().isTutor) {
                        viewHolder.idText.setVisibility(View.VISIBLE);
                        String userProfileStudentId = UserInfoHelper.getStudentIdByNimId(recent.getContactId());

                        if (TextUtils.isEmpty(userProfileStudentId)) {
                            viewHolder.idText.setVisibility(View.GONE);
                        } else {
                            viewHolder.idText.setText(context.getString(R.string.tour_show_sid_str) + userProfileStudentId);
                        }
                    } else {
                        viewHolder.idText.setVisibility(View.GONE);
                    }

                    // The plain preview is set first. Below, it is replaced with a presence prefix
                    // only on a student's row for their own tutor.
                    viewHolder.contentText.setText(recent.getContent());

                    UserInfoProvider.UserInfo userInfo = NimKit.getInstance().getUserInfo(recent.getContactId());
                    if (userInfo != null) {
                        // Applies only to a student viewing their tutor's row. getAccount must be
                        // non-null here.
                        if (!NimKit.getInstance().isTutor && userInfo.getAccount().equals(NimKit.getInstance().myTutorNimId)) {
                            viewHolder.tutorTag.setVisibility(View.VISIBLE);
                            switch (presenceState) {
                                case 1://在线
                                    viewHolder.contentText.setText("[在线]" + recent.getContent());
                                    break;

                                case 3://忙碌
                                    viewHolder.contentText.setText("[忙碌]" + recent.getContent());
                                    break;
                                default://离线
                                    viewHolder.contentText.setText("[离线]" + recent.getContent());
                                    break;
                            }

                        }
                        // The display name comes from the user cache, keyed by the account.
                        viewHolder.titleText.setText(NimUserInfoCache.getInstance().getUserName(userInfo.getAccount()));
                        //头像
                        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), viewHolder.avatar,
                                ImageLoaderUtil.optionsForResId(R.drawable.avatar)
                        );

                    } else {
                        // For an unknown user, the raw contact id and the default avatar are
                        // shown.
                        viewHolder.titleText.setText(recent.getContactId());
                        viewHolder.avatar.setImageResource(R.drawable.avatar);
                    }

                    //时间
                    viewHolder.timeText.setText(recent.getTime() > 0 ? TimeUtil.getTimeShowString(recent.getTime(), false) : "");

                    //未读
                    if (unreadCount > 0) {
                        viewHolder.unreadText.setText("" + unreadCount);
                        setVisibilityIfChanged(viewHolder.unreadText, View.VISIBLE);
                    } else {
                        // invisible for layout
                        setVisibilityIfChanged(viewHolder.unreadText, View.INVISIBLE);
                    }
                } else if (recent.getSessionType() == SessionTypeEnum.Team) {

                    // The preview reads "sender name: content" only when both parts are present.
                    // Otherwise it is blank.
                    if (!TextUtils.isEmpty(recent.getContent()) && !TextUtils.isEmpty(recent.getFromAccount())) {
                        viewHolder.contentText.setText(NimUserInfoCache.getInstance().getUserName(recent.getFromAccount()) + ": " + recent.getContent());
                    } else {
                        viewHolder.contentText.setText("");
                    }
                    viewHolder.timeText.setText(recent.getTime() > 0 ? TimeUtil.getTimeShowString(recent.getTime(), false) : "");

                    viewHolder.titleText.setText(TeamDataCache.getInstance().getTeamName(recent.getContactId()));
                    Team team = TeamDataCache.getInstance().getTeamById(recent.getContactId());
                    // The avatar comes from the "teamAvatar" key of the extension JSON. A missing
                    // key or malformed JSON throws JSONException and falls back to the default
                    // team avatar.
                    if (team != null && !TextUtils.isEmpty(team.getExtension())) {
                        try {
                            JSONObject exten = new JSONObject(team.getExtension());
                            ImageLoader.getInstance().displayImage(exten.getString("teamAvatar"), viewHolder.avatar,
                                    ImageLoaderUtil.optionsForResId(R.drawable.nim_avatar_team)
                            );

                        } catch (JSONException e) {
                            viewHolder.avatar.setImageResource(R.drawable.nim_avatar_team);
                        }

                    } else {
                        viewHolder.avatar.setImageResource(R.drawable.nim_avatar_team);
                    }

                    // A muted team never shows the count. Only the red dot marks unread messages.
                    if (team != null && team.mute()) {
                        setVisibilityIfChanged(viewHolder.mutedIcon, View.VISIBLE);
                        // no unread notice
                        setVisibilityIfChanged(viewHolder.unreadText, View.INVISIBLE);

                        // show red dot for unread messages
                        if (unreadCount > 0) {
                            setVisibilityIfChanged(viewHolder.muteNoticeIcon, View.VISIBLE);
                        } else {
                            setVisibilityIfChanged(viewHolder.muteNoticeIcon, View.GONE);
                        }
                    } else {
                        setVisibilityIfChanged(viewHolder.muteNoticeIcon, View.GONE);
                        setVisibilityIfChanged(viewHolder.mutedIcon, View.GONE);
                        if (unreadCount > 0) {
                            viewHolder.unreadText.setText(unreadCount + "");
                            setVisibilityIfChanged(viewHolder.unreadText, View.VISIBLE);
                        } else {
                            // invisible for layout
                            setVisibilityIfChanged(viewHolder.unreadText, View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles its own click and long click and reports the position within this section, not
     * within the outer adapter.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView idText;
        public TextView tutorTag;
        public ImageView avatar;
        public TextView titleText;
        public TextView contentText;
        public TextView timeText;
        public TextView unreadText;
        private View mutedIcon;//联系人状态：已屏蔽
        private View muteNoticeIcon;//群组屏蔽状态：提醒（有未读消息）

        public ContactViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            idText = (TextView) view.findViewById(R.id.contact_id);
            tutorTag = (TextView) view.findViewById(R.id.tv_is_tutor);
            avatar = (ImageView) view.findViewById(R.id.contact_image);
            titleText = (TextView) view.findViewById(R.id.contact_title);
            contentText = (TextView) view.findViewById(R.id.contact_content);
            timeText = (TextView) view.findViewById(R.id.contact_time);
            unreadText = (TextView) view.findViewById(R.id.contact_unread);

            mutedIcon = view.findViewById(R.id.ic_muted);
            muteNoticeIcon = view.findViewById(R.id.ic_mute_notice);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getDataPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long click is consumed only when a listener is set. Otherwise it returns false.
            boolean handled = false;
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(getDataPosition());
                handled = true;
            }

            return handled;
        }

        /**
         * getAdapterPosition is the position in the outer adapter. positionInAdapter converts it
         * to an index into contacts.
         */
        private int getDataPosition() {
            int adapterPosition = getAdapterPosition();
            int dataPosition = adapter.positionInAdapter(ContactAdapter.this, adapterPosition);
            return dataPosition;
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Each mutation calls refresh so the section redraws.
     */
    public void addContact(ContactInfo contact) {
        contacts.add(contact);
        refresh();
    }

    public void addContacts(List<ContactInfo> contacts) {
        this.contacts.addAll(contacts);
        refresh();
    }

    /**
     * Removes the first element equal to the contact. An absent contact causes no refresh.
     */
    public void removeContact(ContactInfo contact) {
        int i = contacts.indexOf(contact);
        if (i >= 0) {
            contacts.remove(i);
            refresh();
        }
    }

    public void clearContacts() {
        contacts.clear();
        refresh();
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public ContactInfo getContact(int i) {
        if (i < 0 || i >= contacts.size()) {
            return null;
        }
        return contacts.get(i);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}

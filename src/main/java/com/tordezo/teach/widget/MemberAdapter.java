/*
 * Shows a member list, one row per MemberInfo, with a role tag, praise count, status background,
 * video icon and avatar. bindMemberHolder fills each row and stores the member's identifier, the
 * bound position and the adapter's listener on the holder. The row's click handler later reports
 * those stored values, not values read at click time. The list comes only from setMembers and is
 * used as given.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.UserSession;
import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.tool.R;
import com.tordezo.tool.entity.MemberInfo;
import com.tordezo.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 成员面板的适配器
 */
public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MemberInfo> members;
    private Context context;
    /**
     * Copied onto each holder at bind time and called from the row's click handler.
     */
    private MemberClickListener listener;

    public MemberAdapter(Context context, MemberClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * No notify call follows, so the caller must refresh after swapping lists. This must run
     * before the list is laid out, since getItemCount reads members.size() directly.
     */
    public void setMembers(ArrayList<MemberInfo> members) {
        this.members = members;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_studentinfo, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MemberViewHolder) {
            bindMemberHolder((MemberViewHolder) holder, position);
        }
    }

    private void bindMemberHolder(MemberViewHolder holder, int position) {
        MemberInfo item = members.get(position);

        // Stored so the click handler can report it; it is the position at this bind and is not
        // read again at click time.
        holder.position = position;

        // The teacher check comes first, so a current user who is also the teacher gets the
        // teacher tag with the praise line hidden; the self tag keeps the praise line.
        if (item.getIdentify().equals(TeachingActivityFT.teacherId)) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText("师");
            holder.praiseLine.setVisibility(View.GONE);
        } else if (item.getIdentify().equals(UserSession.currentUser.tencentInfo.getIdentifier())) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText("我");
            holder.praiseLine.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tag's space in the layout.
            holder.tagView.setVisibility(View.INVISIBLE);
            holder.praiseLine.setVisibility(View.VISIBLE);
        }

        holder.praiseCountView.setText("x" + item.likeNum);
        // Status 0 picks the offline background; any other value picks the online one.
        if (item.getStatus() == 0) {
            holder.backgroundView.setImageResource(R.drawable.background_offline);
        } else {
            holder.backgroundView.setImageResource(R.drawable.background_online);
        }

        holder.nicknameView.setText(item.getNickname());
        holder.identifier = item.getIdentify();

        // The video-on icon needs both status 1 and video status 1, so a member with status 0
        // always shows video off.
        if (item.getStatus() == 1 && item.getVideoStatus() == 1) {
            holder.videoStatusView.setImageResource(R.drawable.ic_teaching_video_on);
        } else {
            holder.videoStatusView.setImageResource(R.drawable.ic_teaching_video_off);
        }
        holder.listener = listener;
        // TextUtils.isEmpty is true for null or empty, and in both cases the default avatar is
        // shown without calling the image loader.
        if (!TextUtils.isEmpty(item.getAvatar())) {
            ImageLoaderUtil.loadAndFillImage(item.getAvatar(), holder.avatarView, ImageLoaderUtil.defaultOptions());
        } else {
            holder.avatarView.setImageResource(R.drawable.user_default_avatar);
        }


    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Inner, non-static holder; its click handler reads the listener, identifier and position
     * fields that bindMemberHolder writes on each bind.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {

        public TextView nicknameView;
        public TextView tagView;
        public ImageView videoStatusView;
        public ImageView avatarView;
        public MemberClickListener listener;
        public String identifier = "";
        public int position;
        public View praiseLine;
        public ImageView backgroundView;
        public TextView praiseCountView;


        public MemberViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            praiseLine = itemView.findViewById(R.id.listview_item_studentinfo_line_praise);
            nicknameView = (TextView) itemView.findViewById(R.id.listview_item_studentinfo_tv_nickname);
            tagView = (TextView) itemView.findViewById(R.id.listview_item_studentinfo_tv_tag);
            avatarView = (ImageView) itemView.findViewById(R.id.listview_item_iv_avatar);
            videoStatusView = (ImageView) itemView.findViewById(R.id.listview_item_studentinfo_iv_video_status);
            backgroundView = (ImageView) itemView.findViewById(R.id.listview_item_studentinfo_iv_background);
            praiseCountView = (TextView) itemView.findViewById(R.id.listview_item_studentinfo_tv_praisenum);
            // 设置点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type argument is always 0 here, and the listener is called with no null
                    // check, so a row must be bound with a non-null listener before it is clicked.
                    listener.onMemberClick(0, identifier, position);
                }
            });
        }
    }

    public interface MemberClickListener {
        void onMemberClick(int type, String identifier, int position);
    }
}

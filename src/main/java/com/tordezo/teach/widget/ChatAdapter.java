/*
 * Feeds a RecyclerView chat list from an ArrayList of ChatItem entries. It picks one of three row
 * layouts from the item's type ordinal and fills the row in a matching bind method. Items enter
 * through addItem, which may first append a time notice, or through replaceItems, which clears the
 * list and re-adds every item through addItem. Taps travel in two hops: a holder reports its
 * adapter position to a small forwarder object made on each bind, and the forwarder calls back
 * into the adapter. The adapter then looks up the item and calls the listener set through
 * setClickListener or setLongClickListener.
 */
package com.tordezo.teach.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.teach.entity.ChatItem;
import com.tordezo.teach.entity.ChatItemImage;
import com.tordezo.teach.entity.ChatItemMessage;
import com.tordezo.teach.entity.ChatItemText;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each position in this list maps directly to a row position, so every change to it must be
     * paired with the matching notify call, as addItem, removeItem and replaceItems do.
     */
    private ArrayList<ChatItem> items;
    private Context context;
    /**
     * Formats a time as 24-hour hours and minutes, e.g. 14:05, for the notice text built in
     * addItem.
     */
    private SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm", Locale.CHINA);
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    /**
     * One rotation animation shared by every status icon in the sending state; bindTimElemHolder
     * starts it or clears it per icon.
     */
    private Animation sendingAnimation;

    /**
     * 构造函数
     * @param context
     * @param items
     */
    public ChatAdapter(Context context,ArrayList<ChatItem> items){
        super();
        // Keeps the application context rather than the caller's, so the adapter does not hold on
        // to an Activity.
        this.context = context.getApplicationContext();
        // The list is used as given, not copied, so addItem, removeItem and replaceItems also
        // change the caller's list.
        this.items = items;
        sendingAnimation= AnimationUtils.loadAnimation(context, R.anim.rotate);
        LinearInterpolator interpolator= new LinearInterpolator();
        // A linear interpolator makes the sending icon spin at a constant speed instead of easing
        // in and out on each turn.
        sendingAnimation.setInterpolator(interpolator);
    }

    public void setClickListener(ItemClickListener listener){
        clickListener = listener;
    }

    public void setLongClickListener(ItemLongClickListener listener){
        longClickListener = listener;
    }

    /**
     * Starts with an empty list that addItem fills.
     */
    public ChatAdapter(Context context) {
        this(context, new ArrayList<ChatItem>());
    }

    private String logTag = ChatAdapter.class.getName();
    private HashMap<String,String> nameMap=new HashMap<String,String>();

    public void setNameMap(HashMap<String, String> nameMap) {
        // No notify call follows, so rows already on screen keep their old sender names until they
        // are bound again.
        this.nameMap = nameMap;
    }

    /**
     * 替换整个Items
     * @param items
     */
    public void replaceItems(ArrayList<ChatItem> items){
        // Clearing and announcing a full change comes first, so the RecyclerView drops the old
        // rows before addItem reports each new one by position.
        this.items.clear();
        notifyDataSetChanged();
        // A null list just leaves the adapter empty.
        if(items!=null){
            for(ChatItem item:items){
                // Re-adding one by one through addItem inserts time notices wherever two
                // consecutive items are more than three minutes apart.
                addItem(item);
            }
        }
    }

    /**
     * 添加Item
     * @param item
     * @return
     */
    public int addItem(ChatItem item){
        //在聊天记录中插入时间提示
        if(getItemCount()>2&& item.type==ChatItem.ITEM_TYPE.ITEM &&item.time-getItem(getItemCount()-1).time>1000*60*3){
            // A notice is inserted only when the list already holds more than two entries, the new
            // item is of type ITEM, and its time is more than 1000*60*3 = 180000 ms (three
            // minutes) after the last entry. The notice shows the item's time.
            final ChatItemMessage notice=new ChatItemMessage(timeFormat.format(item.time));
            // The notice goes through addItem itself, so it is appended and announced first, and
            // the new item lands right after it.
            addItem(notice);
        }
        items.add(item);
        // Position is read after the add, so it is the new item's index: with five entries and a
        // notice inserted, the notice lands at 5 and 6 is returned.
        int position = getItemCount() - 1;
        notifyItemInserted(position);
        return position;
    }

    /**
     * 删除Item
     * @param position
     */
    public void removeItem(int position){
        // Removes only this entry; ArrayList throws IndexOutOfBoundsException for a position
        // outside 0 to size minus one.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Receives long presses on text rows, with the position and the item looked up at press time.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(int position, ChatItem item);
    }

    /**
     * Receives taps on text rows and on image rows.
     */
    public interface ItemClickListener {
        void onClick(int position,ChatItem item);
    }

    /**
     * 通过位置获取Item对象
     * @param position
     * @return
     */
    protected ChatItem getItem(int position) {
        return items.get(position);
    }

    /**
     * 获取Item数量
     * @return
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取Item类型，根据Item类型返回枚举值
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        ChatItem item= getItem(position);
        // The enum ordinal is the view type, and onCreateViewHolder compares against the same
        // ordinals, so both sides stay in step if ITEM_TYPE constants are reordered.
        return item.type.ordinal();
    }

    /**
     * 根据不同的Item类型来返回不同的ViewHolder
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //判断Item类型
        RecyclerView.ViewHolder holder;
        View view;
        // ITEM rows get the text layout with a status icon, MESSAGE rows the notice layout, and
        // IMAGE rows the image layout.
        if (viewType == ChatItem.ITEM_TYPE.ITEM.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_tim_elem, parent, false);
            holder = new TimElemViewHolder(view);
        } else if (viewType == ChatItem.ITEM_TYPE.MESSAGE.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_chat_for_tool, parent, false);
            holder = new MessageViewHolder(view);
        }else if (viewType == ChatItem.ITEM_TYPE.IMAGE.ordinal()){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_chat_for_tool, parent, false);
            holder = new ImageViewHolder(view);
        }else{
            // An unknown view type is logged and falls back to the text-row layout, so a holder is
            // always returned.
            LogUtil.error(logTag,"onCreateViewHolder error :viewType not in correct ITEM_TYPE,viewType="+viewType);
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_tim_elem, parent, false);
            holder = new TimElemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding dispatches on the holder's class, not on the view type; a holder of any other
        // class is left unbound.
        if (holder instanceof MessageViewHolder) {
            bindMessageHolder((MessageViewHolder) holder, position);
        }else if (holder instanceof TimElemViewHolder) {
            bindTimElemHolder((TimElemViewHolder) holder, position);
        }else if (holder instanceof ImageViewHolder) {
            bindImageHolder((ImageViewHolder) holder, position);
        }
    }

    /**
     * 绑定图片消息元素
     * @param holder
     * @param position
     */
    public void bindImageHolder(final ImageViewHolder holder, int position) {
        final ChatItem item = getItem(position);
        // Only a ChatItemImage gets its sender name set; for other items a reused holder keeps the
        // name it showed before.
        if(item instanceof ChatItemImage) {
            holder.senderName.setText(nameMap.get(item.sender)+": ");
        }
        ImageLoaderUtil.loadAndFillImage(item.avatar, holder.avatarView, ImageLoaderUtil.defaultOptions());
        // A new forwarder is made on each bind and routes taps to dispatchItemClick.
        holder.setClickListener(ViewClickForwarder.create(this));
    }

    /**
     * 转发Image类型的Item点击事件
     * @param position
     */
    final void dispatchItemClick(int position) {
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns when the holder is no
        // longer tied to a valid position, such as during a removal; those taps are dropped.
        if (clickListener!=null && position!=-1) {
            clickListener.onClick(position,getItem(position));
        }
    }

    /**
     * 绑定文本消息元素
     * @param holder
     * @param position
     */
    public void bindMessageHolder(final MessageViewHolder holder, int position) {
        final ChatItem item = getItem(position);
        if(item instanceof ChatItemMessage) {
            holder.contentText.setText(((ChatItemMessage) item).message);
        }
        // The avatar is always the fixed system-message icon, whatever the item.
        holder.avatarView.setImageResource(R.drawable.ic_systemmessage);
    }

    /**
     * 绑定TIMElem元素
     * @param holder
     * @param position
     */
    public void bindTimElemHolder(final TimElemViewHolder holder, int position) {
        // The cast requires every ITEM-type entry to be a ChatItemText; any other class throws
        // ClassCastException here.
        final ChatItemText item = (ChatItemText) getItem(position);
        //状态
        if(item.status==ChatItem.STATUS_SUCCESS) {
            holder.statusIcon.setVisibility(View.GONE);
        }
        else if(item.status==ChatItem.STATUS_SENDING) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.icon_message_sending);
            holder.statusIcon.startAnimation(sendingAnimation);
        }
        else if(item.status==ChatItem.STATUS_FAILED) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setImageResource(R.drawable.icon_message_send_fail);
            holder.statusIcon.clearAnimation();
        }
        holder.senderName.setText(nameMap.get(item.sender)+": ");
        // 处理内容
        holder.contentText.setText(item.text);
        // 处理头像
        ImageLoaderUtil.loadAndFillImage(item.avatar, holder.avatarView, ImageLoaderUtil.defaultOptions());
        // Fresh forwarders route a tap to handleItemClick and a long press to handleItemLongClick.
        holder.setClickListener(ItemTapForwarder.create(this));
        holder.setLongClickListener(ItemLongPressForwarder.create(this));

    }

    /**
     * 转发短按事件
     * @param position
     */
    final void handleItemClick(int position){
        LogUtil.debug(logTag,"setOnClickListener "+" position1="+position);
        // Same guard as dispatchItemClick: with no listener, or at NO_POSITION, nothing is
        // reported.
        if(clickListener!=null && position!=-1){
            clickListener.onClick(position,getItem(position));
        }
    }

    /**
     * 转发长按事件
     * @param position
     */
    final void handleItemLongClick(int position){
        LogUtil.debug(logTag,"OnLongClickListener "+" position1="+position);
        if(longClickListener!=null && position!=-1){
            longClickListener.onItemLongClick(position,getItem(position));
        }
    }

    /**
     * Holds the views of a text row and registers itself for click and long click on the whole
     * row. It passes getAdapterPosition to whichever HolderClickListener the adapter set on the
     * last bind.
     */
    public static class TimElemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private HolderClickListener clickListener;
        private HolderClickListener longClickListener;

        public TextView contentText;
        public TextView senderName;

        public ImageView statusIcon;
        public ImageView avatarView;
        public View textLine;
        public LinearLayout messageLine;

        public void setClickListener(HolderClickListener listener){
            clickListener = listener;
        }

        public void setLongClickListener(HolderClickListener listener) {
            longClickListener = listener;
        }


        public TimElemViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.text);
            statusIcon = (ImageView) itemView.findViewById(R.id.listview_item_iv_status);
            avatarView = (ImageView) itemView.findViewById(R.id.item_messagechat_iv_avatar);
            textLine = itemView.findViewById(R.id.listview_item_line_text);
            messageLine = (LinearLayout) itemView.findViewById(R.id.listview_item_line_message);
            senderName= (TextView) itemView.findViewById(R.id.listview_item_tv_sender);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only when a long-press listener took the event, which consumes it so
            // Android does not also deliver a tap on release; with no listener, the normal click
            // follows.
            boolean result = false;
            if (longClickListener != null) {
                longClickListener.onClick(getAdapterPosition());
                result = true;
            }
            return result;
        }

        /**
         * Single-method callback used for taps and long presses, and by ImageViewHolder too; it
         * carries only the adapter position.
         */
        public interface HolderClickListener {
            void onClick(int position);
        }

    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView contentText;

        public ImageView avatarView;


        public MessageViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.item_message_tv_content);
            avatarView = (ImageView) itemView.findViewById(R.id.item_message_iv_avatar);
        }

    }

    /**
     * Holds the views of an image row; only a tap on the row is handled, with no long-press route.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TimElemViewHolder.HolderClickListener clickListener;

        public TextView contentText;
        public TextView senderName;


        public ImageView avatarView;

        public void setClickListener(TimElemViewHolder.HolderClickListener listener){
            clickListener = listener;
        }


        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(getAdapterPosition());
            }
        }

        public ImageViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.item_image_tv_content);
            senderName= (TextView) itemView.findViewById(R.id.item_image_chat_tv_sender);
            avatarView = (ImageView) itemView.findViewById(R.id.item_image_iv_avatar);
            itemView.setOnClickListener(this);
        }

    }



}

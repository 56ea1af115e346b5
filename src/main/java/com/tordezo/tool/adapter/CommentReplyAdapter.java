/*
 * List adapter for the replies under a community comment. Each row shows the avatar, name, date,
 * an optional "reply to" label, text, one audio clip and one picture. Audio and picture taps go
 * through small listener classes that capture the row's data and call back into this adapter.
 * Audio playback runs through a shared voice player. A single progress dialog, held in a field, is
 * shown while the player prepares and dismissed once it is prepared or finished.
 */
package com.tordezo.tool.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.http.entity.CommentReplyEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ImageViewerActivity;
import com.tordezo.tool.widgets.BarLoadingDrawable;
import com.tordezo.ui.ViewHost;
import com.tordezo.util.DateUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.VoicePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount works before setReplies is called.
	 */
	private List<CommentReplyEntity.ReplyDetail> replies = new ArrayList<CommentReplyEntity.ReplyDetail>();
	private LayoutInflater inflater;
	Context context;
	private ProgressDialog progressDialog;

	public CommentReplyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Replaces the list reference without refreshing. Callers must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setReplies(List<CommentReplyEntity.ReplyDetail> replies) {
		this.replies = replies;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read straight from replies, so neither getItem nor getItemId carries data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ReplyViewHolder {
		public TextView replyName;
		public ImageView avatar;
		public TextView name;
		public TextView content;
		public TextView date;
		public ImageView photo;
		public RelativeLayout audioLayout;
		public ImageView audioIcon;
		public TextView audioDuration;

		private ReplyViewHolder() {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyViewHolder holder = null;
		// Views are looked up once per inflated row and kept in the tag. Recycled rows reuse the
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.community_comment_detail_list_item, parent, false);
			holder = new ReplyViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.community_comment_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.community_comment_name);
			holder.date = (TextView) convertView.findViewById(R.id.community_comment_date);
			holder.content = (TextView) convertView.findViewById(R.id.community_comment_content);
			holder.photo = (ImageView) convertView.findViewById(R.id.comment_list_photo);
			holder.audioIcon = (ImageView) convertView.findViewById(R.id.iv_audio_playing);
			holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.rl_community_comment_play_record);
			holder.audioDuration = (TextView) convertView.findViewById(R.id.tv_record_time_length);
            holder.replyName = (TextView) convertView.findViewById(R.id.tv_reply_name);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}

		CommentReplyEntity.ReplyDetail reply = replies.get(position);
		//头像
		ImageLoaderUtil.loadAndFillImage(reply.avatar, holder.avatar, ImageLoaderUtil.defaultOptions());
		holder.name.setText(reply.nickname);
		holder.date.setText(DateUtil.formatTimeShow(reply.dateline));
        if (TextUtils.isEmpty(reply.reply_person)) {
            holder.replyName.setVisibility(View.GONE);
        } else {
            holder.replyName.setVisibility(View.VISIBLE);
            // The label is the resource string, then the person, then a colon. For reply_person
            // "abc" this gives the string's text followed by "abc:".
            String s = context.getResources().getString(R.string.reply) + reply.reply_person + ":";
            holder.replyName.setText(s);
        }
		if (TextUtils.isEmpty(reply.message)) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(reply.message);
		}
		//音频
		if (reply.audio != null && reply.audio.size() > 0) {
			holder.audioLayout.setVisibility(View.VISIBLE);
			// A fresh drawable is made on each bind. The listener is given this same drawable, so
			// playback animates the icon the row shows now.
			final BarLoadingDrawable drawable = new BarLoadingDrawable();
			// View.setBackground exists from API 16. Older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				holder.audioIcon.setBackground(drawable);
			} else {
				holder.audioIcon.setBackgroundDrawable(drawable);
			}
			// The duration is followed by two apostrophes. For example, a duration of 12 gives
			// "12''".
			final String durationText = reply.audio.get(0).duration + "''";
			holder.audioDuration.setText(durationText);
			holder.audioLayout.setOnClickListener(AudioClickListener.create(this, reply, drawable));
		} else {
			holder.audioLayout.setVisibility(View.GONE);
		}
		//图片
		if (reply.pic != null && reply.pic.size() > 0) {
			final String path = reply.pic.get(0).name;
			holder.photo.setVisibility(View.VISIBLE);
			// This drops a listener left over from a recycled row. The photo becomes clickable
			// again only when CommentImageListener sees the load complete.
			holder.photo.setOnClickListener(null);
			ImageLoader.getInstance().displayImage(path, holder.photo,
					ImageLoaderUtil.optionsForResId(R.drawable.loading_default), new CommentImageListener(this, holder, path));
		} else {
			holder.photo.setVisibility(View.GONE);
		}

		return convertView;
	}

	final void onAudioClick(CommentReplyEntity.ReplyDetail reply, BarLoadingDrawable drawable, View view) {
		// Safe to read index 0 only because the listener is installed when audio has at least one
		// entry.
		final String name = reply.audio.get(0).name;
		playAudio(name, drawable);
	}

	/**
	 * onStart shows the progress dialog. onPrepared hides it and starts the drawable. onComplete
	 * hides it and stops the drawable.
	 */
	private void playAudio(String audioPath, final BarLoadingDrawable drawable) {
		VoicePlayer.getInstance(context).play(audioPath, new ViewHost(context) {
			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onPrepared() {
				hideProgress();
				drawable.start();
			}

			@Override
			public void onComplete(int mode) {
				hideProgress();
				drawable.stop();
			}
		});
	}

	/**
	 * The viewer receives the path as the extra named image_file_path.
	 */
	void openImageViewer(String imagePath) {
		Intent mediaDetailIntent = new Intent(context, ImageViewerActivity.class);
		mediaDetailIntent.putExtra("image_file_path", imagePath);
		context.startActivity(mediaDetailIntent);
	}

	private void showProgress() {
		// Any earlier dialog is dismissed first, so the field only ever tracks one dialog.
		hideProgress();
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private void hideProgress() {
		// The null check lets onPrepared and onComplete both call this without failing when the
		// dialog is already gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

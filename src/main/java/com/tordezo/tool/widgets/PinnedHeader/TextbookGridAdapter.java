/*
 * Binds each MaterialEntity.Textbook to the book_item layout for the grids inside
 * TextbookClassAdapter's rows. Each cell shows a title, a count/totCount progress label and a
 * cover loaded from img_url. Views are recycled through a ViewHolder kept in the tag.
 */
package com.tordezo.tool.widgets.PinnedHeader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.MaterialEntity;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.tool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TextbookGridAdapter extends BaseAdapter {

	ArrayList<MaterialEntity.Textbook> books = new ArrayList<MaterialEntity.Textbook>();
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The context is used only to obtain the inflater.
	 */
	public TextbookGridAdapter(Context context, ArrayList<MaterialEntity.Textbook> books) {

		inflater = LayoutInflater.from(context);
		this.books = books;
	}

	@Override
	public int getCount() {
		// A null book list counts as empty.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.progress = (TextView) convertView
					.findViewById(R.id.courseProgress);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(books.get(position).tName);
		// Shown as count, a slash, then totCount, so 7 and 12 give "7/12".
		holder.progress.setText(books.get(position).count + "/"
				+ books.get(position).totCount);
		DisplayImageOptions options = ImageLoaderHelper
				.createDisplayOptions(R.drawable.material_cover_default,
						R.drawable.material_cover_default);

		// The image goes through the shared ImageLoader singleton, with the default cover resource
		// passed for both option slots.
		ImageLoader.getInstance().displayImage(books.get(position).img_url, holder.cover,
				options);
		return convertView;
	}

	class ViewHolder {
		public TextView title, progress;
		public ImageView cover;
	}

}

/*
 * Fills a list or grid with textbook cells from a list of MaterialEntity.Textbook. Each cell shows
 * the title, a progress label of count over totCount, and a cover loaded from img_url through
 * Universal Image Loader. Cells are recycled through a ViewHolder stored in the view tag.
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

public class TextbookAdapter extends BaseAdapter {

	/**
	 * Overwritten by the constructor argument; a null list gives a count of 0.
	 */
	ArrayList<MaterialEntity.Textbook> books = new ArrayList<MaterialEntity.Textbook>();
	private Context context;
	private LayoutInflater inflater;

	public TextbookAdapter(Context context, ArrayList<MaterialEntity.Textbook> books) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.books = books;
	}

	@Override
	public int getCount() {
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
		// Only views inflated here carry a ViewHolder tag, so the cast in the else branch relies
		// on convertView having come from this adapter.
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
		// The label joins the two fields with a slash, so count 3 and totCount 10 show "3/10".
		holder.progress.setText(books.get(position).count + "/"
				+ books.get(position).totCount);
		DisplayImageOptions options = ImageLoaderHelper
				.createDisplayOptions(R.drawable.material_cover_default,
						R.drawable.material_cover_default);

		// The cover is requested from the shared ImageLoader singleton, with the default cover
		// resource passed for both option slots.
		ImageLoader.getInstance().displayImage(books.get(position).img_url, holder.cover,
				options);
		return convertView;
	}

	class ViewHolder {
		public TextView title, progress;
		public ImageView cover;
	}

}

/*
 * Supplies the cells of a recommended-book grid. Each cell shows a book's tName, a cover loaded
 * from img_url through Universal Image Loader, and a lock icon. The icon's visibility comes from
 * comparing the stype given at construction with the book's tId. SectionedTextbookAdapter creates
 * one of these per section and applies the same rule to clicks.
 */
package com.tordezo.tool.widgets.PinnedHeader;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.http.entity.TextBookDataEntity;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @Description: 推荐课程
 */
public class RecommendBookAdapter extends BaseAdapter {

	/**
	 * Overwritten by the constructor argument, which may be null; getCount treats null as empty.
	 */
	ArrayList<TextBookDataEntity.TextBookEntity> books = new ArrayList<TextBookDataEntity.TextBookEntity>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Level string the lock rule compares against; an empty value or "-1" leaves every book
	 * unlocked.
	 */
	private String stype;

	public RecommendBookAdapter(Context context, ArrayList<TextBookDataEntity.TextBookEntity> books,String stype) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.books = books;
		this.stype = stype;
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
		// A row is inflated once and its child views are cached in a ViewHolder tag, so recycled
		// convertViews skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommend_book_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text);
			holder.cover = (ImageView) convertView.findViewById(R.id.image);
			holder.lockIcon = (ImageView) convertView.findViewById(R.id.imageLock);
			holder.materialLayout = (LinearLayout) convertView.findViewById(R.id.material_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With no books there is nothing to bind, so the new or recycled row is returned
		// unchanged.
		if(books == null || books.size() == 0){
			return convertView;
		}
		holder.title.setText(books.get(position).tName);
		// The lock is hidden when stype is empty or "-1", or when stype read as an integer is at
		// least the book's tId. For example, stype "3" hides the lock on tId "2" and shows it on
		// tId "5". Both strings go through NumberParser.parseInt with 0 as the second argument.
		if(TextUtils.isEmpty(stype)){
			if(TextUtils.isEmpty(stype) && books != null){
				holder.lockIcon.setVisibility(View.GONE);
			}
		}else if("-1".equals(stype)){
			holder.lockIcon.setVisibility(View.GONE);
		}else if(NumberParser.parseInt(stype,0)>= NumberParser.parseInt(books.get(position).tId,0)){
			holder.lockIcon.setVisibility(View.GONE);
		}else{
			holder.lockIcon.setVisibility(View.VISIBLE);
		}
		// The default cover resource is passed for both option slots, and the options are rebuilt
		// on every bind.
		DisplayImageOptions options = ImageLoaderHelper
				.createDisplayOptions(R.drawable.material_cover_default,
						R.drawable.material_cover_default);

		ImageLoader.getInstance().displayImage(books.get(position).img_url, holder.cover,
				options);
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public ImageView cover;
		public ImageView lockIcon;
		public LinearLayout materialLayout;
	}

}

/*
 * Feeds a list widget from a list of FavoriteItem, one row per element in list order. getView
 * reuses recycled rows through a view holder kept as the row's tag, loads the avatar through
 * ImageLoaderHelper, and sets the teacher-type image and four optional badges from the item's
 * category and tags. Each bind sets the visibility of every badge, so a recycled row keeps nothing
 * from its previous item.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.tool.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class FavoritesAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so changes to the caller's list show up once notifyDataSetChanged is
	 * called.
	 */
	private List<FavoriteItem> items;

	public FavoritesAdapter(Context context, List<FavoriteItem> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
		
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoritesViewHolder holder;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false applies the row XML's layout params
			// and leaves the attaching to the list.
			convertView = inflater.inflate(R.layout.list_favorites_item,
					parent, false);

			holder = new FavoritesViewHolder();

			holder.pic = (ImageView) convertView
					.findViewById(R.id.list_favorites_iv_pic);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.list_favorites_tv_name);
            holder.badge5020 = (ImageView) convertView
                    .findViewById(R.id.iv_50_20);
            holder.levelStar = (ImageView) convertView
                    .findViewById(R.id.iv_level_star);
            holder.cnFlag = (ImageView) convertView
                    .findViewById(R.id.iv_cn);
            holder.ouFeiFlag = (ImageView) convertView
                    .findViewById(R.id.iv_ou_fei);
            holder.selectIcon = (ImageView) convertView
                    .findViewById(R.id.iv_tosel);
            holder.numberView = (TextView) convertView
                    .findViewById(R.id.tvNumber);
            holder.percentView = (TextView) convertView
                    .findViewById(R.id.tvPercent);

			// Keeping the holder in the tag lets later binds of this row skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (FavoritesViewHolder) convertView.getTag();
		}

		FavoriteItem itemData = items.get(position);

		holder.nameView.setText(itemData.name);

		DisplayImageOptions options = ImageLoaderHelper.createDisplayOptions(
				R.drawable.avatar, R.drawable.avatar);
		ImageLoaderHelper.displayImage(itemData.imageUrl, holder.pic, options);

        holder.numberView.setText(itemData.count);
        // The percent sign is appended to the raw string, so "85" shows as "85%".
        holder.percentView.setText(itemData.percent + "%");

        // Only an exact match of this category string selects teacher_fei; any other value,
        // including one with different spacing, gets teacher_ou, and category must not be null
        // here.
        if (itemData.category.equals("菲律宾外教")) {
            holder.ouFeiFlag.setImageResource(R.drawable.teacher_fei);
        } else {
            holder.ouFeiFlag.setImageResource(R.drawable.teacher_ou);
        }

        // 根据标签ID显示或隐藏各个标识
        if (itemData.tags != null) {
            // Tag ids are matched as whole strings through contains, so "14" does not match "140".
            if (itemData.tags.contains("14")) {
                holder.badge5020.setVisibility(View.VISIBLE);
            } else {
                holder.badge5020.setVisibility(View.GONE);
            }
            if (itemData.tags.contains("15")) {
                holder.levelStar.setVisibility(View.VISIBLE);
            } else {
                holder.levelStar.setVisibility(View.GONE);
            }
            if (itemData.tags.contains("13")) {
                holder.cnFlag.setVisibility(View.VISIBLE);
            } else {
                holder.cnFlag.setVisibility(View.GONE);
            }
            if (itemData.tags.contains("1")) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
        } else {
            // A null tag list hides all four badges, the same result as an empty list.
            holder.badge5020.setVisibility(View.GONE);
            holder.levelStar.setVisibility(View.GONE);
            holder.cnFlag.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
        }


		return convertView;
	}

	/**
	 * Filled once when a row is inflated; because it is a non-static inner class, each holder also
	 * keeps a reference to its adapter.
	 */
	public final class FavoritesViewHolder {
		ImageView pic;
        ImageView badge5020;
        ImageView levelStar;
        ImageView cnFlag;
        ImageView ouFeiFlag;
        ImageView selectIcon;
        TextView nameView;
		TextView numberView;
		TextView percentView;
	}

}

/*
 * Lists course units in a ListView, drawing the selected position with the larger unititem_big
 * layout and every other position with unititem_small. Both branches fill the same fields:
 * connector lines hidden at the ends of the list, a lesson count or a certificate icon, the unit
 * number, the titles and a cached background image. setSelected only moves the stored position, so
 * the caller must refresh the list for the layout change to show.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.biz.BizUnitListEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UnitListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Replaced wholesale by setUnits, which does not notify; getCount, getUnit and getItemId
     * accept a null list, while getView expects a list with an entry at the position.
     */
    private ArrayList<BizUnitListEntity.UnitEntity> units = new ArrayList<BizUnitListEntity.UnitEntity>();
    /**
     * Starts at 0, so the first unit is drawn large until setSelected picks another.
     */
    private int selectedPosition = 0;

    @Override
    public Object getItem(int position) {
        return getUnit(position);
    }

    public UnitListAdapter(Context context){
        this.context = context;
    }

    public void setUnits(ArrayList<BizUnitListEntity.UnitEntity> units){
        this.units = units;
    }

    @Override
    public int getCount() {
        return units == null ? 0 : units.size();
    }

    public BizUnitListEntity.UnitEntity getUnit(int position){
        // Returns null for any position outside 0 to size - 1 instead of throwing.
        return position >= 0 &&
                units != null &&
                position < units.size() ? units.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the unit id as the row id, and 0 for out-of-range positions.
        return position >= 0 &&
                units != null &&
                position < units.size() ?
                getUnit(position).id : 0;
    }


    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BizUnitListEntity.UnitEntity unit = units.get(position);
        // v starts null on each call, so the inflate branch runs every time and each row is built
        // fresh from the layout matching its position; convertView is not read.
        View v = null;

        if(position == selectedPosition){
            BigUnitHolder holder = new BigUnitHolder();
            if(v == null){
                v = LayoutInflater.from(context).inflate(R.layout.unititem_big,null);
                holder.unitNum = (TextView)v.findViewById(R.id.unit_num);
                holder.topLine = v.findViewById(R.id.whiteLine1);
                holder.bottomLine = v.findViewById(R.id.whiteLine2);
                holder.titleEn = (TextView)v.findViewById(R.id.unit_item_title_en);
                holder.titleCn = (TextView)v.findViewById(R.id.unit_item_title_cn);
                holder.lessonCount = (TextView)v.findViewById(R.id.unit_item_count);
                holder.background = (ImageView) v.findViewById(R.id.unit_item_bg);
                holder.certificateIcon = (ImageView) v.findViewById(R.id.certificate);
                v.setTag(holder);
            }else{
                holder = (BigUnitHolder) v.getTag();
            }
            // The top line is hidden on the first row and the bottom line on the last, keeping
            // their space, so the connector stops at the list ends; with one unit both are hidden.
            if(position == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            }else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            if(position == units.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            // Certificate-test units drop the lesson count and show the certificate icon; other
            // units show the count and keep the icon invisible but in place.
            if (unit.isCertificateTestUnit()) {
                holder.lessonCount.setVisibility(View.GONE);
                holder.certificateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lessonCount.setVisibility(View.VISIBLE);
                // The unit number is written only for a positive index; otherwise the freshly
                // inflated view keeps its layout text.
                if (unit.index > 0) {
                    holder.unitNum.setText(unit.index + "");
                }
                holder.certificateIcon.setVisibility(View.INVISIBLE);
            }
            if(units != null){
                holder.titleEn.setText(unit.title_en);
                holder.titleCn.setText(unit.title_cn);
                // Shown as current/total, for example 3/12 when currentLesson is 3 and lessonCnt
                // is 12.
                holder.lessonCount.setText(unit.currentLesson + "/" + unit.lessonCnt);

                ImageLoader.getInstance().displayImage(unit.imageUrl, holder.background, ImageLoaderUtil.buildCacheOptions());
            }
        }else{
            // Same steps as the selected branch, applied to the small layout.
            SmallUnitHolder holder = new SmallUnitHolder();
            if(v == null){
                v = LayoutInflater.from(context).inflate(R.layout.unititem_small,null);
                holder.unitNum = (TextView)v.findViewById(R.id.unit_num);
                holder.topLine = v.findViewById(R.id.whiteLine1);
                holder.bottomLine = v.findViewById(R.id.whiteLine2);
                holder.titleEn = (TextView)v.findViewById(R.id.unit_item_title_en);
                holder.titleCn = (TextView)v.findViewById(R.id.unit_item_title_cn);
                holder.lessonCount = (TextView)v.findViewById(R.id.unit_item_count);
                holder.background = (ImageView) v.findViewById(R.id.unit_item_bg);
                holder.certificateIcon = (ImageView) v.findViewById(R.id.certificate);
                v.setTag(holder);
            }else{
                holder = (SmallUnitHolder) v.getTag();
            }

            if(position == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            }else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            if(position == units.size() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            if (unit.isCertificateTestUnit()) {
                holder.lessonCount.setVisibility(View.GONE);
                holder.certificateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lessonCount.setVisibility(View.VISIBLE);
                if (unit.index > 0) {
                    holder.unitNum.setText(unit.index + "");
                }
                holder.certificateIcon.setVisibility(View.INVISIBLE);
            }
            if(units != null){
                holder.titleEn.setText(unit.title_en);
                holder.titleCn.setText(unit.title_cn);
                holder.lessonCount.setText(unit.currentLesson + "/" + unit.lessonCnt);
                ImageLoader.getInstance().displayImage(unit.imageUrl, holder.background, ImageLoaderUtil.buildCacheOptions());
            }
        }

        return v;
    }

    /**
     * Returns true when position is already selected and leaves state alone; otherwise stores it
     * and returns false. With selectedPosition 2, setSelected(2) gives true, and setSelected(5)
     * gives false and makes 5 selected.
     */
    public boolean setSelected(int position){
        boolean updated;
        if (selectedPosition == position) {
            updated = true;
        } else {
            updated = false;
            selectedPosition = position;
        }
        return updated;
    }

    /**
     * BigUnitHolder and SmallUnitHolder have the same fields; each is set as the tag of the row
     * view it was filled from.
     */
    private class BigUnitHolder
    {
        private TextView unitNum;
        private TextView titleEn;
        private TextView titleCn;
        private TextView lessonCount;
        private ImageView background;
        private ImageView certificateIcon;
        private View topLine;
        private View bottomLine;
    }

    private class SmallUnitHolder
    {
        private TextView unitNum;
        private TextView titleEn;
        private TextView titleCn;
        private TextView lessonCount;
        private ImageView background;
        private ImageView certificateIcon;
        private View topLine;
        private View bottomLine;
    }

}

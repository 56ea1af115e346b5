/*
 * Feeds a sectioned list of learning materials grouped by unit, all drawn from the one
 * MaterialTypeEntity given to setData. Each entry of result.data.data is a section whose own data
 * list holds the items, and each section header shows that section's unit and title. Item rows
 * take one of two layouts chosen by result.data.isRcmd: "1" hides the learn status and may show a
 * lock, while any other value shows the learned status. Row and header views are recycled through
 * holders kept in each view's tag.
 */
package com.tordezo.tool.userdeta;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.http.entity.MaterialTypeEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.PinnedHeader.SectionedAdapter;
import com.tordezo.util.NumberParser;
import com.tordezo.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MaterialAdapter extends SectionedAdapter {

    private static final String TAG = MaterialAdapter.class.getName();

    private LayoutInflater inflater;
    /**
     * Single data source for all counts and views; null means an empty list, and setData only
     * swaps the reference.
     */
    private MaterialTypeEntity result;
    private int lastStype;

    public void setData(MaterialTypeEntity result) {
        this.result = result;
    }

    /**
     * lastStype stays 0 when the argument is null or empty.
     */
    public MaterialAdapter(Context context, String lastStype) {

        inflater = LayoutInflater.from(context);

        if (!TextUtils.isEmpty(lastStype)) {
            this.lastStype = NumberParser.parseIntOrMinusOne(lastStype);
        }
    }

    @Override
    public Object getItem(int section, int position) {
        // Every position returns the whole entity, not the individual material.
        return result;
    }

    @Override
    public long getItemId(int section, int position) {
        // All items share id 1 once data is set, and 0 before.
        return result == null ? 0 : 1;
    }

    @Override
    public int getSectionCount() {

        return result == null ? 0 : result.data.data.size();
    }

    @Override
    public int getCountForSection(int section) {

        return result == null ? 0 : result.data.data.get(section).data.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_material_list, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.textLearnStatus = (TextView) convertView.findViewById(R.id.text_learn_status);
            holder.containerLearnStatus = convertView.findViewById(R.id.container_learn_status);
            holder.containerLock = convertView.findViewById(R.id.container_lock);
            holder.ivLesson = (ImageView) convertView.findViewById(R.id.iv_lesson);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Requires a non-null result and in-range indices; unlike the count methods, nothing here
        // checks for null.
        MaterialTypeEntity.Material material = result.data.data.get(section).data.get(position);
        int dataStype = NumberParser.parseIntOrMinusOne(result.data.stype);
        int dataUserSort = NumberParser.parseIntOrMinusOne(result.data.userSort);
        int materialStype = NumberParser.parseIntOrMinusOne(material.stype);
        int materialSort = NumberParser.parseIntOrMinusOne(material.sort);
        String unit = material.unit;
        // A unit of "0" is shown as "1", so the title reads "unit1-…"; other values, including
        // empty, pass through unchanged.
        if (!TextUtils.isEmpty(unit)) {
            if (unit.equals("0")) {
                unit = "1";
            }
        }

        // isRcmd must be non-null, or equals throws.
        if (result.data.isRcmd.equals("1")) {
            // Both branches set the image, lock and status views on every call, because a recycled
            // row may come from the other branch; the default image also covers the row while the
            // real one loads.
            holder.containerLearnStatus.setVisibility(View.GONE);
            holder.ivLesson.setImageResource(R.drawable.lesson_default);

            // lock materials that lie beyond the user's current stype and sort
            boolean lock = false;
            // Trace with user stype 2 and sort 5: a material at stype 2 sort 6 locks, stype 2 sort
            // 5 does not, stype 3 locks and stype 1 does not. A user stype of -1 locks nothing.
            if (dataStype != -1) {
                if (materialStype == dataStype) {
                    if (materialSort > dataUserSort) {
                        lock = true;
                    }
                } else if (materialStype > dataStype) {
                    lock = true;
                }
            }
            holder.containerLock.setVisibility(lock ? View.VISIBLE : View.GONE);


            // Lesson and part are joined as given, with one space between them.
            holder.tvTitle.setText(material.lesson + " " + material.part);
            DisplayImageOptions options = ImageLoaderHelper.createDisplayOptions(R.drawable.lesson_default, R.drawable.lesson_default);
            ImageLoader.getInstance().displayImage(material.img_url, holder.ivLesson, options);

            String partName = "";
            if (!TextUtils.isEmpty(material.part)) {
                if (material.part.contains("part") || material.part.contains("Part")) {
                    partName = material.part;
                } else {
                    partName = "Part" + material.part;
                }
            }
            holder.tvInfo.setText(material.title);

        } else {
            holder.ivLesson.setImageResource(R.drawable.lesson_default);
            holder.containerLock.setVisibility(View.GONE);
            holder.containerLearnStatus.setVisibility(View.VISIBLE);

            // status must be non-null; any value other than "1" shows as not learned.
            if (material.status.equals("1")) {
                holder.textLearnStatus.setText(R.string.have_learned);
            } else {
                holder.textLearnStatus.setText(R.string.have_not_learned);
            }

            String parttName = "";
            if (!TextUtils.isEmpty(material.part)) {
                if (material.part.contains("part") || material.part.contains("Part")) {
                    parttName = material.part;
                } else {
                    parttName = "Part" + material.part;
                }
            }

            // For unit "3" and lesson "2" the title is "unit3-2".
            holder.tvTitle.setText("unit" + unit + "-" + material.lesson);
            DisplayImageOptions options = ImageLoaderHelper.createDisplayOptions(R.drawable.lesson_default, R.drawable.lesson_default);
            ImageLoader.getInstance().displayImage(material.img_url, holder.ivLesson, options);
            holder.tvInfo.setText(material.title);
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        ViewHolderHeader viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolderHeader();
            convertView = inflater.inflate(R.layout.item_material_header, parent, false);
            viewHolder.textUnitHeader = (TextView) convertView.findViewById(R.id.text_unit_header);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderHeader) convertView.getTag();
        }
        MaterialTypeEntity.TotalMaterial material = result.data.data.get(section);
        // An empty totaltitle leaves just the unit; otherwise the two are joined with a middle
        // dot, e.g. unit "1" and title "Intro" give "1 · Intro".
        String title = TextUtils.isEmpty(material.totaltitle) ? material.unit : material.unit + " · " + material.totaltitle;
        UIUtil.setTextOrHide(viewHolder.textUnitHeader, title);
        return convertView;
    }

    /**
     * Caches a row's child views so getItemView skips repeated findViewById calls.
     */
    class ViewHolder {
        public TextView tvTitle;
        public TextView tvInfo;
        public TextView textLearnStatus;
        public View containerLearnStatus;
        public View containerLock;
        public ImageView ivLesson;
    }

    class ViewHolderHeader {
        TextView textUnitHeader;
    }
}

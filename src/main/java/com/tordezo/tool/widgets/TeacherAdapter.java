/*
 * Binds TeacherEntity.Teacher records into rows of the item_teacher_detail layout: photo,
 * nickname, counts, rating percent, a region icon chosen from catalog, a favorite marker, five
 * badge icons toggled by marks and up to five weekday slots from openClass. setTeachers swaps the
 * backing list, getView fills a holder kept in each row's tag, and bindClassDate turns one
 * openClass entry into a labeled, colored weekday slot. Each visibility check sets both outcomes,
 * so recycled rows carry no visibility over from earlier teachers.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.entity.TeacherEntity;
import com.tordezo.tool.R;
import com.tordezo.util.ImageLoaderUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class TeacherAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until setTeachers supplies a list.
     */
    private ArrayList<TeacherEntity.Teacher> teachers = new ArrayList<>();

    public TeacherAdapter(Context context) {
        // With a null context neither inflater nor context is set.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }
    }

    public void setTeachers(ArrayList<TeacherEntity.Teacher> teachers) {
        // A null list is ignored and the previous one kept; a new list is held by reference, and
        // no change notification is sent here, so a redraw depends on the caller.
        if (teachers != null) {
            this.teachers = teachers;
        }
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_teacher_detail, parent,
                    false);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.list_favorites_tv_name);
            holder.picture = (RoundedImageView) convertView
                    .findViewById(R.id.list_favorites_iv_pic);
            holder.badge50 = convertView.findViewById(R.id.iv_50_20);
            holder.levelStar = convertView.findViewById(R.id.iv_level_star);
            holder.toSelIcon = convertView.findViewById(R.id.iv_tosel);
            holder.cnIcon = convertView.findViewById(R.id.iv_cn);
            holder.authIcon = convertView.findViewById(R.id.iv_authentication);
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.tvNumber);
            holder.percentText = (TextView) convertView
                    .findViewById(R.id.tvPercent);
            holder.favIcon = (ImageView) convertView.findViewById(R.id.ivFav);
            holder.week1Text = (TextView) convertView.findViewById(R.id.tvWeek1);
            holder.week2Text = (TextView) convertView.findViewById(R.id.tvWeek2);
            holder.week3Text = (TextView) convertView.findViewById(R.id.tvWeek3);
            holder.week4Text = (TextView) convertView.findViewById(R.id.tvWeek4);
            holder.week5Text = (TextView) convertView.findViewById(R.id.tvWeek5);

            // Array view of the five weekday slots in order, so binding can address a slot by
            // index.
            holder.weekTexts = new TextView[] { holder.week1Text,
                    holder.week2Text, holder.week3Text, holder.week4Text,
                    holder.week5Text };

            holder.countryIcon = (ImageView) convertView
                    .findViewById(R.id.iv_ou_fei);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeacherEntity.Teacher teacher = teachers.get(position);

        ImageLoaderUtil.loadAndFillImage(teacher.pic, holder.picture, ImageLoaderUtil.defaultOptions());
        holder.nameText.setText(teacher.nickname);
        holder.numberText.setText(teacher.studentFaves);

        // Rating shown as a percent, e.g. 98 becomes "98%".
        holder.percentText.setText(teacher.good_cmt_rate + "%");

        String catalogId = teacher.catalog;
        // With String.valueOf(1) on the left, a null catalog falls to the else branch: "1" shows
        // teacher_fei, any other value or null shows teacher_ou.
        if(String.valueOf(1).equals(catalogId)) {
            holder.countryIcon.setImageResource(R.drawable.teacher_fei);
        } else {
            holder.countryIcon.setImageResource(R.drawable.teacher_ou);
        }

        // Only the value 1 marks a favorite; INVISIBLE keeps the icon's space.
        if (teacher.isMyFave == 1) {
            holder.favIcon.setVisibility(View.VISIBLE);
        } else {
            holder.favIcon.setVisibility(View.INVISIBLE);
        }
        // Each of the five badges is shown when marks contains its code and set to GONE otherwise;
        // a null marks hides all five.
        if(teacher.marks !=null){
            if(teacher.marks.contains("14")){
                holder.badge50.setVisibility(View.VISIBLE);
            }else {
                holder.badge50.setVisibility(View.GONE);
            }

            if(teacher.marks.contains("15")){
                holder.levelStar.setVisibility(View.VISIBLE);
            }else {
                holder.levelStar.setVisibility(View.GONE);
            }

            if(teacher.marks.contains("13")){
                holder.cnIcon.setVisibility(View.VISIBLE);
            }else {
                holder.cnIcon.setVisibility(View.GONE);
            }

            if(teacher.marks.contains("1")){
                holder.toSelIcon.setVisibility(View.VISIBLE);
            }else {
                holder.toSelIcon.setVisibility(View.GONE);
            }

            if(teacher.marks.contains("12")){
                holder.authIcon.setVisibility(View.VISIBLE);
            }else {
                holder.authIcon.setVisibility(View.GONE);
            }
        } else {
            holder.badge50.setVisibility(View.GONE);
            holder.levelStar.setVisibility(View.GONE);
            holder.cnIcon.setVisibility(View.GONE);
            holder.toSelIcon.setVisibility(View.GONE);
            holder.authIcon.setVisibility(View.GONE);
        }

        // Entries fill slots in order from the first and the remaining slots go INVISIBLE, e.g. 3
        // entries fill slots 0 to 2 and hide slots 3 and 4.
        if (teacher.openClass != null && !teacher.openClass.isEmpty()) {
            for (int i = 0; i < teacher.openClass.size(); i++) {

                TeacherEntity.DateInfo dateInfo = teacher.openClass.get(i);
                bindClassDate(holder.weekTexts[i], dateInfo.date, dateInfo.total);
            }
            for (int i = teacher.openClass.size(); i < 5; i++) {
                holder.weekTexts[i].setVisibility(View.INVISIBLE);
            }
        } else {
            // No open classes: all five slots are hidden.
            for (TextView tx : holder.weekTexts) {
                tx.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        public TextView nameText;
        public TextView percentText;
        public TextView numberText;
        public TextView week1Text;
        public TextView week2Text;
        public TextView week3Text;
        public TextView week4Text;
        public TextView week5Text;
        /**
         * The same five views as week1Text to week5Text, in order.
         */
        public TextView[] weekTexts;

        public RoundedImageView picture;
        public ImageView favIcon;
        public ImageView countryIcon;
        /**
         * Badge views are typed as View since only their visibility changes.
         */
        public View badge50;
        public View levelStar;
        public View cnIcon;
        public View toSelIcon;
        public View authIcon;
    }

    /**
     * Maps date "1" to "7" onto the Monday to Sunday string resources and type 0, 1 or 2 onto a
     * background drawable, then sets the text and makes the slot visible. A date outside 1 to 7
     * leaves dateStr null, so the slot shows no text; a type outside 0 to 2 leaves whatever
     * background the view already had, which on a recycled row comes from an earlier bind.
     */
    private void bindClassDate(TextView tv, String date, int type) {
        String dateStr = null;
        switch (date) {
            case "1":
                dateStr = context.getResources().getString(R.string.Monday);
                break;
            case "2":
                dateStr = context.getResources().getString(R.string.Tuesday);
                break;
            case "3":
                dateStr = context.getResources().getString(R.string.Wednesday);
                break;
            case "4":
                dateStr = context.getResources().getString(R.string.Thursday);
                break;
            case "5":
                dateStr = context.getResources().getString(R.string.Friday);
                break;
            case "6":
                dateStr = context.getResources().getString(R.string.Saturday);
                break;
            case "7":
                dateStr = context.getResources().getString(R.string.Sunday);
                break;

            default:
                break;
        }
        switch (type) {
            case 0:
                tv.setBackgroundResource(R.drawable.teacher_list_item_class_date_type_0);
                break;
            case 1:
                tv.setBackgroundResource(R.drawable.teacher_list_item_class_date_type_1);
                break;
            case 2:
                tv.setBackgroundResource(R.drawable.teacher_list_item_class_date_type_2);
                break;

            default:
                break;
        }
        tv.setText(dateStr);
        tv.setVisibility(View.VISIBLE);
    }
}

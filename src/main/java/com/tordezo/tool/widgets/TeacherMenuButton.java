/*
 * Compound menu button inflated from item_teacher_menu_button, with a title and an arrow image.
 * setHit switches both at once: the selected color with the up arrow, or the normal color with the
 * down arrow.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.tool.R;

public class TeacherMenuButton extends RelativeLayout{

    private TextView titleView;
    private ImageView selectImage;

    public TeacherMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_teacher_menu_button, this);
        titleView = (TextView) root.findViewById(R.id.title);
        selectImage = (ImageView) root.findViewById(R.id.selectImage);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public CharSequence getTitle(){
        return titleView.getText();
    }

    /**
     * true shows the down arrow, false the up arrow.
     */
    public void setSelectImage(boolean hide){
        if(hide){
            selectImage.setImageResource(R.drawable.teacher_menu_down);
        }else {
            selectImage.setImageResource(R.drawable.teacher_menu_up);
        }
    }

    /**
     * Takes a color resource id, not a color value; the id is resolved through getResources.
     */
    public void setTitleColor(int color){
        titleView.setTextColor(getResources().getColor(color));
    }

    public void setHit(boolean hit){
        if(hit){
            setTitleColor(R.color.teacher_time_button_selected);

        }else {
            setTitleColor(R.color.teacher_time_button);
        }
        // The arrow points up exactly when hit is true.
        setSelectImage(!hit);
    }

}

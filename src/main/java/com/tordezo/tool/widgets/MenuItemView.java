/*
 * A menu entry built from the fragment_menu_item layout, holding a title, an icon, a dot badge and
 * a number badge. The constructor inflates the layout and looks up the four child views once, and
 * each setter then changes one of them. The dot can be shown and hidden, while the number badge is
 * shown by setNumber.
 */
package com.tordezo.tool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.tool.R;

/**
 * Fragment中的菜单项
 */
public class MenuItemView extends LinearLayout {
    private TextView titleView;
    private ImageView iconView;
    private TextView dotView;
    private TextView numberView;

    public MenuItemView(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.fragment_menu_item, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        iconView = (ImageView) findViewById(R.id.iv_avater);
        dotView = (TextView) findViewById(R.id.tvDot);
        numberView = (TextView)findViewById(R.id.tvNubmer);
    }

    public void setImageView(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }
    public void setText(String Text) {
        titleView.setText(Text);
    }

    public void showDot(){
        dotView.setVisibility(View.VISIBLE);
    }
    public void hideDot(){
        // INVISIBLE keeps the dot's space in the layout, so hiding it does not move the other
        // views.
        dotView.setVisibility(View.INVISIBLE);
    }
    /**
     * Sets the text and makes the badge visible; this class has no method that hides it again.
     */
    public void setNumber(String number){
        numberView.setText(number);
        numberView.setVisibility(VISIBLE);
    }
}

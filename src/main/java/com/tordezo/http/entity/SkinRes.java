/*
 * Describes theme resources for the home screen: navigation bar colour and image, the colour of
 * the student list, and bottom tab buttons whose images come as a list of selected and normal
 * pairs. Every nested class is Serializable, which Java serialization needs to write the whole
 * tree from home downward.
 */
package com.tordezo.http.entity;

import java.io.Serializable;
import java.util.List;

public class SkinRes implements Serializable {
    public SkinResData home;

    public static class TabImage implements Serializable {
        //图标选中颜色
        public String selected;
        //图标默认颜色
        public String normal;
    }

    public static class Tab implements Serializable {
        public List<TabImage> image;
    }

    public static class SkinResData implements Serializable {
        //主页导航栏标题颜色
        public String nav_title_color;
        //主页导航栏背景图
        public String nav_image;
        //主页导航栏左侧学生列表颜色
        public String stu_color;
        //主页底部导航栏按钮
        public Tab tab_button;
        //主页底部导航文字默认颜色
        public String tab_title_normal_color;
        //主页底部导航文字选中颜色
        public String tab_title_selected_color;
    }
}

package com.tordezo.http.entity;

import java.util.ArrayList;

public class MaterialTypeEntity extends BaseEntity{

    public Data data;

    /**
     * Nesting runs Data, then TotalMaterial, then Material, and each level keeps its list in a
     * field named data.
     */
    public static class Data {
        public String tName;//": 教材名,
        public String tPic;//": 图片地址,
        public String tLevel;//": 一级分类标签,
        public String stype;//": 服务端应用标记 1,TV课文教材; 2,TV外教培训专用; 3,TV教材（app和tv统一）,
        public String isRcmd;//": 主教材ID,
        public String isMyFave;//": 是否收藏 0 未收藏 1 已收藏,
        public String userSort;//": 用户对于教材的排序值( -1无固定值，1-N),
        public String p;//": 教材价格，0免费,
        /**
         * These two counts are ints and read as 0 when absent; the flags above are strings
         * compared as text.
         */
        public int unit_count;//": Unit数,
        public int lesson_count;//": 课文数,
        public ArrayList<TotalMaterial> data;
    }

    public static class TotalMaterial {
        public String unit;//": Unit名,
        public String totaltitle;//": 教材总数据标记,
        public ArrayList<Material> data;
    }

    public static class Material {
        public String id;//": ID,
        public String name;//": 课文名,
        public String lesson;//": 课数,
        public String unit;//": Unit,
        public String part;//": Part,
        public String title;//": 标题,
        public String status;//": 状态: 1 未购买 2 已购买 3 试听,
        public String stype;//": app和tv区分: 1 tv 2 app,
        public String sort;//": 教材唯一排序(服务端),
        public String img_url;//": 教材单元图片,
    }
}

/*
 * Lists the lessons of one unit and opens LessonGuideActivity for the tapped row. A userLevel
 * extra other than -1 switches to a fixed set of four lessons with their own titles and level/unit
 * mapping. The list is first filled from a cached response stored under the same request
 * parameters. It is then refreshed from the server, whose answer replaces the rows. The last
 * tapped position is saved in preferences and restored whenever rows load.
 */
package com.tordezo.prepare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.audio.CacheReader;
import com.tordezo.http.ApiClient;
import com.tordezo.http.ApiService;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LessonListEntity;
import com.tordezo.prepare.support.PrefsHelper;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.GsonUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 课程列表
 */
public class LessonListActivity extends BaseActivity {
    private static final String TAG = LessonListActivity.class.getName();

    private QuickAdapter<LessonListEntity.Lesson> lessonAdapter;
    private ListView lessonListView;
    private View loadingView;
    private int level;
    private int unit;
    /**
     * -1 means normal unit mode. Any other value switches the title, the row names and the click
     * mapping to the fixed four-lesson set, and the request sends it as appraisal.
     */
    private int userLevel = -1;
    /**
     * Holds "LessonListPosition", the last tapped row, which restoreScrollPosition reads back.
     */
    private PrefsHelper preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_lesson_list);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userLevel = bundle.getInt("userLevel", -1);
            level = bundle.getInt("level", 0);
            unit = bundle.getInt("unit", 0);
        }
        preferences = new PrefsHelper(this);
        loadingView = findViewById(R.id.v_loading);
        lessonListView = (ListView) findViewById(R.id.lv_lesson);
        lessonListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        TextView tvUnit = (TextView) findViewById(R.id.tvUnit);
        if (userLevel != -1) {
            tvUnit.setText(getResources().getString(R.string.menu_green_area));
        } else {
            tvUnit.setText("Unit" + unit);
        }

        // A 16dp bottom spacer, converted to pixels for the current density. As a footer it takes
        // the position right after the last adapter row, which the click handler filters out.
        Space separator = new Space(this);
        separator.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
        lessonListView.addFooterView(separator);

        // In fixed-set mode, rows 0 to 3 get the titles "Lesson 1" to "Lesson 4" by position. That
        // override runs only inside the non-empty-picture branch, so a row without a picture keeps
        // item.name.
        lessonAdapter = new QuickAdapter<LessonListEntity.Lesson>(this, R.layout.item_lesson) {
            @Override
            protected void convert(BaseAdapterHelper holder, LessonListEntity.Lesson item) {
                holder.setText(R.id.tv_lesson_name, item.name);
                holder.setText(R.id.tv_lesson_info, item.info);
                ImageView pic = (ImageView) holder.getView(R.id.iv_lesson);
                if (!TextUtils.isEmpty(item.pic)) {
                    ImageLoader.getInstance().displayImage(item.pic, pic, ImageLoaderUtil
                            .buildCacheOptions());

                    if (userLevel != -1) {
                        if (holder.getPosition() == 0) {
                            holder.setText(R.id.tv_lesson_name, "Lesson 1");
                        } else if (holder.getPosition() == 1) {
                            holder.setText(R.id.tv_lesson_name, "Lesson 2");
                        } else if (holder.getPosition() == 2) {
                            holder.setText(R.id.tv_lesson_name, "Lesson 3");
                        } else if (holder.getPosition() == 3) {
                            holder.setText(R.id.tv_lesson_name, "Lesson 4");
                        }
                    } else {
                        holder.setText(R.id.tv_lesson_name, item.name);
                    }
                }
            }
        };
        lessonListView.setAdapter(lessonAdapter);

        lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the footer spacer arrive with position equal to getCount and are
                // ignored.
                if (position >= lessonAdapter.getCount()) {
                    return;
                }
                preferences.putInt("LessonListPosition", position);
                // 这里的id是服务器JSON返回的id，而position是以0开始的。
                String lesName = null;
                LessonListEntity.Lesson item = (LessonListEntity.Lesson) lessonAdapter.getItem(position);
                // Fixed mapping: 0 gives level 2 unit 2, 1 gives 2/3, 2 gives 2/10 and 3 gives
                // 3/6. These overwrite the activity fields, which openGuide then reads. A position
                // of 4 or more keeps the last level and unit and passes a null name.
                if (userLevel != -1) {
                    if (position == 0) {
                        level = 2;
                        unit = 2;
                        lesName = "Lesson 1";
                    } else if (position == 1) {
                        level = 2;
                        unit = 3;
                        lesName = "Lesson 2";
                    } else if (position == 2) {
                        level = 2;
                        unit = 10;
                        lesName = "Lesson 3";
                    } else if (position == 3) {
                        level = 3;
                        unit = 6;
                        lesName = "Lesson 4";
                    }
                } else {
                    lesName = item.name;
                }
                // item.id is the server's lesson id and becomes the guide's "lesson" extra.
                openGuide(item.id, lesName);
            }
        });

        loadCachedLessons("" + userLevel, "" + UserProfileManger.getInstance(this).getId(), "" + level, "" + unit);

        loadLessons();

    }

    /**
     * The guide reads level, unit, lesson and lessonName from these extras. Its level is never -1
     * here, so it keeps these indices rather than taking them from the response.
     */
    private void openGuide(int id, String name) {
        Intent guide = new Intent(this, LessonGuideActivity.class);
        guide.putExtra("level", level);
        guide.putExtra("unit", unit);
        guide.putExtra("lesson", id);
        guide.putExtra("step", 0);
        guide.putExtra("lessonName", name);
        startActivity(guide);
    }

    private void restoreScrollPosition() {
        // Defaults to the first row when nothing has been saved yet.
        int pos = preferences.getInt("LessonListPosition", 0);
        lessonListView.setSelection(pos);
    }

    private void loadLessons() {
        loadingView.setVisibility(View.VISIBLE);
        ApiClient.getInstance().loadLessonList(this, "" + userLevel,
                "" + UserProfileManger.getInstance(this).getId(), "" + level,
                "" + unit,
                new AsyncHttpClientUtil.JsonResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity newBase) {
                        deliver((LessonListEntity) newBase);
                    }

                    public void deliver(LessonListEntity response) {
                        loadingView.setVisibility(View.GONE);
                        // A non-empty answer replaces the cached rows and restores the saved
                        // position. An empty or missing list clears the screen instead, without
                        // restoring the position.
                        if (response.data != null && !response.data.isEmpty()) {
                            lessonAdapter.clear();
                            lessonAdapter.addAll(response.data);
                            restoreScrollPosition();
                        } else {
                            lessonAdapter.clear();
                            lessonAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity newBase) {
                        loadingView.setVisibility(View.GONE);
                        super.onFailed(newBase);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                    }
                });
    }


    /**
     * Rebuilds the parameters the list request is keyed by: sid always, plus levelId and unitId in
     * normal mode, or appraisal otherwise. For example, userLevel 2 gives sid and appraisal "2".
     * This runs before loadLessons, so the rows it adds are later cleared by a non-empty or empty
     * server answer, but not by a failure.
     */
    public void loadCachedLessons(String appraisal, String sid, String levelId, String unitId) {
        RequestParams pcParams = new RequestParams();
        pcParams.put("sid", sid);
        if (appraisal.equals("-1")) {
            pcParams.put("levelId", levelId);
            pcParams.put("unitId", unitId);
        } else {
            pcParams.put("appraisal", appraisal);
        }
        // The lookup uses the list endpoint URL and these parameters, so both must match what the
        // request used for a hit.
        String json = CacheReader.loadFromCache(ApiService.getLessonListUrl, pcParams);
        LogUtil.log(TAG, "loadCacheData   json=" + json);
        if (!TextUtils.isEmpty(json)) {
            LessonListEntity lessonEntity = GsonUtil.fromJson(json, LessonListEntity.class);
            // If the JSON does not parse to an entity with a list, the list is left as it is.
            if (lessonEntity != null && lessonEntity.data != null) {
                lessonAdapter.addAll(lessonEntity.data);
                restoreScrollPosition();
            }

        }
    }

}

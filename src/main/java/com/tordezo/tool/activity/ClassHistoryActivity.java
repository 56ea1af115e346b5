/*
 * Shows the user's finished classes as a list grouped under pinned date headers. Rows open class
 * notes or class records, and a row action opens a comment page. refreshClasses loads page one and
 * rebuilds the groups. Stopping a scroll at the bottom calls loadNextPage, which merges further
 * pages into the existing groups. filterByDate replaces the list with one day's classes and turns
 * off paging until the next top refresh. Every load turns raw entries into ClassRecord objects
 * through buildRecord, collects their distinct date keys with matching day offsets, and passes
 * them to groupByDate. The loading flag, pageIndex and bottomRefreshEnabled together decide when
 * scroll paging may fire.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.business.activity.BizClassRecordActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommentSuccEntity;
import com.tordezo.http.entity.FinishedClassEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.ClassRecord;
import com.tordezo.tool.widgets.HistoryCourseAdapter;
import com.tordezo.tool.widgets.HistorySection;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;
import com.tordezo.util.DateUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.PagingState;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own touch, scroll and swipe-refresh listener, so all paging state lives in fields of
 * this activity rather than in separate listener objects.
 */
public class ClassHistoryActivity extends BaseToolBarActivity implements View.OnTouchListener, AbsListView.OnScrollListener, SwipyRefreshLayout.OnRefreshListener {
    private View emptyView;
    private SwipyRefreshLayout refreshLayout;
    private PinnedHeaderListView listView;
    private LoadingView footerView;
    /**
     * Sections shown by the list. This instance is passed to HistoryCourseAdapter, and every load
     * clears and refills it in place before calling notifyDataSetChanged.
     */
    private ArrayList<HistorySection> dateGroups;
    HistoryCourseAdapter classAdapter;
    /**
     * One-based number of the page last requested by scroll paging. onScrollStateChanged
     * increments it before each request, and a failed page load steps it back.
     */
    private int pageIndex = 1;
    private static final String TAG = "HistoryClassActivity";
    /**
     * Blocks a second scroll-triggered page load. It is set when a page or date-filter request
     * starts and when a page comes back empty. It is cleared by refreshClasses, by a page that
     * returns data, and by a touch move in onTouch.
     */
    private Boolean loading = false;
    /**
     * Distinct date keys of the current list in first-seen order. dateTimes holds the day offset
     * for each key at the same index, so the two lists are always appended together.
     */
    private ArrayList<String> dateKeys;
    /**
     * Cleared by a date filter and set again only by refreshClasses.
     */
    private boolean bottomRefreshEnabled = true;
    /**
     * Receives the size of each loaded page, and its getHasMore result decides whether scrolling
     * to the end may request another page.
     */
    private PagingState pageTracker = new PagingState();
    private ArrayList<Integer> dateTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes onEvent to CommentSuccEntity events. onDestroy removes the subscription.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.class_history;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_history_main;
    }

    private void initViews() {
        emptyView = findViewById(R.id.fragment_remind_history);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipy_history);
        // Views, listeners and the first load are set up only if the layout has the refresh
        // layout. Otherwise listView stays null and refreshClasses does nothing.
        if (refreshLayout != null) {
            /** 下拉刷新按钮颜色*/
            refreshLayout.setColorSchemeResources(R.color.colorPrimary);
            refreshLayout.setOnRefreshListener(this);
            listView = (PinnedHeaderListView) findViewById(R.id.list_history);
            footerView = new LoadingView(this);
            // Footers count as list rows, so the bottom check in onScrollStateChanged, which
            // compares against getCount() - 1, fires only when the last footer is visible.
            listView.addFooterView(footerView);
            View footView = LayoutInflater.from(this).inflate(R.layout.main_footview, null, false);
            listView.addFooterView(footView);
            dateGroups = new ArrayList<>();
            dateKeys = new ArrayList<>();
            classAdapter = new HistoryCourseAdapter(this, dateGroups);
            listView.setAdapter(classAdapter);
            listView.setOnScrollListener(this);
            listView.setOnTouchListener(this);
            listView.setPinHeaders(true);//粘滞效果
            ((TextView) findViewById(R.id.tv_screening)).setOnClickListener(this::showDatePicker);
            classAdapter.setItemListener(this::onRecordClick);
            classAdapter.setActionListener(this::openCommentPage);
            refreshClasses();
        }
    }

    /**
     * Opens a date picker preset to today and capped at today, so only past or current days can be
     * chosen as a filter.
     */
    void showDatePicker(View view) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this::onDateSelected,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setMaxDate(now);
        dpd.show(getFragmentManager(), "datePickerDialog");
    }

    void onDateSelected(DatePickerDialog dialog, int year,
                                int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, like the Calendar.MONTH used to preset it, so it is
        // shifted to 1-12 first.
        monthOfYear++;
        // Builds yyyymmdd with a zero-padded month and day. For example, month index 2 becomes 3,
        // and with day 7 the result is the year followed by "0307".
        String dateString = year + (monthOfYear >= 10 ? "" : "0") + monthOfYear + (dayOfMonth >= 10 ? "" : "0") + dayOfMonth;
        filterByDate(dateString);
    }

    /**
     * Finds the record by section index and row index in dateGroups, so both indices must match
     * the list as currently shown. It then opens the comment screen for that class with the
     * teacher's avatar and name.
     */
    final void openCommentPage(View view, int groupIndex, int classIndex, String avatar, String teacherName, String teacherId) {
        ClassRecord model = dateGroups.get(groupIndex).items.get(classIndex);
        NewCommentActivity.start(this, model.classId, avatar, teacherName);
    }

    /**
     * Course type 1 opens the note screen with the record's teacher, comment, recording and
     * attendance data. Type 2 opens the business class record, with the class id parsed to a long.
     * Any other type does nothing.
     */
    void onRecordClick(View view, ClassRecord itemModel) {
        if (itemModel.courseType == 1) {
            NoteActivity.start(this, itemModel.classId, itemModel.teacherId, itemModel.teacherNickname, itemModel.teacherAvatar, itemModel.canComment, itemModel.voiceUrl, itemModel.attended, itemModel.testLesson);
        } else if (itemModel.courseType == 2) {
            Intent intent = BizClassRecordActivity.createIntent(this, NumberParser.parseLongOrZero(itemModel.classId), itemModel.testLesson);
            startActivity(intent);
        }
    }

    /**
     * Runs after a comment is submitted. It finds the first record whose classId matches, marks it
     * as no longer commentable, stores the comment text and redraws. The return stops at that
     * first match, so if a class id appears twice, only its first occurrence is updated.
     */
    public void onEvent(CommentSuccEntity entity) {
        for (HistorySection group : dateGroups) {
            for (int i = 0; i < group.items.size(); i++) {
                if (entity.classId.equals(group.items.get(i).classId)) {
                    group.items.get(i).canComment = false;
                    group.items.get(i).comment = entity.comment;
                    classAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // listView is null when the layout had no refresh view, so the adapter is detached only
        // when one was set.
        if (listView != null) {
            listView.setAdapter(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Restarts from page one. It shows the spinner, re-enables scroll paging, resets pageIndex and
     * loading, and rebuilds the list from the response. It does nothing if initViews created no
     * list.
     */
    private void refreshClasses() {
        if (listView != null) {
            // post queues the spinner change on the list's message queue instead of applying it in
            // the middle of setup.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            LogUtil.debug(TAG, "enable bottom refresh");
            bottomRefreshEnabled = true;
            pageIndex = 1;
            loading = false;
            ApiClient.getInstance().loadFinishedClasses(this, null, pageIndex,
                    new ResponseHandler() {
                        @Override
                        public void onSuccess(BaseEntity entity) {
                            onLoaded((FinishedClassEntity) entity);
                        }

                        public void onLoaded(FinishedClassEntity result) {
                            refreshLayout.setRefreshing(false);
                            List<FinishedClassEntity.Data> data = result.data;
                            // A missing or empty first page only shows the empty view and does not
                            // call bindClasses.
                            if (data == null || data.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                pageTracker.updateHasMore(data.size());
                                emptyView.setVisibility(View.INVISIBLE);
                                bindClasses(data);
                            }
                        }

                        @Override
                        public void onFailed(BaseEntity entity) {
                            super.onFailed(entity);
                            refreshLayout.setRefreshing(false);
                            // After a failure the empty view appears only when nothing is listed,
                            // so results already shown stay visible.
                            if (dateGroups.size() < 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }else{
                                emptyView.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
    }


    /**
     * Replaces the whole list with one page. It clears the sections and both key lists, turns each
     * entry into a record and notes each new date key with its day offset, then regroups and
     * notifies the adapter. For example, entries keyed A, B, A give keys [A, B], a section A with
     * two records and a section B with one.
     */
    private void bindClasses(List<FinishedClassEntity.Data> data) {
        dateGroups.clear();
        dateKeys.clear();
        dateTimes.clear();
        if (data == null || data.size() == 0) {
            classAdapter.notifyDataSetChanged();
        } else {
            int dataSize = data.size();
            if (dataSize >= 1) {
                ArrayList<ClassRecord> list = new ArrayList<>();
                // One formatter is shared across the loop. HH:mm gives the 24-hour start time in
                // the device's default time zone.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                for (FinishedClassEntity.Data aData : data) {
                    ClassRecord record = buildRecord(aData, timeFormat);
                    list.add(record);
                    if (!dateKeys.contains(record.dateKey)) {
                        dateKeys.add(record.dateKey);
                        int dayOffset = DateUtil.getDayOffset(aData.begin_time);
                        dateTimes.add(dayOffset);
                    }
                }
                groupByDate(list, dateKeys, dateTimes, dateGroups);
                classAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies one server entry into a ClassRecord. testLesson is true only when isTestLesson equals
     * 1.
     */
    private ClassRecord buildRecord(FinishedClassEntity.Data aData, SimpleDateFormat timeFormat) {
        ClassRecord record = new ClassRecord();
        record.classId = aData.id;
        record.teacherNickname = aData.teacher.nickname;
        record.teacherAvatar = aData.teacher.pic;
        record.teacherId = aData.teacher.tid;
        record.courseType = aData.course;
        record.voiceUrl = aData.voice_url;
        record.testLesson = (aData.isTestLesson == 1);
        record.canComment = aData.canCom;
        record.comment = aData.comment;
        record.attended = aData.isAttend;
        // begin_time is in seconds and is multiplied by 1000 for Date's milliseconds. The dateKey
        // built from the same value decides which section the record joins.
        record.timeText = timeFormat.format(new Date(NumberParser.parseLongOrZero(aData.begin_time) * 1000L));
        record.dateKey = DateUtil.formatDateFromSeconds(aData.begin_time);
        // An entry without a course name is shown as free talk. Fixed labels replace the server's
        // course, teacher and material names.
        if (!TextUtils.isEmpty(aData.cname)) {
            record.courseName = aData.cname;
            record.teacherName = aData.tname;
            record.materialName = aData.mname;
        } else {
            record.courseName = getString(R.string.free_talk);
            record.teacherName = getString(R.string.free_talk);
            record.materialName = getString(R.string.material_not_choose);
        }
        return record;
    }

    /**
     * @param dateString yyyymmdd
     */
    public void filterByDate(String dateString) {
        // Replaces the list with the classes of one day, requested as page 0. Setting loading here
        // keeps scroll paging from firing while the request runs.
        refreshLayout.setRefreshing(true);
        footerView.setLoading(View.GONE);
        loading = true;
        ApiClient.getInstance().loadFinishedClasses(this, dateString, 0,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        onLoaded((FinishedClassEntity) entity);
                    }

                    public void onLoaded(FinishedClassEntity result) {
                        refreshLayout.setRefreshing(false);
                        // The key lists are cleared before buildRecords because it appends to the
                        // dateKeys and dateTimes fields directly.
                        dateKeys.clear();
                        dateTimes.clear();
                        dateGroups.clear();
                        List<FinishedClassEntity.Data> data = result.data;
                        // buildRecords returns null for an empty day, and groupByDate then clears
                        // all three lists, leaving an empty list on screen.
                        ArrayList<ClassRecord> list = buildRecords(data);
                        groupByDate(list, dateKeys, dateTimes, dateGroups);
                        classAdapter.notifyDataSetChanged();
                        updateEmptyView(data);
                        // Paging stays off after a filtered result until refreshClasses turns it
                        // back on.
                        disableBottomRefresh();
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        refreshLayout.setRefreshing(false);
                        super.onFailed(entity);
                    }
                });
    }

    /**
     * The empty view shows only when the response had no entries and the adapter has no rows. GONE
     * rather than INVISIBLE lets the list take the freed space.
     */
    private void updateEmptyView(List<FinishedClassEntity.Data> data) {
        if ((data == null || data.isEmpty()) && classAdapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void disableBottomRefresh() {
        LogUtil.debug(TAG, "disableBottomRefresh");
        bottomRefreshEnabled = false;
    }

    /**
     * Works like the loop in bindClasses but clears nothing. It returns null for null or empty
     * input. Otherwise it adds each unseen date key, with its day offset, to the dateKeys and
     * dateTimes fields as a side effect.
     */
    private ArrayList<ClassRecord> buildRecords(List<FinishedClassEntity.Data> data) {
        ArrayList<ClassRecord> list = null;
        if (data != null && data.size() != 0) {
            list = new ArrayList<>();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            for (FinishedClassEntity.Data aData : data) {
                ClassRecord record = buildRecord(aData, timeFormat);
                list.add(record);
                if (!dateKeys.contains(record.dateKey)) {
                    dateKeys.add(record.dateKey);
                    int dayOffset = DateUtil.getDayOffset(aData.begin_time);
                    dateTimes.add(dayOffset);
                }
            }
        }
        return list;
    }

    /**
     * Builds one section per entry in dates, in the order of dates, and gathers every class whose
     * dateKey matches. dates and dayOffsets are read at the same index, and sections that collect
     * no classes are skipped. A null or empty class list clears all three output lists instead.
     * Each date scans the whole class list, so the cost is the number of dates times the number of
     * classes.
     */
    public void groupByDate(ArrayList<ClassRecord> classes,
                            ArrayList<String> dates, ArrayList<Integer> dayOffsets, ArrayList<HistorySection> groups) {
        if (classes == null || classes.size() == 0) {
            dates.clear();
            dayOffsets.clear();
            groups.clear();
            return;
        }
        int classCount = classes.size();
        int dateCount = dates.size();
        for (int i = 0; i < dateCount; i++) {
            HistorySection group = new HistorySection();
            group.date = dates.get(i);
            group.dayOffset = dayOffsets.get(i);
            for (int j = 0; j < classCount; j++) {
                if (classes.get(j).dateKey.equals(dates.get(i))) {
                    group.items.add(classes.get(j));
                }
            }
            if (group.items.size() > 0) {
                groups.add(group);
            }
        }
    }

    /**
     * Fetches page pageIndex and merges it into the sections already shown. The page is first
     * grouped on its own. If its first section has the date of the last shown section, because one
     * day spans two pages, those records join that section; otherwise the first section is added
     * as a new one. The page's remaining sections follow. For example, a shown last section X with
     * 3 records and a page with X of 2 and Y of 4 gives X with 5 records followed by Y.
     */
    private void loadNextPage() {
        refreshLayout.setRefreshing(true);
        ApiClient.getInstance().loadFinishedClasses(this, null, pageIndex,
                new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity entity) {
                        onLoaded((FinishedClassEntity) entity);
                    }

                    public void onLoaded(FinishedClassEntity result) {
                        loading = false;
                        footerView.setLoading(View.GONE);
                        refreshLayout.setRefreshing(false);
                        List<FinishedClassEntity.Data> data = result.data;
                        if (data == null || data.size() == 0) {
                            // An empty page sets loading again, so reaching the bottom stops
                            // requesting pages until a touch move in onTouch clears it.
                            loading = true;
                            footerView.setLoading(View.GONE);
                            Toast.makeText(ClassHistoryActivity.this, getString(R.string.not_course_record), Toast.LENGTH_SHORT).show();
                        } else {
                            pageTracker.updateHasMore(data.size());
                            ArrayList<String> dates = new ArrayList<>();
                            ArrayList<HistorySection> groups = new ArrayList<>();
                            ArrayList<Integer> dayOffsets = new ArrayList<>();
                            ArrayList<ClassRecord> classes = new ArrayList<>();
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            for (FinishedClassEntity.Data aData : data) {
                                ClassRecord record = buildRecord(aData, timeFormat);
                                classes.add(record);
                                if (!dates.contains(record.dateKey)) {
                                    dates.add(record.dateKey);
                                    int dayOffset = DateUtil.getDayOffset(aData.begin_time);
                                    dayOffsets.add(dayOffset);
                                }
                            }
                            groupByDate(classes, dates, dayOffsets, groups);
                            if (groups != null && groups.size() > 0) {
                                int groupCount = groups.size();
                                int dateGroupCount = dateGroups.size();
                                if (dateGroupCount != 0) {
                                    HistorySection firstGroup = groups.get(0);
                                    HistorySection lastGroup = dateGroups.get(dateGroupCount - 1);
                                    if (firstGroup.date.equals(lastGroup.date)) {
                                        int itemCount = firstGroup.items.size();
                                        for (int k = 0; k < itemCount; k++) {
                                            lastGroup.items.add(firstGroup.items.get(k));
                                        }
                                    } else {
                                        dateGroups.add(firstGroup);
                                    }
                                    // Sections after the first are appended only when they have a
                                    // date.
                                    for (int i = 1; i < groupCount; i++) {
                                        if (!TextUtils.isEmpty(groups.get(i).date)) {
                                            dateGroups.add(groups.get(i));
                                        }
                                    }
                                }
                            }
                            classAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        refreshLayout.setRefreshing(false);
                        // A failed page steps pageIndex back so the next attempt asks for the same
                        // page. loading is not cleared here, so a touch move must re-arm paging.
                        if (pageIndex > 1) {
                            pageIndex--;
                            footerView.setLoading(View.GONE);
                        }
                        super.onFailed(entity);
                    }
                });
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads. A bottom pull just stops the spinner, since paging is
        // driven by scrolling.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refreshClasses();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
                break;
            }
            // When scrolling stops with the last row, a footer, visible and no load pending, the
            // next page is requested if the tracker reports more and paging is enabled. pageIndex
            // is incremented before loadNextPage reads it.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!loading) {
                        if (pageTracker.getHasMore() && bottomRefreshEnabled) {
                            footerView.setLoading(View.VISIBLE);
                            loading = true;
                            pageIndex++;
                            loadNextPage();
                        } else {
                            footerView.setLoading(View.GONE);
                            LogUtil.debug(TAG, "filteredByDateBottomRefresh is not enabled");
                        }
                    }
                } else {
                    // Scrolling that stops anywhere other than the end hides the footer spinner.
                    footerView.setLoading(View.GONE);
                }
                break;
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent rawEvent) {
        switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move with a positive y clears loading, which re-arms scroll paging after a
                // load or an empty page.
                if (rawEvent.getY() > 0) {
                    loading = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                break;
            }

        }
        // Returning false leaves every touch to the list's own handling.
        return false;
    }
}

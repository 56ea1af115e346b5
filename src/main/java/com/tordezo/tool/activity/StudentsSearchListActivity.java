/*
 * Filters student groups handed over in the launching Intent by a typed keyword and shows the
 * matches. Each text change in the search box runs updateSearchResult. That method upper-cases the
 * keyword, passes every student of every group through findMatchedStudents, gives the MatchResult
 * list to the adapter, and switches between the result list and the no-data view. Tapping the
 * no-data view, scrolling by touch or pressing Enter hides the soft keyboard, and the cancel
 * button closes the screen.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.tordezo.BaseActivity2;
import com.tordezo.http.entity.StudentsOfTutorEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.StudentsAddressBookAdapter;
import com.tordezo.tool.adapter.StudentsSearchAdapter;
import com.tordezo.util.KeyboardUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生搜索
 **/
public class StudentsSearchListActivity extends BaseActivity2 {

    /**
     * Key under which the launcher stores an IntentData; loadIntentData reads it back with
     * getSerializableExtra.
     */
    public static final String EXTRA_DATA_KEY = "data_key";
    private ListView searchList;
    private View noDataView;
    private static final String TAG = "StudentsSearchListActivity";
    /**
     * Student groups to search. This stays null when the Intent carries no IntentData, and then
     * every search yields an empty list.
     */
    private List<StudentsAddressBookAdapter.GroupData> groups;
    private StudentsSearchAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_students_search_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentData();
        initViews();
    }


    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be an IntentData for this cast; a missing extra gives null and leaves
            // groups unset.
            IntentData intentData = (IntentData) intent.getSerializableExtra(EXTRA_DATA_KEY);
            if (intentData != null) {
                this.groups = intentData.groups;
            }
        }
    }

    private void initViews() {
        // The list and its adapter are built first, so the adapter exists before any text change
        // from the search input reaches updateSearchResult.
        initResultList();
        initSearchInput();
        initCancelButton();
        initNoDataView();
    }

    private void initNoDataView() {
        noDataView = $(R.id.rl_no_data);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(StudentsSearchListActivity.this, noDataView);
            }
        });
    }

    private void initCancelButton() {
        View cancel = $(R.id.tv_cancel_search);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSearchInput() {
        EditText et = (EditText) $(R.id.et_search);
        if (et != null) {
            et.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half of Enter hides the keyboard, so one press triggers it
                    // once. Returning false lets the event go on to the EditText's own handling.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        KeyboardUtil.hideSoftInput(StudentsSearchListActivity.this, v);
                    }
                    return false;
                }
            });
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, clearing the box included, reruns the search over the full group
                    // list.
                    if (s != null) {
                        String content = s.toString();
                        updateSearchResult(content);
                    }
                }
            });
        }
    }


    private void updateSearchResult(String keyword) {
        // Upper-casing here and in containsText makes the match case-insensitive. Typing "ab"
        // becomes "AB", which matches a nick "Abby" upper-cased to "ABBY".
        List<MatchResult> list = findMatchedStudents(keyword.toUpperCase());
        adapter.replaceItems(list);

        // An empty keyword matches nothing because containsText rejects it, so clearing the box
        // shows the no-data view instead of the list.
        boolean noData = list == null || list.isEmpty();
        UIUtil.setViewVisible(searchList, !noData);
        UIUtil.setViewVisible(noDataView, noData);
    }


    private List<MatchResult> findMatchedStudents(String keyword) {
        LogUtil.debug(TAG, "findMatchedStudents:" + keyword);
        List<MatchResult> matchedStudents = new ArrayList<>();
        if (groups != null) {
            //遍历每一组，如果没有，则跳过
            for (StudentsAddressBookAdapter.GroupData groupData : groups) {
                //遍历该组下的每一个人
                for (StudentsOfTutorEntity.Student student : groupData.students) {
                    //匹配规则：1.匹配昵称；2.匹配id
                    int matchType = MatchResult.MATCH_NONE;
                    // A nick match wins over an id match, so each student is added at most once
                    // and is tagged MATCH_NICK when both fields contain the keyword.
                    if (matchesNick(student, keyword)) {
                        matchType = MatchResult.MATCH_NICK;
                    } else if (matchesId(student, keyword)) {
                        matchType = MatchResult.MATCH_ID;
                    }
                    if (matchType != MatchResult.MATCH_NONE) {
                        //匹配到了，添加到返回列表
                        MatchResult matchResult = new MatchResult(student, matchType, keyword);
                        matchedStudents.add(matchResult);
                    }
                }
            }
        }
        return matchedStudents;
    }

    private boolean matchesId(StudentsOfTutorEntity.Student student, String keyword) {
        //匹配id
        return containsText(student.id, keyword);
    }

    private boolean matchesNick(StudentsOfTutorEntity.Student student, String keyword) {
        //匹配nick
        return containsText(student.nick, keyword);
    }


    /**
     * Substring test that is false when either string is null or empty. Only src is upper-cased
     * here; the keyword arrives already upper-cased from updateSearchResult.
     */
    private boolean containsText(String src, String keyword) {
        return !TextUtils.isEmpty(keyword)
                && !TextUtils.isEmpty(src)
                && src.toUpperCase().contains(keyword);
    }

    private void initResultList() {
        searchList = (ListView) $(R.id.lv_search);
        adapter = new StudentsSearchAdapter(this);
        searchList.setAdapter(adapter);
        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll hides the keyboard; fling and idle states are
                // ignored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyboardUtil.hideSoftInput(StudentsSearchListActivity.this, searchList);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Serializable wrapper for the groups passed through the Intent extra under EXTRA_DATA_KEY.
     */
    public static class IntentData implements Serializable{

        List<StudentsAddressBookAdapter.GroupData> groups;

        IntentData(List<StudentsAddressBookAdapter.GroupData> groups){
            this.groups = groups;
        }
    }

    /**
     * One search hit: the student, which field matched, and the upper-cased keyword used. The
     * field is MATCH_NICK or MATCH_ID, since findMatchedStudents never stores MATCH_NONE.
     */
    public static class MatchResult {

        public static final int MATCH_NONE = 0;
        public static final int MATCH_NICK = 1;
        public static final int MATCH_ID = 2;

        /**
         * 匹配成功的关键字
         **/
        public String keyword;

        /**
         * 匹配成功的学生
         **/
        public StudentsOfTutorEntity.Student student;
        /**
         * 匹配关键字的类型
         **/
        public int matchType = MATCH_NONE;

        MatchResult(StudentsOfTutorEntity.Student student,
                    int matchType,
                    String keyword) {
            this.student = student;
            this.matchType = matchType;
            this.keyword = keyword;
        }
    }
}

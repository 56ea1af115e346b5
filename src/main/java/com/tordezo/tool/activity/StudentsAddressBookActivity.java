/*
 * Shows the tutor's students in three expandable groups: new, logged in to the app, and never
 * logged in. onCreate creates the groups in that fixed order, binds the search bar and the list,
 * then requests students for the signed-in user's id. On success, each student is placed into
 * exactly one group and the adapter receives the group list. Tapping the search bar hands the same
 * group list to the search screen.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.tordezo.BaseActivity2;
import com.tordezo.http.ApiClient;
import com.tordezo.http.ApiService;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.StudentsOfTutorEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.adapter.StudentsAddressBookAdapter;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.tool.userdeta.UserProfileManger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 学生通讯录
 */
public class StudentsAddressBookActivity extends BaseActivity2 {
    private ExpandableListView listView;
    private StudentsAddressBookAdapter adapter;
    private List<StudentsAddressBookAdapter.GroupData> groups = new ArrayList<>();
    /**
     * These three fields point at the same objects stored in groups, so adding a student through
     * them also fills the list given to the adapter and to the search screen.
     */
    StudentsAddressBookAdapter.GroupData newStudentsGroup;
    StudentsAddressBookAdapter.GroupData loggedInGroup;
    StudentsAddressBookAdapter.GroupData neverLoggedInGroup;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_students_address_book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGroups();
        initViews();
        loadStudents();
    }

    private void initGroups() {
        newStudentsGroup = new StudentsAddressBookAdapter.GroupData(getString(R.string.new_students));
        loggedInGroup = new StudentsAddressBookAdapter.GroupData(getString(R.string.already_login_app_students));
        neverLoggedInGroup = new StudentsAddressBookAdapter.GroupData(getString(R.string.never_login_app_students));

        // Insertion order sets the positions isGroupEmpty indexes by: 0 new, 1 logged in, 2 never
        // logged in.
        groups.add(newStudentsGroup);
        groups.add(loggedInGroup);
        groups.add(neverLoggedInGroup);
    }

    private void initViews() {
        setupSearch();
        setupList();
    }

    private void setupSearch() {
        View searchView = $(R.id.rl_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets the groups as they are at tap time; showStudents makes
                // the search bar visible only once students arrive.
                Intent intent = new Intent(StudentsAddressBookActivity.this, StudentsSearchListActivity.class);
                StudentsSearchListActivity.IntentData data = new StudentsSearchListActivity.IntentData(groups);
                intent.putExtra("data_key", data);
                startActivity(intent);
            }
        });
    }

    private void setupList() {
        listView = (ExpandableListView) findViewById(R.id.lv_students);
        adapter = new StudentsAddressBookAdapter(StudentsAddressBookActivity.this);

        // Null removes the default expand/collapse arrow.
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so an empty group never expands; a group with
                // students expands as usual.
                return isGroupEmpty(groupPosition);

            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return onChildClicked(groupPosition,childPosition);
            }
        });
    }

    /**
     * Returning false leaves child clicks to the list's default handling.
     */
    private boolean onChildClicked(int groupPosition, int childPosition) {
        // 不处理
        return false;
    }

    private boolean isGroupEmpty(int groupPosition) {
        return groups.get(groupPosition).students.isEmpty();
    }

    private void loadStudents() {
        // With no stored user id, no request is made and the groups stay empty.
        final String id = UserProfileManger.getInstance(this).getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ApiService instance = ApiClient.getInstance();
        // The listener given to the handler calls loadStudents again.
        instance.loadStudentsOfTutor(this, id, new LoadingResponseHandler(this, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStudents();
                    }
                }) {
            @Override
            public void onSuccess(BaseEntity entity) {
                handleStudents((StudentsOfTutorEntity) entity);
            }

            public void handleStudents(StudentsOfTutorEntity entity) {
                showStudents(entity);
            }
        });
    }

    private void showStudents(StudentsOfTutorEntity entity) {
        $(R.id.rl_search).setVisibility(View.VISIBLE);
        groupStudents(entity);
    }

    private void groupStudents(StudentsOfTutorEntity entity) {
        // A response without a list leaves the groups and the adapter unchanged.
        if (entity == null || entity.data == null || entity.data.list == null) {
            return;
        }
        List<StudentsOfTutorEntity.Student> students = entity.data.list;
        for (StudentsOfTutorEntity.Student student : students) {
            // Null entries are skipped rather than placed in a group.
            if (student == null) {
                continue;
            }
            // is_new takes priority, so a new student who has logged in still lands in the new
            // group; only non-new students are split by is_login.
            StudentsAddressBookAdapter.GroupData targetGroup = student.is_new ? newStudentsGroup :
                    student.is_login ? loggedInGroup : neverLoggedInGroup;
            targetGroup.students.add(student);
        }
        // The adapter always receives the same list object, now holding the filled groups.
        adapter.setGroups(groups);
    }
}

/*
 * Shows the user's favourite teachers as a paged list, with pull-to-refresh from the top and a
 * loading footer for the next page. Every load goes through loadTeachers, which requests the
 * current page and merges the reply into the adapter. The fields page, loading and noMoreData are
 * shared by that callback, the scroll listener, the refresh listener, the unfavourite flow and the
 * event handler. Stopping at the bottom of the list increments page and loads it, while a refresh,
 * a successful removal or a refresh event sets page back to 1. Taps open
 * ReservationFormCidActivity with the teacher's data, and long presses offer CheckTeacherActivity
 * or removal.
 */
package com.tordezo.tool.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TeacherEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.CheckTeacherActivity;
import com.tordezo.tool.activity.ReservationFormCidActivity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayout;
import com.tordezo.tool.widgets.SwipyRefresh.SwipyRefreshLayoutDirection;
import com.tordezo.tool.widgets.TeacherAdapter;
import com.tordezo.tool.widgets.LoadingView;
import com.tordezo.util.NumberParser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTeachersFragment extends BaseFragment implements View.OnTouchListener, AbsListView.OnScrollListener {

    /**
     * Sent unchanged as the isFromReservationFormCidActivity extra when the detail screen is
     * opened from the long-press menu.
     */
    private String fromReservation = "0";
    ListView listView;
    Context appContext;
    TeacherAdapter adapter;
    List<TeacherEntity.Teacher> teachers;
    private SwipyRefreshLayout refreshLayout;
    /**
     * One-based number of the last requested page; it is rolled back by one when a later page
     * fails or comes back empty, so it stays on the last page that returned data.
     */
    private int page = 1;
    /**
     * Set when the scroll listener starts a next-page request and cleared when that page arrives
     * or fails, so idle scroll events at the bottom do not fire duplicate requests.
     */
    private Boolean loading = false;
    /**
     * Once true, reaching the bottom no longer requests pages; only a pull-to-refresh from the top
     * clears it.
     */
    private boolean noMoreData = false;
    private LoadingView loadingFooter;
    private View emptyView;

    /**
     * String posted on the default EventBus to make this fragment reload its first page.
     */
    public static String REFRESH_EVENT = "fresh.favorites.teacher";

    /**
     * This reloads from page 1.
     */
    public void onEvent(String event) {
        // EventBus hands every posted String to this method, so any other string is ignored.
        if (event.equals(REFRESH_EVENT)) {
            page = 1;
            loadTeachers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and is used to build the intents below.
        appContext = getActivity().getApplicationContext();
        // Balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.SwipyRefresh_Favorites);
        listView = (ListView) view.findViewById(R.id.list_favorites);
        emptyView = view.findViewById(R.id.fragment_remind);
        teachers = new ArrayList<>();

        loadingFooter = new LoadingView(getActivity());

        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        // The footer is added before setAdapter; the ListView then wraps the adapter, and the
        // footer row reports id -1, which both click listeners use to skip it.
        listView.addFooterView(loadingFooter);
        adapter = new TeacherAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a header, positions other than the footer match indices in teachers.
                if (id == -1 || teachers == null) {
                    return;
                }

                TeacherEntity.Teacher teacher = teachers.get(position);
                if (teacher != null) {
                    Intent intent = new Intent(appContext, ReservationFormCidActivity.class);
                    intent.putExtra("teacherId", teacher.id);
                    intent.putExtra("teacherName", teacher.nickname);
                    intent.putExtra("teacherAvatar", teacher.pic);
                    intent.putExtra("teacherNum", teacher.studentFaves);
                    intent.putExtra("teacherPercent", teacher.good_cmt_rate);
                    intent.putStringArrayListExtra("teacherMarks", teacher.marks);
                    intent.putExtra("teacherType", NumberParser.parseInt(teacher.catalog, 0));
                    intent.putExtra("timePosition", -1);
                    intent.putExtra("isFav", teacher.isMyFave);
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // the loading footer has no teacher behind it
                if (id == -1) {
                    return false;
                }
                // Order matters: the switch below maps index 0 to the detail screen and index 1 to
                // the removal confirmation.
                String[] items = {"查看老师详情", "取消收藏"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(teachers.get(position).nickname);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(appContext, CheckTeacherActivity.class);
                                intent.putExtra("isFromReservationFormCidActivity", fromReservation);
                                intent.putExtra("teacherID", teachers.get(position).id);
                                intent.putExtra("teacherName", teachers.get(position).nickname);
                                intent.putExtra("teacherSrcLink", teachers.get(position).pic);
                                startActivity(intent);
                                break;
                            case 1:
                                List<String> ids = new ArrayList<>();
                                ids.add(teachers.get(position).id);
                                // 取消收藏老师
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("取消收藏")
                                        .setMessage("确认取消收藏外教 " + teachers.get(position).nickname + " ?")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                List<String> ids = new ArrayList<String>();
                                                ids.add(teachers.get(position).id);
                                                // Sends the single selected id together with the
                                                // stored user id; on success the list is reloaded
                                                // from page 1 so the removed teacher disappears.
                                                ApiClient.getInstance().removeFavoriteTeachers(getContext(), UserProfileManger
                                                        .getInstance(appContext).getId(), ids, new AsyncHttpClientUtil.ResponseHandler() {
                                                    @Override
                                                    public void onSuccess(BaseEntity entity) {
                                                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                                        page = 1;
                                                        loadTeachers();
                                                    }

                                                });
                                            }
                                        }).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });


       refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                // Only a pull from the top refreshes; it also clears both paging flags so paging
                // can resume after an earlier end or failure.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    loading = false;
                    noMoreData = false;
                    loadTeachers();
                }
            }
        });
        loadTeachers();
        return view;
    }


    /**
     * Requests the current page and, in the callback, replaces the list for page 1, appends for
     * later pages or shows the empty view; replies are dropped once the fragment is no longer
     * attached to an activity.
     */
    private void loadTeachers() {
        if (page == 1) {
            // Posting to the list queues the spinner change on the UI thread rather than setting
            // it at once, including when this runs from onCreateView.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        ApiClient.getInstance().loadFavoriteTeachers(getContext(),page, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                TeacherEntity teacherRes = (TeacherEntity) entity;
                handleTeachers(teacherRes);
            }

            public void handleTeachers(TeacherEntity teacherRes) {
                // Replies that arrive after the fragment has left its activity are ignored, since
                // the views and toasts below need it.
                if(getActivity() != null){
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                    if(teacherRes.data != null && teacherRes.data.size() > 0){
                        emptyView.setVisibility(View.GONE);
                        // On page 1 the reply becomes both the adapter's data and the teachers
                        // list read by the click listeners, keeping positions aligned.
                        if(page ==1){
                            adapter.setTeachers(teacherRes.data);
                            teachers = teacherRes.data;
                        }else{
                            // Later pages are appended to teachers, which on page 1 was set to the
                            // same list handed to the adapter; notifyDataSetChanged below then
                            // redraws.
                            for(TeacherEntity.Teacher t:teacherRes.data){
                                teachers.add(t);
                            }
                            loadingFooter.setLoading(View.GONE);
                            loading = false;
                        }
                    }else if(page > 1){
                        if(getActivity() != null) {
                            // Example: pages 1 and 2 are shown, stopping at the bottom asks for
                            // page 3, and it comes back empty; page drops back to 2 and noMoreData
                            // blocks further requests until a top refresh.
                            page --;
                            loadingFooter.setLoading(View.GONE);
                            noMoreData = true;
                            Toast.makeText(getActivity(), R.string.have_no_teachers,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Empty first page: the adapter gets a new empty list and the empty view
                        // is shown; this teachers is a local list, not the field.
                        ArrayList<TeacherEntity.Teacher> teachers=new ArrayList<>();
                        adapter.setTeachers(teachers);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                if(getActivity() != null){
                    // A failed first page only stops the spinner; a failed later page rolls page
                    // back and clears loading, so the next idle stop at the bottom retries the
                    // same page.
                    if(page <= 1) {
                        refreshLayout.setRefreshing(false);
                    }else{
                        page--;
                        loadingFooter.setLoading(View.GONE);
                        loading = false;
                    }
                    // Error code 101 also ends paging, on top of the rollback above.
                    if(entity.getErrorCode() == 101){
                        noMoreData = true;
                    }
                    // Reached only while attached, after the local paging state has been updated.
                    super.onFailed(entity);
                }

            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case ListView.OnScrollListener.SCROLL_STATE_IDLE:
                // getCount includes the footer, so with 10 teachers the count is 11 and the check
                // passes when the footer at position 10 is the last visible row.
                if (view.getLastVisiblePosition() == view.getCount() - 1) { //如果滚动到最后一行

                    if(!loading && !noMoreData){
                        loadingFooter.setLoading(View.VISIBLE);
                        loading = true;
                        // page is advanced before the request; the callbacks roll it back if that
                        // page fails or returns nothing.
                        page++;
                        loadTeachers();
                    }
                } else {
                    // Stopping anywhere above the bottom hides the footer.
                    loadingFooter.setLoading(View.GONE);
                }
                break;
            case ListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            default:
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Touches inside the list are not consumed here. Returning false leaves normal
     * scrolling and clicks to the list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits so multi-touch actions such as ACTION_POINTER_DOWN
        // match their constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return false;
    } // onTouch

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from holding and calling this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

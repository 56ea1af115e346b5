/*
 * Lists the teachers the current user is bound to and opens a teacher's detail screen on tap. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy, and a CancelBindSucc
 * or Holder event reloads the list. onCreateView builds a QuickAdapter that binds each teacher
 * row, then calls loadTeachers. loadTeachers shows a blocking progress dialog and fetches the
 * bound teachers. It then either shows the empty reminder or fills both the adapter and the
 * teachers list that clicks read from.
 */
package com.tordezo.tool.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CancelBindSucc;
import com.tordezo.http.entity.MyBoundTeacherDetailEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.CheckTeacherActivity;
import com.tordezo.util.ImageLoaderUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BoundTeachersFragment extends BaseFragment {
    /**
     * Item clicks read this list by position. Each non-empty load replaces it with the server
     * list, keeping it in step with the adapter's rows.
     */
    ArrayList<MyBoundTeacherDetailEntity.BoundTeacherDetail> teachers = new ArrayList<MyBoundTeacherDetailEntity.BoundTeacherDetail>();
    QuickAdapter<MyBoundTeacherDetailEntity.BoundTeacherDetail> adapter;

    /**
     * Shown when a load returns no teachers, hidden when it returns at least one.
     */
    View emptyRemindView;

    /**
     * Reloads the whole list whenever a CancelBindSucc event is posted.
     */
    public void onEvent(CancelBindSucc e) {
        loadTeachers();
    }

    /**
     * Any posted Holder event also triggers a full reload; the event's content is not read.
     */
    public void onEvent(com.tordezo.model.Holder holder) {
        loadTeachers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; in between, every matching event triggers
        // loadTeachers.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_my_bound_teachers_list_activity, container, false);
        ListView list = (ListView) contentView.findViewById(R.id.lv_my_bound_teacher);
        emptyRemindView = contentView.findViewById(R.id.ll_empty_remind);
        adapter = new QuickAdapter<MyBoundTeacherDetailEntity.BoundTeacherDetail>(getActivity(), R.layout.item_my_bound_teacher_layout) {

            @Override
            protected void convert(BaseAdapterHelper holder, MyBoundTeacherDetailEntity.BoundTeacherDetail bean) {
                RoundedImageView iv_pic = (RoundedImageView) holder.getView(R.id.list_bing_iv_pic);
                TextView tv_name = (TextView) holder.getView(R.id.list_bind_tv_name);
                TextView tv_percent = (TextView) holder.getView(R.id.bind_tvPercent);
                TextView tv_favor = (TextView) holder.getView(R.id.bind_tvNumber);
                TextView tv_left_days = (TextView) holder.getView(R.id.bind_teacher_left_day);
                ImageView ou_fei = (ImageView) holder.getView(R.id.iv_ou_fei);
                ImageView iv_50 = (ImageView) holder.getView(R.id.iv_50_20);
                ImageView iv_level = (ImageView) holder.getView(R.id.iv_level_star);
                ImageView iv_tosel = (ImageView) holder.getView(R.id.iv_tosel);
                ImageView iv_cn = (ImageView) holder.getView(R.id.iv_cn);
                ImageView iv_authentication = (ImageView) holder.getView(R.id.iv_authentication);

                if (!TextUtils.isEmpty(bean.pic)) {
                    ImageLoaderUtil.loadAndFillImage(bean.pic,iv_pic, ImageLoaderUtil.defaultOptions());
                }

                if (!TextUtils.isEmpty(bean.nickname)) {
                    tv_name.setText(bean.nickname);
                }

                // The rate is shown with a percent sign appended, so a rate of "98" displays as
                // "98%".
                if (!TextUtils.isEmpty(bean.good_cmt_rate)) {
                    tv_percent.setText(bean.good_cmt_rate + "%");
                }
                if (!TextUtils.isEmpty(bean.studentFaves)) {
                    tv_favor.setText(bean.studentFaves);
                }
                // A catalog of "1" shows the teacher's remaining days and the teacher_fei badge.
                // Any other catalog, including null, shows "——" and teacher_ou.
                if (String.valueOf(1).equals(bean.catalog)) {
                    tv_left_days.setText(bean.left_days);
                } else {
                    tv_left_days.setText("——");
                }


                if (String.valueOf(1).equals(bean.catalog)) {
                    ou_fei.setImageResource(R.drawable.teacher_fei);
                } else {
                    ou_fei.setImageResource(R.drawable.teacher_ou);
                }



                // Finding a mark code switches its badge on, and its absence switches the badge
                // off. With null marks every badge is off.
                if (bean.marks != null) {
                    // Each badge is tested on its own against its mark code, so one teacher can
                    // show several badges at once.
                    if (bean.marks.contains("14")) {
                        iv_50.setVisibility(View.VISIBLE);
                    } else {
                        iv_50.setVisibility(View.GONE);
                    }

                    if (bean.marks.contains("15")) {
                        iv_level.setVisibility(View.VISIBLE);
                    } else {
                        iv_level.setVisibility(View.GONE);
                    }

                    if (bean.marks.contains("13")) {
                        iv_cn.setVisibility(View.VISIBLE);
                    } else {
                        iv_cn.setVisibility(View.GONE);
                    }

                    if (bean.marks.contains("1")) {
                        iv_tosel.setVisibility(View.VISIBLE);
                    } else {
                        iv_tosel.setVisibility(View.GONE);
                    }

                    if (bean.marks.contains("12")) {
                        iv_authentication.setVisibility(View.VISIBLE);
                    } else {
                        iv_authentication.setVisibility(View.GONE);
                    }
                } else {
                    iv_50.setVisibility(View.GONE);
                    iv_level.setVisibility(View.GONE);
                    iv_cn.setVisibility(View.GONE);
                    iv_tosel.setVisibility(View.GONE);
                    iv_authentication.setVisibility(View.GONE);
                }
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the first non-empty load do nothing. After that, the position
                // indexes teachers, which holds the same list the adapter was filled with.
                if (teachers.size() != 0) {
                    Intent intent = new Intent(getActivity(), CheckTeacherActivity.class);
                    MyBoundTeacherDetailEntity.BoundTeacherDetail teacherDetail = teachers.get(position);
                    // CheckTeacherActivity receives the id, nickname and picture link under the
                    // keys teacherID, teacherName and teacherSrcLink.
                    intent.putExtra("teacherID", teacherDetail.id);
                    intent.putExtra("teacherName",teacherDetail.nickname);
                    intent.putExtra("teacherSrcLink", teacherDetail.pic);
                    startActivity(intent);
                }
            }
        });
        // Loading starts after the adapter is attached to the list, so on this path the response
        // always has an adapter to fill.
        loadTeachers();

        return contentView;
    }

    private void loadTeachers() {
        // The user cannot dismiss the dialog; only the success or failure callback closes it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.progress_waitting));
        progressDialog.show();

        ApiClient.getInstance().loadMyBoundTeachers(getActivity(), new AsyncHttpClientUtil.ResponseHandler<MyBoundTeacherDetailEntity>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onSuccess(MyBoundTeacherDetailEntity result) {
                progressDialog.cancel();
                // Old rows are cleared on every successful load, so a reload replaces the list
                // rather than appending to it.
                adapter.clear();
                // A null or empty data list shows the empty reminder and leaves the adapter empty.
                if (result.data == null || result.data.size() == 0) {
                    emptyRemindView.setVisibility(View.VISIBLE);
                } else {
                    emptyRemindView.setVisibility(View.GONE);
                    teachers = result.data;
                    adapter.addAll(result.data);

                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseEntity result) {
                // The dialog is closed before the base failure handling runs.
                progressDialog.cancel();
                super.onFailed(result);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event-driven reloads once the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

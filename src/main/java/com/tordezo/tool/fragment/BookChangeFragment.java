/*
 * Shows a teacher's class materials in a pinned-header section list. newInstance packs the teacher
 * id, course id, teacher name and a from-teacher-detail flag into the fragment arguments.
 * onViewCreated reads them back, builds the section adapter from them and calls loadMaterials.
 * loadMaterials shows a progress wheel, requests the teacher's materials and hands the returned
 * sections to the adapter.
 */
package com.tordezo.tool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.ClassMaterialEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.PinnedHeader.BookSectionAdapter;
import com.tordezo.tool.widgets.PinnedHeader.PinnedHeaderListView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class BookChangeFragment extends BaseFragment{
    private PinnedHeaderListView listView;
    private String teacherId;
    private String courseId;
    private String teacherName;
    private boolean isFromTeacherDetail;
    private BookSectionAdapter adapter;

    private ProgressWheel progressWheel;

    /**
     * The argument keys written here must match the ones read in onViewCreated; the teacher id is
     * stored under "tid".
     */
    public static BookChangeFragment newInstance(String teacherId, String courseId, boolean isFromTeacherDetail,String teacherName) {
        BookChangeFragment fragment = new BookChangeFragment();
        Bundle args = new Bundle();
        args.putString("tid", teacherId);
        args.putString("courseId", courseId);
        args.putString("teacherName", teacherName);
        args.putBoolean("isFromTeacherDetail",isFromTeacherDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent view, so its root gets no layout parameters from
        // a container.
        return inflater.inflate(R.layout.fragment_book, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progress);
        listView = (PinnedHeaderListView) view.findViewById(R.id.listRecommend);
        Bundle args = getArguments();
        teacherId = args.getString("tid");
        courseId = args.getString("courseId");
        isFromTeacherDetail = args.getBoolean("isFromTeacherDetail");
        teacherName = args.getString("teacherName");

        // The adapter is created empty from the course, flag, name and teacher id before any data
        // arrives; loadMaterials fills its sections later.
        adapter = new BookSectionAdapter(getActivity(),courseId,isFromTeacherDetail,teacherName,teacherId);
        listView.setAdapter(adapter);
        loadMaterials();
    }

    private void loadMaterials() {
        progressWheel.setVisibility(View.VISIBLE);
        // The request is keyed only by teacherId; courseId goes to the adapter, not to the server
        // call.
        ApiClient.getInstance().loadClassMaterials(getContext(), teacherId,
                new AsyncHttpClientUtil.ResponseHandler<ClassMaterialEntity>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                    }

                    @Override
                    public void onSuccess(ClassMaterialEntity result) {
                        // The response may arrive after the fragment has left its activity; in
                        // that case the list and the wheel are left untouched.
                        if(getActivity() != null){
                            adapter.setSections(result.data);
                            adapter.notifyDataSetChanged();
                            progressWheel.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity result) {
                        // The wheel is hidden before the base handler runs its own failure
                        // handling.
                        progressWheel.setVisibility(View.GONE);
                        super.onFailed(result);
                    }
                });
    }

}

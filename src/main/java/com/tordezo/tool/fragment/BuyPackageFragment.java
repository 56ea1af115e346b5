/*
 * Shows the purchasable course price entries as image-and-title rows and routes a tapped entry to
 * the matching purchase screen. onActivityCreated sets up the list and adapter and starts
 * loadPriceList; the retry button wired in onViewCreated resets the helper state and loads again.
 * loadPriceList shows a progress dialog and the helper's loading state. On success it adds the
 * entries to the adapter or shows the empty view; on failure it hands the error to handleError. A
 * tap logs an analytics event with the entry's catalog and buy type before choosing the
 * destination activity.
 */
package com.tordezo.tool.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.BuyCoursePriceListEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ChooseBuyBusinessDetailActivity;
import com.tordezo.tool.activity.ChooseBuyCourseDetailActivity;
import com.tordezo.tool.activity.ChooseBuyEuropePackageActivity;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyPackageFragment extends BaseFragment {

    private QuickAdapter<BuyCoursePriceListEntity.CoursePriceData> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_buy_acoin, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The retry button belongs to the base class helper and may be absent, so the listener is
        // set only when it exists.
        if (helper.retryButton != null) {
            helper.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.resetState();
                    loadPriceList();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is looked up through the activity's view hierarchy, so this lookup needs the
        // fragment view already attached to the activity.
        ListView lv = (ListView) getActivity().findViewById(R.id.lv_buy_acoin);
        adapter = new QuickAdapter<BuyCoursePriceListEntity.CoursePriceData>(getActivity(), R.layout.item_lv_buy_a_coin) {
            @Override
            protected void convert(BaseAdapterHelper holder, BuyCoursePriceListEntity.CoursePriceData bean) {
                ImageView iv_content = (ImageView) holder.getView(R.id.image_content);
                if (!TextUtils.isEmpty(bean.image)) {
                    // Rows with an empty image URL skip the image load.
                    ImageLoader.getInstance().displayImage(bean.image,iv_content,ImageLoaderUtil.optionsForResId(R.drawable.price_list_loading));
                }
                TextView tv_introduction = (TextView) holder.getView(R.id.tv_price_introduction);
                if (!TextUtils.isEmpty(bean.title)) {
                    tv_introduction.setText(bean.title);
                }
            }
        };
        lv.setAdapter(adapter);
        // The request starts before the click listener is set; the listener reads the adapter only
        // when a row is tapped.
        loadPriceList();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuyCoursePriceListEntity.CoursePriceData coursePriceData = null;
                // With no adapter or no rows, the entry stays null and the tap does nothing.
                if (adapter != null && adapter.getCount() != 0) {
                    coursePriceData = adapter.getItem(position);
                }
                if (coursePriceData != null) {
                    // The analytics event settings_buy_class_item carries the entry's catalog and
                    // buy_type as parameters.
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("catalog",coursePriceData.catalog);
                    map.put("type",coursePriceData.buy_type);
                    MobclickAgent.onEvent(view.getContext(),"settings_buy_class_item",map);

                    // A buy_type equal to BUY_TYPE takes precedence over everything else and opens
                    // the business detail screen with no extras.
                    if (BuyCoursePriceListEntity.BUY_TYPE.equals(coursePriceData.buy_type)) {
                        Intent intent = new Intent(getActivity(), ChooseBuyBusinessDetailActivity.class);
                        startActivity(intent);
                    } else {
                        // A package-type entry in either the Europe or the Philippines catalog
                        // opens ChooseBuyEuropePackageActivity. Every other entry, such as a
                        // Europe entry whose type is not the package type, opens
                        // ChooseBuyCourseDetailActivity. Both receive catalog and type as extras.
                        if (BuyCoursePriceListEntity.EUROPE_CATALOG.equals(coursePriceData.catalog) &&
                                BuyCoursePriceListEntity.COURSE_TYPE_PACKAGE.equals(coursePriceData.type)) {
                            Intent intent = new Intent(getActivity(), ChooseBuyEuropePackageActivity.class);
                            intent.putExtra("catalog", coursePriceData.catalog);
                            intent.putExtra("type", coursePriceData.type);
                            startActivity(intent);
                        } else if (BuyCoursePriceListEntity.PHILIPPINES_CATALOG.equals(coursePriceData.catalog) &&
                                BuyCoursePriceListEntity.COURSE_TYPE_PACKAGE.equals(coursePriceData.type)) {
                            Intent intent = new Intent(getActivity(), ChooseBuyEuropePackageActivity.class);
                            intent.putExtra("catalog", coursePriceData.catalog);
                            intent.putExtra("type", coursePriceData.type);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ChooseBuyCourseDetailActivity.class);
                            intent.putExtra("catalog", coursePriceData.catalog);
                            intent.putExtra("type", coursePriceData.type);
                            startActivity(intent);
                        }
                    }
                }


            }
        });
    }

    private void loadPriceList() {
        // Either callback closes the dialog once the request finishes.
        final Dialog dialog = DialogUtil.createProgressDialog(getActivity(),
                getString(R.string.wait_teacher_tools), true);
        dialog.show();
        // The helper state is reset before the loading state is shown, in the same order the retry
        // button uses.
        helper.resetState();
        helper.showLoading();
        ApiClient.getInstance().loadCoursePriceList(getActivity(),
                new AsyncHttpClientUtil.ResponseHandler<BuyCoursePriceListEntity>() {
                    @Override
                    public void onSuccess(BuyCoursePriceListEntity result) {
                        dialog.cancel();
                        // A null result or null data leaves the list and the helper as they are;
                        // an empty list shows the empty view and adds nothing.
                        if (result != null && result.data != null) {
                            showEmptyState(result.data);
                            adapter.addAll(result.data);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(BaseEntity result) {
                        // The toast decision runs before the dialog closes and uses the adapter
                        // count at the moment of failure.
                        handleError(result);
                        dialog.cancel();
                        // An error code of 411 also reveals the container_no_direction layout,
                        // found through the activity's view hierarchy.
                        if (result.errorCode == 411) {
                            LinearLayout mLinearLayout = (LinearLayout) getActivity().findViewById(R.id.container_no_direction);
                            mLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void showEmptyState(List<BuyCoursePriceListEntity.CoursePriceData> data) {
        // Only a null or empty list switches to the empty view; a non-empty list leaves the helper
        // state untouched here.
        if (data == null || data.isEmpty())
            helper.showEmptyView();
    }

    // No toast for a -1234 error while the empty list state is already shown
    private void handleError(BaseEntity result) {
        boolean needShowToast = true;
        // All three conditions must hold to suppress the toast; a null adapter keeps the toast
        // shown.
        if (result.getErrorCode() == -1234 && adapter != null && adapter.getCount() <= 0 && helper.isEmptyState()) {
            needShowToast = false;
        }
        if (needShowToast)
            showToast(result.getErrorMsg());
    }

}

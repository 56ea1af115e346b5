/*
 * Lists the user's orders page by page, lets an unpaid order be deleted, and starts payment for an
 * order. Every load goes through loadOrders, which requests pageNo + 1. resetAndLoad sets pageNo
 * back to 0 and raises loadGeneration, so results of requests started before a reset are dropped.
 * A helper attached to the list calls loadOrders again when it reaches the bottom. onButtonClick
 * wires up the pay layout's channel rows, and requestPayment extracts a charge from the server's
 * reply and passes it to a payment activity. onActivityResult reports the outcome and, on success,
 * refreshes the balance and reloads from the first page.
 */
package com.tordezo.tool.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.tordezo.BaseFragment;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.OrderListEntity;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.OrderListAdapter;
import com.tordezo.util.BottomLoadingUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.UserAcoinManager;

import java.util.ArrayList;

public class packageHistoryFragment extends BaseFragment implements OrderListAdapter.OnButtonClickListener, OrderListAdapter.OnItemLongClickListener
{
    private static final String TAG = "CartFragment";
    /**
     * Orders whose status equals this value ignore delete clicks. Any other status, including
     * null, asks for deletion.
     */
    private static final String STATUS_PAID = "1";

    private ArrayList<OrderListEntity.Data> orders;
    private OrderListAdapter orderAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Count of pages applied so far, with 0 meaning none. It rises only when a result for the
     * current generation is applied, not when a request is sent.
     */
    private int pageNo = 0;
    /**
     * Raised on every reset. Each request keeps the value it started with, and its result is
     * ignored if this has changed. For example, if page 3 is still loading when the user pulls to
     * refresh, the generation goes from 1 to 2, so the late page 3 result cannot be appended to
     * the fresh list.
     */
    private int loadGeneration = 0;
    private BottomLoadingUtil pagingHelper = new BottomLoadingUtil();

    /**
     * Channel strings sent to the server with a repay request. The pay layout here offers the WX
     * and ALIPAY values.
     */
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_ALIPAY_WAP = "alipay_wap";
    public static final String CHANNEL_UPMP = "upmp";
    public static final String CHANNEL_WX = "wx";
    public static final String CHANNEL_WX_PUB = "wx_pub";

    /**
     * Identifies the payment activity's result in onActivityResult.
     */
    private static final int REQUEST_CODE_PAY = 1401;

    private UserProfileManger userProfileManager;

    private com.f.a.a.a payDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cart, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.cart_srl);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });

        listView = (ListView) getActivity().findViewById(R.id.list_cart);

        // Created once and then only cleared, appended to or removed from, each followed by
        // notifyDataSetChanged, rather than being replaced.
        orders = new ArrayList<>();

        // The helper invokes loadOrders when the list is scrolled to the bottom. It is told each
        // page's size and is stopped when each request finishes.
        pagingHelper.attach(getActivity(), listView, 10);
        pagingHelper.addScrollListener();
        pagingHelper.setLoadMoreListener(new BottomLoadingUtil.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders();
            }
        });

        orderAdapter = new OrderListAdapter(getActivity(), orders);
        listView.setAdapter(orderAdapter);

        userProfileManager = UserProfileManger.getInstance(getActivity().getApplicationContext());

        orderAdapter.setLongClickListener(this);
        orderAdapter.setButtonListener(this);
        reloadOrders();
    }

    /**
     * Used for loads the user did not start by pulling. A pull already shows its own spinner, so
     * onRefresh calls resetAndLoad directly.
     */
    private void reloadOrders() {
        showRefreshIndicator();
        resetAndLoad();
    }

    /**
     * Old rows stay visible until the first page arrives, because the list is cleared only when
     * that result is applied.
     */
    private void resetAndLoad() {
        LogUtil.log(TAG, "initLoadImpl");
        pageNo = 0;
        loadGeneration++;
        loadOrders();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(int position, View view) {
        // A paid order's click does nothing. Otherwise a confirmation names the order, and
        // deletion is sent only when the user confirms.
        if (!STATUS_PAID.equals(orders.get(position).status)) {
            final OrderListEntity.Data shown = orders.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(orders.get(position).title);
            builder.setMessage(getString(R.string.pay_is_delete_order) + ":" + orders.get(position).order_id + "?");
            builder.setNegativeButton(getString(R.string.dialog_cancel), null);
            builder.setPositiveButton(getString(R.string.pay_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The order is captured when the dialog is shown and later removed by reference
                    // rather than by index. If the list is reloaded in between, a different row is
                    // not removed.
                    final OrderListEntity.Data data = shown;
                    ApiClient.getInstance().deleteRecord(getContext(), data.order_id, new AsyncHttpClientUtil.ResponseHandler() {
                        @Override
                        public void onSuccess(BaseEntity entity) {
                            if (getActivity() != null) {
                                if (orders != null)
                                    orders.remove(data);
                                orderAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailed(BaseEntity entity) {
                            super.onFailed(entity);
                        }
                    });
                }
            });
            builder.show();
        }
    }


    private void showRefreshIndicator() {
        // Posted to the list so the spinner is switched on after the current layout pass.
        listView.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Requests the page after the last applied one, leaving pageNo unchanged until the result is
     * accepted.
     */
    private void loadOrders() {
        int nextPageNo = pageNo + 1;
        // Captured now so the handler can tell whether a reset happened while this request was in
        // flight.
        final int generation = loadGeneration;
        LogUtil.log(TAG, "load pageNo:" + nextPageNo);


        ApiClient.getInstance().loadOrders(getContext(), nextPageNo, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                handleOrderPage((OrderListEntity) entity);
            }

            public void handleOrderPage(OrderListEntity entity) {
                if (packageHistoryFragment.this.getActivity() == null) {
                    return;
                }
                if (generation != loadGeneration) {
                    return;
                }

                // After a reset, pageNo goes from 0 to 1 here, so the first result clears the old
                // rows before adding its own.
                pageNo++;
                refreshLayout.setRefreshing(false);
                boolean firstPage = BottomLoadingUtil.isFirstPage(pageNo);

                if (entity.data != null) {
                    // Passes the received count to the paging helper. A null data field skips
                    // this.
                    pagingHelper.setPageCount(entity.data.size());
                }


                if (firstPage) {
                    orders.clear();
                    orderAdapter.notifyDataSetChanged();
                }

                // With no data, a first-page result still leaves the list cleared and empty.
                if (entity.data == null) {
                    return;
                }

                if (entity.data != null) {
                    orders.addAll(entity.data);
                    orderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                // Only the pull spinner is stopped here. pageNo is unchanged, so the next load
                // asks for the same page.
                if (getActivity() == null) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                super.onFailed(entity);
            }

            @Override
            public void onFinish() {
                // Clears the helper's bottom-loading state when the request ends.
                pagingHelper.stopBottomLoading();
            }
        });
    }

    @Override
    public void onButtonClick(int position, View view) {
        // Builds the pay layout with its style and animation. Position is captured here, so the
        // order is looked up by this index only when a channel is picked.
        payDialog = new com.f.a.a.a(getActivity(), R.style.BottomViewTheme_Defalut, R.layout.pay_bottom_view);
        payDialog.a(R.style.BottomToTopAnim);
        payDialog.a(true);

        LinearLayout canceLayout = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_cancel);
        canceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel row only closes the pay layout and sends nothing.
                payDialog.c();
            }
        });
        LinearLayout wechatPayLayout = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_weixin);
        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayment(position, CHANNEL_WX);
            }
        });

        LinearLayout aliPayLayout = (LinearLayout) payDialog.b().findViewById(R.id.linear_pay_alipay);
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayment(position, CHANNEL_ALIPAY);
            }
        });
    }

    /**
     * Asks the server to reprice the order at that position for the chosen channel. Only the
     * raw-string success callback is used.
     */
    private void requestPayment(int position, final String channel) {
        ApiClient.getInstance().repayOrder(getContext(), orders.get(position).order_id, channel, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(String entity) {
                // the response carries the payment charge, so only its size is logged
                LogUtil.log("payNow", "onSuccess---" + entity.length());
                // Keeps the text from just after the "data": key up to the last closing brace,
                // which is the data value when it is the outer object's last field. For example,
                // {"code":0,"data":{"id":"x"}} yields {"id":"x"}. A reply without the key starts
                // nothing.
                if (entity.contains("\"data\":")) {
                    int index = entity.indexOf("\"data\":");
                    entity = entity.substring(index + "\"data\":".length(), entity.lastIndexOf("}"));
                    launchPayment(entity, channel);
                }
            }

            @Override
            public void onSuccess(BaseEntity entity) {

            }
        });
    }

    /**
     * Starts the payment activity by its class name inside this app's package, passing the charge
     * as an extra, so its outcome returns to onActivityResult under REQUEST_CODE_PAY.
     */
    protected void launchPayment(String entity, String channel) {
        Intent i = new Intent();
        String packageName = getActivity().getPackageName();
        ComponentName componentName = new ComponentName(packageName, "com.pingplusplus.android.PaymentActivity");
        i.setComponent(componentName);
        i.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", entity);
        startActivityForResult(i, REQUEST_CODE_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                // On "success", the pay layout is closed, the balance is refreshed and the list is
                // reloaded from the first page. An error_msg of "wx_app_not_installed" gets its
                // own toast, and any other outcome is only logged.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    Toast.makeText(getActivity(), getString(R.string.pay_sucess), Toast.LENGTH_SHORT).show();
                    if (payDialog != null) {
                        payDialog.c();
                    }
                    UserAcoinManager.getInstance(getContext()).refreshAcoin();
                    reloadOrders();
                } else if (data.getExtras().getString("error_msg").equals("wx_app_not_installed")) {
                    Toast.makeText(getActivity(), getString(R.string.pay_wx_not_install), Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("pay_result", data.getExtras().getString("pay_result"));
                    Log.e("error_msg", data.getExtras().getString("error_msg"));
                }
            }
        }
    }
}

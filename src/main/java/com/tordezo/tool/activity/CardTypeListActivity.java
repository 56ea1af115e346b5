/*
 * Lists the card categories the server reports, with a count for each; tapping a row opens
 * CardContentListActivity for that category's type. onCreate builds the list and its adapter first
 * and then starts the load, and the response refills cardTypes, which the adapter holds by
 * reference. A failed load shows the network-down view or the no-data view, and tapping the
 * network-down view runs the load again.
 */
package com.tordezo.tool.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CardTypeListEntity;
import com.tordezo.tool.R;
import com.tordezo.util.LogUtil;

import java.util.ArrayList;

public class CardTypeListActivity extends BaseToolBarActivity {

    private static final String TAG = "CardTypeListActivity";

    private ListView listView;
    private CardTypeAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is only cleared and refilled, never reassigned.
     */
    private ArrayList<CardTypeListEntity.CardType> cardTypes = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cardtype_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList();
        loadCardTypes();
    }

    /**
     * 读取数据
     */
    private void loadCardTypes() {
        // The no-data and network-down views are hidden while the types load.
        ApiClient.getInstance().loadCardTypes(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                bindCardTypes((CardTypeListEntity) entity);
            }

            @Override
            public void onStart() {
                super.onStart();
                defaultViewUtil.hideNoData();
                defaultViewUtil.hideNetworkDown();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            public void bindCardTypes(CardTypeListEntity data) {
                // A null or empty response shows the no-data view and leaves any rows already
                // shown untouched.
                if (data == null || data.data == null || data.data.isEmpty()) {
                    defaultViewUtil.showNoData();
                } else {
                    cardTypes.clear();
                    cardTypes.addAll(data.data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                // Error code -1234 shows the network-down view, which has the retry handler; any
                // other failure shows no-data. The base handler runs after the view is chosen.
                if (baseEntity.getErrorCode() == -1234) {
                    defaultViewUtil.showNetworkDown();
                } else {
                    defaultViewUtil.showNoData();
                }
                super.onFailed(baseEntity);
            }
        });
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CardTypeAdapter(this, cardTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's type becomes EXTRA_CARD_TYPE, so types 1, 2 and 3 open the coupon,
                // discount and markup lists. Those lists open in browse mode, except type 2, which
                // always selects.
                CardContentListActivity.start(view.getContext(), cardTypes.get(position).type);
            }
        });
        // A retry handler is attached only when the network-down view exists. Tapping it hides
        // that view again and reloads.
        if (defaultViewUtil.networkDownView != null) {
            defaultViewUtil.networkDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.log(TAG, "click network down view");
                    defaultViewUtil.hideNetworkDown();
                    loadCardTypes();
                }
            });
        }
    }

    /**
     * Adapter over the shared category list, with view lookups cached per row.
     */
    private static class CardTypeAdapter extends BaseAdapter {

        private ArrayList<CardTypeListEntity.CardType> cardTypes;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getCardType(position);
        }

        CardTypeAdapter(Context context, ArrayList<CardTypeListEntity.CardType> cardTypes) {
            this.cardTypes = cardTypes;
            this.context = context;
        }

        @Override
        public int getCount() {
            return cardTypes == null ? 0 : cardTypes.size();
        }

        public CardTypeListEntity.CardType getCardType(int position) {
            return cardTypes == null ? null : cardTypes.get(position);
        }

        /**
         * The item id is the category's type, or 0 when the list is null.
         */
        @Override
        public long getItemId(int position) {
            CardTypeListEntity.CardType cardType = getCardType(position);
            return cardType == null ? 0 : cardType.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_card_type, null);
                holder = new ViewHolder();
                holder.countText = (TextView) convertView.findViewById(R.id.tv_card_count);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_card_type_name);
                holder.typeImage = (ImageView) convertView.findViewById(R.id.iv_card_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CardTypeListEntity.CardType cardType = getCardType(position);
            // A null entry leaves the recycled row showing its previous content.
            if (cardType != null) {
                holder.countText.setText(String.valueOf(cardType.num));
                // The name and icon come as resource ids from the category itself; the count is
                // shown as plain text.
                holder.nameText.setText(cardType.getNameRes());
                holder.typeImage.setImageResource(cardType.getImageRes());
            }
            return convertView;
        }

        private static class ViewHolder {
            ImageView typeImage;
            TextView nameText, countText;
        }
    }
}

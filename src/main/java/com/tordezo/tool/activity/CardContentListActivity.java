/*
 * Shows one category of the user's cards as a list and, in select mode, lets the user pick coupons
 * or a discount card to use. The card type from the intent sets four things: the toolbar title,
 * the loader that fills the shared coupons or cards list, the row binder handed to the generic
 * CardItemAdapter, and the tap rule. Coupon taps call the server to apply or release a coupon, and
 * couponIds changes only when the server replies with success. A discount card is picked by
 * tapping it and then used from the toolbar action, which activates it and closes the screen.
 * Destroying the screen posts a Segment event on the default EventBus.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CardEntity;
import com.tordezo.http.entity.GetCpnsCanUseEntity;
import com.tordezo.http.entity.biz.MarkupCardEntity;
import com.tordezo.model.Segment;
import com.tordezo.tool.R;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.NumberParser;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CardContentListActivity extends BaseToolBarActivity {

    /**
     * Intent key for the card type: 1 shows coupons, 2 discount cards and 3 markup cards. With any
     * other value no title is set, no loader runs and the rows use the empty placeholder binder.
     */
    public static final String EXTRA_CARD_TYPE = "EXTRA_DATA_CARD_TYPE";
    /**
     * Intent key for select mode. When it is absent, select mode is off, except for type 2, which
     * onCreate always switches on.
     */
    public static final String EXTRA_SELECT_MODE = "EXTRA_DATA_SELECT_MODE";
    private ListView listView;
    private CardItemAdapter adapter;
    /**
     * When false, taps on rows do nothing and the toolbar offers no use action.
     */
    private boolean selectMode;
    private int cardType;

    /**
     * Only the coupon type has a named constant; the discount type (2) and the markup type (3)
     * appear as literals throughout.
     */
    private static final int TYPE_COUPON = 1;
    /**
     * Filled by loadCoupons and held by the same reference inside the adapter. Loaders therefore
     * clear and refill this list in place rather than assigning a new one.
     */
    private List<GetCpnsCanUseEntity.coupon> coupons = new ArrayList<>();
    /**
     * Shared by the discount and markup types. Only one of them is shown on a given screen, so one
     * list is enough.
     */
    private List<CardEntity.CardItem> cards = new ArrayList<>();
    /**
     * Ids of the coupons currently applied. It starts from the "couponIds" extra or empty, rows
     * whose id is in it are drawn checked, and it changes only in the apply and release success
     * callbacks.
     */
    private ArrayList<String> couponIds = new ArrayList<>();

    /**
     * Running sum of the amounts of coupons tapped on and off. It changes at tap time, before the
     * server replies, and an amount that fails to parse counts as 0.
     */
    private int totalAmount;
    /**
     * Discount card picked but not yet used; null when nothing is picked. At most one card is
     * held, and tapping it again clears it.
     */
    private CardEntity.CardItem selectedCard;

    /**
     * 当前已经被使用中的卡。只有一张
     */
    private String usedCardId;

    /**
     * Opens the list for the given type. Select mode stays off unless the type is 2.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, CardContentListActivity.class);
        intent.putExtra(EXTRA_CARD_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Opens the coupon list in select mode. The given ids become the initial applied set, so those
     * rows start checked.
     */
    public static void startCouponSelect(Context context, ArrayList<String> couponIds) {
        Intent intent = new Intent(context, CardContentListActivity.class);
        intent.putStringArrayListExtra("couponIds", couponIds);
        intent.putExtra(EXTRA_CARD_TYPE, TYPE_COUPON);
        intent.putExtra(EXTRA_SELECT_MODE, true);
        context.startActivity(intent);
    }

    /**
     * Opens the discount card list in select mode, where a card can be picked and then activated
     * from the toolbar.
     */
    public static void startDiscountSelect(Context context) {
        Intent intent = new Intent(context, CardContentListActivity.class);
        intent.putExtra(EXTRA_CARD_TYPE, 2);
        intent.putExtra(EXTRA_SELECT_MODE, true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_card_content_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra gives type 0, which matches no case below.
        cardType = intent.getIntExtra(EXTRA_CARD_TYPE, 0);
        selectMode = intent.getBooleanExtra(EXTRA_SELECT_MODE, false);
        if (cardType == 2) selectMode = true;
        if (intent.hasExtra("couponIds")) {
            ArrayList<String> ids = intent.getStringArrayListExtra("couponIds");
            // A null list keeps the empty default, so couponIds is never null.
            if (ids != null) couponIds = ids;
        }
        // The extras are read before the base onCreate. setupList and the loaders come after it
        // because they look up views from the inflated layout.
        super.onCreate(savedInstanceState);
        setupList();
        switch (cardType) {
            case 1:
                setToolbarTitle(getString(R.string.card_type_coupon_cash));
                loadCoupons();
                break;
            case 2:
                setToolbarTitle(getString(R.string.card_type_discount_card));
                loadDiscountCards();
                break;
            case 3:
                setToolbarTitle(getString(R.string.card_type_markup_card));
                loadMarkupCards();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only discount selection adds a menu item (id 1, always shown as an action). Every other
        // mode has no entries.
        if (selectMode) {
            switch (cardType) {
                case 2:
                    menu.add(Menu.NONE, 1, Menu.NONE, R.string.action_card_use).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!selectMode) return super.onOptionsItemSelected(item);

        if (item.getItemId() == 1 && cardType == 2) { // use
            if (selectedCard == null || TextUtils.isEmpty(selectedCard.id)) {
                Toast.makeText(this, "请选择打折卡", Toast.LENGTH_SHORT).show();
            } else {
                // The card id is parsed as an int, and an id that is not a number parses to 0. Any
                // id other than 1 is sent to useDiscount. An id of 1 is not sent: if a card is
                // already in use a message is shown, otherwise the screen just closes.
                if (selectedCard != null && NumberParser.parseInt(selectedCard.id, 0) != 1) {
                    useDiscount(selectedCard.id);
                } else if (selectedCard != null && NumberParser.parseInt(selectedCard.id, 0) == 1) {
                    if (!TextUtils.isEmpty(usedCardId)) {
                        showMessage(getString(R.string.you_now_is_usering_this_discount));
                    } else {
                        finish();
                    }
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void setupList() {
        // One formatter is shared by every binder; it turns expiry timestamps into year-month-day
        // text.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        listView = (ListView) findViewById(R.id.listView);
        // The card type decides which list backs the adapter and which binder draws each row.
        switch (cardType) {
            case TYPE_COUPON:
                adapter = new CardItemAdapter<>(this, coupons, (holder, coupon) -> bindCoupon(sdf, holder, coupon));
                break;
            case 2: // 打折券
                adapter = new CardItemAdapter<>(this, cards, (holder, card) -> bindDiscountCard(sdf, holder, card));
                break;
            case 3: // 加价券
                adapter = new CardItemAdapter<>(this, cards, (holder, card) -> bindMarkupCard(sdf, holder, card));
                break;
            default:
                // Unknown types bind against the coupon list with a binder that draws nothing.
                adapter = new CardItemAdapter<>(this, coupons, (holder, coupon) -> bindCouponPlaceholder(holder, coupon));
                break;
        }
        listView.setAdapter(adapter);
        // Only coupons (1) and discount cards (2) react to taps; markup cards and unknown types
        // get no listener.
        switch (cardType) {
            case TYPE_COUPON:
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        if (selectMode) {
                            // A tap toggles the coupon: one already in couponIds is released, any
                            // other is applied. For example, tapping a coupon with amount "20"
                            // when totalAmount is 0 applies it and makes the total 20; tapping it
                            // again releases it and brings the total back to 0.
                            final GetCpnsCanUseEntity.coupon coupon = coupons.get(position);
                            if (couponIds.contains(coupon.id)) {
                                releaseCoupon(coupon.id, view);
                                totalAmount = totalAmount - NumberParser.parseInt(coupon.amount, 0);
                            } else {
                                applyCoupon(coupon.id, view);
                                totalAmount = totalAmount + NumberParser.parseInt(coupon.amount, 0);
                            }
                        }
                    }
                });
                break;
            case 2:
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (selectMode) {
                            CardEntity.CardItem item = cards.get(position);
                            // An active value of 1 marks a card that is already activated, and
                            // such a card cannot be picked. A value that fails to parse counts as
                            // 0 and does not block the pick.
                            if (NumberParser.parseInt(item.active, 0) == 1) { // 卡片已经激活
                                showMessage(R.string.card_cant_unactivated);
                            } else if (!TextUtils.isEmpty(usedCardId)) { // 已经有使用的卡了
                                showMessage(R.string.you_already_have_activated_card);
                            } else {
                                // Tapping the picked card again clears the pick; tapping another
                                // card moves the pick to it.
                                if (selectedCard != null && item.id.equals(selectedCard.id)) {
                                    selectedCard = null;
                                } else {
                                    selectedCard = item;
                                }
                                // Redraws every row, so the checkmark and margin follow
                                // selectedCard.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                break;
        }

    }

    void bindCoupon(SimpleDateFormat sdf, CardItemAdapter.ViewHolder holder, GetCpnsCanUseEntity.coupon coupon) {
        // Rows are recycled, so every shared view this binder touches is set on both branches,
        // including background, visibility and margin.
        holder.bgLeft.setBackgroundResource(R.drawable.bg_card_left);
        holder.bgMiddle.setBackgroundResource(R.drawable.bg_card_middle);
        holder.bgRight.setBackgroundResource(R.drawable.bg_card_right);
        holder.unitText.setText(getString(R.string.yuan));
        holder.unitText.setVisibility(View.VISIBLE);
        holder.moneyFlagView.setVisibility(View.VISIBLE);
        holder.valueText.setText(String.valueOf(coupon.amount));
        holder.statusText.setText(coupon.status);

        // combo_type 3 shows the biz-only text and image. Any other value, or one that fails to
        // parse (0), hides them.
        int type = NumberParser.parseInt(coupon.combo_type, 0);
        if (type == 3) {
            holder.onlyForBizView.setVisibility(View.VISIBLE);
            holder.bizManView.setVisibility(View.VISIBLE);
        } else {
            holder.onlyForBizView.setVisibility(View.GONE);
            holder.bizManView.setVisibility(View.GONE);
        }
        holder.statusText.setText(getString(R.string.not_used));
        // The deadline is taken as seconds since the epoch and multiplied by 1000 for the
        // formatter. A missing or unparsable deadline gives 0, which formats as the epoch date.
        holder.endDateText.setText("有效期至\n" + sdf.format(NumberParser.parseLongOrZero(coupon.deadline) * 1000L));
        holder.endDateText.setTextColor(getResources().getColor(R.color.card_coupon_color));
        holder.checkedImage.setImageResource(R.drawable.ic_coupon_checked);

        // An applied coupon shows the checkmark and the had_used status, with its body pulled to a
        // -10dp left margin. Unapplied coupons get 15dp and no checkmark.
        if (couponIds.contains(coupon.id)) {
            holder.checkedImage.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.had_used);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentBody.getLayoutParams();
            params.leftMargin = Float.valueOf(DensityUtil.dpToPx(this, -10.0F)).intValue();
            holder.contentBody.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentBody.getLayoutParams();
            params.leftMargin = Float.valueOf(DensityUtil.dpToPx(this, 15.0F)).intValue();
            holder.contentBody.setLayoutParams(params);
            holder.checkedImage.setVisibility(View.GONE);
            holder.statusText.setText(R.string.not_used);
        }
    }

    final void bindDiscountCard(SimpleDateFormat sdf, CardItemAdapter.ViewHolder holder, CardEntity.CardItem item) {
        holder.bgLeft.setBackgroundResource(R.drawable.bg_discount_card_left);
        holder.bgMiddle.setBackgroundResource(R.drawable.bg_discount_card_middle);
        holder.bgRight.setBackgroundResource(R.drawable.bg_discount_card_right);
        holder.unitText.setText(getString(R.string.discount));
        holder.unitText.setVisibility(View.VISIBLE);
        holder.moneyFlagView.setVisibility(View.GONE);
        // The shown value is num * 100 / 10, that is, num times 10: num "0.8" shows "8.0". A num
        // that is not a number makes Float.valueOf throw.
        holder.valueText.setText(String.valueOf(Float.valueOf(item.num) * 100 / 10));
        holder.onlyForBizView.setVisibility(View.GONE);
        holder.bizManView.setVisibility(View.GONE);
        holder.endDateText.setText("有效期至\n" + sdf.format(NumberParser.parseLongOrZero(item.end_time) * 1000L));
        holder.endDateText.setTextColor(getResources().getColor(R.color.card_discount_color));
        holder.checkedImage.setImageResource(R.drawable.ic_card_content_checked);
        // The expiry line is hidden when the status text equals the not_activated string resource.
        holder.endDateText.setVisibility(item.status.equals(getString(R.string.not_activated)) ? View.GONE : View.VISIBLE);
        // The picked card gets the checkmark and the -10dp margin; every other card gets 15dp and
        // no checkmark.
        if (selectedCard != null && selectedCard.id.equals(item.id)) {
            holder.checkedImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentBody.getLayoutParams();
            params.leftMargin = Float.valueOf(DensityUtil.dpToPx(this, -10.0F)).intValue();
            holder.contentBody.setLayoutParams(params);
            holder.statusText.setText(R.string.had_used);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.contentBody.getLayoutParams();
            params.leftMargin = Float.valueOf(DensityUtil.dpToPx(this, 15.0F)).intValue();
            holder.contentBody.setLayoutParams(params);
            holder.checkedImage.setVisibility(View.GONE);
            holder.statusText.setText(R.string.not_used);
        }

        // The status text is finally decided by item.status alone: "未激活" gives not_used and any
        // other value gives had_used. This replaces what the branch above set.
        if (item.status.equals("未激活")) {
            holder.statusText.setText(R.string.not_used);
        } else {
            holder.statusText.setText(R.string.had_used);
        }
    }

    void bindMarkupCard(SimpleDateFormat sdf, CardItemAdapter.ViewHolder holder, CardEntity.CardItem item) {
        holder.bgLeft.setBackgroundResource(R.drawable.bg_mark_card_left);
        holder.bgMiddle.setBackgroundResource(R.drawable.bg_mark_card_middle);
        holder.bgRight.setBackgroundResource(R.drawable.bg_mark_card_right);
        // Markup cards hide the unit, money sign and biz marks, and show the card type name in
        // place of a value.
        holder.endDateText.setTextColor(getResources().getColor(R.color.card_markup_color));

        holder.unitText.setVisibility(View.GONE);
        holder.moneyFlagView.setVisibility(View.GONE);
        holder.onlyForBizView.setVisibility(View.GONE);
        holder.bizManView.setVisibility(View.GONE);
        holder.valueText.setText(R.string.card_type_markup_card);
        // A gain_by of 4 shows the bought-it text. Any other value, including one that fails to
        // parse, shows the system-granted text.
        if (4 == NumberParser.parseInt(item.gain_by, 0)) {
            holder.statusText.setText(R.string.mark_up_gain_by_buy);
        } else {
            holder.statusText.setText(R.string.mark_up_gain_by_system);
        }
        holder.endDateText.setText("有效期至\n" + sdf.format(NumberParser.parseLongOrZero(item.end_time) * 1000L));
    }

    /**
     * Binder for unknown types; it leaves the row as inflated or as last drawn.
     */
    static void bindCouponPlaceholder(CardItemAdapter.ViewHolder holder, GetCpnsCanUseEntity.coupon coupon) {
    }

    /**
     * 使用优惠券
     */
    private void applyCoupon(final String id, final View view) {
        // The loading dialog stays up until the server replies. The id joins couponIds only on
        // success, so a failed call leaves the row unchecked.
        final Dialog dialog = DialogUtil.showLoadingDialog(this);
        dialog.show();
        ApiClient.getInstance().useCoupon(this, id, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                dialog.cancel();
                // Adding the id and then redrawing is what turns this row's checkmark on.
                couponIds.add(id);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                dialog.cancel();
            }
        });
    }

    /**
     * 释放优惠券
     */
    private void releaseCoupon(final String id, final View view) {
        // Mirror of applyCoupon: the id leaves couponIds only when the server reports success.
        final Dialog dialog = DialogUtil.showLoadingDialog(this);
        dialog.show();
        ApiClient.getInstance().removeCoupon(this, id, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                couponIds.remove(id);
                adapter.notifyDataSetChanged();
                dialog.cancel();
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed(baseEntity);
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A new Segment is posted every time the screen is destroyed, whatever was picked, so any
        // subscriber to Segment can react when the screen closes.
        EventBus.getDefault().post(new Segment());
        super.onDestroy();
    }

    /**
     * 使用卡片
     */
    private void useDiscount(final String cardNo) {
        // On success the screen closes right away. On failure the dialog closes, the base handler
        // runs and the user stays on the list.
        final Dialog dialog = DialogUtil.showLoadingDialog(this);
        dialog.show();
        ApiClient.getInstance().activateCard(this, cardNo, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                dialog.cancel();
                CardContentListActivity.this.finish();
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                dialog.cancel();
                super.onFailed(baseEntity);
            }
        });
    }

    private void loadDiscountCards() {
        ApiClient.getInstance().loadCards(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                bindCards((CardEntity) entity);
            }

            @Override
            public void onStart() {
                // The no-data and network-down views are hidden while the cards load.
                defaultViewUtil.hideNoData();
                defaultViewUtil.hideNetworkDown();
                super.onStart();
            }

            public void bindCards(CardEntity data) {
                // The list is refilled in place because the adapter holds this same list object.
                cards.clear();
                cards.addAll(data.data.data);
                adapter.notifyDataSetChanged();
                if (cards.isEmpty()) {
                    defaultViewUtil.showNoData();
                } else {
                    // Scans for a card whose active value is 1 and records its id as usedCardId.
                    // If several are active, the last one in the list wins. Null entries are
                    // skipped.
                    for (CardEntity.CardItem item : cards) {
                        if (item != null) {
                            if (NumberParser.parseInt(item.active, 0) == 1) {
                                usedCardId = item.id;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                // Error code -1234 shows the network-down view; any other failure shows the
                // no-data view.
                if (entity.getErrorCode() == -1234) {
                    defaultViewUtil.showNetworkDown();
                } else {
                    defaultViewUtil.showNoData();
                }
            }
        });
    }

    /**
     * Fills one recycled row from one item, which lets a single adapter class draw coupons,
     * discount cards and markup cards.
     */
    interface ItemBinder<T> {
        void bind(CardItemAdapter.ViewHolder holder, T t);
    }

    private void loadMarkupCards() {
        // Unlike the discount loader, this handler does not hide the default views on start. An
        // empty result shows the no-data view.
        ApiClient.getInstance().loadMakeupCards(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                bindMarkupCards((MarkupCardEntity) entity);
            }

            public void bindMarkupCards(MarkupCardEntity data) {
                cards.clear();
                cards.addAll(data.data);
                adapter.notifyDataSetChanged();
                if (cards.isEmpty()) {
                    defaultViewUtil.showNoData();
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                if (entity.getErrorCode() == -1234) {
                    defaultViewUtil.showNetworkDown();
                } else {
                    defaultViewUtil.showNoData();
                }
            }
        });
    }

    private void loadCoupons() {
        // The same dialog is dismissed on both success and failure.
        final Dialog dialog = DialogUtil.showLoadingDialog(this);
        ApiClient.getInstance().loadUsableCoupons(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                bindCoupons((GetCpnsCanUseEntity) entity);
            }

            public void bindCoupons(GetCpnsCanUseEntity data) {
                dialog.dismiss();
                coupons.clear();
                coupons.addAll(data.data);
                adapter.notifyDataSetChanged();
                if (coupons.isEmpty()) {
                    defaultViewUtil.showNoData();
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                if (baseEntity.getErrorCode() == -1234) {
                    defaultViewUtil.showNetworkDown();
                } else {
                    defaultViewUtil.showNoData();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Generic list adapter. It keeps the given list by reference, uses the row position as the
     * item id and leaves all drawing to the binder.
     */
    public static class CardItemAdapter<T> extends BaseAdapter {

        private Context context;
        private List<T> items;
        private ItemBinder<T> binder;

        public CardItemAdapter(Context context, List<T> items, ItemBinder<T> binder) {
            this.context = context;
            this.items = items;
            this.binder = binder;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public T getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The row is inflated once per recycled view, with the parent used only for layout
                // params. The view lookups are cached in the tag, so a reused row skips
                // findViewById, and each binder must reset every view it changes.
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_card_content_item, parent, false);
                holder = new ViewHolder();
                holder.checkedImage = (ImageView) convertView.findViewById(R.id.iv_checked);
                holder.contentBody = (RelativeLayout) convertView.findViewById(R.id.rl_content_body);
                holder.bgLeft = convertView.findViewById(R.id.bg_iv_card_left);
                holder.bgMiddle = convertView.findViewById(R.id.bg_iv_card_middle);
                holder.bgRight = convertView.findViewById(R.id.bg_iv_card_right);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_card_status);
                holder.endDateText = (TextView) convertView.findViewById(R.id.tv_end_date);
                holder.onlyForBizView = convertView.findViewById(R.id.tv_only_for_biz_english);
                holder.bizManView = convertView.findViewById(R.id.iv_biz_man);
                holder.moneyFlagView = convertView.findViewById(R.id.tv_small_before_money_flag);
                holder.valueText = (TextView) convertView.findViewById(R.id.tv_discount_value);
                holder.unitText = (TextView) convertView.findViewById(R.id.tv_small_unit_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With no binder the row keeps whatever it showed before.
            if (binder != null) {
                binder.bind(holder, getItem(position));
            }
            return convertView;
        }

        /**
         * Cached views of one card row. The private constructor means only the adapter creates
         * holders.
         */
        static class ViewHolder {
            ImageView checkedImage;// 选择框
            RelativeLayout contentBody;// 框内容
            View bgLeft, bgMiddle, bgRight;// 背景圖（三次分割）
            TextView statusText;// 状态文字
            TextView endDateText;// 有效期文字
            View onlyForBizView;// Only for Biz 英文文字
            View bizManView;// Only for Biz 图片
            View moneyFlagView;// ¥
            TextView valueText;// 金额
            TextView unitText;// 单位

            private ViewHolder() {}
        }
    }
}

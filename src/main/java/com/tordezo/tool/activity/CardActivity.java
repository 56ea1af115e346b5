/*
 * Lists the user's discount cards and lets one be chosen and used. A card id passed in the intent
 * marks that card chosen when the list arrives, and it also decides what the confirm button does.
 * loadCards fetches the cards and builds one CardItemView per card; a click chooses a card only if
 * none is chosen yet. On confirm, a chosen card that is not yet active is activated through
 * activateCard. An active one, with no incoming id, posts a Segment event on EventBus and closes
 * the screen.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CardEntity;
import com.tordezo.model.Segment;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.CardItemView;
import com.tordezo.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CardActivity extends BaseActivity {

	private SimpleDateFormat dateFormat;
	private LinearLayout cardItemsContainer;
	private CardItemView selectedCardView;
	/**
	 * Starts as the intent's cardId, if any, and is set by the first card tapped; it is never
	 * cleared here.
	 */
	private String selectedCardId;
	private ArrayList<CardItemView> cardViews;
	private List<String> statuses = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		((LinearLayout) findViewById(R.id.button_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		Intent intent = getIntent();

		if (intent.hasExtra("cardId")) {
			selectedCardId = intent.getStringExtra("cardId");
		}

		cardItemsContainer = (LinearLayout) findViewById(R.id.activity_card_ll_items);
		TextView confirmBtn = (TextView) findViewById(R.id.activity_coupon_tv_save);
		cardViews = new ArrayList<CardItemView>();
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TextUtils.isEmpty(selectedCardId)) {
					Toast.makeText(CardActivity.this, "请选择打折卡",
							Toast.LENGTH_SHORT).show();
				} else {
					// Acts on the status text the card view holds, compared with the literal
					// inactive and active strings; any other status does nothing.
					if(selectedCardView !=null && selectedCardView.getStatus().equals("未激活")){
						activateCard(selectedCardId);
					}else if(selectedCardView !=null && selectedCardView.getStatus().equals("已激活")) {

						// An incoming cardId means this card is already the one in use, so only a
						// message is shown.
						if(!TextUtils.isEmpty(getIntent().getStringExtra("cardId"))){
							showMessage(getString(R.string.you_now_is_usering_this_discount));
						}else {
							de.greenrobot.event.EventBus.getDefault().post(new Segment());
							finish();
						}
					}
				}
			}
		});
		loadCards();
	}

	private void loadCards() {
		final Dialog dialog = DialogUtil.showLoadingDialog(this);
		dialog.show();
		ApiClient.getInstance().loadCards(this, new ResponseHandler() {

			@Override
			public void onSuccess(BaseEntity entity) {
				handleCards((CardEntity) entity);
			}

			public void handleCards(CardEntity cardEntity) {
				dialog.dismiss();
				// Old rows are removed before the new list is built.
				cardItemsContainer.removeAllViews();
				if (cardEntity.data != null) {

					for (CardEntity.CardItem f : cardEntity.data.data) {
						statuses.add(f.status);
					}
					for (CardEntity.CardItem f : cardEntity.data.data) {

						CardItemView cardView = new CardItemView(
								getApplicationContext());
						// The num field is scaled by ten, so "0.8" shows as 8.0.
						cardView.setAmout(10 * Float.valueOf(f.num));
						cardView.setCardId(f.id);
						cardView.setStatus(f.status);
						// The card matching the preselected id is marked chosen and remembered for
						// the confirm button.
						if (!TextUtils.isEmpty(selectedCardId)
								&& selectedCardId.equals(f.id)) {
							selectedCardView = cardView;
							cardView.setChosen(true);
						}

						// Validity dates are shown only for cards whose status differs from the
						// not-activated text. Times are in seconds, giving "yyyy-MM-dd", a line
						// break, then "至 yyyy-MM-dd".
						if (!f.status.equals(getString(R.string.not_activated))) {
							cardView.setTime(dateFormat.format(Long.decode(
											f.begin_time) * 1000L)
									+ '\n'
									+ "至 "
									+ dateFormat.format(Long.decode(f.end_time)
											* 1000L));
						}

						cardView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CardItemView cardView = (CardItemView) v;
								// Once a card id is set, tapping any other card only shows a
								// message. A card can be chosen only while nothing is chosen, or
								// re-tapped if it is the chosen one and not yet selected.
								if (!TextUtils.isEmpty(selectedCardId)
										&& !selectedCardId.equals(cardView
												.getCardId())) {

									showMessage(R.string.you_already_have_activated_card);
								} else if (!cardView.isSelected()) {
									selectedCardId = cardView.getCardId();
									selectedCardView = cardView;
									cardView.setChosen(!cardView.isSelected());
								}
							}
						});

						cardViews.add(cardView);
						cardItemsContainer.addView(cardView);
					}
				}
			}

			@Override
			public void onFailed(BaseEntity entity) {
				dialog.dismiss();
				super.onFailed(entity);
			}
		});
	}

	private void activateCard(final String id) {
		final Dialog dialog = DialogUtil.showLoadingDialog(this);
		dialog.show();
		ApiClient.getInstance().activateCard(this, id,
				new ResponseHandler() {
					@Override
					public void onSuccess(BaseEntity entity) {
						// After a successful activation, the same Segment event as the confirm
						// path is posted and the screen closes.
						dialog.cancel();
						de.greenrobot.event.EventBus.getDefault().post(new Segment());
						finish();
					}

					@Override
					public void onFailed(BaseEntity entity) {
						dialog.cancel();
						super.onFailed(entity);
					}
				});
	}

}

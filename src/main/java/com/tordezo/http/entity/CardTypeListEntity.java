/*
 * Holds a list of card types and maps each type code to a drawable and a string resource for
 * display.
 */
package com.tordezo.http.entity;

import com.tordezo.tool.R;

import java.util.ArrayList;

public class CardTypeListEntity extends BaseEntity {

	/** 返回cardType集合结果集 */
	public ArrayList<CardType> data;

	public static class CardType {

		/** 优惠券类型 */
		public int type;

		public int num;

		public static final int TYPE_COUPON_CASH = 1;
		public static final int TYPE_DISCOUNT_CARD = 2;
		public static final int TYPE_MAKRUP_CARD = 3;

		/**
		 * Starts from the coupon cash drawable, so unknown codes fall back to it; type 2, for
		 * example, gives the discount card image.
		 */
		public int getImageRes() {
			int res = R.drawable.ic_card_type_coupon_cash;
			switch (type) {
			case TYPE_COUPON_CASH:
				res = R.drawable.ic_card_type_coupon_cash;
				break;
			case TYPE_DISCOUNT_CARD:
				res = R.drawable.ic_card_type_discount_card;
				break;
			case TYPE_MAKRUP_CARD:
				res = R.drawable.ic_card_type_markup_card;
				break;

			default:
				break;
			}

			return res;
		}

		/**
		 * Mirrors getImageRes for string resources: type 3 gives card_type_markup_card, and any
		 * unlisted type keeps card_type_coupon_cash.
		 */
		public int getNameRes() {
			int res = R.string.card_type_coupon_cash;
			switch (type) {
			case TYPE_COUPON_CASH:
				res = R.string.card_type_coupon_cash;
				break;
			case TYPE_DISCOUNT_CARD:
				res = R.string.card_type_discount_card;
				break;
			case TYPE_MAKRUP_CARD:
				res = R.string.card_type_markup_card;
				break;

			default:
				break;
			}

			return res;
		}
	}
}

/*
 * Static helpers that turn strings into numbers and return a fallback value, instead of throwing,
 * on null, empty or unparsable text.
 */
package com.tordezo.util;

import android.text.TextUtils;

/**
 * 安全的字符串转换为数字的类。当类型转换异常时，返回默认值
 * 
 *
 */
public class NumberParser {

	public static long parseLong(String value, long defaultValue) {
		if (!TextUtils.isEmpty(value)) {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException exp) {  
			}
		}
		return defaultValue;
	}

	public static float parseFloat(String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException exp) {
			}
		}
		return 0.0f;
	}

	public static long parseLongOrZero(String value) {
		return parseLong(value, 0);
	}
	
	public static int parseIntOrMinusOne(String value) {
		return parseInt(value, -1);
	}

	public static int parseInt(String value, int defaultValue) {
		if (!TextUtils.isEmpty(value)) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException exp) {
				// 以0开头时去掉第一个0再试
				if (value.startsWith("0")) {
					// Each retry removes one leading '0': "00x" tries "0x", then "x", then returns
					// defaultValue.
					return parseInt(value.replaceFirst("0", ""), defaultValue);
				}
			}
		}
		return defaultValue;
	}
}

/*
 * Copies each parameter given to the four put overrides into loggedParams, then passes it
 * unchanged to RequestParams; toString prints only that copy. When a key contains a word from the
 * shared sensitiveWords list, the copy holds a fixed marker instead of the value.
 */
package com.tordezo.http;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SafeRequestParams extends RequestParams {
    /**
     * Static, so shared by all instances; a word added later does not mask entries that are
     * already stored.
     */
    private static ArrayList<String> sensitiveWords = new ArrayList<String>();

    public static void addSensitiveWord(String w) {
	sensitiveWords.add(w);
    }

    public static void addSensitiveWords(Collection<String> w) {
	sensitiveWords.addAll(w);
    }

    HashMap<String, Object> loggedParams = new HashMap<String, Object>();

    @Override
    public void put(String k, String v) {
	storeParam(k, v);
	super.put(k, v);
    }

    @Override
    public void put(String k, int v) {
	storeParam(k, v);
	super.put(k, v);
    }

    @Override
    public void put(String k, long v) {
	storeParam(k, v);
	super.put(k, v);
    }

    @Override
    public void put(String k, Object v) {
	storeParam(k, v);
	super.put(k, v);
    }

    // Keeps a copy for toString(), masking values whose key contains a sensitive word
    private void storeParam(String k, Object v) {
	if (containsSensitive(k, sensitiveWords)) {
	    loggedParams.put(k, "Sensitive character");
	} else {
	    loggedParams.put(k, v);
	}
    }

    private boolean containsSensitive(String s, ArrayList<String> ss) {
	for (String e : ss) {
	    // For example, key "UserPassword" lowercases to "userpassword", which matches a listed
	    // word "pass".
	    if (s.toLowerCase().toLowerCase().contains(e)) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public String toString() {
	return loggedParams.toString();
    }

}

/*
 * Pairs a string key with a map of string parameters, both exposed as public fields.
 */
package com.tordezo.model;

import java.util.Map;

public class Request {

    public String key;
    public Map<String, String> params;

    public Request(String key, Map<String, String> params) {
        this.key = key;
        // The caller's map is stored by reference, so later changes to it show through here.
        this.params = params;
    }
}

/*
 * Empty activity whose behavior comes entirely from the inherited class a.
 */
package com.qualeren.english.wxapi;

import com.umeng.socialize.j.b.a;

public class WXEntryActivity  extends a {
}

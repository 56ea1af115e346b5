/*
 * Declares an activity that adds no members, so its behavior comes entirely from the class it
 * extends.
 */
package com.tordezo.tool;

import com.umeng.socialize.media.l;

public class WBShareActivity extends l {
}

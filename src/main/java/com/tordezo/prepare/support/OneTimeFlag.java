package com.tordezo.prepare.support;

import android.content.Context;

import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.PreferenceUtils;

/**
 * 一次标签只能标记一次
 */
public class OneTimeFlag {

  private Context context;

  public OneTimeFlag(int type) {
    this.type = type;
  }

  private int type;

  private boolean done = false;

  private String flagKey;

  public void init(Context context, int levelId, int unitId, int lessonId) {
    this.context = context;
    // Joins the user id, init's level, unit and lesson ids, and the constructor's type, e.g.
    // "7-1-3-2-4", so each flag is per user and item.
    flagKey =  UserProfileManger.getInstance(context).getId() + "-" + levelId + "-" + unitId + "-" + lessonId + "-" +  this.type;
    done = PreferenceUtils.getBoolean(this.context,flagKey,false);
  }

  public void markDone() {
    if (!done) {
      done = true;
      PreferenceUtils.putBoolean(context,flagKey,true);
    }
  }


  public boolean isDone() {
    return done;
  }

}

/*
 * Opens a course from a push above the main tab screen, choosing the detail screen by the
 * payload's business type.
 */
package com.tordezo.tool.push;

import android.content.Context;
import android.content.Intent;

import com.tordezo.business.activity.BizBookClassInfoActivity;
import com.tordezo.tool.activity.CourseDetailActivity;
import com.tordezo.tool.activity.TabMainActivity;

/**
 * Course info push handler
 *
 */
public class CourseInfoPushHandler extends BasePushHandler {

    public CourseInfoPushHandler(PushPayload payload) {
        super(payload);
    }

    @Override
    public Intent[] createBackStack(Context context) {

        Intent home = new Intent(context, TabMainActivity.class);

        Intent target;

        switch (payload.getBizType()) {

            // bizType 2 uses BizBookClassInfoActivity's intent factory with the int course id; any
            // other value, including a missing one read as 0, opens CourseDetailActivity.
            case 2:
                target = BizBookClassInfoActivity.newIntent(context, payload.getCourseId());
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                break;
            default:
                target = new Intent(context, CourseDetailActivity.class);
                // CourseDetailActivity gets the id as a string extra, so course 17 is sent as
                // "17".
                target.putExtra("id", String.valueOf(payload.getCourseId()));
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                break;
        }


        return  new Intent[] {home, target};
    }


}

/*
 * Hosts the full teacher list fragment in bind-teacher mode. The activity closes itself as soon as
 * any Holder event is posted on the default EventBus while it is registered.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.model.Holder;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.AllTeachersFragment;
import com.tordezo.tool.fragment.TeacherListFragment;

import de.greenrobot.event.EventBus;

public class ChooseCanBindTeacherActivity extends BaseToolBarActivity {

    private FragmentManager fragmentManager;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_can_bind_teacher;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.can_bind_teachers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        AllTeachersFragment fragment = AllTeachersFragment.newInstance(TeacherListFragment.FROM_CHOOSE_BIND_TEACHER);

        fragmentManager.beginTransaction().replace(R.id.teacher_can_bind,fragment).commit();
        // The load call goes straight to the new fragment instance, right after the transaction
        // that attaches it is committed.
        fragment.load();
        // The registration here pairs with the unregister in onDestroy, so events stop reaching a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on a Holder event, and the event's contents are ignored.
     */
    public void onEvent(Holder holder) {
        finish();
    }
}

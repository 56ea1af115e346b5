/*
 * Lets the user pick time slots to bind to one teacher, capped by a count from the server.
 * onCreate builds one unchecked grid item per slot from DateUtil.getTimeSlots, reads the teacher
 * id from the "tid" extra, and loads that teacher's bind data. The loaded data sets both
 * remainingNum and totalNum to bind_num. The adapter then calls back into onCheckChanged, which
 * keeps remainingNum and selectedTimes in step with the checkboxes. The confirm button builds a
 * summary from the loaded data and asks for confirmation. After that, submitBind sends
 * selectedTimes, finishes the screen and posts a Holder event on the default EventBus.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TeacherBindTimesEntity;
import com.tordezo.model.Holder;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.MenuItem2;
import com.tordezo.tool.widgets.TeacherTimeMenuAdapter;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class ChooseBindTimeActivity extends BaseActivity implements TeacherTimeMenuAdapter.OnMenuCheckListener {
    private TextView tvTitle;
    private TextView tvTeacherName;
    private TextView tvTeacherDirection;
    private RoundedImageView ivTeacherAvatar;
    /**
     * Shared with the adapter, so checked flags flipped in onCheckChanged are the same objects the
     * grid draws.
     */
    private ArrayList<MenuItem2> timeOptions = new ArrayList<MenuItem2>();
    /**
     * Holds slot strings read from checkbox tags, in the order they were checked; submitBind sends
     * this list, and an empty list blocks confirmation.
     */
    private ArrayList<String> selectedTimes;
    private TeacherTimeMenuAdapter adapter;
    private TeacherBindTimesEntity bindTimes;
    private TextView tvChoosePointNum;
    /**
     * Starts at bind_num and drops by one per checked slot; onCheckChanged refuses a new check
     * once it reaches 0. Before the load finishes it is 0, so every check attempt is refused.
     */
    private int remainingNum;
    /**
     * The cap shown in the limit message; unlike remainingNum it is not changed by selections.
     */
    private int totalNum;
    /**
     * Stays null unless the "tid" extra is non-empty; then nothing is loaded, bindTimes stays null
     * and the confirm button does nothing.
     */
    private String teacherId;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_choose_bind_time);
        selectedTimes = new ArrayList<>();
        findViewById( R.id.checkTeacher_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final GridView gridView = (GridView) findViewById( R.id.gv_menu);
        tvTitle = (TextView) findViewById( R.id.tv_title);
        tvTeacherName = (TextView) findViewById( R.id.tv_teacher_name);
        ivTeacherAvatar = (RoundedImageView) findViewById( R.id.iv_teacher_avatar);
        tvChoosePointNum = (TextView) findViewById( R.id.tv_choose_time_point_num);
        tvTeacherDirection = (TextView) findViewById( R.id.tv_teacher_direction);
        // Must fill timeOptions before the adapter below is built on that list.
        initTimeOptions();
        Intent intent = getIntent();
        if ( intent.hasExtra( "tid") && !TextUtils.isEmpty( intent.getStringExtra( "tid")))
        {
            teacherId = intent.getStringExtra( "tid");
        }
        adapter = new TeacherTimeMenuAdapter( ChooseBindTimeActivity.this, timeOptions);
        adapter.setCheckListener( this);
        gridView.setAdapter( adapter);
        // Without a teacher id no request is made, so counts stay 0.
        if (!TextUtils.isEmpty( teacherId))
        {
            loadBindTimes( teacherId);
        }
        findViewById( R.id.tv_confirm_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTimes.size() == 0)
                {
                    showMessage( getString( R.string.please_choose_bind_time_point));
                }
                else
                {
                    // If loading failed or never ran, bindTimes or its data is null and the tap is
                    // ignored without a message.
                    if (!TextUtils.isEmpty( teacherId) && selectedTimes.size() > 0 && bindTimes != null && bindTimes.data != null)
                    {
                        String bindTime = "--";
                        String holidayText = "--";
                        TeacherBindTimesEntity.TeacherBindTime teacherBindTime = bindTimes.data;
                        // Builds the validity range. Both ends present gives "begin-end", and a
                        // missing end gives "begin---". A missing begin gives "---end", and with
                        // neither end it keeps "--".
                        if (!TextUtils.isEmpty(teacherBindTime.begin_time) && !TextUtils.isEmpty(teacherBindTime.end_time))
                        {
                            bindTime = teacherBindTime.begin_time + "-" + teacherBindTime.end_time;
                        }
                        else if (TextUtils.isEmpty(teacherBindTime.begin_time) && !TextUtils.isEmpty(teacherBindTime.end_time))
                        {
                            bindTime = "---" + teacherBindTime.end_time;
                        }
                        else if (!TextUtils.isEmpty(teacherBindTime.begin_time) && TextUtils.isEmpty(teacherBindTime.end_time))
                        {
                            bindTime = teacherBindTime.begin_time + "---";
                        }

                        // The rest-time line falls back to "--" when weekday is empty.
                        if (!TextUtils.isEmpty( teacherBindTime.weekday))
                        {
                            holidayText = teacherBindTime.weekday;
                        }

                        // Three label/value lines joined by newlines become the body of the
                        // confirmation dialog.
                        String text = "绑定老师" + ":" + teacherBindTime.tname + "\n"
                                + "绑定有效期" + ":" + bindTime + "\n"
                                + "教师休息时间" + ":" + holidayText;
                        confirmBind( text);
                    }
                }
            }
        });
        findViewById( R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule page opens only once data with a non-empty rule_url has loaded;
                // otherwise the tap is ignored.
                if (bindTimes != null && bindTimes.data != null && !TextUtils.isEmpty( bindTimes.data.rule_url))
                {
                    Intent intent = WebViewActivity.buildLaunchIntent( ChooseBindTimeActivity.this, bindTimes.data.rule_url, true, null);
                    ChooseBindTimeActivity.this.startActivity( intent);
                }
            }
        });
    }

    private void initTimeOptions() {
        String[] timeSlots = DateUtil.getTimeSlots();
        addTimeOptions( timeSlots, timeOptions);
    }

    /**
     * Adds one unchecked item per slot string, keeping the order of the array.
     */
    private void addTimeOptions(String[] timeSlots, ArrayList<MenuItem2> timeOptions) {
        for ( String s : timeSlots)
        {
            MenuItem2 item = new MenuItem2();
            item.checked = false;
            item.time = s;
            timeOptions.add( item);
        }
    }

    private void loadBindTimes(String tid)
    {
        final Dialog loadingDialog = DialogUtil.showLoadingDialog( this);
        // Not cancelable, so the user cannot dismiss it and start picking before the counts
        // arrive.
        loadingDialog.setCancelable( false);
        loadingDialog.show();
        ApiClient.getInstance().loadTeacherBindTimes( this, tid, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                onBindTimesLoaded( (TeacherBindTimesEntity) baseEntity);
            }

            public void onBindTimesLoaded( TeacherBindTimesEntity entity)
            {
                // The dialog is closed even when the entity is null; in that case nothing else
                // changes.
                loadingDialog.cancel();
                if (entity != null)
                {
                    bindTimes = entity;
                    showTeacherInfo( entity);
                    // The adapter receives the loaded entity, and notifyDataSetChanged redraws the
                    // grid afterwards.
                    adapter.setBindTimes( entity);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed( baseEntity);
                // On failure only the dialog is closed; bindTimes stays null and both counts stay
                // 0.
                loadingDialog.cancel();
            }
        });
    }

    private void showTeacherInfo( TeacherBindTimesEntity teacherInfo)
    {
        TeacherBindTimesEntity.TeacherBindTime entity = teacherInfo.data;
        if (entity != null)
        {
            // Both counts start equal: remainingNum is then spent by selections, while totalNum is
            // kept for the limit message.
            remainingNum = entity.bind_num;
            totalNum = entity.bind_num;
            if (!TextUtils.isEmpty(entity.tname))
            {
                tvTitle.setText(entity.tname);
                tvTeacherName.setText(entity.tname);
            }

            if (!TextUtils.isEmpty(entity.tpic))
            {
                DisplayImageOptions options = ImageLoaderUtil.buildOptions(
                        R.drawable.protx, R.drawable.protx, R.drawable.protx);
                ImageLoaderUtil.loadAndFillImage(entity.tpic, ivTeacherAvatar, options);
            }

            if (!TextUtils.isEmpty( entity.direction))
            {
                tvTeacherDirection.setText( getString( R.string.direction) + entity.direction);
            }

            // Shows the starting count; onCheckChanged rewrites this label after every toggle.
            tvChoosePointNum.setText( getString( R.string.now_you_can_bind)
                    + remainingNum + getString( R.string.calss_nums));
        }
    }

    @Override
    public void onCheckChanged( CheckBox checkBox, MenuItem2 item) {
        // The item's state after the toggle: true means the user is adding a slot, false means
        // removing one.
        boolean currentSelected = !item.checked;
        item.checked = !item.checked;
        if ( currentSelected) // 增加可绑定时间点
        {
            // No count left, so the toggle is undone on both the item and the checkbox.
            if ( remainingNum <= 0) // 可绑定时间点已用尽
            {
                // item.checked is true at this point, so this sets it back to false.
                item.checked = !item.checked ? true : false;
                checkBox.setChecked( false);
                checkBox.setTextColor( Color.BLACK);
                // totalNum 0 means the teacher allows no binds at all. Otherwise it names the cap,
                // e.g. bind_num 3 with three slots checked makes the fourth attempt show 3.
                if (totalNum == 0)
                {
                    showMessage( getString( R.string.you_bave_no_left_bind_num));
                }
                else
                {
                    showMessage( getString( R.string.you_can_most_can_bind) + totalNum + getString( R.string.calss_nums));
                }
            }
            else
            {
                remainingNum = remainingNum - 1;
                checkBox.setTextColor( Color.WHITE);
                // The slot string comes from the checkbox tag. An empty tag still uses up one
                // count but adds nothing to selectedTimes.
                String time = (String) checkBox.getTag();
                if (!TextUtils.isEmpty( time))
                {
                    selectedTimes.add( time);
                }
            }
        }
        else // 减少可绑定时间点
        {
            // Unchecking always returns one count, whether or not the tag was found in
            // selectedTimes.
            remainingNum = remainingNum + 1;
            checkBox.setTextColor( Color.BLACK);
            String time = (String) checkBox.getTag();
            // remove(Object) drops the first matching string only.
            if (!TextUtils.isEmpty( time) && selectedTimes.contains( time))
            {
                selectedTimes.remove( time);
            }
        }
        // Runs on every path, including a refused check, so the label always matches remainingNum.
        tvChoosePointNum.setText( getString( R.string.now_you_can_bind)
                + remainingNum + getString( R.string.calss_nums));
    }

    private void submitBind()
    {
        final Dialog loadingDialog = DialogUtil.showLoadingDialog( this);
        loadingDialog.show();
        ApiClient.getInstance().saveTeacherBind( this, teacherId, selectedTimes, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                // On success it shows the message, closes this screen and the dialog, then posts
                // an empty Holder event on the default EventBus.
                showMessage( getString( R.string.bind_success));
                finish();
                loadingDialog.cancel();
                EventBus.getDefault().post( new Holder());
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                super.onFailed( baseEntity);
                loadingDialog.cancel();
            }
        });
    }

    private void confirmBind( String message)
    {
        // The request is sent only from the positive button; other dialog outcomes do nothing
        // here.
        DialogUtil.showConfirmDialogWithCallback( ChooseBindTimeActivity.this, message,
                getString( R.string.sure_to_do), new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive( dialog);
                ChooseBindTimeActivity.this.submitBind();
            }
        });
    }

}

/*
 * Shows the user's lesson package and lets them reach their tutor or change the class time for the
 * "eu" lessons. onCreate registers with EventBus, wires the contact-tutor text and requests the
 * package from ApiClient. The response is bound into lesson counts, day counts and weekday text
 * for the "ph" and "eu" views. Each posted Route event triggers a fresh load. The shared
 * canModifyTime flag links binding to the class-time click listener, and the EventBus registration
 * in onCreate is paired with unregistration in onDestroy.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MyPackageDetailEntity;
import com.tordezo.model.Route;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.LogUtil;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import de.greenrobot.event.EventBus;

public class MyPackageActivity extends BaseToolBarActivity {
    private static final String TAG = "MyPackageActivity";
    /**
     * Cleared at the start of every load and set from is_bind once data arrives, so taps made
     * while a response is pending get the cannot-change message.
     */
    private boolean canModifyTime =false;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_package;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is what delivers onEvent(Route) to this screen, and onDestroy undoes it.
        EventBus.getDefault().register(this);

        TextView mTextConactTutor = (TextView) $(R.id.text_contact_my_tutor);
        mTextConactTutor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileManger profileManger = UserProfileManger.getInstance(MyPackageActivity.this);
                // There are three outcomes. No tutor shows a dialog, a tutor with an IM id opens a
                // P2P chat, and a tutor without an IM id opens MyExclusiveTutorActivity instead.
                if (TextUtils.isEmpty(profileManger.getMyTutor())){
                    showNoTutorDialog();
                } else {
                    String tutorImId = profileManger.getTutorIMId();
                    if (!TextUtils.isEmpty(tutorImId)){
                        LogUtil.debug(TAG,"my tutor im id:"+tutorImId);
                        NimUIKit.startChatting(MyPackageActivity.this, tutorImId, SessionTypeEnum.P2P, null);
                    } else {
                        LogUtil.debug(TAG,"tutor im id is empty");
                        Intent intent = new Intent(MyPackageActivity.this, MyExclusiveTutorActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        loadMyPackage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted Route event reloads the package and rebinds every view.
     */
    public void onEvent(Route route) {
        loadMyPackage();
    }

    private void showNoTutorDialog(){
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(getString(R.string.remind))
                .setMessage(getString(R.string.have_no_tutor))
                .setPositiveButton(getString(R.string.dialog_confirm), null)
                .show();
    }

    /**
     * Null or empty text shows as "0" plus the unit, e.g. null with unit "u" shows "0u". A null
     * view is skipped.
     */
    private void setTextWithUnit(TextView view, String text, String unit){
        if (view != null){
            if (TextUtils.isEmpty(text)){
                text = "0";
            }
            view.setText(text+unit);
        }
    }

    private void loadMyPackage(){
        canModifyTime=false;

        ApiClient.getInstance().loadMyPackages(this, new LoadingResponseHandler(this, true) {
            @Override
            public void onSuccess(BaseEntity entity) {
                // The entity is cast without a check, so this handler expects the response type
                // that loadMyPackages produces.
                deliver((MyPackageDetailEntity) entity);
            }

            public void deliver(MyPackageDetailEntity packageDetailEntity){

                bindPackageDetail(packageDetailEntity);
            }
        });
    }

    private void bindPackageDetail(MyPackageDetailEntity packageDetailEntity){
        // When data is null nothing is rebound and the class-time listener is not set.
        MyPackageDetailEntity.PackageType type = packageDetailEntity.data;

        if (type != null){
            setTextWithUnit((TextView) $(R.id.text_classes_ph), type.lsns_per_day, getString(R.string.package_jie_unit));
            setTextWithUnit((TextView) $(R.id.text_days_ph), type.days_per_week, getString(R.string.package_tian_unit));
            setTextWithUnit((TextView) $(R.id.text_classes_eu), type.lsns_per_day_eu, getString(R.string.package_jie_unit));
            setTextWithUnit((TextView) $(R.id.text_days_eu), type.days_per_week_eu, getString(R.string.package_tian_unit));

            // The eu arrow follows the weekday text here, but the is_bind branch below sets its
            // final visibility.
            setTextOrHide(type.weekdays_eu, (TextView) $(R.id.text_week_eu), (ImageView) $(R.id.image_arrow_eu));
            setTextOrHide(type.weekdays, (TextView) $(R.id.text_week_ph), null);

            if (type.is_bind==1){
                canModifyTime =false;
                ((ImageView) $(R.id.image_arrow_eu)).setVisibility(View.GONE);
            } else {
                canModifyTime =true;
                ((ImageView) $(R.id.image_arrow_eu)).setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind and captures this response's type, so it
            // always passes the latest package.
            $(R.id.container_euro_class_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!canModifyTime){
                        showMessage(getString(R.string.my_package_cant_change_time));
                    }else{
                        Intent intent = new Intent(MyPackageActivity.this,ModifyMyPackageActivity.class);
                        // This putExtra overload requires PackageType to be Serializable or
                        // Parcelable.
                        intent.putExtra("key_input",type);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * view must not be null. image may be null when there is no arrow to toggle.
     */
    private void setTextOrHide(String text,TextView view,ImageView image){

        if (TextUtils.isEmpty(text)){
            view.setText("");

            if (image!=null) {
                image.setVisibility(View.GONE);
            }

        }else{
            view.setText(text);

            if (image!=null){
                image.setVisibility(View.VISIBLE);
            }
        }

    }

}

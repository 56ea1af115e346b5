/*
 * Screen for writing a comment on a class. It offers five ratings, free text and up to three
 * images, and for the two bad ratings a list of reasons fetched from the server. onCreate reads
 * the teacher extras, finds views, adds the add-image button, binds clicks and loads the reason
 * groups. Each reason group is rendered as a CommentItemView that shares the badValues set. Images
 * picked in onActivityResult are tracked in imagePaths and mirrored as tagged children of the
 * FlowLayout. Submit turns those tags into files, validates, and sends everything through
 * saveClassComment. On success it posts CommentSuccEntity and finishes.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BadCommitItem;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommentSuccEntity;
import com.tordezo.prepare.widget.FlowLayout;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.CommentItemView;
import com.tordezo.util.BitmapUtil;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.TakeImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * 写评理界面
 *
 */
public class NewCommentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Extra keys that start() writes and readIntentExtras reads back.
     */
    public static final String EXTRA_CLASS_ID = "classId";
    public static final String EXTRA_TEACHER_AVATAR = "teacherAvatar";
    public static final String EXTRA_TEACHER_NICKNAME = "teacherNickname";

    private static final String TAG = "NewCommentActivity";
    /**
     * These values are sent to the server as the rating. Any value at or below RATING_BAD counts
     * as bad: it shows the image area and the reasons, requires a reason, and sends the reason
     * list.
     */
    private static final int RATING_VERY_BAD = -2;
    private static final int RATING_BAD = -1;
    private static final int RATING_NORMAL = 0;
    private static final int RATING_GOOD = 1;
    private static final int RATING_STRONG = 2;

    private Context context;
    private String classId;
    private String teacherAvatar;
    private String teacherNickname;

    private LinearLayout backLayout;
    private LinearLayout badCommentLayout;
    private Button submitButton;
    private ImageView avatarView;
    private TextView nicknameView;
    private ImageView veryBadIcon, badIcon, normalIcon, satisfiedIcon, recommendIcon;
    private TextView veryBadText, badText, normalText, satisfiedText, recommendText;
    private EditText commentEditText;
    private FlowLayout imageFlowLayout;

    private LinearLayout veryBadLayout;
    private LinearLayout badLayout;
    private LinearLayout normalLayout;
    private LinearLayout satisfiedLayout;
    private LinearLayout recommendLayout;

    /**
     * The same instance is handed to every CommentItemView. checkComment and submitComment read
     * it, and it is never cleared when the rating changes.
     */
    private Set<Object> badValues = new HashSet<>();
    /**
     * A submit without tapping any rating option sends 2.
     */
    private int rating = RATING_STRONG;
    /**
     * Paths in display order. removeImage rebuilds this list from the FlowLayout children's tags,
     * so the tags and the list must stay in step.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Filled only by collectImageFiles, just before each submit.
     */
    private List<File> imageFiles = new ArrayList<>();

    /**
     * A single params instance, built once in initViews, is reused for every image slot and the
     * add button.
     */
    private ViewGroup.MarginLayoutParams imageLayoutParams;

    private TakeImageUtil imagePicker;
    private String selectedImagePath;
    private String imagePath;

    public static void start(Context context, String classId, String avatar, String nickname) {
        // The intent is built from the application context but started from the caller's context.
        Intent intent = new Intent(context.getApplicationContext(), NewCommentActivity.class);
        intent.putExtra(EXTRA_CLASS_ID, classId);
        intent.putExtra(EXTRA_TEACHER_AVATAR, avatar);
        intent.putExtra(EXTRA_TEACHER_NICKNAME, nickname);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        context = this;
        // Order matters here. initViews reads the extras before findViews uses the avatar and
        // nickname. The views must exist before listeners are bound and before the async reason
        // response renders into badCommentLayout.
        initViews();
        bindClickListeners();
        loadBadCommentItems();
    }

    private void loadBadCommentItems(){
        ApiClient.getInstance().loadBadCommentItems(context, new AsyncHttpClientUtil.JsonResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // The entity is cast to BadCommitItem without a check.
                deliver((BadCommitItem) entity);
            }

            public void deliver(BadCommitItem badCommentItem){
                renderBadComments(badCommentItem);
            }
        });
    }

    //动态生成差评界面
    private void renderBadComments(BadCommitItem badCommentItem) {
        LogUtil.debug(TAG, "generateDadCommentInfo badCommitItem=" + badCommentItem);
        // Null or empty data only logs an error, which leaves badCommentLayout without reason
        // rows.
        if (badCommentItem != null && badCommentItem.data != null && badCommentItem.data.size() != 0) {
            for (BadCommitItem.ItemContent itemContent : badCommentItem.data) {
                // Maps reason name to id as text, e.g. an item named "A" with id 3 gives "A" →
                // "3". A repeated name keeps the last id.
                HashMap<String, String> items = new HashMap<>();
                for (BadCommitItem.Item item : itemContent.data) {
                    items.put(item.name, item.id+"");
                }

                // One row per group, titled with the group name. Every row shares badValues.
                CommentItemView ll = new CommentItemView(context,itemContent.name , items).setValueSet(badValues);
                badCommentLayout.addView(ll);
            }
            badCommentLayout.invalidate();
        } else {// 没有查询到数据
            LogUtil.error(TAG, "generateDadCommentInfo but there is no badCommititems");
        }
    }

    private void bindClickListeners() {
        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        veryBadLayout.setOnClickListener(this);
        badLayout.setOnClickListener(this);
        normalLayout.setOnClickListener(this);
        satisfiedLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
    }

    private void initViews() {
        readIntentExtras();
        findViews();
        imageLayoutParams = createImageLayoutParams();
        imagePicker = new TakeImageUtil(this);
        addImageButton();
    }

    private void addImageButton() {
        // Inflated without attaching so it can be added below with the shared margin params.
        LinearLayout imgLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.add_img_btn, imageFlowLayout, false);
        ImageView imageView = (ImageView) imgLayout.findViewById(R.id.image_select_pic);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imagePicker.showDialog();
            }
        });
        imageFlowLayout.addView(imgLayout, imageLayoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty result leaves the images unchanged.
        selectedImagePath = imagePicker.onActivityResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(selectedImagePath)) {
            // Prefers the downscaled copy's path and falls back to the original path when none is
            // produced.
            String smallImagePath = BitmapUtil.getSmallBitmapPath(selectedImagePath);
            if (TextUtils.isEmpty(smallImagePath)) {
                imagePath = selectedImagePath;
            } else {
                imagePath = smallImagePath;
            }
            imagePaths.add(imagePath);

            refreshImages();
        }
    }

    private void refreshImages() {
        // The whole strip is rebuilt: one item per path, then the add button only while fewer than
        // three images exist. Two paths give two items plus the button, and three paths give no
        // button.
        imageFlowLayout.removeAllViews();
        int size = imagePaths.size();
        for (int i = 0; i < size; i++) {
            LinearLayout imgLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.item_img, imageFlowLayout, false);
            ImageView imageView = (ImageView) imgLayout.findViewById(R.id.iv_img);
            ImageView closeImg = (ImageView) imgLayout.findViewById(R.id.delete_photo);
            ImageLoaderUtil.displayImageWithDefault(imageView,"file://" + imagePaths.get(i));

            // The path tag on the item lets collectImageFiles and removeImage read paths from the
            // children. Children without a String tag, such as the add button as built here, are
            // skipped.
            imgLayout.setTag(imagePaths.get(i));
            imageView.setTag(imagePaths.get(i));
            // The close icon carries its whole item so removeImage can drop that exact view.
            closeImg.setTag(imgLayout);

            imageView.setOnClickListener(this::openImageViewer);
            closeImg.setOnClickListener(this::removeImage);

            imageFlowLayout.addView(imgLayout, imageLayoutParams);
        }

        if (size < 3) {
            addImageButton();
        }
    }

    final void openImageViewer(View view) {
        Intent imagePreview = new Intent(this, ImageViewerActivity.class);
        imagePreview.putExtra("image_file_path", "file://" + view.getTag());
        startActivity(imagePreview);
    }

    /**
     * After removal, imagePaths is rebuilt from the remaining tagged children in display order.
     * The add button is re-added only when the count lands on exactly 2, coming from 3 where no
     * button existed. With fewer images the button is already present.
     */
    void removeImage(View view) {
        LinearLayout imgLayout = (LinearLayout) view.getTag();
        imageFlowLayout.removeView(imgLayout);
        imagePaths.clear();
        for (int i = 0; i < imageFlowLayout.getChildCount(); i++) {
            String path = (String) imageFlowLayout.getChildAt(i).getTag();
            if (path != null) {
                imagePaths.add(path);
            }
        }
        if (imagePaths.size() == 2) {
            addImageButton();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        teacherAvatar = intent.getStringExtra(EXTRA_TEACHER_AVATAR);
        teacherNickname = intent.getStringExtra(EXTRA_TEACHER_NICKNAME);
        classId = intent.getStringExtra(EXTRA_CLASS_ID);
    }

    private void findViews() {
        backLayout = ((LinearLayout) $(R.id.newcomment_line_back));
        badCommentLayout = ((LinearLayout) $(R.id.newcomment_line_badcommentinfo));
        submitButton = ((Button) $(R.id.newcomment_btn_submit));
        avatarView = ((ImageView) $(R.id.newcomment_iv_avatar));
        ImageLoaderUtil.loadAndFillImage(teacherAvatar, avatarView, ImageLoaderUtil.defaultOptions());

        nicknameView = ((TextView) $(R.id.newcomment_tv_nickname));
        nicknameView.setText(teacherNickname);

        commentEditText = ((EditText) $(R.id.newcomment_et_comment));

        veryBadIcon = ((ImageView) $(R.id.newcomment_iv_fcbmy));
        badIcon = ((ImageView) $(R.id.newcomment_iv_bmy));
        normalIcon = ((ImageView) $(R.id.newcomment_iv_yb));
        satisfiedIcon = ((ImageView) $(R.id.newcomment_iv_manyi));
        recommendIcon = ((ImageView) $(R.id.newcomment_iv_qltj));

        recommendText = ((TextView) $(R.id.newcomment_tv_qltj));
        veryBadText = ((TextView) $(R.id.newcomment_tv_fcbmy));
        badText = ((TextView) $(R.id.newcomment_tv_bmy));
        normalText = ((TextView) $(R.id.newcomment_tv_yb));
        satisfiedText = ((TextView) $(R.id.newcomment_tv_manyi));

        veryBadLayout = ((LinearLayout) $(R.id.newcomment_line_fcbmy));
        badLayout = ((LinearLayout) $(R.id.newcomment_line_bmy));
        normalLayout = ((LinearLayout) $(R.id.newcomment_line_yb));
        satisfiedLayout = ((LinearLayout) $(R.id.newcomment_line_manyi));
        recommendLayout = ((LinearLayout) $(R.id.newcomment_line_qltj));

        imageFlowLayout = ((FlowLayout) $(R.id.fl_teacher_comment_add_img));
    }

    @Override
    public void onClick(View view) {
        if (view == backLayout) {
            finish();
        } else if (view == submitButton) {
            // Files are collected before validation, so they always reflect the current image
            // slots even if validation then fails.
            collectImageFiles();
            submitComment();
        } else if (view == veryBadLayout) {
            setRating(RATING_VERY_BAD);
        } else if (view == badLayout) {
            setRating(RATING_BAD);
        } else if (view == normalLayout) {
            setRating(RATING_NORMAL);
        } else if (view == satisfiedLayout) {
            setRating(RATING_GOOD);
        } else if (view == recommendLayout) {
            setRating(RATING_STRONG);
        }

    }

    /**
     * @return true -- good
     */
    private boolean checkComment() {
        // Text is required for every rating. For bad ratings (-1 or -2) at least one reason must
        // also be selected.
        if (TextUtils.isEmpty(commentEditText.getText().toString())) {
            LogUtil.error(TAG,"checkComment failed,comment is empty");
            showMessage(R.string.commit_description);
            return false;
        } else if(rating <= RATING_BAD && badValues.size() == 0){
            LogUtil.error(TAG,"checkComment failed,badValues is empty");
            showMessage(R.string.commit_choose);
            return false;
        }

        return true;
    }

    private void collectImageFiles() {
        // Cleared first so repeated submits after a failed check do not accumulate duplicate
        // files.
        imageFiles.clear();
        for (int i = 0; i < imageFlowLayout.getChildCount(); i++) {
            // Images stay in the FlowLayout when a good rating hides it, so they are still
            // collected and sent.
            String path = (String) imageFlowLayout.getChildAt(i).getTag();
            if (path != null) {
                imageFiles.add(new File(path));
            }
        }
    }

    private void submitComment() {
        if (!checkComment()) {
            LogUtil.error(TAG,"saveComment  checkComment failed,return");
            return;
        }

        LogUtil.debug(TAG, new ArrayList<Object>(badValues).toString());

        final Dialog dialog = DialogUtil.createProgressDialog(context, getString(R.string.wait_teacher_tools), true);
        // The reason list is sent only for ratings at or below -1 and is null otherwise. The raw
        // Set cast copies badValues into the list without checking its element types.
        ApiClient.getInstance().saveClassComment(context, imageFiles, classId, rating,
                commentEditText.getText().toString(), rating<=RATING_BAD? new ArrayList<String>((Set) badValues):null,new AsyncHttpClientUtil.ResponseHandler() {
                    @Override
                    public void onStart() {
                        // The progress dialog is tied to the request lifetime: shown on start,
                        // dismissed on finish.
                        dialog.show();
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(BaseEntity entity) {

                        // CommentSuccEntity carries classId and rating for EventBus subscribers,
                        // and is posted before the screen closes.
                        EventBus.getDefault().post(new CommentSuccEntity(classId,rating));
                        showMessage(R.string.comment_success);
                        NewCommentActivity.this.finish();
                    }
                });

    }

    /**
     * Stores the rating, greys all five options and hides the image area and reasons, then
     * highlights only the chosen one. Only the two bad ratings bring the image area and reasons
     * back.
     */
    private void setRating(int rating) {
        this.rating = rating;
        resetRatingViews();
        switch (rating) {
            case RATING_VERY_BAD:
                veryBadText.setTextColor(getResources().getColor(R.color.FirstText));
                veryBadIcon.setImageResource(R.drawable.very_bumanyi);
                showImageLayout();
                showBadComments();
                break;
            case RATING_BAD:
                badText.setTextColor(getResources().getColor(R.color.FirstText));
                badIcon.setImageResource(R.drawable.bumanyi);
                showImageLayout();
                showBadComments();
                break;
            case RATING_NORMAL:
                normalText.setTextColor(getResources().getColor(R.color.FirstText));
                normalIcon.setImageResource(R.drawable.normal);
                break;
            case RATING_GOOD:
                satisfiedText.setTextColor(getResources().getColor(R.color.FirstText));
                satisfiedIcon.setImageResource(R.drawable.manyi);
                break;
            case RATING_STRONG:
                recommendText.setTextColor(getResources().getColor(R.color.FirstText));
                recommendIcon.setImageResource(R.drawable.strong_recommend);
                break;
            // Any value outside -2..2 leaves every option greyed, but it is still stored and sent.
            default:
                break;
        }

    }

    private void showImageLayout() {
        // Visibility is changed only when it differs from the target.
        if (imageFlowLayout.getVisibility() != View.VISIBLE) {
            imageFlowLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideImageLayout() {
        if (imageFlowLayout.getVisibility() != View.GONE) {
            imageFlowLayout.setVisibility(View.GONE);
        }
    }

    private void showBadComments() {
        if (badCommentLayout.getVisibility() != View.VISIBLE) {
            badCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideBadComments() {
        if (badCommentLayout.getVisibility() != View.GONE) {
            badCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the grey icon and ThirdText colour for all five options. setRating relies on this
     * running before it highlights the chosen one.
     */
    private void resetRatingViews() {
        hideImageLayout();
        hideBadComments();
        veryBadIcon.setImageResource(R.drawable.very_bumanyi_grey);
        veryBadText.setTextColor(getResources().getColor(R.color.ThirdText));
        badIcon.setImageResource(R.drawable.bumanyi_grey);
        badText.setTextColor(getResources().getColor(R.color.ThirdText));
        normalIcon.setImageResource(R.drawable.normal_grey);
        normalText.setTextColor(getResources().getColor(R.color.ThirdText));
        satisfiedIcon.setImageResource(R.drawable.manyi_grey);
        satisfiedText.setTextColor(getResources().getColor(R.color.ThirdText));
        recommendIcon.setImageResource(R.drawable.strong_recommend_grey);
        recommendText.setTextColor(getResources().getColor(R.color.ThirdText));

    }

    @Override
    protected void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden each time the screen resumes, including on return from the
        // image picker or viewer.
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Image slots are 70dp square with 10dp left, top and bottom margins and no right margin, each
     * converted to pixels through DensityUtil.
     */
    private ViewGroup.MarginLayoutParams createImageLayoutParams() {
        int marginLeft = (int) DensityUtil.dpToPx(this, 10);
        int marginTop = (int) DensityUtil.dpToPx(this, 10);
        int marginRight = 0;
        int marginBottom = (int) DensityUtil.dpToPx(this, 10);
        int width = (int) DensityUtil.dpToPx(this, 70);
        int height = (int) DensityUtil.dpToPx(this, 70);

        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width, height);
        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return layoutParams;
    }
}

/*
 * Binds a sectioned list of scheduled classes: each header shows a date with an optional today or
 * tomorrow prefix and its weekday, and each row shows lesson, time, textbook, teacher photo,
 * teaching tool and a preview control. getItemView picks which of two preview views is visible
 * from status, previewStatus, lessonFlag, levelRequired and pdfType, then attaches click handlers
 * that open a PDF, the lesson preparation screen or the teaching screen, or show a dialog with the
 * teacher's contact id to copy. Two fields carry state between calls: levelProgress holds the
 * value last read from preferences in bindPreviewWithLevel and is reused by openPrepare, and
 * selectedItem is set by the go-learn click just before openTeaching reads it.
 */
package com.tordezo.tool.widgets.PinnedHeader;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.model.Node;
import com.tordezo.prepare.activity.PrepareActivity;
import com.tordezo.prepare.support.PrefsHelper;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.teach.activity.TeachingActivityFT;
import com.tordezo.tool.R;
import com.tordezo.tool.widgets.ClassItem;
import com.tordezo.tool.widgets.ScheduleGroup;
import com.tordezo.util.DateUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * Sectioned list adapter: each ScheduleGroup is one section, with its header built from title and
 * dayOffset and its rows taken from items.
 */
public class CourseScheduleAdapter extends SectionedAdapter {

    /**
     * Tool codes are matched as strings against ClassItem.useTool, both to pick the row's tool
     * label and icon and to choose what the go-learn click does; "9" sends the user to the
     * teaching screen instead of a contact dialog.
     */
    private static final String TYPE_SKYPE = "1";
    private static final String TYPE_QQ = "2";
    private static final String TYPE_PHONE = "3";
    private static final String TYPE_ZOOM = "4";
    private static final String TYPE_WEB = "5";
    private static final String TYPE_SKPT = "9";
    private static final String TYPE_DUOBEIYUN = "6";
    private static final String MODE_TWO = "2";
    private static final int MODE_ONE = 1;
    private static final String MODE_THREE = "3";
    private static final int MODE_NONE = -1;
    private static final String TAG=CourseScheduleAdapter.class.getName();
    private static final int NONE_INT = -1;
    private static final String ZERO_STR = "0";
    /**
     * Codes compared with ClassItem.pdfType: "1" means an image preview, which openPdf ignores;
     * "2" opens PdfActivity; and "3" hides the preview button for items in preview status.
     */
    private static final String PERIOD_TWO = "2";
    private static final String PERIOD_THREE = "3";
    private static final String PERIOD_ONE = "1";
    /**
     * Values of ClassItem.status: 1 is a regular lesson, 2 is a class in preview, and 0 shows only
     * the no-preview view.
     */
    private static final int STATUS_LESSON = 1;
    private static final int STATUS_PREVIEW = 2;
    /**
     * Besides level gating, this value also drives the prepare click: a lesson with lessonFlag -1
     * and levelRequired "-1" opens PdfActivity directly with the item's pdf and voiceUrl instead
     * of the preparation screen.
     */
    public static final String NO_VALUE = "-1";

    /**
     * Held by reference, not copied; section and row counts and every row are read from this list
     * on each call, so replacing it through setSections changes what later getView calls return.
     */
    private ArrayList<ScheduleGroup> sections = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set only inside bindPreviewWithLevel from the "LevelProgress" preference; openPrepare
     * compares levelRequired against whatever value was last stored here.
     */
    private String levelProgress;
    /**
     * Written by the go-learn click handler right before openTeaching, which reads its id instead
     * of taking the item as a parameter.
     */
    ClassItem selectedItem;

    boolean stickyEnabled = false;

    private final Dialog dialog;

    /**
     * The progress dialog is created once here with the given context and reused by showDialog and
     * dismissDialog.
     */
    public CourseScheduleAdapter(Context context,ArrayList<ScheduleGroup> sections) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.sections=sections;
        this.context = context;
        this.dialog = DialogUtil.createProgressDialog(this.context, "", true);
    }

    public void setStickyEnabled(boolean enabled) {
        stickyEnabled = enabled;
    }

    /**
     * Shows the dialog only if it is not already visible, so repeated calls do not stack;
     * dismissDialog is likewise a no-op when nothing is showing.
     */
    private void showDialog() {
        if (!dialog.isShowing() && context != null) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setSections(ArrayList<ScheduleGroup> sections) {
        this.sections = sections;
    }

    /**
     * Rows are read straight from sections in getItemView, so this lookup and getItemId return
     * fixed placeholder values.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Expects a valid section index and a non-null items list; an out-of-range index makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    @Override
    public int getCountForSection(int section) {
        return sections.get(section).items.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder holder;
        // View-holder pattern: a new row inflates the layout and caches its child views in an
        // ItemHolder tag, while a recycled row reuses that holder, so every field below must be
        // reset on each bind.
        if (convertView == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.item_course_detailed, parent, false);
            holder.bookName=(TextView)view.findViewById(R.id.tvBookName);
            holder.sectionName = (TextView)view.findViewById(R.id.tvSectionName);
            holder.flagBiz = (ImageView) view.findViewById(R.id.item_coursedetail_flag_biz);
            holder.courseTime = (TextView) view.findViewById(R.id.tvCourseTime);
            holder.prepareButton = (TextView) view.findViewById(R.id.tvPrepare);
            holder.noPrepareButton = (TextView) view.findViewById(R.id.tvNoPrepare);
            holder.goLearnLayout = (LinearLayout) view.findViewById(R.id.tv_go_learn);
            holder.teacherIcon = (ImageView) view.findViewById(R.id.ivTeacherIcon);
            holder.styleIcon = (ImageView) view.findViewById(R.id.future_list_class_style_icon);
            holder.styleText = (TextView) view.findViewById(R.id.future_list_class_style_tv);
            holder.itemType = view.findViewById(R.id.future_list_item_type);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }
        // A null item skips all binding, so a recycled view keeps the text and listeners of the
        // row it last showed.
        final ClassItem item = sections.get(section).items.get(position);
        if (item != null) {
            holder.sectionName.setText(item.mname);
            holder.courseTime.setText(item.timeText);
            holder.bookName.setText(item.tname);
            //biz class
            if (item.status == STATUS_PREVIEW) {
                //预习中
                holder.flagBiz.setVisibility(View.VISIBLE);
            } else {
                holder.flagBiz.setVisibility(View.INVISIBLE);
            }
            // Rows whose class is one day ahead get the highlighted date background; all others
            // get the default color.
            if (item.dayOffset == 1) {
                holder.itemType.setBackgroundColor(context.getResources().getColor(R.color.future_class_item_date_bg));
            } else {
                holder.itemType.setBackgroundColor(context.getResources().getColor(R.color.future_class_item_date_default_bg));
            }

            // Only skype, QQ, skpt and duobeiyun codes get a label; any other code, null included,
            // clears the label and hides the icon so a recycled row shows no stale tool.
            if (TYPE_SKYPE.equals(item.useTool)) {
                holder.styleText.setText(R.string.teacher_method_skype);
                holder.styleIcon.setImageResource(R.drawable.future_list_class_style_skype);
                holder.styleIcon.setVisibility(View.VISIBLE);
            } else if (TYPE_QQ.equals(item.useTool)) {
                holder.styleText.setText(R.string.teacher_method_qq);
                holder.styleIcon.setImageResource(R.drawable.future_list_class_style_qq);
                holder.styleIcon.setVisibility(View.VISIBLE);
            } else if (TYPE_SKPT.equals(item.useTool)) {
                holder.styleText.setText(R.string.teacher_method_skpt);
                holder.styleIcon.setVisibility(View.GONE);
            } else if (TYPE_DUOBEIYUN.equals(item.useTool)) {
                holder.styleText.setText(R.string.teacher_method_duobeiyun);
                holder.styleIcon.setImageResource(R.drawable.future_list_class_style_dby);
                holder.styleIcon.setVisibility(View.VISIBLE);
            } else {
                holder.styleText.setText("");
                holder.styleIcon.setVisibility(View.GONE);
            }

            // The image URL is stored on the view before loading, and the load runs on every bind,
            // so recycled rows refresh the teacher photo.
            holder.teacherIcon.setTag(item.teacherPic);
            ImageLoaderUtil.loadAndFillImage(item.teacherPic, holder.teacherIcon, ImageLoaderUtil.defaultOptions());

            // Example: status 2 with previewStatus "x" and pdfType "3" ends in
            // showNoPreviewButton, while the same item with pdfType "2" shows the preview button,
            // whose click then goes to openPdf.
            if (item.status == STATUS_PREVIEW) {
                holder.prepareButton.setBackgroundResource(R.drawable.course_detail_preview);
                holder.prepareButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.prepareButton.setText(R.string.go_to_preview);
                //预习地址是否为空
                if (!TextUtils.isEmpty(item.previewStatus)) {

                    // Preview status shows the button only when previewStatus is non-empty and
                    // pdfType is not "3".
                    if (PERIOD_THREE.equals(item.pdfType)) {
                        showNoPreviewButton(holder);

                    } else {
                        showPreviewButton(holder);

                    }
                } else {
                    showNoPreviewButton(holder);
                }
            } else if (item.status == STATUS_LESSON) {
                //正课
                if (!TextUtils.isEmpty(item.previewStatus)) {
                    // Lesson status offers preview only when previewStatus is "0" and lessonFlag is
                    // -1. A levelRequired of "-1" then means there is no level gating.
                    if (ZERO_STR.equals(item.previewStatus) &&  NONE_INT== item.lessonFlag) {
                        //是否存在分级预习
                        if (NO_VALUE.equals(item.levelRequired)){
                            //没有分级预习
                            bindPreview(item, holder);
                        }else {
                            //存在分级预习
                            bindPreviewWithLevel(item,holder);
                        }

                    } else {
                        showNoPreviewButton(holder);
                    }
                } else {
                    showNoPreviewButton(holder);
                }

            } else if (item.status == 0) {
                //什么都没有
                showNoPreviewButton(holder);
            }

            // A new listener is attached on every bind and captures this row's final item. Checks
            // run in order: preview status opens the PDF; otherwise lessonFlag -1 with
            // levelRequired "-1" opens PdfActivity with audio; anything else goes to openPrepare
            // with its level and teacher checks.
            holder.prepareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.status == STATUS_PREVIEW) {
                        openPdf(item);
                    } else if(NONE_INT== item.lessonFlag && NO_VALUE.equals(item.levelRequired)){
                        context.startActivity(PdfActivity.createIntent(context,item.pdf,item.voiceUrl));
                    }else {
                        openPrepare(item);
                    }
                }
            });
            // A null useTool makes the click do nothing. Code "9" opens the teaching screen in
            // mode 1 for preview items and mode 0 otherwise; every other code goes to
            // remindTeacherMethod.
            holder.goLearnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem = item;
                    if (selectedItem.useTool != null) {
                        if (TYPE_SKPT.equals(selectedItem.useTool)) {             //skpt
                            if (selectedItem.status == STATUS_PREVIEW) {
                                openTeaching(MODE_ONE);
                            } else {
                                openTeaching(0);
                            }

                        } else {
                            remindTeacherMethod(selectedItem.useTool, selectedItem);
                        }
                    }

                }


            });
            // Tags the button with its current item so the tag follows the row when views are
            // recycled.
            holder.prepareButton.setTag(item);
        }
        return view;
    }

    /**
     * Styles the button as a preview action, then shows it only if the item has a pdf; an empty or
     * null pdf switches to the no-preview view.
     */
    private void bindPreview(ClassItem item, ItemHolder holder) {
        holder.prepareButton.setBackgroundResource(R.drawable.course_detail_preview);
        holder.prepareButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        holder.prepareButton.setText(R.string.go_to_preview);
        if (TextUtils.isEmpty(item.pdf)) {
            showNoPreviewButton(holder);
        } else {
            showPreviewButton(holder);
        }
    }

    /**
     * Both levelRequired and the stored progress must parse as integers, or Integer.valueOf throws
     * NumberFormatException. Example: levelRequired "3" and progress "2" give 3 > 2, so the button
     * reads no_preview_content and is hidden; with progress "3" it shows previewText and stays
     * visible.
     */
    private void bindPreviewWithLevel(ClassItem item, ItemHolder holder) {
        levelProgress = new PrefsHelper(context).getString("LevelProgress", "0");
        if (Integer.valueOf(item.levelRequired) > Integer.valueOf(levelProgress)) {
            holder.prepareButton.setText(R.string.no_preview_content);
        } else {
            holder.prepareButton.setText(item.previewText);
        }
        // The in-progress style is chosen by comparing previewText with the localized preview_ing
        // string, so the match depends on the item text and the resource being in the same
        // language.
        if (item.previewText.equals(context.getResources().getString(R.string.preview_ing))) {
            holder.prepareButton.setBackgroundResource(R.drawable.course_detail_preview_ing);
            holder.prepareButton.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.prepareButton.setBackgroundResource(R.drawable.course_detail_preview);
            holder.prepareButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        if (Integer.valueOf(item.levelRequired) > Integer.valueOf(levelProgress)) {
            showNoPreviewButton(holder);
        } else {
            showPreviewButton(holder);
        }
    }

    /**
     * The two views swap visibility, and INVISIBLE rather than GONE keeps the space each takes in
     * the row layout.
     */
    private void showNoPreviewButton(ItemHolder holder) {
        holder.prepareButton.setVisibility(View.INVISIBLE);
        holder.noPrepareButton.setVisibility(View.VISIBLE);
    }

    private void showPreviewButton(ItemHolder holder) {
        holder.prepareButton.setVisibility(View.VISIBLE);
        holder.noPrepareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Only pdfType "2" does anything: it opens PdfActivity with the pdf and no voice URL. Type "1"
     * and any other value leave the click with no effect.
     */
    private void openPdf(ClassItem item) {
        if (PERIOD_ONE.equals(item.pdfType)) {
            //图片预习不做处理

        } else if (PERIOD_TWO.equals(item.pdfType)) {

            //pdf预习
            context.startActivity(PdfActivity.createIntent(context, item.pdf,null));
        }
    }

    /**
     * The level check uses the levelProgress field, not a fresh preference read. Past that check,
     * an empty teacherId shows an error toast; otherwise the preview status is submitted and
     * PrepareActivity starts at once without waiting for the network reply.
     */
    private void openPrepare(ClassItem item) {
        if (Integer.valueOf(item.levelRequired) > Integer.valueOf(levelProgress)) {
            Toast.makeText(context, R.string.no_textbook_come_soon, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(item.teacherId)) {
                //mid-id 不能为空
                Toast.makeText(context, R.string.get_mid_failed, Toast.LENGTH_SHORT).show();
            } else {
                submitCourse(item.id);
                Intent intent = PrepareActivity.createLessonIntent(context.getApplicationContext(), item.teacherId, item.id, shortenDate(item.mname));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Reads selectedItem, so callers must set that field first, as the go-learn click handler
     * does.
     */
    private void openTeaching(int mode) {
        TeachingActivityFT.start(context, selectedItem.id,mode);
    }

    /**
     * Keeps the first two space-separated tokens: "a b c" becomes "a b", and a one-token string is
     * returned as is. Because split uses single spaces, "a  b" yields the tokens "a", "" and "b"
     * and returns "a ".
     */
    private String shortenDate(String date) {
        String[] subString = date.split(" ");
        if (subString != null && subString.length >= 2) {
            return subString[0] + " " + subString[1];
        } else {
            return date;
        }
    }

    /**
     * For skype and QQ the message is content_one + tool name + content_two + tool name + ":" +
     * the teacher's id + content_three, shown in a dialog that can copy the id. For duobeiyun it
     * is content_one + tool name + content_four + content_three in a confirm dialog whose positive
     * button only closes it.
     */
    private void remindTeacherMethod(String remindType, ClassItem item) {
        String content_one = context.getString(R.string.teacher_method_remind_content_one);
        String content_two = context.getString(R.string.teacher_method_remind_content_two);
        String content_three = context.getString(R.string.teacher_method_remind_content_three);
        String content_four = context.getString(R.string.teacher_method_remind_content_four);

        if (TYPE_SKYPE.equals(remindType)) {       //skype_id
            String type = context.getString(R.string.teacher_method_skype);
            String content = content_one + type + content_two + type + ":" + item.skype + content_three;
            showCopyDialog(context, content, context.getString(R.string.copy_skype_id), item.skype);

        } else if (TYPE_QQ.equals(remindType)) {       //qq
            String type = context.getString(R.string.teacher_method_qq);
            String content = content_one + type + content_two + type + ":" + item.qq + content_three;
            showCopyDialog(context, content, context.getString(R.string.copy_qq), item.qq);
        } else if (TYPE_DUOBEIYUN.equals(remindType)) {       //多备云
            String content = content_one + context.getString(R.string.teacher_method_duobeiyun) + content_four + content_three;
            DialogUtil.showConfirmWithCancel(context, content, context.getString(R.string.remind_i_know), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                }
            });
        } else if (TYPE_PHONE.equals(remindType)) {
            String content = context.getString(R.string.teacher_method_phone);
        } else if (TYPE_ZOOM.equals(remindType)) {
            String content = context.getString(R.string.teacher_method_zoom);
        } else if (TYPE_WEB.equals(remindType)) {
            String content = context.getString(R.string.teacher_method_web);
        }
    }

    /**
     * The positive button just closes the dialog; the negative callback copies copyText to the
     * clipboard and then shows the copy_succeed toast.
     */
    public static void showCopyDialog(final Context context, String content, String title, final String copyText) {
        DialogUtil.showWarnDialogWithPositive(context, content, context.getString(R.string.remind_i_know), title, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                CourseScheduleAdapter.copyToClipboard(copyText, context);
                //复制成功
                Toast.makeText(context, R.string.copy_succeed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * "text/plain" here is the clip's label, not its MIME type; newPlainText stores the text
     * itself as plain text.
     */
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text/plain", text);
        cm.setPrimaryClip(clipData);
    }

    /**
     * Uses the same view-holder reuse as getItemView, caching only the header TextView.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View view;
        SectionHeaderHolder holder;
        if (convertView == null) {
            holder = new SectionHeaderHolder();
            view = inflater.inflate(R.layout.item_course_header1, parent, false);
            holder.headerText = (TextView) view.findViewById(R.id.tvHeader);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SectionHeaderHolder) view.getTag();
        }
        // A dayOffset of 1 adds the "today" prefix and 2 adds "tomorrow". Any other dayOffset shows
        // only the date and weekday, and a null title leaves the header text unchanged.
        String date = sections.get(section).title;
        int dateFlag = sections.get(section).dayOffset;
        if(date!=null) {
            if (dateFlag==1) {
                // DateUtil supplies a weekday string resource parsed from the title, so the header
                // reads as the prefix, then the title, then the weekday name, separated by spaces.
                holder.headerText.setText(context.getString(R.string.today) + " " + date + " " + context.getString(DateUtil.getWeekdayStringRes(date)));
            } else if (dateFlag == 2) {
                holder.headerText.setText(context.getString(R.string.tomorrow) + " " + date + " " + context.getString(DateUtil.getWeekdayStringRes(date)));

            } else {
                holder.headerText.setText(date + " " + context.getString(DateUtil.getWeekdayStringRes(date)));
            }

        }
        return view;
    }

    /**
     * Caches the header TextView so recycled headers avoid a findViewById lookup.
     */
    private static class SectionHeaderHolder {
        TextView headerText;
    }

    /**
     * Caches every child view a row binds, filled once at inflation and read on each reuse.
     */
    private static class ItemHolder {
        TextView sectionName;
        View itemType;
        TextView bookName;
        ImageView flagBiz;
        TextView courseTime;
        TextView prepareButton;
        TextView noPrepareButton;
        LinearLayout goLearnLayout;
        ImageView teacherIcon;
        ImageView styleIcon;
        TextView styleText;

    }

    /**
     * 备课提交
     */
    private void submitCourse(String courseId) {
        // Sends status "1" for the course through ApiClient. On success it posts a new Node on the
        // default EventBus; failures are ignored, and openPrepare does not wait for this reply.
        ApiClient.getInstance().savePreviewStatus(context, courseId, "1", new ResponseHandler() {

            @Override
            public void onSuccess(BaseEntity entity) {
                de.greenrobot.event.EventBus.getDefault().post(new Node());
            }

            @Override
            public void onFailed(BaseEntity entity) {
            }
        });
    }
}

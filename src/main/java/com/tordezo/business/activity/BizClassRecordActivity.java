/*
 * Shows one finished class's record (memo, knowledge point, titles, cover) fetched by the class id
 * passed through createIntent. It also opens the material, the chat history, the comment page and
 * the make-up ("learn again") flow. bindData stores the response in memoEntity, and every click
 * handler reads it later, so those handlers guard against it being null before loading ends. A
 * make-up starts the booking screen for a result; a returned intent is then launched and this
 * screen closes. A CommentSuccEntity on EventBus switches the screen to the already-commented
 * state.
 */
package com.tordezo.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.business.entity.LoadingEntityCallback;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.CommentSuccEntity;
import com.tordezo.http.entity.MemoReviewerBizEntity;
import com.tordezo.http.entity.biz.BizLessonDetailEntity;
import com.tordezo.teach.activity.PdfActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.ChatHistoryActivity;
import com.tordezo.tool.activity.ChooseBuyBusinessDetailActivity;
import com.tordezo.tool.activity.NewCommentActivity;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class BizClassRecordActivity extends BizBaseLessonActivity implements View.OnClickListener {

	public static final String EXTRA_CLASS_ID = "extra_data_class_id";

	private static final String TAG = BizClassRecordActivity.class.getName();
	private TextView memoView;
	private TextView knowledgeView;
	private ImageView coverView;
	private RelativeLayout materialLayout;
	private TextView cnNameView;
	private TextView enNameView;
	private TextView moduleNameView;
	private Button commentButton, cantCommentButton, learnAgainButton;

	private LinearLayout chatHistoryLayout;
	
	private long classId;
	private MemoReviewerBizEntity memoEntity;
	private Context context;
	
	/**
	 * Only the class id is written as an extra; the isSpecialType argument does not reach the
	 * intent.
	 */
	public static Intent createIntent(Context context, long classId, boolean isSpecialType)
	{
		Intent intent = new Intent();
		intent.setClass(context, BizClassRecordActivity.class);
		intent.putExtra(EXTRA_CLASS_ID, classId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// A missing extra gives 0, and the retry listener below skips reloading for any id that is
		// not positive.
		classId = getIntent().getLongExtra(EXTRA_CLASS_ID, 0);
		EventBus.getDefault().register(this);
		initViews();
		initListeners();
		loadData(classId);
	}

	@Override
	public void onBackPressed()
	{
		// The result is set before super.onBackPressed finishes the activity, so the caller always
		// sees RESULT_OK on a back press.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	private void loadData(long classId){

		ApiClient.getInstance().loadBizReviewMemo(BizClassRecordActivity.this, classId,new LoadingEntityCallback(BizClassRecordActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						if(BizClassRecordActivity.this.classId > 0)
						{
							loadData(BizClassRecordActivity.this.classId);
						}
					}
				})
		{
			@Override
			public void onSuccess(BaseEntity response)
			{
				MemoReviewerBizEntity entity = (MemoReviewerBizEntity) response;
				onDataLoaded(entity);
			}
			
			public void onDataLoaded(MemoReviewerBizEntity entity)
			{
				bindData(entity);
			}

			@Override
			public void onFailed(BaseEntity entity)
			{
				super.onFailed(entity);
				// The no-data view is swapped for the network-down view, so the retry listener can
				// be reached.
				defaultViewUtil.hideNoData();
				defaultViewUtil.showNetworkDown();
			}
		});
	}
	
	private void bindData(MemoReviewerBizEntity memo)
	{
		// Assigned before the null check, so memoEntity reflects the latest response even when
		// binding stops early.
		memoEntity = memo;
		if(null == memo || null == memo.data)
		{
			showMessage(com.tordezo.tool.R.string.fail);
			return;
		}

		memoView.setText(memo.data.memo);
		knowledgeView.setText(memo.data.knowledgePoint);
		// The titles, unit and lesson are trimmed without a null check, so they must be present
		// whenever data is.
		cnNameView.setText(memo.data.titleCn.trim());
		enNameView.setText(memo.data.titleEn.trim());
		moduleNameView.setText(memo.data.unit.trim() + " " + memo.data.lesson.trim());
		
		// classType 为 3 或 4 时使用默认封面
		if (3 == memo.data.classType || 4 == memo.data.classType)
		{
			coverView.setImageResource(R.drawable.material_cover_test_default);
		} else
		{
			ImageLoader.getInstance().displayImage(memo.data.pic, coverView, ImageLoaderUtil.buildOptions(R.drawable.material_cover_default_small,
	                R.drawable.material_cover_default_small,
	                R.drawable.material_cover_default_small));
		}
		
		// A value of -1 disables the button, but the button is made visible in every case.
		if(memo.data.canMakeUp == -1)
		{
			learnAgainButton.setEnabled(false);
		}
		learnAgainButton.setVisibility(View.VISIBLE);
		
		// Exactly one of the two comment buttons becomes visible. Not attending shows the
		// disabled-style button relabelled "unattend". Attending without permission shows it with
		// its layout text. Otherwise the active comment button shows.
		if (memo.data.isAttend != 1)
		{
			cantCommentButton.setText(R.string.unattend);
			cantCommentButton.setVisibility(View.VISIBLE);
		} else if (!memo.data.canCom)
		{
			cantCommentButton.setVisibility(View.VISIBLE);
		} else
		{
			commentButton.setVisibility(View.VISIBLE);
		}
	}

	private void initViews()
	{
		memoView = (TextView) $(R.id.biz_classrecord_tv_memo);
		knowledgeView = (TextView) $(R.id.biz_classrecord_tv_knowledge);
		coverView = (ImageView) $(R.id.biz_classrecord_iv_cover);
		materialLayout = (RelativeLayout) $(R.id.biz_classrecord_line_material);
		cnNameView = (TextView) $(R.id.biz_classrecord_tv_cname);
		enNameView = (TextView) $(R.id.biz_classrecord_tv_en_name);
		moduleNameView = (TextView) $(R.id.biz_classrecord_tv_mname);
		cantCommentButton = (Button) $(R.id.biz_classrecord_btn_cantcom);
		commentButton = (Button) $(R.id.biz_classrecord_btn_comment);
		learnAgainButton=(Button) $(R.id.biz_classrecord_btn_learnagain);
		chatHistoryLayout = (LinearLayout) $(R.id.class_chat_history);
	}

	private void initListeners()
	{
		materialLayout.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		learnAgainButton.setOnClickListener(this);
		chatHistoryLayout.setOnClickListener(this);
	}

	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_class_record;
	}

	@Override
	public void onClick(View v)
	{
		LogUtil.log(TAG, "view.onclick  v="+v);
		// Views are matched by identity against the fields assigned in initViews.
		if (v == commentButton)
		{
			openComment();
		} else if (v == materialLayout)
		{
			openMaterial();
		}else if (v == learnAgainButton)
		{
			showMakeupDialog();
		}
		else if (v == chatHistoryLayout)
		{
			openChatHistory();
		}
	}

	private void openChatHistory()
	{
		startActivity(ChatHistoryActivity.newIntent(this, String.valueOf(classId)));
	}
	
	private void showMakeupDialog(){
		if (null == memoEntity)
		{
			showMessage(getString(R.string.data_loading));
			return;
		}
		// Only canMakeUp == 1 offers a make-up, and any other value shows the "already" notice.
		// With 0 cards the dialog offers buying cards instead. With cards left, for example 2, the
		// count is formatted into the prompt before confirming.
		if(memoEntity.data.canMakeUp == 1)
		{
			if(memoEntity.data.makeupCards == 0)
			{
				DialogUtil.showWarnDialogWithPositive(context, getString(R.string.no_card_to_makeup_whether_to_buy), getString(R.string.buy_rightnow)
	                    , getString(R.string.not_make_up), new MaterialDialog.ButtonCallback() {
	                @Override
	                public void onPositive(MaterialDialog dialog)
	                {
	                	buyMakeupCards();
	                }
	            });
			}
			else
			{
				DialogUtil.showWarnDialogWithPositive(context,
						String.format(getString(R.string.whether_makeup), memoEntity.data.makeupCards), getString(R.string.make_up)
	                    , getString(R.string.not_make_up), new MaterialDialog.ButtonCallback() {
	                @Override
	                public void onPositive(MaterialDialog dialog)
	                {
	                	makeUp();
	                }
	            });
			}
		}
		else
		{
			DialogUtil.showConfirmDialogWithButton(context, getString(R.string.class_activitied_already), getString(R.string.know));
		}
	}
	
	private void makeUp(){
		// Disabled so a second tap cannot start another booking, and onActivityResult re-enables
		// it only on RESULT_OK.
		learnAgainButton.setEnabled(false);
		startBookClass();
	}
	
	private void startBookClass(){
		// The lesson steps are built from the loaded record, so memoEntity.data must be set; the
		// dialog path that reaches this point already checked memoEntity.
		BizLessonDetailEntity.LessonMts mtses = new BizLessonDetailEntity.LessonMts();
		mtses.classId = memoEntity.data.id;
		mtses.lsnStepId = memoEntity.data.lessonStepId;
		mtses.mid = memoEntity.data.mid;
		mtses.stype = memoEntity.data.stype;
		startActivityForResult(BizBookClassActivity.createLessonIntent(this,memoEntity.data.id, memoEntity.data.classType,
				memoEntity.data.status,memoEntity.data.combosId,mtses) , 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// On any result other than RESULT_OK the make-up button stays disabled.
		if (resultCode == RESULT_OK)
		{
			learnAgainButton.setEnabled(true);
			switch (requestCode){
				case 1:
					if (null != data)
					{
						// For request code 1, a non-null result intent is itself launched with
						// request code 3, and this screen closes right away. The later result
						// therefore never comes back here.
						startActivityForResult(data,3);
						finish();
					}
					break;
				default:
					break;
			}
		}
	}
	
	private void buyMakeupCards(){
			startActivity(new Intent(context.getApplicationContext(),ChooseBuyBusinessDetailActivity.class));
	}
	
	private void openComment(){
		if (null == memoEntity)
		{
			showMessage("暂未获取到课堂记录信息");
			return;
		}
		// The class id is passed as a string, built by concatenation with an empty string.
		NewCommentActivity.start(this, "" + classId, memoEntity.data.teacher.tpic, memoEntity.data.teacher.nickname);
	}
	
	private void openMaterial(){
		// A material can open only when a record has loaded and it carries a non-empty PDF path.
		if (null == memoEntity || TextUtils.isEmpty(memoEntity.data.pdf))
		{
			showMessage(R.string.cant_load_material);
			return;
		}
		PdfActivity.createIntentWithColor(this, memoEntity.data.pdf, R.color.biz_main_color);
	}

	public void onEvent(CommentSuccEntity comment){
		// The incoming string id is compared with the loaded record's id converted to a string. A
		// match hides the comment button and shows the disabled one, as bindData does when canCom
		// is false.
		if(comment.classId.equals("" + memoEntity.data.id)){
			memoEntity.data.canCom = false;
			memoEntity.data.choice = comment.comment;
			commentButton.setVisibility(View.GONE);
			cantCommentButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}

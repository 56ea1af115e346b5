/*
 * Shows the end-of-lesson result dialog and reports the user's choice back to the target fragment
 * through onActivityResult. The score passed to newInstance picks one of four grade images and
 * captions, and the same thresholds pick the grade letter in the default share text. Close and
 * dismiss both send RESULT_CANCELED, and the show button sends RESULT_OK. Three buttons share the
 * result; they use local string resources until the request started in onCreate succeeds and
 * replaces the content, title, URL and images. onDestroy cancels requests tied to the activity.
 */
package com.tordezo.prepare.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.ShareContentItem;
import com.tordezo.tool.R;
import com.tordezo.util.ShareUtils;

public class LessonFinishDialogFragment extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the score and onCreate reads it back.
     */
    private static final String SCORE_KEY = "asdasfasfasjkhdal";

    private int score;
    private ShareUtils shareHelper;
    private String shareContent;
    private String shareTitle;
    private String shareUrl;
    /**
     * Stays null until loadShareContent succeeds; both WeChat share calls pass it on as it is.
     */
    private String shareImages;
    private ShareContentItem shareItem;

    public static LessonFinishDialogFragment newInstance(int score) {
        LessonFinishDialogFragment fragment = new LessonFinishDialogFragment();
        Bundle args = new Bundle();
        args.putInt(SCORE_KEY, score);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
        // Requires creation through newInstance, because the score is read only from the
        // arguments.
        score = getArguments().getInt(SCORE_KEY);
        // Built after score is set because buildShareContent reads it; loadShareContent may
        // overwrite it later.
        shareContent = buildShareContent();
        shareTitle = getString(R.string.shareTitle);
        shareUrl = getString(R.string.shareTargetUrl);
        // Asynchronous: a share tapped before the response arrives uses the local title, text and
        // URL, with no images.
        loadShareContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart, so its window can take the bottom-to-top animation here.
        getDialog().getWindow().setWindowAnimations(R.style.BottomToTopAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prepare_lesson_finish_dialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView iv_class = (ImageView) view.findViewById(R.id.imageView_class);
        TextView tv_tip = (TextView) view.findViewById(R.id.textView_tip);
        // Same thresholds as buildShareContent, which must be kept in step; for example, a score
        // of 72 fails the 85 test and passes the 70 test, giving image B and "Above Satisfactory".
        if (score >= 85) {
            iv_class.setImageResource(R.drawable.finish_teg_a);
            tv_tip.setText("Perfect! Outstanding");
        } else if (score >= 70) {
            iv_class.setImageResource(R.drawable.finish_teg_b);
            tv_tip.setText("Above Satisfactory ");
        } else if (score >= 60) {
            iv_class.setImageResource(R.drawable.finish_teg_c);
            tv_tip.setText("Satisfactory");
        } else {
            iv_class.setImageResource(R.drawable.finish_teg_d);
            tv_tip.setText("Below Satisfactory");
        }

        view.findViewById(R.id.finish_buttom).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.button_dismiss).setOnClickListener(this::onDismissClick);
        view.findViewById(R.id.button_show).setOnClickListener(this::onShowClick);
        shareHelper = new ShareUtils(getActivity());
        view.findViewById(R.id.share_wechat).setOnClickListener(this::shareWechat);
        view.findViewById(R.id.share_wechat_moments).setOnClickListener(this::shareWechatMoments);
        view.findViewById(R.id.share_weibo).setOnClickListener(this::shareWeibo);
    }

    /**
     * Dismisses the dialog, then reports RESULT_CANCELED with the request code set through
     * setTargetFragment; a target fragment must have been set, or getTargetFragment returns null
     * here.
     */
    final void onCloseClick(View targetView) {
        dismiss();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

    final void onDismissClick(View targetView) {
        dismiss();
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }

    /**
     * Does not dismiss; the target fragment handles RESULT_OK and closes its own activity.
     */
    final void onShowClick(View targetView) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }

    final void shareWechat(View targetView) {
        shareHelper.shareWeixinWebPage(getActivity(), shareTitle, shareContent, shareUrl, shareImages);
    }

    final void shareWechatMoments(View targetView) {
        // The Moments share takes no title, only the content, URL and images.
        shareHelper.shareWeixinCircleWebPage(getActivity(), shareContent, shareUrl, shareImages, true);
    }

    void shareWeibo(View targetView) {
        shareHelper.shareWebPage(getActivity(), shareContent, shareUrl);
    }

    private String buildShareContent() {
        String base;
        if (score >= 85) {
            base = "A";
        } else if (score >= 70) {
            base = "B";
        } else if (score >= 60) {
            base = "C";
        } else {
            base = "D";
        }

        // Every "$" in the string resource becomes the grade letter; for example, a score of 65
        // passes only the 60 test and yields "C".
        return getString(R.string.shareContent).replace("$", base);
    }

    @Override
    public void onDestroy() {
        // Cancels the share-content request tied to this activity so its callback does not run
        // after the dialog is gone.
        AsyncHttpClientUtil.cancelRequests(getActivity());
        super.onDestroy();
    }

    private void loadShareContent() {
        ApiClient.getInstance().loadShareContent(getActivity(), 3, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity entity) {
                // A null entity leaves the local defaults in place; a non-null one is cast to
                // ShareContentItem, and all four share fields are replaced at once.
                if (entity != null) {
                    shareItem = (ShareContentItem) entity;
                    shareContent = shareItem.data.content;
                    shareTitle = shareItem.data.title;
                    shareUrl = shareItem.data.url;
                    shareImages = shareItem.data.images;
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
            }
        });
    }
}

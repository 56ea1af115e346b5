/*
 * Shows one tip page: Chinese and English titles, a content string split into Chinese and English
 * parts, and a progress text, all read from the fragment arguments. newInstance and the nested
 * Builder write the same four argument keys, so a fragment made either way shows the same page.
 */
package com.tordezo.business.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.BaseFragment;
import com.tordezo.tool.R;

public class BizFilmTipsFragment extends BaseFragment {

    public static final String EXTRA_DATA_TITLE_CN = "extra_data_title_cn";
    public static final String EXTRA_DATA_TITLE_EN = "extra_data_title_en";
    public static final String EXTRA_DATA_CONTENT_CN = "extra_data_content_cn";
    public static final String EXTRA_DATA_PROGRESS_TEXT = "extra_data_progress_text";
    private TextView titleCnView;
    private TextView titleEnView;
    private TextView contentCnView;
    private TextView contentEnView;
    private TextView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_biz_flim_tips_fragment, container, false);
        titleCnView = (TextView) rootView.findViewById(R.id.tv_title_cn);
        titleEnView = (TextView) rootView.findViewById(R.id.tv_title_en);
        contentCnView = (TextView) rootView.findViewById(R.id.tv_content_cn);
        contentEnView = (TextView) rootView.findViewById(R.id.tv_content_en);
        progressView = (TextView) rootView.findViewById(R.id.tv_progress);

        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance or Builder.build.
        titleCnView.setText(getArguments().getString(EXTRA_DATA_TITLE_CN));

        titleEnView.setText(getArguments().getString(EXTRA_DATA_TITLE_EN));

        // Content is "chinese|english"; without a separator only the chinese part is shown
        String content = getArguments().getString(EXTRA_DATA_CONTENT_CN);
        // The pipe is escaped because split takes a regex, where a bare | means alternation. "A|B"
        // puts A in the Chinese view and B in the English view. "A|" drops the trailing empty
        // string and yields only ["A"], so the English view keeps its layout text and stays
        // visible. A string made only of separators yields an empty array, and both views are left
        // unchanged.
        if (content != null && content.contains("|")) {
            String[] strings = content.split("\\|");
            if (strings.length == 0) {

            } else {
                contentCnView.setText(strings[0]);
                if (strings.length > 1) {
                    contentEnView.setText(strings[1]);
                }

            }
        } else {
            // Null content also reaches this branch. The English view is removed with GONE, so it
            // takes up no space.
            contentCnView.setText(content);
            contentEnView.setVisibility(View.GONE);


        }
        progressView.setText(getArguments().getString(EXTRA_DATA_PROGRESS_TEXT));
        return rootView;
    }

    /**
     * Argument order is Chinese title, English title, content, progress. The content is stored
     * under the key that onCreateView splits on "|".
     */
    public static BizFilmTipsFragment newInstance(String titleCn, String titleEn, String content, String progress) {

        BizFilmTipsFragment fragment = new BizFilmTipsFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_DATA_TITLE_CN, titleCn);
        args.putString(EXTRA_DATA_TITLE_EN, titleEn);
        args.putString(EXTRA_DATA_CONTENT_CN, content);
        args.putString(EXTRA_DATA_PROGRESS_TEXT, progress);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * The setters only store values, and build writes them under the same keys as newInstance. A
     * field that was never set is stored as null.
     */
    public static class Builder {
        private String titleCn;
        private String titleEn;
        private String contentCn;
        private String progressText;

        public String getContentCn() {
            return contentCn;
        }

        public void setContentCn(String contentCn) {
            this.contentCn = contentCn;
        }

        public void setProgressText(String progressText) {
            this.progressText = progressText;
        }

        public void setTitleCn(String titleCn) {
            this.titleCn = titleCn;
        }

        public void setTitleEn(String titleEn) {
            this.titleEn = titleEn;
        }

        public BizFilmTipsFragment build() {
            BizFilmTipsFragment fragment = new BizFilmTipsFragment();

            Bundle args = new Bundle();
            args.putString(EXTRA_DATA_TITLE_CN, titleCn);
            args.putString(EXTRA_DATA_TITLE_EN, titleEn);
            args.putString(EXTRA_DATA_CONTENT_CN, contentCn);
            args.putString(EXTRA_DATA_PROGRESS_TEXT, progressText);
            fragment.setArguments(args);
            return fragment;
        }
    }
}

/*
 * Shows a word list under a supplied header view in a RecyclerView: position 0 is the header and
 * position p shows words.get(p - 1) with the word, its class, meaning and an example sentence
 * pair. setHighlight gives one row a background and addColoredPositions recolors word text; both
 * take adapter positions, so they count the header, and both refresh the whole list. Taps on item
 * rows go through ViewHolderClickListener to onItemViewClick and on to the OnItemClickListener
 * with the adapter position.
 */
package com.tordezo.business.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.business.entity.BizWordUIEntity;
import com.tordezo.http.entity.biz.BizWord;
import com.tordezo.tool.R;

import java.util.ArrayList;
import java.util.List;

public class SpeakWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final String TAG="BizSpeakWordAdapter";

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    //文档要展示的数据：
    private List<BizWordUIEntity> words=new ArrayList<BizWordUIEntity>();
    //通过LayoutInflater的from方法获取LayoutInflater对象，
    //获取加载器是为了将创建好的列表项布局加载进来
    private LayoutInflater inflater;
    private Context context;

    /**
     * -1 matches no row, so nothing is highlighted until setHighlight is called.
     */
    private int highlightPosition = -1;

    /**
     * Only grows; positions are never removed, and duplicates do no harm because only contains is
     * checked.
     */
    private List<Integer> coloredPositions = new ArrayList<>();

    public SpeakWordAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify; the caller must refresh the list after replacing the words.
     */
    public void setWords(List<BizWordUIEntity> words){
        this.words = words;
    }

    private View headerView;

    public void setHeaderView(View headerView){
        this.headerView = headerView;
    }

    @Override
    public int getItemCount() {
        // Zero unless both the words and the header are set; with 4 words the count is 5.
        return words!=null && headerView != null ? words.size()+1 : 0;
    }

    @Override
    public int getItemViewType(int position){
        return (headerView != null && position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position){
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the caller's view, and its fields stay null because
        // SpeakWordHolder looks them up only for TYPE_ITEM.
        if (headerView != null && viewType == TYPE_HEADER) {
            return new SpeakWordHolder(headerView, viewType);
        }

        //布局加载进来
        View view_item = inflater.inflate(R.layout.list_item_biz_speak_word,parent,false);
        RecyclerView.ViewHolder holder = new SpeakWordHolder(view_item, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(getItemViewType(position) != TYPE_HEADER) {
            // Subtracts one for the header: adapter position 1 shows words.get(0).
            BizWord word = words.get(position - 1).word;
            SpeakWordHolder wordHolder = (SpeakWordHolder) holder;
            wordHolder.word.setText(word.getWord());
            wordHolder.wordClass.setText(word.getWordClass());
            wordHolder.meaning.setText(word.getMeaningCn());

            wordHolder.sentenceEn.setText(word.getExampleEn());
            wordHolder.sentenceCn.setText(word.getExampleCn());

            // The word class view is hidden when its text is null or empty.
            if (!TextUtils.isEmpty(word.getWordClass())) {
                wordHolder.wordClass.setVisibility(View.VISIBLE);
            } else {
                wordHolder.wordClass.setVisibility(View.GONE);
            }

            // Both branches set a color, so a reused holder drops the color of the row it showed
            // before; the same holds for the background below.
            if(coloredPositions.contains(position)){
                ((SpeakWordHolder) holder).word.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }else{
                ((SpeakWordHolder) holder).word.setTextColor(context.getResources().getColor(R.color.txt_main_color));
            }

            if(position == highlightPosition){
                ((SpeakWordHolder) holder).wordRow.setBackgroundColor(context.getResources().getColor(R.color.biz_key_word_item_bg));
            }else{
                ((SpeakWordHolder) holder).wordRow.setBackgroundColor(context.getResources().getColor(R.color.biz_bg));
            }
        }

    }

    class SpeakWordHolder extends RecyclerView.ViewHolder{

        public RelativeLayout wordRow;
        public TextView word;
        public TextView wordClass;
        public TextView meaning;
        public TextView sentenceEn;
        public TextView sentenceCn;

        public SpeakWordHolder(View view, int viewType){
            super(view);
            if(viewType == TYPE_ITEM) {
                wordRow = (RelativeLayout) view.findViewById(R.id.speak_word_rl);
                word = (TextView) view.findViewById(R.id.speak_word);
                wordClass = (TextView) view.findViewById(R.id.word_class);
                meaning = (TextView) view.findViewById(R.id.meaning_cn);
                sentenceEn = (TextView) view.findViewById(R.id.sentence_en);
                sentenceCn = (TextView) view.findViewById(R.id.sentence_cn);

                // Only item rows get a click listener, so taps on the header are not reported
                // through this adapter.
                view.setOnClickListener(ViewHolderClickListener.create(this));
            }
        }

        final void onItemViewClick(View view) {
            // setOnItemClickListener must have been called before a tap arrives; the position
            // counts the header, so position p refers to words.get(p - 1).
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Stores the adapter position and redraws every row so the old highlight is cleared.
     */
    public void setHighlight(int position){
        this.highlightPosition = position;
        this.notifyDataSetChanged();
    }

    public void addColoredPositions(List<Integer> positions){
        this.coloredPositions.addAll(positions);
        this.notifyDataSetChanged();
    }

    //定义一个接口
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

}

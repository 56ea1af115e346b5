/*
 * Shows a scrolling list of nine level cards and lets the user pick a sub-level and a unit, which
 * opens LessonListActivity. onCreate reads the stored progress string and builds the fixed card
 * data in initLevels. It then hands that same list to LevelAdapter, so the sort button's in-place
 * reverse shows up after notifyDataSetChanged. Each card's getView compares its sub-level ids with
 * the parsed progress to enable or dim its controls. Every unit tap goes through startLessonList,
 * which also saves the chosen level and unit, and the floating button reopens the last saved pair
 * from the same preferences.
 */
package com.tordezo.prepare.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.prepare.support.PrefsHelper;
import com.tordezo.tool.R;
import com.tordezo.util.NumberParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class LevelListActivity extends BaseActivity {

    private ListView listView;
    /**
     * Filled once by initLevels and shared by reference with the adapter, so reversing it reorders
     * the cards without rebuilding the adapter.
     */
    private ArrayList<LevelInfo> levels;
    private LevelAdapter adapter;
    /**
     * Both preference fields use the "LevelPosition" file: startLessonList writes level_id and
     * unit_id through the editor, and the floating button reads them back.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    private final static String firstEnterTipKey = "preapre_system_first_enter_tip";
    /**
     * Raw progress text. getView parses it on every call and compares the number with each card's
     * sub-level ids.
     */
    private String levelProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_level_list);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //上次选择的等级与单元
        preferences = this.getSharedPreferences("LevelPosition",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        PrefsHelper prefsHel = new PrefsHelper(this);
        //初始化用户程度
        levelProgress = prefsHel.getString("LevelProgress", "0");
        // Must run before LevelAdapter is constructed below, because the adapter keeps the list
        // reference it is given.
        initLevels();
        ImageView sort = (ImageView) findViewById(R.id.levelSort);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the shared list in place. Because the adapter holds the same list, the
                // notify call is enough to redraw the cards in the new order, and a second tap
                // restores the original order.
                Collections.reverse(levels);
                adapter.notifyDataSetChanged();
            }
        });
        listView = (ListView) findViewById(R.id.listLevel);
        //为底部留出间隙
        Space space = new Space(this);
        // 116 dp converted to pixels for the current screen, e.g. 232 px at a density of 2.0. A
        // footer row is not counted by the adapter's getCount.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 116, getResources().getDisplayMetrics()));
        space.setLayoutParams(layoutParams);
        listView.addFooterView(space);

        adapter = new LevelAdapter(this, levels);
        listView.setAdapter(adapter);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.level_fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The defaults of 1 and 1 apply before any unit has been chosen, so the first tap
                // opens level id 1, unit 1.
                int level = preferences.getInt("level_id", 1);
                int unit = preferences.getInt("unit_id",1);
                startLessonList(level,unit);
            }
        });
    }

    /**
     * Builds the nine cards in display order. Each card maps to one, two or three sub-level ids
     * (A, B, C), numbered consecutively across the cards from 1 to 19. A value of -1 marks a
     * missing part, and getView hides that part's button through the matching show flag. Cards 1,
     * 2 and 9 have only A, cards 3 and 8 have A and B, and cards 4 to 7 have all three.
     */
    private void initLevels() {
        levels = new ArrayList<>();
        LevelInfo levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card1;
        levelInfo.showPartA = true;
        levelInfo.showPartB = false;
        levelInfo.showPartC = false;
        levelInfo.levelIdA = 1;
        levelInfo.levelIdB = -1;
        levelInfo.levelIdC = -1;
        levelInfo.levelNumber = 1;
        levelInfo.titleColor = getResources().getColor(R.color.level1_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level1_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card2;
        levelInfo.showPartA = true;
        levelInfo.showPartB = false;
        levelInfo.showPartC = false;
        levelInfo.levelIdA = 2;
        levelInfo.levelIdB = -1;
        levelInfo.levelIdC = -1;
        levelInfo.levelNumber = 2;
        levelInfo.titleColor = getResources().getColor(R.color.level2_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level2_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card3;
        levelInfo.showPartA = true;
        levelInfo.showPartB = true;
        levelInfo.showPartC = false;
        levelInfo.levelIdA = 3;
        levelInfo.levelIdB = 4;
        levelInfo.levelIdC = -1;
        levelInfo.levelNumber = 3;
        levelInfo.titleColor = getResources().getColor(R.color.level3_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level3_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card4;
        levelInfo.showPartA = true;
        levelInfo.showPartB = true;
        levelInfo.showPartC = true;
        levelInfo.levelIdA = 5;
        levelInfo.levelIdB = 6;
        levelInfo.levelIdC = 7;
        levelInfo.levelNumber = 4;
        levelInfo.titleColor = getResources().getColor(R.color.level4_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level4_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card5;
        levelInfo.showPartA = true;
        levelInfo.showPartB = true;
        levelInfo.showPartC = true;
        levelInfo.levelIdA = 8;
        levelInfo.levelIdB = 9;
        levelInfo.levelIdC = 10;
        levelInfo.levelNumber = 5;
        levelInfo.titleColor = getResources().getColor(R.color.level5_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level5_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card6;
        levelInfo.showPartA = true;
        levelInfo.showPartB = true;
        levelInfo.showPartC = true;
        levelInfo.levelIdA = 11;
        levelInfo.levelIdB = 12;
        levelInfo.levelIdC = 13;
        levelInfo.levelNumber = 6;
        levelInfo.titleColor = getResources().getColor(R.color.level6_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level6_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card7;
        levelInfo.showPartA = true;
        levelInfo.showPartB = true;
        levelInfo.showPartC = true;
        levelInfo.levelIdA = 14;
        levelInfo.levelIdB = 15;
        levelInfo.levelIdC = 16;
        levelInfo.levelNumber = 7;
        levelInfo.titleColor = getResources().getColor(R.color.level7_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level7_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card8;
        levelInfo.showPartA = true;
        levelInfo.showPartB = true;
        levelInfo.showPartC = false;
        levelInfo.levelIdA = 17;
        levelInfo.levelIdB = 18;
        levelInfo.levelIdC = -1;
        levelInfo.levelNumber = 8;
        levelInfo.titleColor = getResources().getColor(R.color.level8_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level8_title_tran_color);
        levels.add(levelInfo);

        levelInfo = new LevelInfo();
        levelInfo.cardDrawable = R.drawable.pre_level_card9;
        levelInfo.showPartA = true;
        levelInfo.showPartB = false;
        levelInfo.showPartC = false;
        levelInfo.levelIdA = 19;
        levelInfo.levelIdB = -1;
        levelInfo.levelIdC = -1;
        levelInfo.levelNumber = 9;
        levelInfo.titleColor = getResources().getColor(R.color.level9_title_color);
        levelInfo.titleTransColor = getResources().getColor(R.color.level9_title_tran_color);
        levels.add(levelInfo);
    }

    /**
     * Opens the lesson list for a sub-level id and unit number, then remembers both so the
     * floating button can return to them. apply updates the in-memory preferences at once and
     * writes to disk asynchronously.
     */
    private void startLessonList(int level, int unit) {
        Intent intent = new Intent(this, LessonListActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("unit", unit);
        startActivity(intent);
        editor.putInt("level_id", level);
        editor.putInt("unit_id", unit);
        editor.apply();
    }

    /**
     * Binds a LevelInfo to an item_prepare_level row, reusing rows through an ItemHolder kept in
     * the view's tag.
     */
    private class LevelAdapter extends BaseAdapter {

        /**
         * Caches the row's child views once per inflated row, so recycled rows skip the
         * findViewById lookups.
         */
        private class ItemHolder {
            RelativeLayout rowTwo;
            TextView levelLabel;
            TextView labelA;
            TextView labelB;
            TextView labelC;
            RelativeLayout rowThree;
            LinearLayout unitRowOne;
            TextView unitOne;
            TextView unitTwo;
            TextView unitThree;
            TextView unitFour;
            TextView unitFive;
            LinearLayout unitRowTwo;
            TextView unitSix;
            TextView unitSeven;
            TextView unitEight;
            TextView unitNine;
            TextView unitTen;
            TextView unitOneDone;
            ImageView background;
            ImageView backgroundOne;
            RelativeLayout buttonA;
            RelativeLayout buttonB;
            RelativeLayout buttonC;
        }

        private Context context;
        private ArrayList<LevelInfo> items = new ArrayList<LevelInfo>();


        public LevelAdapter(Context context, ArrayList<LevelInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This holder is used only when a new row is inflated; for a recycled row, the holder
            // stored in its tag replaces it.
            ItemHolder itemHolder = new ItemHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_prepare_level, null);
                itemHolder.rowTwo = (RelativeLayout) convertView.findViewById(R.id.top_two);
                itemHolder.levelLabel = (TextView) convertView.findViewById(R.id.tvLevel);
                itemHolder.labelA = (TextView) convertView.findViewById(R.id.tv_a);
                itemHolder.labelB = (TextView) convertView.findViewById(R.id.tv_b);
                itemHolder.labelC = (TextView) convertView.findViewById(R.id.tv_c);
                itemHolder.rowThree = (RelativeLayout) convertView.findViewById(R.id.top_three);
                itemHolder.unitRowOne = (LinearLayout) convertView.findViewById(R.id.lin_u1);
                itemHolder.unitOne = (TextView) convertView.findViewById(R.id.tv_u1);
                itemHolder.unitTwo = (TextView) convertView.findViewById(R.id.tv_u2);
                itemHolder.unitThree = (TextView) convertView.findViewById(R.id.tv_u3);
                itemHolder.unitFour = (TextView) convertView.findViewById(R.id.tv_u4);
                itemHolder.unitFive = (TextView) convertView.findViewById(R.id.tv_u5);
                itemHolder.unitRowTwo = (LinearLayout) convertView.findViewById(R.id.lin_u2);
                itemHolder.unitSix = (TextView) convertView.findViewById(R.id.tv_u6);
                itemHolder.unitSeven = (TextView) convertView.findViewById(R.id.tv_u7);
                itemHolder.unitEight = (TextView) convertView.findViewById(R.id.tv_u8);
                itemHolder.unitNine = (TextView) convertView.findViewById(R.id.tv_u9);
                itemHolder.unitTen = (TextView) convertView.findViewById(R.id.tv_u10);
                itemHolder.unitOneDone = (TextView) convertView.findViewById(R.id.tv_u1_true);
                itemHolder.background = (ImageView) convertView.findViewById(R.id.iv_background);
                itemHolder.backgroundOne = (ImageView) convertView.findViewById(R.id.iv_background_one);
                itemHolder.buttonA = (RelativeLayout) convertView.findViewById(R.id.rel_a);
                itemHolder.buttonB = (RelativeLayout) convertView.findViewById(R.id.rel_b);
                itemHolder.buttonC = (RelativeLayout) convertView.findViewById(R.id.rel_c);
                // Storing the holder in the tag is what lets the else branch recover it when the
                // list recycles this row.
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            final LevelInfo info = items.get(position);

            // A one-element array, so the anonymous click listeners below can change the
            // selection. It starts at part A, so a unit tap before any part tap opens levelIdA.
            // Each getView call makes a new array, so redrawing a row resets its selection to A.
            final int[] selectedLevel = {info.levelIdA};
            // Recomputed for every row from levelProgress. For example, "5" gives 5, which unlocks
            // every sub-level id up to 5.
            int courseLevel = NumberParser.parseIntOrMinusOne(levelProgress);
            String cardUri = "drawable://" + info.cardDrawable;
            ImageLoader.getInstance().displayImage(cardUri, itemHolder.background);
            // Card 1 shows a single unit button and a separate background image in place of the
            // two unit rows. Both background views are set in either branch because rows are
            // recycled between cards.
            if (info.levelNumber == 1) {
                itemHolder.unitOneDone.setVisibility(View.VISIBLE);
                itemHolder.unitRowOne.setVisibility(View.GONE);
                itemHolder.unitRowTwo.setVisibility(View.GONE);
                itemHolder.backgroundOne.setVisibility(View.VISIBLE);
                itemHolder.background.setVisibility(View.GONE);
            } else {
                itemHolder.unitOneDone.setVisibility(View.GONE);
                itemHolder.unitRowOne.setVisibility(View.VISIBLE);
                itemHolder.unitRowTwo.setVisibility(View.VISIBLE);
                itemHolder.backgroundOne.setVisibility(View.GONE);
                itemHolder.background.setVisibility(View.VISIBLE);
            }
            // Every visibility and enabled state is set in both branches because a recycled row
            // keeps the previous card's state.
            if (info.showPartB) {
                itemHolder.buttonB.setVisibility(View.VISIBLE);
            } else {
                itemHolder.buttonB.setVisibility(View.GONE);
            }
            if (info.showPartC) {
                itemHolder.buttonC.setVisibility(View.VISIBLE);
            } else {
                itemHolder.buttonC.setVisibility(View.GONE);
            }
            // Only cards above 2 show part A's button and add the part letter to the title, e.g.
            // "Level3 A". Cards 1 and 2 show "Level1" or "Level2".
            if (info.levelNumber > 2) {
                itemHolder.levelLabel.setText("Level" + info.levelNumber + " A");
                itemHolder.buttonA.setVisibility(View.VISIBLE);
            } else {
                itemHolder.levelLabel.setText("Level" + info.levelNumber);
                itemHolder.buttonA.setVisibility(View.GONE);
            }
            // Resets the labels to the A-selected look, matching the fresh selectedLevel of part
            // A.
            itemHolder.levelLabel.setTextColor(info.titleColor);
            itemHolder.labelA.setTextColor(info.titleColor);
            itemHolder.labelB.setTextColor(info.titleTransColor);
            itemHolder.labelB
                    .setBackgroundResource(R.drawable.pre_level_circle_tran);
            itemHolder.labelC.setTextColor(info.titleTransColor);
            itemHolder.labelC
                    .setBackgroundResource(R.drawable.pre_level_circle_tran);
            // When part A is locked, this branch dims its label, disables its button and greys all
            // ten unit buttons. Example with progress 5: card 4 has A=5, so it stays open, while
            // card 5 has A=8 and is dimmed. With the default "0", every card is locked.
            if (info.levelIdA > courseLevel) {
                // 该item用户课程程度未达到的情况
                itemHolder.labelA.setTextColor(info.titleTransColor);
                itemHolder.labelA
                        .setBackgroundResource(R.drawable.pre_level_circle_tran);
                itemHolder.buttonA.setEnabled(false);
                // Expects each unit row to hold at least five TextView children at indexes 0 to 4,
                // which together are the ten unit buttons. The unit buttons' state follows part A
                // only.
                for (int i = 0; i < 5; i++) {
                    TextView leftTv = (TextView) itemHolder.unitRowOne.getChildAt(i);
                    leftTv.setEnabled(false);
                    leftTv.setTextColor(Color.parseColor("#B0ffffff"));
                    TextView rightTv = (TextView) itemHolder.unitRowTwo.getChildAt(i);
                    rightTv.setEnabled(false);
                    rightTv.setTextColor(Color.parseColor("#B0ffffff"));
                }
            } else {
                // 该item用户课程程度已到达的情况
                itemHolder.labelA.setTextColor(info.titleColor);
                itemHolder.labelA
                        .setBackgroundResource(R.drawable.pre_level_circle);
                itemHolder.buttonA.setEnabled(true);
                for (int i = 0; i < 5; i++) {
                    TextView leftTv = (TextView) itemHolder.unitRowOne.getChildAt(i);
                    leftTv.setEnabled(true);
                    leftTv.setTextColor(Color.parseColor("#ffffff"));
                    TextView rightTv = (TextView) itemHolder.unitRowTwo.getChildAt(i);
                    rightTv.setEnabled(true);
                    rightTv.setTextColor(Color.parseColor("#ffffff"));
                }
            }
            // Missing parts carry -1, which does not exceed any progress of -1 or more, so their
            // hidden buttons end up enabled. Example with progress 5 on card 4 (A=5, B=6, C=7): B
            // and C are disabled. A disabled view receives no clicks, so its listener below does
            // not run.
            if (info.levelIdB > courseLevel) {
                itemHolder.buttonB.setEnabled(false);
            } else {
                itemHolder.buttonB.setEnabled(true);
            }
            if (info.levelIdC > courseLevel) {
                itemHolder.buttonC.setEnabled(false);
            } else {
                itemHolder.buttonC.setEnabled(true);
            }

            // A final copy of the holder for the listeners to capture.
            final ItemHolder holder = itemHolder;
            // Selecting a part restyles the three labels so only the chosen one uses titleColor,
            // and stores its id in selectedLevel. It then animates the unit area in, sliding 60 px
            // left into place while fading from 0 to 1 over 200 ms.
            itemHolder.buttonA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cards 1 and 2 keep their title unchanged.
                    if (info.levelNumber > 2) {
                        holder.levelLabel.setText("Level" + info.levelNumber + " A");
                    }
                    holder.labelA.setTextColor(info.titleColor);
                    holder.labelA.setBackgroundResource(R.drawable.pre_level_circle);
                    holder.labelB.setTextColor(info.titleTransColor);
                    holder.labelB.setBackgroundResource(R.drawable.pre_level_circle_tran);
                    holder.labelC.setTextColor(info.titleTransColor);
                    holder.labelC.setBackgroundResource(R.drawable.pre_level_circle_tran);
                    selectedLevel[0] = info.levelIdA;
                    PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("translationX", 60f, 0f);
                    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                    ObjectAnimator.ofPropertyValuesHolder(holder.rowThree, transX, alpha).setDuration(200).start();
                }
            });
            // Works like part A's listener but selects levelIdB and puts B in the title.
            itemHolder.buttonB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.levelNumber > 2) {
                        holder.levelLabel.setText("Level" + info.levelNumber + " B");
                    }
                    holder.labelB.setTextColor(info.titleColor);
                    holder.labelB.setBackgroundResource(R.drawable.pre_level_circle);
                    holder.labelA.setTextColor(info.titleTransColor);
                    holder.labelA.setBackgroundResource(R.drawable.pre_level_circle_tran);
                    holder.labelC.setTextColor(info.titleTransColor);
                    holder.labelC.setBackgroundResource(R.drawable.pre_level_circle_tran);
                    selectedLevel[0] = info.levelIdB;
                    PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("translationX", 60f, 0f);
                    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                    ObjectAnimator.ofPropertyValuesHolder(holder.rowThree, transX, alpha).setDuration(200).start();
                }
            });
            // Works like part A's listener but selects levelIdC and puts C in the title.
            itemHolder.buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.levelNumber > 2) {
                        holder.levelLabel.setText("Level" + info.levelNumber + " C");
                    }
                    holder.labelC.setTextColor(info.titleColor);
                    holder.labelC.setBackgroundResource(R.drawable.pre_level_circle);
                    holder.labelA.setTextColor(info.titleTransColor);
                    holder.labelA.setBackgroundResource(R.drawable.pre_level_circle_tran);
                    holder.labelB.setTextColor(info.titleTransColor);
                    holder.labelB.setBackgroundResource(R.drawable.pre_level_circle_tran);
                    selectedLevel[0] = info.levelIdC;
                    PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("translationX", 60f, 0f);
                    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                    ObjectAnimator.ofPropertyValuesHolder(holder.rowThree, transX, alpha).setDuration(200).start();
                }
            });
            // Units one to ten pass their own number, 1 to 10, together with whichever part is
            // selected on this card at the moment of the tap.
            itemHolder.unitOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 1);
                }
            });
            itemHolder.unitTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 2);
                }
            });
            itemHolder.unitThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 3);
                }
            });
            itemHolder.unitFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 4);
                }
            });
            itemHolder.unitFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 5);
                }
            });
            itemHolder.unitSix.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 6);
                }
            });
            itemHolder.unitSeven.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 7);
                }
            });
            itemHolder.unitEight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 8);
                }
            });
            itemHolder.unitNine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 9);
                }
            });
            itemHolder.unitTen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 10);
                }
            });
            // Card 1's single unit button opens unit 1. Its A, B and C buttons are all hidden, so
            // the selection stays at levelIdA, which is 1.
            itemHolder.unitOneDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLessonList(selectedLevel[0], 1);
                }
            });
            return convertView;
        }
    }


    /**
     * Describes one card: which sub-level buttons to show, their ids, the card number used in the
     * title, and the colours and drawable used to render it.
     */
    private class LevelInfo {

        /**
         * 该level对应的子LevelA
         */
        public boolean showPartA;
        public int levelIdA;
        /**
         * B
         */
        public boolean showPartB;
        public int levelIdB;
        /**
         * C
         */
        public boolean showPartC;
        public int levelIdC;

        /**
         * Card number shown in the title. It also decides the layout: 1 gets the single-unit look,
         * and values above 2 show part A's button.
         */
        public int levelNumber;
        /**
         * titleColor marks the selected or reached part, and titleTransColor marks the other
         * parts.
         */
        public int titleColor;
        public int titleTransColor;

        public int cardDrawable;

    }

}

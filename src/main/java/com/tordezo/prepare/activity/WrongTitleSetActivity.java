/*
 * Shows the user's wrong-answer sets as overlapping cards in a ViewPager. Page 1 is fetched from
 * the server on create, and later pages are fetched as the user reaches the last card. Each loaded
 * set becomes one WrongTitleSetItemFragment in the adapter, and selecting a card plays its audio.
 * Removing a card records its exercise id in wrongWordIds. On back, those ids are sent with
 * saveTips before finishing, or the activity finishes at once if none were removed. The paging
 * callbacks and removeWrongWord share pageIndex, noMoreData, loadingNextPage and needRefresh.
 */
package com.tordezo.prepare.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.TipResultEntity;
import com.tordezo.prepare.fragment.WrongTitleSetItemFragment;
import com.tordezo.prepare.fragment.WrongTitleSetStatePagerAdapter;
import com.tordezo.tool.R;

import java.util.ArrayList;
import java.util.List;

public class WrongTitleSetActivity extends BaseActivity {

  ViewPager viewPager;
  View loadingView;
  View emptyView;
  WrongTitleSetStatePagerAdapter adapter;

  //已经删除的错题集ID
  private List<String> wrongWordIds;
  public int selectedPage = -1;

  /**
   * Next page to request. loadWrongSets fetches page 1, so paging starts at 2 and advances after
   * each successful reply.
   */
  private int pageIndex = 2;
  /**
   * Set once the server answers code 2, or an empty page, while paging. After that,
   * onPageSelected stops asking for more pages.
   */
  private boolean noMoreData = false;

  /**
   * True while a next-page request is in flight, so the same page is not requested twice.
   */
  private boolean loadingNextPage = false;

  /**
   * Set when removeWrongWord empties the adapter, so the next successful page load starts audio on
   * the first new card.
   */
  private boolean needRefresh = false;

  /**
   * Setting the status-bar colour needs API 21, so on older devices the call is skipped.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  protected void applyStatusBarColor(int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(color);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wrong_title_set);

    applyStatusBarColor(Color.parseColor("#2e323a"));

    wrongWordIds = new ArrayList<>();
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    loadingView = findViewById(R.id.v_loading);
    emptyView = findViewById(R.id.ll_no_wrong_word);
    ((TextView)findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.wrong_set_title));
    adapter = new WrongTitleSetStatePagerAdapter(getSupportFragmentManager());

    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removed ids must be saved first, so the save request's callbacks finish the activity
        // instead of this branch.
        if (wrongWordIds.size() != 0) {
          saveAndFinish();
        }else {
          finish();
        }
      }
    });
    loadWrongSets();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    if (wrongWordIds.size() != 0) {
      saveAndFinish();
    }else {
      finish();
    }
  }

  private void loadWrongSets() {
    loadingView.setVisibility(View.VISIBLE);
    // Always asks for page 1. The reply either fills the adapter and sets up the pager, or shows
    // the empty view.
    ApiClient.getInstance().loadTipResults(this,1, new AsyncHttpClientUtil.ResponseHandler() {
      @Override
      public void onSuccess(BaseEntity baseEntity) {
        TipResultEntity result = (TipResultEntity) baseEntity;
        handleResult(result);
      }

      public void handleResult(TipResultEntity result) {
        loadingView.setVisibility(View.GONE);
        if (result.getErrorCode() == 0) {
          // An empty first page never reaches setupPager, so no page listener or adapter is
          // attached to the pager.
          if (result.data.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
          }
          for(TipResultEntity.WrongSet set:result.data){
            adapter.addFragment(WrongTitleSetItemFragment.newInstance(set));
          }
          setupPager();
        } else {
          emptyView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onFailed(BaseEntity baseEntity) {
        loadingView.setVisibility(View.GONE);
        // Code 2 is treated as having no wrong sets and shows the empty view. Other failures go to
        // the default handler.
        if (baseEntity.getErrorCode() == 2) {
          emptyView.setVisibility(View.VISIBLE);
        }else {
          super.onFailed(baseEntity);
        }
      }
    });
  }

  private void setupPager() {
    // Converts 70 dp to pixels. The negative page margin makes neighbouring cards overlap by that
    // amount.
    float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());//设置页与页离多远重叠
    viewPager.setPageMargin((int) -offset);
    viewPager.setOffscreenPageLimit(5);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        ((WrongTitleSetItemFragment) (adapter.getItem(position))).playAudio();
        // Reaching the last card prefetches the next page. For example, with 10 cards, selecting
        // position 9 calls loadNextPage unless noMoreData is set.
        if (position + 1 == adapter.getCount() && !noMoreData) {
          loadNextPage();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    viewPager.setAdapter(adapter); // 先延时0.5s, 再获得焦点
    // ViewPager does not report the initial page through onPageSelected, so the first card's audio
    // is started here after 500 ms.
    viewPager.postDelayed(new Runnable() {
      @Override
      public void run() {
        ((WrongTitleSetItemFragment) (adapter.getItem(0))).playAudio();
      }
    }, 500);
  }

  private void loadNextPage(){
    // onPageSelected can fire on the last card again before the reply arrives, so a request
    // already in flight makes this call return.
    if (loadingNextPage) {
      return;
    }
    loadingNextPage = true;
    loadingView.setVisibility(View.VISIBLE);
    ApiClient.getInstance().loadTipResults(this, pageIndex, new AsyncHttpClientUtil.ResponseHandler() {
      @Override
      public void onSuccess(BaseEntity baseEntity) {
        TipResultEntity result = (TipResultEntity) baseEntity;
        handleResult(result);
      }

      public void handleResult(TipResultEntity result) {
        loadingView.setVisibility(View.GONE);
        // Cleared before any branch, so a later last-card selection can request again.
        loadingNextPage = false;
        if (result.getErrorCode() == 0) {
          // Advanced even when the reply is empty; noMoreData then stops further requests.
          pageIndex++;
          if (result.data.size() == 0) {
            noMoreData = true;
            if (adapter.getCount() == 0) {
              emptyView.setVisibility(View.VISIBLE);
            }
          }
          for(TipResultEntity.WrongSet set:result.data){
            adapter.addFragment(WrongTitleSetItemFragment.newInstance(set));
          }
          // Lets the adapter finish pending fragment work, then tells the pager the count changed
          // so the new cards can be swiped to.
          adapter.finishUpdate(viewPager);
          adapter.notifyDataSetChanged();

          if (needRefresh) {
            needRefresh = false;
            ((WrongTitleSetItemFragment) (adapter.getItem(0))).playAudio();
          }
        } else {
          Toast.makeText(WrongTitleSetActivity.this,result.getErrorMsg(),Toast.LENGTH_LONG).show();
          // Code 2 ends paging the same way an empty page does. Other error codes leave paging on,
          // so the next last-card selection retries.
          if (result.getErrorCode() == 2) {
            noMoreData = true;
            if (adapter.getCount() == 0) {
              emptyView.setVisibility(View.VISIBLE);
            }
          }
        }
      }

      @Override
      public void onFailed(BaseEntity baseEntity) {
        loadingView.setVisibility(View.GONE);
        loadingNextPage = false;
        if (baseEntity.getErrorCode() == 2) {
          noMoreData = true;
          if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
          }
        }
        // Unlike loadWrongSets, the default failure handling runs here even for code 2.
        super.onFailed(baseEntity);
      }
    });
  }
  /**
   * Removes the card currently shown, records its exercise id for saveAndFinish, then plays
   * whichever card now sits at the current position.
   */
  public void removeWrongWord(String exercise_id){
    // On an empty pager nothing is removed and the id is not recorded.
    if (adapter.getCount() == 0) {
      return;
    }
    wrongWordIds.add(exercise_id);
    int current = viewPager.getCurrentItem();
    adapter.removeFragment(current);
    adapter.notifyDataSetChanged();
    if (adapter.getCount() != 0) {
      ((WrongTitleSetItemFragment) (adapter.getItem(viewPager.getCurrentItem()))).playAudio();
    } else { //本页为空， 直接加载下面的页面
      // With the pager emptied, more cards are fetched, and needRefresh makes the first of them
      // play on arrival.
      needRefresh = true;
      loadNextPage();
    }
  }


  /**
   * Both success and failure close the activity; a failure first goes through the default handler.
   */
  private void saveAndFinish() {
    loadingView.setVisibility(View.VISIBLE);
    ApiClient.getInstance().saveTips(this,wrongWordIds, new AsyncHttpClientUtil.ResponseHandler() {
      @Override
      public void onSuccess(BaseEntity baseEntity) {
        loadingView.setVisibility(View.GONE);
        finish();
      }

      @Override
      public void onFailed(BaseEntity baseEntity) {
        super.onFailed(baseEntity);
        loadingView.setVisibility(View.GONE);
        finish();

      }
    });
  }
}

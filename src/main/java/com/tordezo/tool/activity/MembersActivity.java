/*
 * Displays a fixed list of numbered member names in a plain one-line list, with a back control
 * that closes the screen. A QuickAdapter binds each string to the platform's simple_list_item_1
 * row, and the names are added after the adapter is attached to the list.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.tool.R;
import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;

public class MembersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView lv = (ListView) findViewById(R.id.lv_members);
        QuickAdapter<String> adapter = new QuickAdapter<String>(this, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseAdapterHelper viewHolder, String item) {
                // android.R.id.text1 is the single text view inside the platform row layout, so
                // each row shows just the item string.
                TextView tv = viewHolder.getView(android.R.id.text1);
                tv.setText(item);
            }
        };
        lv.setAdapter(adapter);

        // The names are hard-coded, so the list always holds Member 1 through Member 27 in this
        // order.
        adapter.add("Member 1");
        adapter.add("Member 2");
        adapter.add("Member 3");
        adapter.add("Member 4");
        adapter.add("Member 5");
        adapter.add("Member 6");
        adapter.add("Member 7");
        adapter.add("Member 8");
        adapter.add("Member 9");
        adapter.add("Member 10");
        adapter.add("Member 11");
        adapter.add("Member 12");
        adapter.add("Member 13");
        adapter.add("Member 14");
        adapter.add("Member 15");
        adapter.add("Member 16");
        adapter.add("Member 17");
        adapter.add("Member 18");
        adapter.add("Member 19");
        adapter.add("Member 20");

        adapter.add("Member 21");
        adapter.add("Member 22");
        adapter.add("Member 23");
        adapter.add("Member 24");
        adapter.add("Member 25");
        adapter.add("Member 26");
        adapter.add("Member 27");

    }
}

/*
 * Finds the "no data" and "network down" status views through a lookup the caller supplies, and
 * switches them between VISIBLE and GONE. bindViews must run before the show, hide and text
 * methods. Until then, or when a lookup finds nothing, those methods do nothing.
 */
package com.tordezo.util;

import android.view.View;
import android.widget.TextView;

import com.tordezo.tool.R;

public class StatusViewHelper {
    private ViewFinder finder;

    /**
     * Lets the helper work with any source that maps an id to a view.
     */
    public interface ViewFinder {
        View findViewById(int id);
    }

    /**
     * it will be found in bindViews()
     */
    public View networkDownView;
    /**
     * it will be found in bindViews()
     */
    public View noDataView;

    public StatusViewHelper(ViewFinder finder) {
        this.finder = finder;
    }

    public void bindViews() {
        findNoDataView();
        findNetworkDownView();
    }

    private void findNetworkDownView() {
        if (finder != null)
            networkDownView = finder.findViewById(R.id.container_network_down);
    }

    /**
     * Returns false when no network-down view was bound, so the caller can react some other way.
     */
    public boolean showNetworkDown() {
        if (networkDownView != null) {
            networkDownView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    public void hideNetworkDown() {
        if (networkDownView != null)
            networkDownView.setVisibility(View.GONE);
    }

    private void findNoDataView() {
        if (finder != null)
            noDataView = finder.findViewById(R.id.container_no_data);
    }

    public void showNoData() {
        if (noDataView != null)
            noDataView.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        if (noDataView != null)
            noDataView.setVisibility(View.GONE);
    }

    public void setNoDataText(String text) {
        if (noDataView != null) {
            // The text view is looked up inside the no-data view on every call, not stored.
            TextView tv = (TextView) noDataView.findViewById(R.id.text_no_data);
            if (tv != null)
                tv.setText(text);
        }
    }
}

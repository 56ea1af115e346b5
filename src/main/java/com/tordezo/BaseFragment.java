package com.tordezo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.tordezo.tool.R;
import com.tordezo.util.StatusViewHelper;

/**
 * The root of the app's fragments: view lookup in the fragment's own view, short messages, and
 * the status views (empty, network down) of its layout through helper.
 */
public class BaseFragment extends Fragment implements StatusViewHelper.ViewFinder {

    /** Finds its views when the fragment's view is created; until then every call is a no-op. */
    protected StatusHelper helper = new StatusHelper(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.bindViews();
    }

    /** Looks the id up in the fragment's view; null before onCreateView has returned. */
    @Override
    public View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** The application context: still valid after the fragment has left its activity. */
    public Context getAppContext() {
        return MyApplication.getInstance();
    }

    /**
     * The fragment's status views: the no-data view (empty state) and the network-down view with
     * its retry button. Showing one state hides the other.
     */
    public static class StatusHelper extends StatusViewHelper {
        private final StatusViewHelper.ViewFinder finder;
        /** The retry button inside the network-down view; null if the layout has none. */
        public View retryButton;
        private boolean emptyState;

        public StatusHelper(StatusViewHelper.ViewFinder finder) {
            super(finder);
            this.finder = finder;
        }

        @Override
        public void bindViews() {
            super.bindViews();
            retryButton = finder.findViewById(R.id.button_retry);
        }

        /** A load starts: neither the empty nor the network-down view shows. */
        public void showLoading() {
            resetState();
        }

        public void resetState() {
            hideEmpty();
            hideNetworkDown();
        }

        public boolean isEmptyState() {
            return emptyState;
        }

        @Override
        public void showNoData() {
            hideNetworkDown();
            super.showNoData();
            emptyState = true;
        }

        @Override
        public void hideNoData() {
            super.hideNoData();
            emptyState = false;
        }

        public void showEmpty() {
            showNoData();
        }

        public void hideEmpty() {
            hideNoData();
        }

        public void showEmptyView() {
            showNoData();
        }

        public void hideEmptyView() {
            hideNoData();
        }

        /** Returns whether the network-down view was found and shown. */
        @Override
        public boolean showNetworkDown() {
            boolean shown = super.showNetworkDown();
            if (shown) {
                hideNoData();
            }
            return shown;
        }

        public boolean showNetworkDownView() {
            return showNetworkDown();
        }

        public void hideNetworkDownView() {
            hideNetworkDown();
        }
    }
}

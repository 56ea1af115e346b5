/*
 * Base fragment whose view is inflated from the layout id each subclass returns from getLayoutId;
 * inflation does not attach it to the container, which the fragment manager attaches.
 */
package com.tordezo.teach.widget.BookPage;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.BaseFragment;

public abstract class TeachBaseFragment extends BaseFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }
    @LayoutRes
    public abstract int getLayoutId();
}

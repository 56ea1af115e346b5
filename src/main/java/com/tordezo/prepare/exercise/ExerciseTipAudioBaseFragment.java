/*
 * Shared base for the pages inside the tip pager. It looks up the parent tip fragment in onCreate,
 * inflates the layout id that a subclass set, and passes the root view to initView before
 * returning it.
 */
package com.tordezo.prepare.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.prepare.fragment.RequestFragment;

/**
 * Base for pages inside ExerciseTipFragment. Subclasses must call setLayoutId with their
 * layout before super.onCreateView, because layoutId otherwise stays 0.
 */
public abstract class ExerciseTipAudioBaseFragment extends RequestFragment {
    protected ExerciseTipFragment tipFragment;
    protected LessonDetailEntity.Exercise exercise;
    private int layoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These pages must be children of ExerciseTipFragment, because a parent of another type
        // fails this cast in onCreate.
        tipFragment = (ExerciseTipFragment) getParentFragment();
        exercise = new LessonDetailEntity.Exercise();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        initView(rootView);
        return rootView;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void initView(View rootView);
}

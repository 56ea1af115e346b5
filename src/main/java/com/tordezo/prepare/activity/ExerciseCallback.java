/*
 * Adapts a download listener to one exercise. When that exercise's file is ready, the path and
 * source go to LessonGuideActivity.setLocalAudio along with the exercise captured at creation.
 */
package com.tordezo.prepare.activity;

import com.tordezo.http.entity.LessonDetailEntity;
import com.tordezo.util.MultiDownloadUtil;

final class ExerciseCallback implements MultiDownloadUtil.FileDownloadListener {
    private final LessonDetailEntity.Exercise exercise;

    private ExerciseCallback(LessonDetailEntity.Exercise exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onFileDownloaded(String filePath, MultiDownloadUtil.Source source) {
        LessonGuideActivity.setLocalAudio(exercise, filePath, source);
    }

    /**
     * Each call returns a new listener bound to its own exercise.
     */
    public static MultiDownloadUtil.FileDownloadListener create(LessonDetailEntity.Exercise exercise) {
        return new ExerciseCallback(exercise);
    }
}

/*
 * SoundPool load callback that carries a sound index and volume fixed at creation. It forwards
 * them to the activity's onSoundLoaded along with the pool, the sample id and the load status,
 * where SoundPool reports 0 for success. The activity can thus tell which index and volume the
 * loaded sample belongs to.
 */
package com.tordezo.business.activity;

import android.media.SoundPool;

final class VideoPlaySoundLoadListener implements SoundPool.OnLoadCompleteListener {
    private final BizVideoPlayActivity activity;
    private final int soundIndex;
    private final float volume;

    private VideoPlaySoundLoadListener(BizVideoPlayActivity activity, int soundIndex, float volume) {

        this.activity = activity;
        this.soundIndex = soundIndex;
        this.volume = volume;
    }

    public static SoundPool.OnLoadCompleteListener create(BizVideoPlayActivity activity, int soundIndex, float volume) {
        return new VideoPlaySoundLoadListener(activity, soundIndex, volume);
    }

    private static SoundPool.OnLoadCompleteListener createInstance(BizVideoPlayActivity activity, int soundIndex, float volume) {
        return new VideoPlaySoundLoadListener(activity, soundIndex, volume);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        activity.onSoundLoaded(soundIndex, volume, soundPool, sampleId, status);
    }
}

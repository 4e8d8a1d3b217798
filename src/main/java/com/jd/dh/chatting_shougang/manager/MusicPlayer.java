/*
 * Plays a single audio URL at a time through a shared instance. startPlay first ends any current
 * playback, then prepares a new MediaPlayer asynchronously and posts mTick on the main looper.
 * mTick keeps reposting itself while mPlaying is true and a callback is set. stopPlay is the one
 * exit for completion, error, failed setup and explicit stops: it releases the player, clears the
 * state, and calls onComplete once per session.
 */
package com.jd.dh.chatting_shougang.manager;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one audio URL at a time with MediaPlayer. While it plays, Callback.onNext gets 0, 1, 2,
 * 0, ... every FRAME_MS for the play animation; onComplete comes at the end, on stop or on error.
 */
public class MusicPlayer {

    public interface Callback {
        void onNext(int cnt);

        void onComplete();
    }

    /**
     * With three frames, one animation cycle takes 3 × 300 = 900 ms.
     */
    private static final long FRAME_MS = 300;
    /**
     * The volatile field lets the double-checked lock in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile MusicPlayer sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private String mCurrUrl;
    private Callback mCallback;
    private boolean mPlaying;
    private int mFrame;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Once stopPlay clears mPlaying or mCallback, the tick stops reposting itself, even if
            // a run was already queued.
            if (mPlaying && mCallback != null) {
                // The frame counter goes 0, 1, 2, 3, 4, …, so the modulo yields 0, 1, 2, 0, 1.
                mCallback.onNext(mFrame++ % 3);
                mHandler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public static MusicPlayer getInstance() {
        if (sInstance == null) {
            synchronized (MusicPlayer.class) {
                if (sInstance == null) {
                    sInstance = new MusicPlayer();
                }
            }
        }
        return sInstance;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public String getCurrMusicUrl() {
        return mCurrUrl;
    }

    public void startPlay(String url, Callback callback) {
        // Stopping first gives the previous callback its onComplete before the new one is
        // installed, so the earlier item's animation ends.
        stopPlay();
        mCurrUrl = url;
        mCallback = callback;
        // The session counts as playing from this point, before the audio is ready, so the
        // animation runs while the player buffers.
        mPlaying = true;
        mFrame = 0;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_MEDIA).build());
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // prepareAsync returns at once, and playback can only begin after this preparation
                // callback.
                mp.start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            mHandler.post(mTick);
        } catch (Exception e) {
            // A bad URL throws from setDataSource; because mPlaying is already true, stopPlay
            // still sends onComplete.
            stopPlay();
        }
    }

    public void stopPlay() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // mPlaying and mCallback are cleared before onComplete runs, so a startPlay made from
        // inside onComplete starts cleanly and keeps its new callback. A repeated stopPlay finds
        // nothing to report.
        Callback callback = mCallback;
        mCallback = null;
        if (mPlaying) {
            mPlaying = false;
            // Clearing the URL makes getCurrMusicUrl return null whenever nothing is playing.
            mCurrUrl = null;
            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}

// Stand-in for cocos2d-android: effects through SoundPool; music kept as state after opening its raw resource.
package org.cocos2d.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SoundEngine {
    private static SoundEngine shared;

    private SoundPool pool;
    private final Map<Integer, Integer> effects = new HashMap<>();
    private final Map<Integer, Boolean> musics = new HashMap<>();
    private int music = -1;
    private boolean musicPlaying, musicLoop;
    private float musicVolume = 1, effectsVolume = 1;

    public static synchronized SoundEngine sharedEngine() {
        if (shared == null) shared = new SoundEngine();
        return shared;
    }

    public static synchronized void purgeSharedEngine() { shared = null; }

    private SoundPool pool() {
        if (pool == null) {
            pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        }
        return pool;
    }

    public synchronized void preloadEffect(Context ctx, int resId) {
        if (!effects.containsKey(resId)) effects.put(resId, pool().load(ctx, resId, 1));
    }

    public synchronized void playEffect(Context ctx, int resId) {
        preloadEffect(ctx, resId);
        pool().play(effects.get(resId), effectsVolume, effectsVolume, 1, 0, 1f);
    }

    public synchronized void realesAllEffects() {
        if (pool != null) pool.release();
        pool = null;
        effects.clear();
    }

    public synchronized void preloadSound(Context ctx, int resId) {
        if (musics.containsKey(resId)) return;
        // Opened and closed only to check the resource exists; the library creates a player for
        // it.
        try (InputStream in = ctx.getResources().openRawResource(resId)) {
            musics.put(resId, Boolean.TRUE);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open sound " + resId, e);
        }
    }

    /**
     * Only records state; no music sounds, unlike the library, which plays it through MediaPlayer.
     */
    public synchronized void playSound(Context ctx, int resId, boolean loop) {
        preloadSound(ctx, resId);
        music = resId;
        musicLoop = loop;
        musicPlaying = true;
    }

    public synchronized void pauseSound() { musicPlaying = false; }

    public synchronized void resumeSound() { if (music != -1) musicPlaying = true; }

    /**
     * Stored only; no player gets the volume.
     */
    public synchronized void setSoundVolume(float volume) { musicVolume = volume; }

    public synchronized void realesAllSounds() {
        musics.clear();
        music = -1;
        musicPlaying = false;
    }
}

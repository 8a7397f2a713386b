package com.lanmerix.lib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound effects player. Effects are loaded from the assets into a SoundPool, one sound id per
 * path, and the stream ids of every play are kept per path so that stop, pause, resume and unload
 * reach them.
 */
class ecSound {
	/** log tag */
	private static final String TAG = "ecSound";
	private static final int MAX_STREAMS = 5;
	/** Returned for an effect whose asset could not be opened. */
	private static final int INVALID_ID = -1;
	private SoundPool mSoundPool;
	/** Sound id of each loaded path. */
	private HashMap<String, Integer> mPathSoundIdMap;
	/** Stream ids of each path's plays. */
	private HashMap<String, ArrayList<Integer>> mPathStreamIdsMap;
	/** Volume of every effect, in the range [0.0 - 1.0]. */
	private float mVolume;

	ecSound() {
		initData();
	}

	/**
	 * Load the effect once and return its sound id.
	 *
	 * @param path The path of the effect file in assets.
	 */
	int preloadEffect(String path) {
		Integer soundId = mPathSoundIdMap.get(path);
		if (soundId == null) {
			soundId = createSoundIdFromAsset(path);
			if (soundId != INVALID_ID) {
				mPathSoundIdMap.put(path, soundId);
			}
		}
		return soundId;
	}

	/**
	 * Play the effect at the effects volume, loading it first when needed.
	 *
	 * @return The stream id, or INVALID_ID when the effect could not be loaded.
	 */
	int playEffect(String path, boolean isLoop) {
		int soundId = preloadEffect(path);
		if (soundId == INVALID_ID) {
			return INVALID_ID;
		}
		int streamId = mSoundPool.play(soundId, mVolume, mVolume, 1, isLoop ? -1 : 0, 1.0f);
		ArrayList<Integer> streamIds = mPathStreamIdsMap.get(path);
		if (streamIds == null) {
			streamIds = new ArrayList<Integer>();
			mPathStreamIdsMap.put(path, streamIds);
		}
		streamIds.add(streamId);
		return streamId;
	}

	/** Stop the effect's streams and release its sound. */
	void unloadEffect(String path) {
		ArrayList<Integer> streamIds = mPathStreamIdsMap.remove(path);
		if (streamIds != null) {
			for (Integer streamId : streamIds) {
				mSoundPool.stop(streamId);
			}
		}
		Integer soundId = mPathSoundIdMap.remove(path);
		if (soundId != null) {
			mSoundPool.unload(soundId);
		}
	}

	void stopAllEffects() {
		for (Integer streamId : allStreamIds()) {
			mSoundPool.stop(streamId);
		}
		mPathStreamIdsMap.clear();
	}

	void pauseAllEffects() {
		for (Integer streamId : allStreamIds()) {
			mSoundPool.pause(streamId);
		}
	}

	void resumeAllEffects() {
		for (Integer streamId : allStreamIds()) {
			mSoundPool.resume(streamId);
		}
	}

	float getEffectsVolume() {
		return mVolume;
	}

	/**
	 * @param volume Clamped to the range [0.0 - 1.0], and set on the streams already playing.
	 */
	void setEffectsVolume(float volume) {
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		for (Integer streamId : allStreamIds()) {
			mSoundPool.setVolume(streamId, mVolume, mVolume);
		}
	}

	/** Release the pool and start again with an empty one. */
	void end() {
		mSoundPool.release();
		initData();
	}

	void onEnterBackground() {
		mSoundPool.autoPause();
	}

	void onEnterForeground() {
		mSoundPool.autoResume();
	}

	private ArrayList<Integer> allStreamIds() {
		ArrayList<Integer> allStreamIds = new ArrayList<Integer>();
		for (ArrayList<Integer> streamIds : mPathStreamIdsMap.values()) {
			allStreamIds.addAll(streamIds);
		}
		return allStreamIds;
	}

	private void initData() {
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mPathSoundIdMap = new HashMap<String, Integer>();
		mPathStreamIdsMap = new HashMap<String, ArrayList<Integer>>();
		mVolume = 0.5f;
	}

	/**
	 * Load a sound from assets the way ecMusic opens its music: openFd works only for assets
	 * stored uncompressed in the package.
	 */
	private int createSoundIdFromAsset(String path) {
		try {
			AssetFileDescriptor assetFileDescritor = WSActivity.GetContext().getAssets().openFd(path);
			int soundId = mSoundPool.load(assetFileDescritor, 1);
			assetFileDescritor.close();
			return soundId;
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			return INVALID_ID;
		}
	}
}

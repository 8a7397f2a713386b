package com.lanmerix.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanmerix.strategy.wargame.sengoku.shogun.R;
import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Background music player. It extends Handler with the default constructor, so it must be created
 * on a thread that has a Looper, and subtitle loading runs on that thread.
 */
class ecMusic extends Handler {
	/** Left volume value. */
	private float mLeftVolume;
	/** Right volume value. */
	private float mRightVolume;
	/** MediaPlayer which plays background audio. */
	private MediaPlayer mBackgroundMediaPlayer;
	/** When true, onEnterForeground does not resume playback. */
	private boolean mManualPaused = false;
	/** The background audio file path. */
	private String mCurrentPath;
	/** Indicates whether the background audio is paused, it will be true after pauseBackgroundMusic called, and false after resumeBackgroundMusic called. */
	private boolean mIsPaused;
	/** log tag */
	private static final String TAG = "ecMusic"; 
	
	/**
	 * Constructor function, will run initData.
	 */
	ecMusic(){
		initData();
	}
	
	/**
	 * Preload the music.
	 * 
	 * @param path The path of the background music file in assets.
	 */
	void preloadBackgroundMusic(String path) {
		// Reloads only when the path changes. The path is recorded even when creation returned
		// null, so a repeat call with the same path does not retry.
		if (mCurrentPath == null || !mCurrentPath.equals(path)) {
			// Release old resource and create a new one
			if (mBackgroundMediaPlayer != null) {
				// The old player is released before it is replaced, so its native resources are
				// not held twice.
				mBackgroundMediaPlayer.release();
			}
			
			// The new player is left unprepared; playBackgroundMusic prepares it.
			mBackgroundMediaPlayer = createMediaplayerFromAssets(path);
			mCurrentPath = path;
		}
	}
	
	/**
	 * Play background music.
	 * 
	 * @param isLoop Whether the background music loop or not.
	 */
	void playBackgroundMusic(boolean isLoop){
		if (mBackgroundMediaPlayer == null) {
			ecLogUtil.ecLogError(TAG, "playBackgroundMusic: background media player is null");
		} else {
			// prepare the player and start it from the beginning
			mBackgroundMediaPlayer.setLooping(isLoop);
			// A new or stopped player must be prepared before start, so every play call prepares
			// again. prepareAsync on a player in any other state throws IllegalStateException,
			// which is caught below.
			try {
				mBackgroundMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						// Seeking to 0 makes every play call restart from the beginning.
						mBackgroundMediaPlayer.seekTo(0);
						mBackgroundMediaPlayer.start();
					}
				});
				mBackgroundMediaPlayer.prepareAsync();
				// The flag is cleared as soon as preparation is queued, before playback actually
				// starts.
				this.mIsPaused = false;
			} catch (Exception e) {
				ecLogUtil.ecLogError(TAG, "playBackgroundMusic: error state");
			}
		}
	}

	/** Stop playing background music. */
	void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			// After stop the player needs preparing again, which playBackgroundMusic does.
			// Clearing mIsPaused keeps resume from starting a stopped player.
			mBackgroundMediaPlayer.stop();
			this.mIsPaused = false;
		}
	}

	/** Pause playing background music. */
	void pauseBackgroundMusic() {
		// Only a playing player is paused, so mIsPaused is true only when there is something to
		// resume.
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			this.mIsPaused = true;
		}
	}

	/** Resume playing background music. */
	void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null && mIsPaused == true) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}
	
	/** release the background music play instance. */
	public void end(){
		if(mBackgroundMediaPlayer != null){
			mBackgroundMediaPlayer.release();
		}
		// initData nulls the reference, so later calls see no player and do nothing. Clearing the
		// path makes the next preload create a fresh player.
		initData();
	}
	
	/** Get background music volume. */
	float getBackgroundVolume(){
		if (mBackgroundMediaPlayer != null) {
			// Both channels are always set to the same value, so the average equals the last
			// volume set. Without a player this returns 0 even if a volume was stored.
			return (mLeftVolume + mRightVolume) / 2;
		} else {
			return 0.0f;
		}
	}
	
	/**
     * @param volume Must be in the range [0.0 - 1.0].
     */
	void setBackgroundVolume(float volume){
		// Clamps to [0, 1], e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
		float volumeFix = volume;
		if (volumeFix < 0) {
			volumeFix = 0.0f;
		}
		if (volumeFix > 1) {
			volumeFix = 1.0f;
		}
		// Stored even without a player, so the next player created starts at this volume.
		mLeftVolume = mRightVolume = volumeFix;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(volumeFix, volumeFix);
		}
	}
	
	/**
	 * Reset the volume, the player and the playback state.
	 */
	private void initData() {
		// Both channels default to 0.5.
		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
		mBackgroundMediaPlayer = null;
		mIsPaused = false;
        mCurrentPath = null;
	}
	/**
	 * get media player from assets
	 */
	private MediaPlayer createMediaplayerFromAssets(String fileName) {
		MediaPlayer mediaPlayer;
		Context context = WSActivity.GetContext();
		try {
			// openFd works only for assets stored uncompressed in the package; otherwise it throws
			// and null is returned.
			AssetFileDescriptor assetFileDescritor = context.getAssets().openFd(fileName);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
			assetFileDescritor.close();
			mediaPlayer.setVolume(mLeftVolume, mRightVolume);
		} catch (Exception e) {
			// Any failure yields null, and callers check for null.
			mediaPlayer = null;
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
		return mediaPlayer;
	}
	
	/**
	 * Get subtitle file and extract it if it doesn't exists.
	 * 
	 * @param resId subtitle file id in res folder
	 * @return the exacted file path, or an empty string if copying failed.
	 */
	private String getSubtitleFile(int resId) {
		Context context = WSActivity.GetContext();
		Resources resources = context.getResources();
		String name = resources.getResourceEntryName(resId);
		// The copy is made once into the app's files directory under the resource entry name. An
		// existing file is reused without comparing its contents.
		File subtitle = context
				.getFileStreamPath(name);
		// if file already exists, do not need to copy
		if (subtitle.exists()) {
			ecLogUtil.ecLogDebug(TAG, "Subtitle already exists");
			return subtitle.getAbsolutePath();
		} else {
			ecLogUtil.ecLogDebug(TAG, "Subtitle does not exists, copy it from res/raw");
		}
		Exception exception = null;
		FileOutputStream fileOutputStream = null;
		InputStream in = null;
		try{
			in = resources.openRawResource(resId);
			fileOutputStream = new FileOutputStream(subtitle, false);
			copyFile(in, fileOutputStream);
			return subtitle.getAbsolutePath();
		} catch (Exception e) {
			exception = e;
		} finally {
			try {
				if (exception != null) {
					exception.printStackTrace();
				}

			} finally {
				closeStreams(in, fileOutputStream);
			}
		}
		// Reached only on failure; an empty string is returned instead of throwing.
		return "";
		
	}
	/**
	 * Process for copy subtitle file.
	 * 
	 * @param in
	 *            Source file InputStream.
	 * @param outputStream
	 *            Destination OutputStream.
	 * @throws IOException
	 *             throw IO exception if failed.
	 */
	private void copyFile(InputStream in, OutputStream outputStream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			// Only the bytes actually read are written, because the last chunk is usually short.
			// For example, 2500 bytes are written as 1024, 1024 and 452.
			outputStream.write(buffer, 0, read);
		}
	}

	/**
	 * Close I/O stream.
	 * 
	 * @param closeable
	 *            A item implement Closeable interface.
	 */
	private void closeStreams(Closeable... closeable) {
		if (closeable != null) {
			for (int i = 0; i < closeable.length; i++) {
				// Null entries are skipped, and a failure closing one stream does not stop the
				// rest from closing.
				if (closeable[i] != null) {
					try {
						closeable[i].close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Find the specified track index
	 * 
	 * @param mediaTrackType
	 *            Track type.
	 * @param trackInfo
	 *            MediaPlayer.TrackInfo[] object.
	 * @return Track index which is found with the MediaTrackType.
	 */
	private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
		// Returns the first matching index, or -1 when no track matches.
		for (int i = 0; i < trackInfo.length; ++i)
			if (trackInfo[i].getTrackType() == mediaTrackType)
				return i;

		return -1; // no matching track
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message 0 attaches the subtitle track on this handler's Looper thread.
		switch (msg.what) {
		case 0: {
			AddTimedTextSource();
			break;
		}
		default: {
		}
	}
	}
	protected void LoadSubtitle() {
		// subtitles are only loaded on API 21+
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		// The work is posted rather than called directly so that it runs on the thread this
		// handler was created on.
		Message message = new Message();
		message.obj = 0;
		message.what = 0;
		sendMessage(message);
	}
	private void AddTimedTextSource() {
		try {
			mBackgroundMediaPlayer .addTimedTextSource(
					getSubtitleFile(R.raw.sub), MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
			MediaPlayer.TrackInfo[] infos = mBackgroundMediaPlayer.getTrackInfo();
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					MediaPlayer.TrackInfo pinfo = infos[i];
					// Every timed-text track found is selected. Audio and other track types are
					// left alone.
					if (pinfo.getTrackType() != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
						if (pinfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
							mBackgroundMediaPlayer.selectTrack(i);
						}
					}
				}
			}
			mBackgroundMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
				@Override
				public void onTimedText(MediaPlayer mp, TimedText text) {
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void onEnterBackground() {
		try {
			// isPlaying throws IllegalStateException on a released player, hence the catch.
			// Setting mIsPaused lets onEnterForeground resume only what was actually playing.
			if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
				mBackgroundMediaPlayer.pause();
				mIsPaused = true;
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "onEnterBackground, IllegalStateException was triggered!");
		}
	}

	void onEnterForeground() {
		try {
			// Resumes only a player that was paused and only while mManualPaused is false.
			if (!mManualPaused && mBackgroundMediaPlayer != null && mIsPaused == true) {
				mBackgroundMediaPlayer.start();
				mIsPaused = false;
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "onEnterForeground, IllegalStateException was triggered!");
		}
	}
}

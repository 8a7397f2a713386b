/*
 * Exercises the audio calls of ecNative under Robolectric. Background music is checked through
 * MediaPlayer shadows, sound effects through the SoundPool shadow, and streamed playback of
 * ecMusicPlayer through the MediaExtractor, MediaCodec and AudioTrack shadows. Each test first
 * starts WSActivity, because effects open their assets through WSActivity.GetContext. The
 * activity's pause and resume also drive the background and foreground handling.
 */
package com.lanmerix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Kept so a test can pause and resume the activity and reach onPause and onResume.
     */
    private ActivityController<WSActivity> controller;
    /**
     * Every MediaPlayer made during a test, in creation order; index 0 is the background music
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void openGame() {
        // Reports every media source as 5000 ms long with no preparation delay, so prepare
        // finishes on the next looper pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setup runs onCreate and onResume, so the statics of WSActivity and ecNative's players
        // exist before any test body.
        controller = Robolectric.buildActivity(WSActivity.class).setup();
    }

    private State musicState() {
        // Player state changes are posted to the main looper, so it is drained before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(players.get(0)).getState();
    }

    @Test
    public void backgroundMusicPlaysLoopedOrOncePausesResumesStopsAndClampsVolume() {
        // A looped start must leave the player STARTED with looping on.
        ecNative.preloadBackgroundMusic("sound/bgm.wav");
        ecNative.playBackgroundMusic(true);
        assertEquals(State.STARTED, musicState());
        assertTrue(players.get(0).isLooping());
        ecNative.pauseBackgroundMusic();
        assertEquals(State.PAUSED, musicState());
        ecNative.resumeBackgroundMusic();
        assertEquals(State.STARTED, musicState());
        // 1.5 is clamped to 1.0, both in the getter and on the player's left channel.
        ecNative.setBackgroundMusicVolume(1.5f);
        assertEquals(1.0f, ecNative.getBackgroundMusicVolume(), 0);
        assertEquals(1.0f, shadowOf(players.get(0)).getLeftVolume(), 0);
        // -0.2 is clamped up to 0.0.
        ecNative.setBackgroundMusicVolume(-0.2f);
        assertEquals(0.0f, ecNative.getBackgroundMusicVolume(), 0);
        ecNative.stopBackgroundMusic();
        assertEquals(State.STOPPED, musicState());
        // The test still reads players.get(0) after the stop, so it expects the same MediaPlayer
        // to restart, now not looping.
        ecNative.playBackgroundMusic(false);
        assertEquals(State.STARTED, musicState());
        assertEquals(false, players.get(0).isLooping());
    }

    @Test
    public void backgroundMusicPausesInTheBackgroundAndResumesInTheForeground() {
        ecNative.preloadBackgroundMusic("sound/bgm.wav");
        ecNative.playBackgroundMusic(true);
        assertEquals(State.STARTED, musicState());
        // controller.pause runs WSActivity.onPause, which calls onEnterBackground, and the music
        // must then be PAUSED.
        controller.pause();
        assertEquals(State.PAUSED, musicState());
        controller.resume();
        assertEquals(State.STARTED, musicState());
    }

    @Test
    public void effectsPlayLoopedOrOnceAtTheClampedEffectsVolume() {
        // Reads ecNative's static soundPlayer and its mSoundPool by reflection, then the shadow's
        // private playedSounds list, to see each play call's loop and volume.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ecNative.class, "soundPlayer"), "mSoundPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        ecNative.preloadEffect("sound/click.wav");
        // The first play, looped, is expected to return stream id 1.
        assertEquals(1, ecNative.playEffect("sound/click.wav", true));
        ecNative.setEffectsVolume(2.0f);
        assertEquals(1.0f, ecNative.getEffectsVolume(), 0);
        ecNative.playEffect("sound/click.wav", false);
        // An asset that cannot be opened gives -1 and records no play, so only two plays are
        // counted below.
        assertEquals(-1, ecNative.playEffect("sound/missing.wav", false));

        assertEquals(2, played.size());
        // First play: loop -1 at the default volume 0.5; second play: loop 0 at 1.0, since the 2.0
        // passed before it was clamped.
        assertEquals(-1, played.get(0).loop);
        assertEquals(0.5f, played.get(0).leftVolume, 0);
        assertEquals(0, played.get(1).loop);
        assertEquals(1.0f, played.get(1).rightVolume, 0);
        // These calls carry no assertions; the test only requires that none of them throws.
        ecNative.pauseAllEffects();
        ecNative.resumeAllEffects();
        ecNative.stopAllEffects();
        ecNative.unloadEffect("sound/click.wav");
        ecNative.end();
    }

    @Test
    public void streamedMusicPlaysAtTheTrackRateUntilPausedAndDestroyEndsAndReleasesIt() throws Exception {
        // The asset's start offset inside the APK is read so the extractor track below can be
        // keyed to the same data source.
        AssetFileDescriptor afd = WSActivity.GetContext().getAssets().openFd("sound/bgm.wav");
        // Maps any file descriptor to "apk@" plus its offset, so ecMusicPlayer's source matches
        // the key registered on the next line.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("apk@" + afd.getStartOffset()),
                MediaFormat.createAudioFormat("audio/raw", 44100, 2), new byte[4096]);
        afd.close();
        // A raw decoder with 1024-byte input and output buffers that copies input straight to
        // output, so 4096 bytes go in and 4096 come out.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        ecMusicPlayer player = new ecMusicPlayer();
        AtomicInteger written = new AtomicInteger();
        // Counts the bytes written to the AudioTrack and pauses the player on the first write,
        // when the previous total was 0.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (written.getAndAdd(data.length) == 0) {
                player.pause();
            }
        });

        player.loadMusic("sound/bgm.wav");
        player.play(false);
        // Waits up to 250 × 20 ms = 5 s for the first write.
        for (int i = 0; i < 250 && written.get() == 0; i++) {
            Thread.sleep(20);
        }
        // After 200 ms to settle, the total must not move for another 200 ms and must lie strictly
        // between 0 and 4096, so a pause holds back output.
        Thread.sleep(200);
        int whilePaused = written.get();
        Thread.sleep(200);
        assertEquals(whilePaused, written.get());
        assertTrue(whilePaused > 0 && whilePaused < 4096);
        player.resume();
        // After resume, waits up to 5 s for all 4096 bytes to arrive.
        for (int i = 0; i < 250 && written.get() < 4096; i++) {
            Thread.sleep(20);
        }
        assertEquals(4096, written.get());

        player.loadMusic("sound/bgm.wav");
        player.play(false);
        player.pause();
        // The decoder thread is a static field and the track an instance field; both are read
        // before destroy.
        Thread decoder = ReflectionHelpers.getStaticField(ecMusicPlayer.class, "mThread");
        AudioTrack track = ReflectionHelpers.getField(player, "audioTrack");
        assertEquals(44100, track.getSampleRate());
        player.destroy();
        // Checked straight after destroy returns, so destroy must have ended the decoder thread
        // and released the track.
        assertFalse(decoder.isAlive());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }
}

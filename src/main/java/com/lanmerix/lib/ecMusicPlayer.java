/*
 * Plays an audio asset by decoding it with MediaCodec and pushing the PCM into a streaming
 * AudioTrack on a background thread. loadMusic must run before play: it stops any running decode
 * thread, releases the old extractor, decoder and track, then builds new ones for the given asset
 * path. play starts a DecodeThread that feeds compressed samples from the extractor into the
 * decoder and writes each decoded buffer to the track. pause and resume only flip isPlaying, which
 * the thread polls. When the samples run out while still playing, playFinish reloads and restarts
 * the same file if looping was requested.
 */
package com.lanmerix.lib;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.lanmerix.strategy.wargame.sengoku.shogun.WSActivity;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ecMusicPlayer
{
    private static final String TAG = ecMusicPlayer.class.getSimpleName();
    /**
     * Static, so every instance shares it: loadMusic or stop on any instance interrupts and joins
     * whichever decode thread was started last.
     */
    private static Thread mThread = null;
    private MediaExtractor mediaExtractor;

    private MediaCodec mediaCodec;

    private AudioTrack audioTrack;
    /**
     * Set by play and read by playFinish on the decode thread to decide whether to restart.
     */
    private boolean looping = false;

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Kept apart from the track so that initAudioTrack can apply it to each new AudioTrack.
     */
    private float mVolume = 0.5f;
    public float getVolume() {  return mVolume; }
    /**
     * The value is stored even when no track exists, so a volume set before loadMusic still
     * reaches the next track.
     */
    public void setVolume(float volume) {
        mVolume = volume;
        if (audioTrack != null) {
            audioTrack.setVolume(volume);
        }
    }

    /**
     * Polled by DecodeThread on every pass; while false the thread keeps looping without decoding
     * or writing anything.
     */
    private boolean isPlaying = false;
    private String filePath;
    /**
     * Overwritten by initMediaCodec from the chosen track; 16000 stays only when no audio track is
     * found or the asset fails to open.
     */
    private int sampleRate = 16000;

        /**
         * The old thread must be stopped before its codec and extractor are released under it. The
         * join is skipped when the caller is the decode thread itself (the playFinish path),
         * because a thread joining itself would wait forever.
         */
        public void loadMusic(String filePath)
        {
            isPlaying = false;
            if (mThread != null) {
                mThread.interrupt();
                if (mThread != Thread.currentThread()) {
                    try {
                        mThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mediaExtractor != null) {
                mediaExtractor.release();
                mediaExtractor = null;
            }
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            }
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            this.filePath = filePath;
            // Order matters: initMediaCodec sets sampleRate, which initAudioTrack then reads.
            initMediaCodec();
            initAudioTrack();
        }
    /**
     * Each call starts a new thread over the components built by loadMusic; if mediaCodec or
     * mediaExtractor is null, that thread stops on its first pass.
     */
    public void play(boolean loop) {
        looping = loop;
        isPlaying = true;
        mThread = new DecodeThread();
        mThread.start();
    }

    /**
     * Only the flag changes; the AudioTrack keeps playing whatever is already buffered and the
     * thread stays alive.
     */
    public void pause() {
        isPlaying = false;
    }

    public void resume() {
        isPlaying = true;
    }

    /**
     * isPlaying is cleared before the interrupt so that, when the thread leaves its loop, it skips
     * playFinish and a looping track is not restarted.
     */
    public void stop() {
        isPlaying = false;
        if (mThread != null) {
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void destroy() {
        stop();
        if (mediaExtractor != null) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Runs on the finishing decode thread: loadMusic skips the self-join, play starts a
     * replacement thread, and this thread then returns.
     */
    private void playFinish()
    {
        if (looping)
        {
            loadMusic(filePath);
            play(true);
        }
    }

    /**
     * Opens the asset through the activity's AssetManager, selects the first track whose MIME type
     * starts with "audio/", and starts a decoder for that type. Because of the break, mediaFormat
     * still holds that track's format after the loop. For example, with tracks [video/avc,
     * audio/mp4a-latm], trackIndex becomes 1. On IOException, or when no audio track exists,
     * mediaCodec stays null.
     */
    private void initMediaCodec()
    {
        try {
            AssetManager mAssetManager = WSActivity.GetContext().getAssets();
            AssetFileDescriptor afd = mAssetManager.openFd(filePath);
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            String mime = null;
            MediaFormat mediaFormat = null;
            int trackIndex = -1;
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                mediaFormat = mediaExtractor.getTrackFormat(i);
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    trackIndex = i;
                    Log.d(TAG, "找到音频流的索引为：" + trackIndex);
                    break;
                }
            }
            if (trackIndex == -1) {
                Log.e(TAG, "initAudioDecoder: 没有找到音频流");
                return;
            }
            mediaExtractor.selectTrack(trackIndex);
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mediaCodec = MediaCodec.createDecoderByType(mime);
            // No output surface and no crypto; flag 0 configures a decoder rather than an encoder.
            mediaCodec.configure(mediaFormat,null,  null, 0);
            mediaCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always stereo 16-bit PCM at the decoded track's sample rate; the track's channel count is
     * not consulted.
     */
    private void initAudioTrack() {
        int sampleRateInHz = sampleRate;
        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        // If getMinBufferSize returns a negative error code, Math.max falls back to 2048 bytes.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRateInHz,
                channelConfig,
                audioFormat,
                Math.max(minBufferSize, 2048),
                AudioTrack.MODE_STREAM);
        setVolume(mVolume);
        // Started at once; in stream mode the track plays as soon as the decode thread writes data
        // to it.
        audioTrack.play();
    }
    private class DecodeThread extends Thread {
        @Override
        public void run() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            for (; ; ) {
                // Thread.interrupted clears the flag, so an interrupt from loadMusic or stop ends
                // the loop at the next pass.
                if (Thread.interrupted()) {
                    break;
                }
                if (mediaCodec != null && mediaExtractor != null)
                {
                    if (!isPlaying) {
                        continue;
                    }
                }
                else
                {
                    break;
                }
                try {
                    // Waits up to 10000 microseconds (10 ms); a negative index means no input
                    // buffer is free, and the output side is still drained below.
                    int inputBufferIndex = mediaCodec.dequeueInputBuffer(10000);
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = mediaCodec.getInputBuffers()[inputBufferIndex];
                        if (inputBuffer == null) {
                            continue;
                        }
                        inputBuffer.clear();
                        // A sample size of 0 or less, including the -1 returned at the end of the
                        // stream, ends decoding.
                        int sampleSize = mediaExtractor.readSampleData(inputBuffer, 0);
                        if (sampleSize > 0) {
                            mediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, 0, 0);
                            mediaExtractor.advance();
                        } else {
                            break;
                        }
                    }
                    // Drains every ready output buffer. Any negative return, including
                    // format-change notices, ends this inner loop until the next pass.
                    int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
                    while (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = mediaCodec.getOutputBuffers()[outputBufferIndex];
                        final byte[] pcmData = new byte[bufferInfo.size];
                        if (outputBuffer != null) {
                            outputBuffer.get(pcmData);
                            outputBuffer.clear(); // Data clear
                        }
                        // In stream mode this blocks until the bytes are queued, which paces
                        // decoding to playback speed.
                        audioTrack.write(pcmData, 0, bufferInfo.size);
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        // Update for the next loop
                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
                    }
                } catch (Exception e) {
                    // Errors are only printed, and the outer loop carries on.
                    e.printStackTrace();
                }
            }
            // Still true only when the loop ended at end of stream or on null components, because
            // stop and loadMusic clear it before interrupting.
            if (isPlaying) {
                playFinish();
            }
        }
    }
}

/*
 * Computes a loudness envelope of an audio file. create checks the path exists and runs decode.
 * decode picks the first audio track with MediaExtractor, feeds its samples to a MediaCodec
 * decoder and reads back 16-bit PCM. It averages the channels of each sample and adds up squares
 * until a frame is full. Input and output are pumped in one loop with 10 ms timeouts until the
 * decoder signals end of stream or the listener asks to stop; getNumFrames and getFrameGains then
 * read the result.
 */
package com.tordezo.prepare.support.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an audio file with the platform codecs and keeps one gain per frame of 1024 samples
 * (the root mean square of the frame, channels mixed), for drawing the sound's waveform.
 */
public class SoundFile {
    /**
     * Samples per gain value after channel mixing; e.g. a 44,100 Hz file gives about 43 gains per
     * second.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    /** Told how far decoding got; returning false stops it. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * One RMS value per frame on the 16-bit sample scale, from 0 to 32768; set when decode
     * finishes.
     */
    private int[] frameGains;

    /**
     * Throws IOException for a missing file, a file with no audio track, or a decoder that cannot
     * be created.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("No such file: " + path);
        }
        SoundFile soundFile = new SoundFile();
        soundFile.decode(path, listener);
        return soundFile;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    /**
     * Returns the internal array itself, so callers share it with this object.
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    private void decode(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        // Only the first audio track is decoded; other tracks are skipped.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            if (f.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = f;
                break;
            }
        }
        // The extractor is released here because the try/finally below only covers the decoding
        // loop.
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track in " + path);
        }
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Without a duration no progress is reported, since the fraction cannot be computed.
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            throw e;
        }

        List<Integer> gains = new ArrayList<>();
        double sumSquares = 0;
        int samplesInFrame = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean outputDone = false;
        try {
            while (!outputDone) {
                if (!inputDone) {
                    // The 10,000 microsecond timeouts let the loop alternate between feeding input
                    // and draining output without blocking on either.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // An empty buffer flagged end of stream tells the decoder no input
                            // follows; output is still drained until that flag comes back out.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                            // Progress is the next sample's timestamp over the duration, e.g. 1.5
                            // s into a 6 s file reports 0.25; a false return breaks out and keeps
                            // the gains gathered so far.
                            if (listener != null && durationUs > 0
                                    && !listener.reportProgress((double) extractor.getSampleTime() / durationUs)) {
                                break;
                            }
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // Position and limit restrict reading to the bytes the decoder wrote.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    // Reads the output as little-endian 16-bit PCM with channels interleaved.
                    ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    // Reads whole sample groups only; a partial group at the end of a buffer is
                    // dropped.
                    while (samples.remaining() >= channels) {
                        int mixed = 0;
                        for (int c = 0; c < channels; c++) {
                            mixed += samples.get();
                        }
                        // Integer division averages the channels: left 1000 and right -200 mix to
                        // 400.
                        mixed /= channels;
                        sumSquares += (double) mixed * mixed;
                        // sumSquares and samplesInFrame persist across buffers, so a frame can
                        // span several of them.
                        if (++samplesInFrame == SAMPLES_PER_FRAME) {
                            // E.g. 1024 mixed samples all of magnitude 300 give sqrt(1024 * 90000
                            // / 1024) = 300.
                            gains.add((int) Math.sqrt(sumSquares / samplesInFrame));
                            sumSquares = 0;
                            samplesInFrame = 0;
                        }
                    }
                    // Handed back to the codec after reading so it can reuse the buffer.
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } finally {
            // Runs after a normal end, an early stop from the listener, or an exception.
            codec.stop();
            codec.release();
            extractor.release();
        }
        // A final partial frame still gets a gain, averaged over the samples it holds.
        if (samplesInFrame > 0) {
            gains.add((int) Math.sqrt(sumSquares / samplesInFrame));
        }
        frameGains = new int[gains.size()];
        for (int i = 0; i < frameGains.length; i++) {
            frameGains[i] = gains.get(i);
        }
    }
}

/*
 * Records a learner reading a reference text and scores the reading word by word. startEvaluating
 * clears the scored flag and hands the text and WAV path to SpeechEvaluator. Its background thread
 * writes PCM behind a placeholder header and reports peak volume. Once capturing is cleared, it
 * rewrites the header and posts recognition to the main thread. The recognizer's hypotheses are
 * matched against the text's words, and deliver passes the word list and mean score to subclasses
 * on the main thread. submitResult then adds the exercise's points at most once per score.
 */
package com.tordezo.prepare.exercise;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.tordezo.prepare.entity.xunfei.XunFeiResult;
import com.tordezo.prepare.entity.xunfei.XunFeiSentence;
import com.tordezo.prepare.entity.xunfei.XunFeiWord;
import com.tordezo.prepare.widget.MicrophoneProgressBar;
import com.tordezo.util.NumberParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the read-aloud exercises. startEvaluating records the learner into a 16 kHz mono WAV
 * file while reporting the volume; when the recording stops, the platform speech recognizer reads
 * that recording (Android 13 and up) and each word of the reference text is scored 0 to 5: 5 when
 * the best hypothesis holds it, 3 when another hypothesis does, 1 otherwise. The sentence score is
 * the words' mean. Subclasses get onRecordStart, onVolumeChanged, onEvaluateResult and onScoreReady.
 */
public abstract class ExerciseChivoxFragment extends ExerciseBaseFragment {

    /**
     * Shared by the recorder, the WAV header and the recognizer intent so all three agree: 16000
     * samples a second at two bytes each is 32000 bytes a second.
     */
    private static final int SAMPLE_RATE = 16000;

    protected SpeechEvaluator speechEvaluator;
    protected boolean recording;
    /** True when the last score was too low to count. */
    protected boolean lowScore;
    protected ViewHolder viewHolder = new ViewHolder();
    /**
     * Set by onScoreReady and cleared by startEvaluating and submitResult, so one evaluation adds
     * the exercise's points at most once.
     */
    private boolean scored;
    /**
     * Main-looper handler through which the recording thread posts work that touches the fragment
     * or the SpeechRecognizer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static class ViewHolder {
        public MicrophoneProgressBar scoreBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speechEvaluator = new SpeechEvaluator();
    }

    /** The bar shows the volume while recording and the score afterwards. */
    protected void initProgressBar(MicrophoneProgressBar bar) {
        viewHolder.scoreBar = bar;
        bar.setMaxProgress(100);
        bar.setProgress(0);
    }

    /** value is a score from 0 to 5. */
    protected void setProgressValue(MicrophoneProgressBar bar, int value) {
        if (bar != null) {
            // Maps the 0 to 5 score onto the 0 to 100 range set in initProgressBar; a score of 4
            // becomes 80.
            bar.setProgress(value * 20);
        }
    }

    protected void startEvaluating(String text, String wavPath) {
        scored = false;
        // Cleared first so a score left from an earlier reading cannot be submitted for this one.
        speechEvaluator.start(text, wavPath);
    }

    protected void finishRecording() {
        recording = false;
        // Only clears the capture flag; the recording thread sees it on its next read, finalises
        // the file and starts recognition itself.
        if (speechEvaluator.isEvaluating()) {
            speechEvaluator.stopEvaluating();
        }
    }

    /**
     * Counts the exercise's score once the learner read it well enough (not lowScore). A result
     * path, when given, receives the score.
     */
    protected void submitResult(String resultPath) {
        // Clearing scored after adding means a second call before the next onScoreReady adds
        // nothing.
        if (scored && !lowScore && exercise != null && exercise.score != null) {
            addScore(activity.score, NumberParser.parseIntOrMinusOne(exercise.score));
            scored = false;
        }
    }

    /**
     * Called on the recording thread, not the main thread, with the chunk's peak scaled to 0 to
     * 127; overrides that touch views must post to the UI thread.
     */
    public void onVolumeChanged(int factor) {
    }

    protected void onRecordStart() {
    }

    protected void onScoreReady(float score) {
        // Overrides must call through to this, or scored stays false and submitResult adds
        // nothing.
        scored = true;
    }

    protected void onEvaluateResult(XunFeiResult result) {
    }

    @Override
    public void onDestroy() {
        // Stopping capture ends the recording thread's loop, and the recognize it then posts
        // returns at once because the fragment is no longer added.
        speechEvaluator.stopEvaluating();
        speechEvaluator.destroy();
        super.onDestroy();
    }

    private void deliver(final XunFeiResult result, final float score) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // The word list is handed over before the score, so subclasses have per-word
                // results in hand when the total arrives.
                onEvaluateResult(result);
                onScoreReady(score);
            }
        });
    }

    private void fail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared even when the fragment is detached, so the flag does not stay set after
                // a failed evaluation; the toast is shown only while attached.
                recording = false;
                if (isAdded()) {
                    Toast.makeText(getActivity(), "评测失败，请再读一次", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Records to a WAV file and, once stopped, scores the recording against the reference text.
     */
    public class SpeechEvaluator {
        /**
         * Volatile because the main thread clears it while the recording thread polls it in its
         * read loop.
         */
        private volatile boolean capturing;
        /**
         * Blocks a second recognition from starting while one is still waiting for its result or
         * error.
         */
        private boolean recognizing;
        private String text;
        private String wavPath;
        private SpeechRecognizer recognizer;
        /**
         * Read-only descriptor on the WAV file handed to the recognizer; kept open until a result
         * or error arrives, then released by closePcm.
         */
        private ParcelFileDescriptor pcm;

        public boolean isEvaluating() {
            return capturing;
        }

        public void stopEvaluating() {
            capturing = false;
        }

        void start(String text, String wavPath) {
            this.text = text;
            this.wavPath = wavPath;
            capturing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }).start();
        }

        private void record() {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord audioRecord = null;
            RandomAccessFile out = null;
            try {
                File file = new File(wavPath);
                // Creates any missing parent folders; if the file still cannot be opened, the
                // exception path reports failure.
                file.getParentFile().mkdirs();
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                // Reserves 44 zero bytes for the WAV header, whose sizes are known only when
                // recording ends; they are overwritten after the loop.
                out.write(new byte[44]);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096));
                audioRecord.startRecording();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRecordStart();
                    }
                });
                // 2048 bytes is 1024 samples, about 64 ms of audio per read and per volume report.
                byte[] buffer = new byte[2048];
                int total = 0;
                while (capturing) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    // A zero or negative count, which AudioRecord uses for errors, ends recording
                    // as if it had been stopped.
                    if (n <= 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    total += n;
                    int peak = 0;
                    for (int i = 0; i + 1 < n; i += 2) {
                        // Rebuilds each little-endian 16-bit sample from its low and high bytes;
                        // the cast to short restores its sign before taking the magnitude.
                        peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
                    }
                    // A full-scale peak of 32768 gives 127, and a half-scale peak of 16384 gives
                    // 63.
                    onVolumeChanged(peak * 127 / 32768);
                }
                out.seek(0);
                // With the byte count known, the placeholder header is overwritten; three seconds
                // of audio is 96000 bytes.
                out.write(wavHeader(total));
            } catch (Exception e) {
                capturing = false;
                fail();
                // Returning here still runs the finally block but skips posting recognition, so a
                // failed recording is not scored.
                return;
            } finally {
                capturing = false;
                if (audioRecord != null) {
                    audioRecord.release();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
            }
            // Posted to the main thread because recognize creates and starts the SpeechRecognizer
            // there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recognize();
                }
            });
        }

        private void recognize() {
            if (!isAdded() || recognizing) {
                return;
            }
            // Feeding a recorded file through EXTRA_AUDIO_SOURCE needs API 33, so older devices or
            // ones without a recognition service fail straight away.
            if (Build.VERSION.SDK_INT < 33 || !SpeechRecognizer.isRecognitionAvailable(getActivity())) {
                fail();
                return;
            }
            try {
                // Releases any recognizer and descriptor left from an earlier reading before
                // opening new ones.
                destroy();
                pcm = ParcelFileDescriptor.open(new File(wavPath),
                        ParcelFileDescriptor.MODE_READ_ONLY);
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                // Up to five hypotheses: score treats the first as the best match, and words found
                // only in the rest earn 3.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, pcm);
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1);
                intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, SAMPLE_RATE);
                recognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
                recognizer.setRecognitionListener(new Listener());
                recognizing = true;
                recognizer.startListening(intent);
            } catch (Exception e) {
                recognizing = false;
                closePcm();
                fail();
            }
        }

        void destroy() {
            if (recognizer != null) {
                recognizer.destroy();
                recognizer = null;
            }
            closePcm();
        }

        private void closePcm() {
            if (pcm != null) {
                try {
                    pcm.close();
                } catch (IOException ignored) {
                }
                pcm = null;
            }
        }

        /**
         * With the text "Hello, world!" and the hypotheses "hello word" then "hello world", hello
         * is in the best one (5) and world only in another (3), so the mean is 4.0. An empty list
         * gives every word 1, and a text with no words scores 0.
         */
        private void score(List<String> hypotheses) {
            List<String> best = words(hypotheses.isEmpty() ? "" : hypotheses.get(0));
            List<String> others = new ArrayList<>();
            for (int i = 1; i < hypotheses.size(); i++) {
                others.addAll(words(hypotheses.get(i)));
            }
            XunFeiSentence sentence = new XunFeiSentence();
            sentence.content = text;
            float sum = 0;
            for (String w : words(text)) {
                XunFeiWord word = new XunFeiWord();
                word.content = w;
                word.total_score = best.contains(w) ? 5 : others.contains(w) ? 3 : 1;
                sum += word.total_score;
                sentence.words.add(word);
            }
            XunFeiResult result = new XunFeiResult();
            result.sentences.add(sentence);
            deliver(result, sentence.words.isEmpty() ? 0 : sum / sentence.words.size());
        }

        private class Listener implements RecognitionListener {
            public void onReadyForSpeech(Bundle params) {
            }

            public void onBeginningOfSpeech() {
            }

            public void onRmsChanged(float rmsdB) {
            }

            public void onBufferReceived(byte[] buffer) {
            }

            public void onEndOfSpeech() {
            }

            public void onError(int error) {
                recognizing = false;
                closePcm();
                if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                    // No match or a speech timeout is scored rather than failed, with empty
                    // hypotheses, so every word of the text gets 1.
                    score(new ArrayList<String>());
                } else {
                    fail();
                }
            }

            public void onResults(Bundle results) {
                recognizing = false;
                closePcm();
                ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // A missing result list is scored like an empty one.
                score(list == null ? new ArrayList<String>() : list);
            }

            public void onPartialResults(Bundle partialResults) {
            }

            public void onEvent(int eventType, Bundle params) {
            }
        }
    }

    /** Lower-case words of a text, punctuation dropped except inner apostrophes. */
    private static List<String> words(String text) {
        List<String> list = new ArrayList<>();
        // Lower-casing first lets the class hold only a-z, digits and apostrophes; anything else,
        // including non-ASCII letters, splits words, so "Don't stop!" gives don't and stop.
        for (String w : text.toLowerCase().split("[^a-z0-9']+")) {
            // Strips apostrophes at either end, so 'tis becomes tis, and a word made only of
            // apostrophes becomes empty and is dropped.
            w = w.replaceAll("^'+|'+$", "");
            if (w.length() > 0) {
                list.add(w);
            }
        }
        return list;
    }

    private static byte[] wavHeader(int dataLength) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        // The RIFF size counts everything after this field: the remaining 36 header bytes plus the
        // audio data, so 96000 data bytes give 96036.
        putInt(h, 4, 36 + dataLength);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        // Audio format 1 (PCM) and, at 22, one channel; the high bytes stay zero from the fresh
        // array.
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        // Block align of 2 bytes per frame and, at 34, 16 bits per sample, matching
        // ENCODING_PCM_16BIT mono.
        h[32] = 2;
        h[34] = 16;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataLength);
        return h;
    }

    /**
     * Writes little-endian, low byte first: 16000 (0x3E80) becomes 0x80, 0x3E, 0, 0.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}

// Stand-in for the iFlytek MSC speech SDK, which no registry serves: the dictation recognizer. There is
// no microphone or speech service here; what the recognizer "hears" is set with setHeardWords(String).
// startListening reports the beginning of speech; stopListening uses up the words set so far and
// delivers them as an iFlytek-shaped JSON result ({"sn":1,"ls":false,"ws":[{"cw":[{"w":...}]},...]},
// one "ws" entry per character), then, as dictation does, the closing punctuation as a last result
// ({"sn":2,"ls":true,...}, isLast true), then the end of speech; with no words set it calls
// onError instead. Callbacks run on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

    /** The service's code for "no speech was heard". */
    private static final int ERROR_NO_SPEECH = 10118;

    private static String heardWords;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    /**
     * The context is ignored and onInit always gets 0, whereas the real SDK can report a failing
     * init code and returns null until SpeechUtility has been set up.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * Sets the words the next listening session hears; they are used up when that session stops.
     */
    public static synchronized void setHeardWords(String words) {
        heardWords = words;
    }

    private static synchronized String takeHeardWords() {
        String words = heardWords;
        heardWords = null;
        return words;
    }

    /**
     * Engine, language and end-point settings have no effect on words that are set, not heard.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /**
     * Always answers 0 here; the real call returns an error code when listening cannot start.
     */
    public int startListening(final RecognizerListener recognizerListener) {
        listener = recognizerListener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                recognizerListener.onBeginOfSpeech();
            }
        });
        return 0;
    }

    public void stopListening() {
        final RecognizerListener current = listener;
        if (current == null) {
            return;
        }
        listener = null;
        final String words = takeHeardWords();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (words == null || words.isEmpty()) {
                    current.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard"));
                    return;
                }
                current.onResult(new RecognizerResult(toResultJson(words, 1, false)), false);
                current.onResult(new RecognizerResult(toResultJson("。", 2, true)), true);
                // Real dictation calls onEndOfSpeech before its results arrive; here it comes
                // after them, and onVolumeChanged and onEvent are never called.
                current.onEndOfSpeech();
            }
        });
    }

    private static String toResultJson(String words, int sn, boolean last) {
        try {
            JSONArray ws = new JSONArray();
            int i = 0;
            while (i < words.length()) {
                int end = words.offsetByCodePoints(i, 1);
                JSONArray cw = new JSONArray();
                cw.put(new JSONObject().put("w", words.substring(i, end)));
                ws.put(new JSONObject().put("cw", cw));
                i = end;
            }
            JSONObject result = new JSONObject();
            result.put("sn", sn);
            result.put("ls", last);
            result.put("ws", ws);
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

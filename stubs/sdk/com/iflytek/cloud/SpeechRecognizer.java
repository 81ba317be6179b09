// Stand-in for iFlytek's SpeechRecognizer: no microphone or speech service here; it "hears" the text that
// setText (a test's call) or the run setting speech.text gives and delivers it as a dictation-format
// JSON result; with no text it reports a SpeechError.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    /** Error code of a session in which no speech was given. */
    private static final int NO_SPEECH = 20001;
    private static String text;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Sets the text the next sessions recognise; null falls back to the speech.text run setting. */
    public static void setText(String spoken) {
        text = spoken;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) listener.onInit(ErrorCode.SUCCESS);
        return recognizer;
    }

    /** The stand-in has no engine to tune, so every parameter is accepted as is. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Starts a session; its events arrive on the main thread after this returns. */
    public int startListening(final RecognizerListener listener) {
        final String spoken = text != null ? text : System.getProperty("speech.text");
        handler.post(() -> {
            if (spoken == null || spoken.isEmpty()) {
                listener.onError(new SpeechError(NO_SPEECH, "no speech given"));
                return;
            }
            listener.onBeginOfSpeech();
            listener.onEndOfSpeech();
            listener.onResult(new RecognizerResult(dictation(spoken)), true);
        });
        return ErrorCode.SUCCESS;
    }

    private static String dictation(String spoken) {
        try {
            JSONObject word = new JSONObject().put("w", spoken).put("sc", 0);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stopListening() {
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}

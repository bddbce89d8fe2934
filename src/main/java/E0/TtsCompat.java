package E0;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

/**
 * TextToSpeech calls of API 21 on: speech with a Bundle of parameters, and silence, both queued
 * after what is already speaking.
 */
public final class TtsCompat {

    public static int speakWithBundle(TextToSpeech tts, String text, Bundle params, String utteranceId) {
        return tts.speak(text, TextToSpeech.QUEUE_ADD, params, utteranceId);
    }

    public static int silence(TextToSpeech tts, long durationMs, String utteranceId) {
        return tts.playSilentUtterance(durationMs, TextToSpeech.QUEUE_ADD, utteranceId);
    }
}

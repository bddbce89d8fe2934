/*
 * Watches the text-to-speech engine's progress for TTSBackgroundService, clearing the service's
 * running flag once the utterance matching its lastUtteranceId completes; an error counts as
 * completion.
 */
package app.listeners;

import android.speech.tts.UtteranceProgressListener;

import com.norvato.NFC_ReTAG.TTSBackgroundService;

/**
 * Ends the service's keep-alive wait once the last requested utterance is spoken or fails.
 */
public final class UtteranceListener extends UtteranceProgressListener {
    public final TTSBackgroundService service;

    public UtteranceListener(TTSBackgroundService service) {
        this.service = service;
    }

    @Override
    public final void onStart(String utteranceId) {
    }

    @Override
    public final void onDone(String utteranceId) {
        // Utterances ending before that id leave the flag set.
        if (utteranceId.equals(service.lastUtteranceId)) {
            service.running = false;
        }
    }

    @Override
    public final void onError(String utteranceId) {
        onDone(utteranceId);
    }
}

/*
 * Wraps starting the Android text-to-speech engine in an RxJava Single: each subscription builds a
 * new engine and completes only when the engine's init callback reports its status. Success emits
 * that same engine, and any other status emits an error.
 */
package com.fenvolia.common;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class TtsHelper {
    /**
     * Emits the engine once it has started, or an error when it could not start.
     */
    public static Single<TextToSpeech> getTextToSpeech(final Context context) {
        return Single.create(new SingleOnSubscribe<TextToSpeech>() {
            @Override
            public void subscribe(final SingleEmitter<TextToSpeech> emitter) throws Exception {
                // The one-element array lets the init listener reach the engine that is still
                // being constructed; a plain local could not be captured before it is assigned.
                final TextToSpeech[] textToSpeech = new TextToSpeech[1];
                textToSpeech[0] = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS)
                            emitter.onSuccess(textToSpeech[0]);
                        else
                            emitter.onError(new Exception("Couldn't start Text To Speech"));
                    }
                });
            }
        });
    }
}

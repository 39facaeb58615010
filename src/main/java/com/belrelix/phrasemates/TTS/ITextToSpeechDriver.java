/*
 * Sets the contract for a speech driver that speaks a request on the device or online. It also
 * covers lifecycle calls, engine checks and the locale the engine speaks in.
 */
package com.belrelix.phrasemates.TTS;

import java.util.Locale;

public interface ITextToSpeechDriver
{
    public enum Method
    {
        LOCAL,
        ONLINE
    }

    static final int LOCAL_API_LEVEL_SUPPORTED = 15;

    // Lifecycle methods
    public void initialize();

    public void shutdown();

    // Information methods
    public boolean isAttachedToEngine();

    public boolean isLocalTTSSupported();
    public boolean isLocalEngineAvailable();

    // Functionality methods
    public boolean setLocale(Locale loc);
    public Locale getLocale();
    public void play(TextToSpeechRequest request);
}

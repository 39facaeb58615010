/*
 * Immutable value handed to the speech driver. The two-argument form leaves the method null, and
 * App.playTts later builds a new request that has the locale and method filled in.
 */
package com.belrelix.phrasemates.TTS;

/**
 * A text to speak in a language, and the method to speak it with.
 */
public class TextToSpeechRequest
{
    private final String language;
    private final String text;
    private final ITextToSpeechDriver.Method method;

    public TextToSpeechRequest(String language, String text)
    {
        this(language, text, null);
    }

    public TextToSpeechRequest(String language, String text, ITextToSpeechDriver.Method method)
    {
        this.language = language;
        this.text = text;
        this.method = method;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getText()
    {
        return text;
    }

    public ITextToSpeechDriver.Method getMethod()
    {
        return method;
    }
}

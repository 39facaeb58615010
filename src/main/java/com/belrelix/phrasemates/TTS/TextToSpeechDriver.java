/*
 * Speaks TextToSpeechRequest text either with the platform TextToSpeech engine or by streaming
 * audio from an online URL through a MediaPlayer. The constructor fills a code-to-locale map from
 * two parallel string arrays, then calls initialize, which creates both the engine and the player.
 * The engine reports readiness later through ttsInitListener, which applies the default locale and
 * sets attachedToEngine. play routes each request by its method. setLocale and getLocale act on
 * the engine only, and shutdown releases both until initialize runs again.
 */
package com.belrelix.phrasemates.TTS;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.belrelix.phrasemates.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// Implementation of the TTS driver
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class TextToSpeechDriver implements ITextToSpeechDriver
{
    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getName();

    private TextToSpeech tts;
    private MediaPlayer player;
    private Context context;
    private Locale defaultLocale;
    /**
     * Filled once in the constructor. Within this class it is read only through getIsoIanaMap.
     */
    private HashMap<String, String> isoIanaMap;

    /**
     * Stays false until onInit reports success, so it is false right after construction and on API
     * levels where no init listener is passed.
     */
    private boolean attachedToEngine = false;

    private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener()
    {
        @Override
        public void onInit(int status)
        {
            // Runs asynchronously once the engine finishes binding. Any status other than SUCCESS
            // leaves the driver detached.
            if (status == TextToSpeech.SUCCESS)
            {
                // Initialize the TTS engine
                Log.i(TAG, "TTS is available");

                // Set the default locale
                Log.i(TAG, "Setting default locale to " + defaultLocale.getLanguage());
                // Applying the default locale here lets speech work before any setLocale call.
                tts.setLanguage(defaultLocale);

                // Set up some listeners to monitor speech
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
                {
                    @Override
                    public void onStart(String utteranceId)
                    {
                        Log.i(TAG, "Local TTS started for: " + utteranceId);
                    }

                    @Override
                    public void onDone(String utteranceId)
                    {
                        Log.i(TAG, "Local TTS completed for: " + utteranceId);
                    }

                    @Override
                    public void onError(String utteranceId)
                    {
                        Log.i(TAG, "Local TTS error for: " + utteranceId);
                    }
                });

                // Update state
                attachedToEngine = true;
            }
            else
            {
                Log.i(TAG, "TTS is not available");

                // Update state
                attachedToEngine = false;
            }
        }
    };

    // Event listener to get completion updates on the online player
    private MediaPlayer.OnCompletionListener playerCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            Log.i(TAG, "Online TTS completed");
        }
    };

    private MediaPlayer.OnErrorListener playerErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            Log.i(TAG, "Online TTS failed");
            // Returning false tells MediaPlayer the error was not handled, so it also calls the
            // completion listener.
            return false;
        }
    };


    public TextToSpeechDriver(Context _context, Locale defaultLocale)
    {
        this.context = _context;
        this.defaultLocale = defaultLocale;

        // Populate the HashMap for ISO to IANA mappings
        isoIanaMap = new HashMap<>();
        // The arrays are parallel: entry i of language_values maps to entry i of language_locales.
        // language_locales therefore needs at least as many entries, or the loop throws
        // ArrayIndexOutOfBoundsException. A repeated code keeps the last locale.
        String languagesISO[] = context.getResources().getStringArray(R.array.language_values);
        String languagesIANA[] = context.getResources().getStringArray(R.array.language_locales);
        Log.i(TAG, "Initializing ISO 639-3 --> IANA HashMap");
        for (int i = 0; i < languagesISO.length; i++)
        {
            Log.i(TAG, "Adding: " + languagesISO[i] + " --> " + languagesIANA[i]);
            isoIanaMap.put(languagesISO[i], languagesIANA[i]);
        }

        // Always start the TTS in the initializer
        initialize();
    }

    @Override
    public boolean isAttachedToEngine()
    {
        return this.attachedToEngine;
    }

    @Override
    public void initialize()
    {
        Log.i(TAG, "Initializing...");

        // Initialize either TTS driver
        if (isLocalTTSSupported())
        {
            Log.i(TAG, "Local TTS is supported, using TTSInitListener");
            // Binding completes later in ttsInitListener, not before this call returns.
            tts = new TextToSpeech(context, this.ttsInitListener);
        }
        else
        {
            // Blank engine; this is what is used on older API versions
            tts = new TextToSpeech(context, null);
        }

        // Media player for online TTS
        player = new MediaPlayer();
        player.setOnCompletionListener(playerCompletionListener);
        player.setOnErrorListener(playerErrorListener);
    }

    @Override
    public void shutdown()
    {
        // Shutdown both players
        tts.shutdown();
        // A released MediaPlayer cannot be reused, so play needs initialize to run again before it
        // is called after this.
        player.release();

        // Update state
        this.attachedToEngine = false;
    }

    @Override
    public boolean isLocalTTSSupported()
    {
        // True from API 15 up, the same level as LOCAL_API_LEVEL_SUPPORTED; on API 14 it returns
        // false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }

    @Override
    public boolean isLocalEngineAvailable()
    {
        // Needs the engine created by initialize. An empty engine list makes the result false.
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        boolean engineAvailable = (!engines.isEmpty());
        Log.i(TAG, "Engine available? " + engineAvailable);

        // List the engines
        Log.i(TAG, "Checking local TTS engines");
        for (TextToSpeech.EngineInfo engine : engines)
        {
            Log.i(TAG, "Engine found: " + engine.name);
        }

        return engineAvailable;
    }

    @Override
    public boolean setLocale(Locale locale)
	{
		boolean success = true;
        Log.i(TAG, "Setting locale: " + locale.getLanguage());
        // LANG_AVAILABLE and the country-level matches above it keep the new locale. Missing data
        // or no support falls back to defaultLocale and returns false.
        int result = tts.setLanguage(locale);
        // The result constants are ordered: LANG_AVAILABLE is 0, the country-level matches are 1
        // and 2, LANG_MISSING_DATA is -1 and LANG_NOT_SUPPORTED is -2. For -1 the check fails, the
        // engine returns to defaultLocale and the method answers false.
        Log.i(TAG, "Is locale available? " + (result >= TextToSpeech.LANG_AVAILABLE));

        // Is the locale supported?
		if (result >= TextToSpeech.LANG_AVAILABLE)
		{
			// Do nothing
		}
		else
		{
            // If locale is not available, use the default
            Log.i(TAG, "Reverting to default locale: " + defaultLocale.getLanguage());
            tts.setLanguage(defaultLocale);
			success = false;
		}
		
		return success;
	}

    @Override
    public Locale getLocale()
    {
        // Reports the engine's current language. After a failed setLocale this is the default, not
        // the locale that was asked for.
        return tts.getLanguage();
    }

    public Context getContext()
    {
        return context;
    }

    public HashMap<String, String> getIsoIanaMap()
    {
        // Returns the field itself, so a caller's changes are seen by this driver.
        return isoIanaMap;
    }

    // Either locally uses the Android TTS, or via MediaPlayer
    @Override
    public void play(TextToSpeechRequest request)
    {
        Log.i(TAG, "Playing using method: " + request.getMethod());

        // A request whose method is null matches neither branch and is skipped without playing.
        if (request.getMethod() == ITextToSpeechDriver.Method.LOCAL)
        {
            playUsingLocal(request);
        }
        else if (request.getMethod() == ITextToSpeechDriver.Method.ONLINE)
        {
            playUsingOnline(request);
        }
    }

    private void playUsingLocal(TextToSpeechRequest request)
    {
        HashMap<String, String> params = new HashMap<>();
        // QUEUE_FLUSH drops whatever is speaking or queued, so a new request cuts off the one
        // before it.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, request.getText());
        tts.speak(request.getText(), TextToSpeech.QUEUE_FLUSH, params);
    }

    private void playUsingOnline(TextToSpeechRequest request)
    {
        // Necessary headers for, and URI accessed by, the player
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "http://translate.google.com/");
        headers.put("User-Agent", "stagefright/1.2 (Linux;Android 5.0)");
        // The text is percent-encoded (good morning becomes good%20morning), while the language
        // code is inserted as given.
        Uri uri = Uri.parse(String.format("http://translate.google.com/translate_tts?q=%s&tl=%s&ie=UTF-8&client=t",
                Uri.encode(request.getText()),
                request.getLanguage()));

        Log.i(TAG, "Contacting online TTS at: " + uri);
        try {
            // reset returns the player to its idle state, which setDataSource requires once a
            // previous clip has been loaded or played.
            player.reset();

            // Set the data source with headers; older API levels need reflection for this
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Log.i(TAG, String.format("API level is high enough [%d] to use setDataSource with headers", Build.VERSION.SDK_INT));
                player.setDataSource(context, uri, headers);
            } else {
                Log.i(TAG, String.format("API level is %d, using reflection", Build.VERSION.SDK_INT));
                try {
                    // Finds the header-taking setDataSource overload by name at run time. A
                    // failure here is only logged.
                    java.lang.reflect.Method method = player.getClass().getMethod("setDataSource", Context.class, Uri.class, Map.class);
                    method.invoke(player, context, uri, headers);
                } catch (Exception e) {
                    Log.i(TAG, "MediaPlayer reflection failed to call setDataSource with headers");
                }
            }

            // prepare blocks the calling thread until enough audio is buffered. An IOException
            // from it or from setDataSource ends the call before start.
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "MediaPlayer setDataSource failed", e);
            return;
        }

            // Reached only after prepare returns, so playback starts at the beginning of the new
            // clip.
            player.start();
    }
}

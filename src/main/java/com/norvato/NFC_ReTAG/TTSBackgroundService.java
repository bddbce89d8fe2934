/*
 * Speaks text passed in start intents while running as a foreground service. Each `onStartCommand`
 * builds an utterance id; until the engine's `onInit` succeeds, the text is queued in
 * `pendingSpeech`, otherwise it is spoken at once. `onInit` sets the volume and language, then
 * flushes the queue through `speakPending`. The worker thread's `onHandleIntent` only sleeps,
 * which keeps the service alive while speech plays. The music-stream volume is saved on create and
 * restored on destroy unless the volume is linked.
 */
package com.norvato.NFC_ReTAG;

import E0.TtsCompat;

import K.ForegroundCompat;

import app.listeners.NotificationHelper;
import app.listeners.UtteranceListener;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TTSBackgroundService  extends IntentService implements TextToSpeech.OnInitListener
{	
	public TextToSpeech tts;
	/**
	 * `ready` stays false until a successful `onInit`; the wait loop in `onHandleIntent` ends
	 * early once `running` is false.
	 */
	public boolean ready, running;
	public int utteranceCounter;
	public String packageName, lastUtteranceId;
	/**
	 * Each entry is a `HashMap` with the keys `TEXT` and `UTT_ID`, read back by `speakPending`.
	 */
	public ArrayList pendingSpeech;
	public boolean flushed;
	
	public SharedPreferences prefs;
	/**
	 * `ttsVolume` is a percentage of the maximum music volume, 100 by default.
	 */
	public int savedVolume, ttsVolume;
	public boolean linkVolume;
	
	public AudioManager audioManager;
	
	//DEBUG
	public final String tag = "ReTag TTS service";

	public TTSBackgroundService() {
		super("TTSBackgroundService");
	}

	/**
	 * If building the notification throws, an empty `Notification` is used instead. Up to Tiramisu
	 * `startForeground` is called with id 1; newer versions go through `ForegroundCompat`.
	 */
	public final void startForegroundNotification()
	{
		Notification notification = new Notification();
       try {           
            notification = NotificationHelper.createNotification(this).build();
       } catch (Exception e) {
           e.printStackTrace();
       }

      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU)
          this.startForeground(1, notification);
      else
          ForegroundCompat.startForegroundCompat(TTSBackgroundService.this, notification);
	}

	/**
	 * With no engine, a new one is created and this call's text is not spoken.
	 */
	public final void speak(String text, String uttId)
	{	if (tts == null )
		{	Log.e(tag, "tts null");
			tts = new TextToSpeech(this.getBaseContext(), this);
			return;
		}
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			// Before Lollipop the utterance id goes in a string map, and the trailing silence uses
			// the same id.
			HashMap<String, String> callbackMap = new HashMap<String, String>();
           callbackMap.put("utteranceId", uttId);
			tts.speak(text, TextToSpeech.QUEUE_ADD, callbackMap);
			//insert 400ms silence at end of string
			tts.playSilence(400, TextToSpeech.QUEUE_ADD, callbackMap);
		}else
		{
			// The parameters set the default stream, full engine volume and the utterance id for
			// progress callbacks.
			Bundle ttsParams = new Bundle();
			ttsParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM,
					TextToSpeech.Engine.DEFAULT_STREAM);
			ttsParams.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uttId);
			ttsParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
			
			TtsCompat.speakWithBundle(tts, text, ttsParams, uttId);
			
			//insert 400ms silence at end of string
			TtsCompat.silence(tts, 400, uttId);
		}
		Log.i(tag, "Speak: " + text);
	}

	public final void speakPending()
	{
		// `ready` is set first, so starts that arrive during the flush are spoken directly rather
		// than queued.
		ready = true;
		for (int x = 0; x < pendingSpeech.size(); x++)
		{
			speak((String) ((HashMap) pendingSpeech.get(x)).get("TEXT"),(String) ((HashMap) pendingSpeech.get(x)).get("UTT_ID"));
		}
		flushed = true;
	}

	@Override
	public final void onCreate ()
	{
		super.onCreate();
		
		//protecting TTS service
		this.startForegroundNotification();
		
		// Engine setup is asynchronous; speech can start only after `onInit` reports success.
		tts = new TextToSpeech(this.getBaseContext(), this);
		running = true;
		ready = false;
		utteranceCounter= 0;
		pendingSpeech = new ArrayList();
		packageName = getPackageName();
		flushed = false;
		
		//remember the current music volume
        audioManager=(AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // Saved here so that `onDestroy` can put the music volume back after `onInit` changes it.
        savedVolume= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        //get shared getPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        //link tts volume to system Volume?
        linkVolume = prefs.getBoolean("link_tts_vol", false);
        
       //retreive tts volume
        ttsVolume = prefs.getInt("tts_vol_seekBar", 100);
        
		tts.setOnUtteranceProgressListener(new UtteranceListener(this));
	}
	
	@Override
	public final void onDestroy ()
	{
		super.onDestroy ();
		// Speech is stopped and the engine released; any exception on the way is ignored.
		if (tts != null )
		{	try
			{	tts.stop();
			   tts.shutdown();
			   tts=null;
			}
			catch(Exception e)
			{}
		}
    
    //set audio volume back to previous level (not only unlink tts/system volume)
	if (linkVolume==false)
     {	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);}
      
	// From Oreo the notification is removed together with the foreground state.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	{
		try
		{
			stopForeground(true);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	Log.d(tag, "TTS service closed!");
	}

      @Override
      public final void onHandleIntent(Intent intent) 
      {
    	  //protecting TTS service
    	  this.startForegroundNotification();
    	  
          // The loop runs at most 300 × 50 ms, which is 15 s, and stops sooner if `running` turns
          // false.
          running = true;
          // keep the service alive while running, at most 300 x 50 ms
        for (int x = 0; running && x < 300; x++)
			{
				SystemClock.sleep(50);
			}
      }

      @Override
      public final int onStartCommand(android.content.Intent intent, int flags, int startId)
      {
    	  String text = intent.getStringExtra("SPEAK");
			// For example, package `pkg`, text `hi` and counter 3 give `TTS_pkg_hi3`; the counter
			// keeps repeated texts unique.
			String uttId = "TTS_" + packageName + "_" + text + utteranceCounter;
			lastUtteranceId = uttId;
			// Before initialization the text is stored with its id, so `speakPending` can speak it
			// with the same utterance id.
			if (ready == false)
			{
				HashMap map = new HashMap();
				map.put("TEXT", text);
				map.put("UTT_ID", lastUtteranceId);
				pendingSpeech.add(map);
			} else
			{
				speak(text, uttId);
			}
			utteranceCounter++;

			// `IntentService`'s own handling then delivers the intent to `onHandleIntent` on its
			// worker thread.
			return super.onStartCommand(intent, flags, startId);
		}

		@Override
		public final void onInit(int status) {
		try
        {
		// The default locale is set before `status` is checked, and the preference may replace it
		// below.
		tts.setLanguage(Locale.getDefault());
		
		if (status == TextToSpeech.SUCCESS && tts != null)
		{	try 
		     {	//adjust tts volumen
		    	 if(linkVolume==false)
		    	 {	int finalTtsVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ttsVolume / 100;
			 		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalTtsVolume, 0);
			 		
		    	 }
	 		} catch(Exception e)
	     	 {}
		
			// With `auto`, the device locale is used if the engine supports it, otherwise US
			// English; any other value is tried as a language code with the same fallback.
			String ttsLang = prefs.getString("language_setting", "auto");
			Locale locale = new Locale(ttsLang);

			
			if (ttsLang.equals("auto"))
			{
				// Any of the three "available" results counts as support.
				if (tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_AVAILABLE
						|| tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_AVAILABLE
						|| tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
				{
					tts.setLanguage(Locale.getDefault());
				}
				else
				{	tts.setLanguage(Locale.US);}
			}
			else
			{	if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE
					|| tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE
					|| tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
				{	tts.setLanguage(locale);
				}
				else
				{	tts.setLanguage(Locale.US);}
			}
			//if we had an utterance before the TTS was initialized! 
			speakPending();
		}
        }catch (Exception e)
        {
        	// On failure the service leaves the foreground on Oreo and later; on older versions it
        	// stops itself.
        	e.printStackTrace();
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        	stopForeground(true);
        	else
        	stopSelf();
        }
	}
	
}

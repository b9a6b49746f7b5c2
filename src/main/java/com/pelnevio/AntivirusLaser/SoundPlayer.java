/*
 * Plays short samples through a SoundPool on the ring stream. init must run first; loadSound maps
 * a caller index to the pool's sample id, and play looks that id up.
 */
package com.pelnevio.AntivirusLaser;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer
{
  private SoundPool soundPool;
  private HashMap sounds;
  private AudioManager audioManager;
  private Context context;
  private int streamId = 0;

  
  public int play(int sound)
  {
    float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    // Scales to 0..1, e.g. level 5 of 7 gives about 0.71 on both channels.
    streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    
    // Throws NullPointerException for an index never loaded, because the missing entry is unboxed.
    int soundId = (Integer)sounds.get(sound);
    streamId = soundPool.play(soundId, streamVolume, streamVolume, 1, 0, 1.0f);
    
    return streamId;
  }
  
  public void loadSound(int index, int soundId)
  {
    sounds.put(index, soundPool.load(context, soundId, 1));
  }

  public void init(Context context)
  {
    this.context = context;
    this.soundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
    sounds = new HashMap();
    audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
  }
}

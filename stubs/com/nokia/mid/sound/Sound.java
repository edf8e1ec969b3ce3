// Stand-in for the phone's Nokia sound API (com.nokia.mid.sound), which no registry serves: only
// the members the game calls. The phone brings its own; this one stays out of the MIDlet jar.
// The WAV is decoded with javax.sound.sampled and played on a Clip where the machine has a
// mixer; where it has none, the sound is silent.
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class Sound {
   private Clip clip;

   /**
    * Decodes a WAV sound (type 5). Data that is no WAV throws.
    */
   public Sound(byte[] data, int type) throws Exception {
      AudioInputStream stream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
      try {
         Clip line = AudioSystem.getClip();
         line.open(stream);
         this.clip = line;
      } catch (Exception noMixer) {
         this.clip = null;
      } finally {
         stream.close();
      }
   }

   /**
    * Plays from the start, the given number of times; 0 repeats until stopped.
    */
   public void play(int loops) {
      if(this.clip != null) {
         this.clip.stop();
         this.clip.setFramePosition(0);
         this.clip.loop(loops == 0 ? Clip.LOOP_CONTINUOUSLY : loops - 1);
      }
   }

   public void stop() {
      if(this.clip != null) {
         this.clip.stop();
      }
   }
}

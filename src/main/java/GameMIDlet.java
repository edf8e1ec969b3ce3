/*
 * Hosts the game canvas: startApp builds and starts it once and shows it, pauseApp silences its
 * sounds, and destroyApp stops its loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game on its full-screen canvas.
 */
public final class GameMIDlet extends MIDlet {
   private MainCanvas canvas;

   protected void startApp() {
      // A startApp after a pause reuses the canvas already running rather than starting a second
      // loop thread.
      if(this.canvas == null) {
         this.canvas = new MainCanvas(this);
         this.canvas.start();
      }

      Display.getDisplay(this).setCurrent(this.canvas);
   }

   protected void pauseApp() {
      if(this.canvas != null) {
         this.canvas.stopSounds();
      }
   }

   protected void destroyApp(boolean unconditional) {
      if(this.canvas != null) {
         this.canvas.stop();
      }
   }

   void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}

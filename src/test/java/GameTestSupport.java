import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Random;

import com.nokia.mid.sound.Sound;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game headless as the MIDlet's canvas does: a MicroEmulator device for Image and
 * Graphics, the canvas's own load and loop steps, and reads of GameScreen's private state.
 */
final class GameTestSupport {
   private static boolean deviceReady;

   private GameTestSupport() {
   }

   static synchronized void device() {
      if(deviceReady) {
         return;
      }

      final DisplayComponent component = new NoUiDisplayComponent();
      final InputMethod input = new J2SEInputMethod();
      final FontManager fonts = new J2SEFontManager();
      EmulatorContext context = new EmulatorContext() {
         private final DeviceDisplay display = new J2SEDeviceDisplay(this);

         public DisplayComponent getDisplayComponent() {
            return component;
         }

         public InputMethod getDeviceInputMethod() {
            return input;
         }

         public DeviceDisplay getDeviceDisplay() {
            return this.display;
         }

         public FontManager getDeviceFontManager() {
            return fonts;
         }

         public InputStream getResourceAsStream(String name) {
            return GameTestSupport.class.getResourceAsStream(name);
         }

         public boolean platformRequest(String url) {
            return false;
         }
      };
      J2SEDevice device = new J2SEDevice();
      device.init(context);
      DeviceFactory.setDevice(device);
      deviceReady = true;
   }

   // A loaded canvas on its help page.
   static MainCanvas loadedCanvas(GameMIDlet midlet) {
      device();
      MainCanvas canvas = new MainCanvas(midlet);
      canvas.load();
      return canvas;
   }

   // A canvas in play: the help page dismissed and the first update run.
   static MainCanvas playing() {
      MainCanvas canvas = loadedCanvas(null);
      canvas.keyPressed(MainCanvas.KEY_NUM5);
      canvas.keyReleased(MainCanvas.KEY_NUM5);
      canvas.step();
      return canvas;
   }

   // A screen set up at the given world and sub stage, past its opening wipe, with the enemies'
   // random choices made repeatable.
   static GameScreen playing(int world, int subStage) {
      GameScreen screen = playing().screen;
      screen.random = new Random(1);
      screen.worldIndex = (byte)world;
      screen.subStage = (byte)subStage;
      screen.loading = true;
      screen.update();
      set(screen, "inTransition", false);
      return screen;
   }

   static void steps(GameScreen screen, int count) {
      for(int i = 0; i < count; ++i) {
         screen.update();
         screen.render();
      }
   }

   // Holds a key for the given number of updates, then releases it for one.
   static void hold(GameScreen screen, int action, int count) {
      screen.keyAction = action;
      steps(screen, count);
      screen.keyAction = 0;
      steps(screen, 1);
   }

   // Cuts down every enemy, waiting ones too: each dies on the next update.
   static void killAll(GameScreen screen) {
      for(int i = 0; i < screen.enemies.length; ++i) {
         screen.enemies[i].active = true;
         screen.enemies[i].hp = 0;
         screen.enemies[i].mode = 3;
         screen.enemies[i].stateTimer = 1;
      }
   }

   // Steps until the condition on the screen holds, at most the given number of updates.
   static boolean stepUntil(GameScreen screen, int most, java.util.function.Predicate<GameScreen> condition) {
      for(int i = 0; i < most && !condition.test(screen); ++i) {
         steps(screen, 1);
      }
      return condition.test(screen);
   }

   // A field of the object, or a static one of the class given.
   static Object get(Object target, String name) {
      try {
         Field field = (target instanceof Class ? (Class<?>)target : target.getClass()).getDeclaredField(name);
         field.setAccessible(true);
         return field.get(target instanceof Class ? null : target);
      } catch (ReflectiveOperationException ex) {
         throw new AssertionError(ex);
      }
   }

   static int getInt(Object target, String name) {
      return ((Number)get(target, name)).intValue();
   }

   static void set(Object target, String name, Object value) {
      try {
         Field field = target.getClass().getDeclaredField(name);
         field.setAccessible(true);
         field.set(target, value);
      } catch (ReflectiveOperationException ex) {
         throw new AssertionError(ex);
      }
   }

   // Counts the plays and stops GameScreen asks of a sound.
   static final class CountingSound extends Sound {
      int plays;
      int stops;

      CountingSound() throws Exception {
         super(wav(), 5);
      }

      private static byte[] wav() throws Exception {
         InputStream stream = GameTestSupport.class.getResourceAsStream("/snd1.wav");
         byte[] data = new byte[3460];
         new DataInputStream(stream).readFully(data);
         return data;
      }

      public void play(int loops) {
         ++this.plays;
      }

      public void stop() {
         ++this.stops;
      }
   }
}

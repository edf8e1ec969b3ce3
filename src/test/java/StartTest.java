/*
 * Tests that drive the game frame by frame through MainCanvas and its GameScreen, using
 * GameTestSupport helpers to build a loaded or playing canvas, step frames, press keys and read
 * private fields by reflection. They cover asset loading, the help page, tutorial hints, moving on
 * to the next sub-stage, death, game over and restart, victory after the last world, sound
 * toggling, and pause and exit. Assets keeps its images and counters in static fields, so one test
 * resets them before loading and checks the state the load leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class StartTest {
   @Test
   public void loadsEveryResourceImageAndSound() {
      // Assets is static and shared with every other test, so the counter and flags are cleared
      // here; only then can exactly one load be counted.
      Assets.loaded = 0;
      Assets.loadedFlags = new byte[Assets.loadedFlags.length];
      GameScreen screen = GameTestSupport.loadedCanvas(null).screen;
      assertEquals(0, screen.loadStatus);
      assertEquals(1, Assets.loaded);
      // The raw resource buffer is dropped once the images and sounds are made from it.
      assertNull(Assets.resourceBytes);
      Image[][] sheets = {Assets.backgroundSprites, Assets.midgroundSprites, Assets.groundSprites, Assets.hudSprites,
            Assets.effectSprites, Assets.itemSprites};
      for(Image[] sheet : sheets) {
         for(Image image : sheet) {
            assertNotNull(image);
         }
      }
      for(Image[][] sets : new Image[][][]{Assets.playerSprites, Assets.enemySprites, Assets.weaponSprites}) {
         for(Image[] sheet : sets) {
            for(Image image : sheet) {
               assertNotNull(image);
            }
         }
      }
      // A known width shows that the first background image really decoded, not just that a
      // non-null object exists.
      assertEquals(88, Assets.backgroundSprites[0].getWidth());
      assertNotNull(screen.soundJump);
      assertNotNull(screen.soundKick);
      assertNotNull(screen.soundHurt);
      assertNotNull(screen.soundStomp);
      assertNotNull(screen.soundBlock);
   }

   @Test
   public void helpPageThenPlay() {
      MainCanvas canvas = GameTestSupport.loadedCanvas(null);
      assertTrue(canvas.screen.helpShown);
      // On the help page a frame step runs no game update, so loading stays true until a key
      // starts play.
      canvas.step();
      assertFalse(canvas.screen.gameStarted);
      assertTrue("no update runs on the help page", canvas.screen.loading);
      // KEY_NUM2 both starts the game and leaves the help page.
      canvas.keyPressed(MainCanvas.KEY_NUM2);
      assertTrue(canvas.screen.gameStarted);
      assertFalse(canvas.screen.helpShown);
      canvas.step();
      assertFalse(canvas.screen.loading);
      assertTrue(canvas.screen.player.alive);
   }

   @Test
   public void tutorialHintsAdvanceWithEachMoveThenTheStageExits() {
      MainCanvas canvas = GameTestSupport.playing();
      GameScreen screen = canvas.screen;
      GameTestSupport.steps(screen, 62);
      // The seven keys in this order each fulfil one hint: a key is held 14 frames and released,
      // then one more frame runs, and hintIndex moves from i to i + 1, ending at 7.
      int[] keys = {MainCanvas.KEY_NUM6, MainCanvas.KEY_NUM4, MainCanvas.KEY_NUM2, MainCanvas.KEY_NUM8, MainCanvas.KEY_NUM5,
            MainCanvas.KEY_NUM1, MainCanvas.KEY_NUM9};
      for(int i = 0; i < keys.length; ++i) {
         assertEquals(i, screen.hintIndex);
         canvas.keyPressed(keys[i]);
         for(int n = 0; n < 14; ++n) {
            canvas.step();
         }
         canvas.keyReleased(keys[i]);
         canvas.step();
         assertEquals(i + 1, screen.hintIndex);
      }

      walkToNextSubStage(canvas);
   }

   @Test
   public void aKeyTappedBetweenTwoUpdatesStillActs() {
      MainCanvas canvas = GameTestSupport.playing();
      GameTestSupport.steps(canvas.screen, 62);
      // Press and release both land before any frame runs, so the key must be latched until the
      // next update uses it: anim becomes 2 and keyAction is cleared back to 0.
      canvas.keyPressed(MainCanvas.KEY_NUM5);
      canvas.keyReleased(MainCanvas.KEY_NUM5);
      canvas.step();
      assertEquals(2, canvas.screen.player.anim);
      assertEquals(0, canvas.screen.keyAction);
   }

   @Test
   public void poundSkipsTheHints() {
      MainCanvas canvas = GameTestSupport.playing();
      GameTestSupport.steps(canvas.screen, 62);
      canvas.keyPressed(MainCanvas.KEY_POUND);
      // Pound jumps hintIndex straight to 7, the same value the seven keys reach one at a time.
      assertEquals(7, canvas.screen.hintIndex);
      walkToNextSubStage(canvas);
   }

   private static void walkToNextSubStage(MainCanvas canvas) {
      canvas.keyPressed(MainCanvas.KEY_NUM6);
      // Holds right for at most 120 frames, stopping as soon as subStage leaves 0.
      for(int i = 0; i < 120 && canvas.screen.subStage == 0; ++i) {
         canvas.step();
      }
      assertEquals(1, canvas.screen.subStage);
      assertTrue(canvas.screen.player.x >= 150);
      canvas.keyReleased(MainCanvas.KEY_NUM6);
      canvas.step();
      // After the change the player starts again at x 45, and the enemies come from
      // LevelData.enemySpawns for world 0, sub-stage 1.
      assertEquals(45, canvas.screen.player.x);
      assertEquals(LevelData.enemySpawns[0][1].length, canvas.screen.enemies.length);
   }

   @Test
   public void losingTheLastLifeEndsTheGameAndAKeyStartsANewOne() {
      MainCanvas canvas = GameTestSupport.playing();
      GameScreen screen = canvas.screen;
      // With lives at 0, the next death is the last one, and lives drops to -1 when the game ends.
      GameTestSupport.set(screen, "lives", (byte)0);
      knockOut(screen);
      for(int i = 0; i < 200 && !screen.gameComplete; ++i) {
         canvas.step();
      }
      assertTrue(screen.gameComplete);
      assertEquals(-1, GameTestSupport.getInt(screen, "lives"));
      canvas.step();
      canvas.keyPressed(MainCanvas.KEY_NUM5);
      canvas.step();
      assertNotSame(screen, canvas.screen);
      assertTrue(canvas.screen.gameStarted);
      assertFalse(canvas.screen.gameComplete);
      assertNotNull(canvas.screen.soundBlock);
      // The new game is a fresh GameScreen with its sounds loaded again and 2 lives.
      assertEquals(2, GameTestSupport.getInt(canvas.screen, "lives"));
      assertTrue(canvas.screen.player.alive);
   }

   @Test
   public void aDeathWithLivesLeftRespawns() {
      MainCanvas canvas = GameTestSupport.playing();
      GameScreen screen = canvas.screen;
      knockOut(screen);
      for(int i = 0; i < 40 && screen.player.alive; ++i) {
         canvas.step();
      }
      assertFalse(screen.player.alive);
      // One death takes one life, leaving 1, and the player then respawns with full hp.
      assertEquals(1, GameTestSupport.getInt(screen, "lives"));
      for(int i = 0; i < 80 && !screen.player.alive; ++i) {
         canvas.step();
      }
      assertTrue(screen.player.alive);
      assertEquals(screen.player.maxHp, screen.player.hp);
      assertFalse(screen.gameComplete);
   }

   // A kick takes the player's last hp: knocked back, he dies when the knock ends.
   private static void knockOut(GameScreen screen) {
      screen.player.hp = 0;
      screen.player.mode = 3;
      screen.player.stateTimer = 19;
   }

   @Test
   public void allWorldsDoneStopsTheLoopAndShowsVictory() {
      MainCanvas canvas = GameTestSupport.playing();
      GameScreen screen = canvas.screen;
      // Sets up the last sub-stage of world 5 and lets one update load it; killing every enemy
      // lets the player finish it, and worldIndex moves past the end to 6.
      screen.worldIndex = 5;
      screen.subStage = 5;
      screen.loading = true;
      screen.update();
      GameTestSupport.killAll(screen);
      for(int i = 0; i < 200 && !screen.allWorldsDone; ++i) {
         canvas.step();
      }
      assertTrue(screen.allWorldsDone);
      assertEquals(6, screen.worldIndex);
      // update() would index world 6 here, so the loop must no longer call it.
      canvas.step();
      canvas.step();
      // After victory, KEY_NUM1 starts over at world 0.
      canvas.keyPressed(MainCanvas.KEY_NUM1);
      canvas.step();
      assertEquals(0, canvas.screen.worldIndex);
      assertFalse(canvas.screen.allWorldsDone);
   }

   @Test
   public void aBlowPlaysASoundOnlyWithSoundOn() throws Exception {
      MainCanvas canvas = GameTestSupport.playing();
      GameScreen screen = canvas.screen;
      GameTestSupport.CountingSound kick = new GameTestSupport.CountingSound();
      screen.soundKick = kick;
      // A sound that failed to load stays null and is skipped.
      screen.soundHurt = null;
      GameTestSupport.steps(screen, 62);
      // Sound starts off: holding action 1 for 14 frames lands a kick without playing it, and only
      // after the star key turns sound on does the same hold play it once.
      assertFalse(screen.soundEnabled);
      GameTestSupport.hold(screen, 1, 14);
      assertEquals(0, kick.plays);
      canvas.keyPressed(MainCanvas.KEY_STAR);
      assertTrue(screen.soundEnabled);
      GameTestSupport.hold(screen, 1, 14);
      assertEquals(1, kick.plays);
   }

   @Test
   public void zeroKeyReachesResetStats() {
      MainCanvas canvas = GameTestSupport.loadedCanvas(null);
      canvas.keyPressed(MainCanvas.KEY_NUM0);
      // The zero key works on the help page too: it resets punchDamage to 100 without starting the
      // game.
      assertEquals(100, canvas.screen.player.punchDamage);
      assertFalse("the help page stays", canvas.screen.gameStarted);
   }

   @Test
   public void pauseStopsAndExitReleasesTheSounds() throws Exception {
      final boolean[] destroyed = new boolean[1];
      // The proxy answers every emulator call with null and records only whether notifyDestroyed
      // was called.
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class[]{MicroEmulator.class}, new InvocationHandler() {
               public Object invoke(Object proxy, Method method, Object[] args) {
                  destroyed[0] |= method.getName().equals("notifyDestroyed");
                  return null;
               }
            }));
      GameTestSupport.device();
      GameMIDlet midlet = new GameMIDlet();
      midlet.startApp();
      MainCanvas canvas = (MainCanvas)GameTestSupport.get(midlet, "canvas");
      // startApp loads on another thread, so the test polls the private loaded flag every 10 ms
      // before touching the screen.
      while(!(Boolean)GameTestSupport.get(canvas, "loaded")) {
         Thread.sleep(10);
      }
      GameTestSupport.CountingSound block = new GameTestSupport.CountingSound();
      canvas.screen.soundBlock = block;
      // Hiding the canvas stops the sounds once; key code -6 then stops them again, clears
      // soundBlock and destroys the MIDlet.
      canvas.hideNotify();
      assertEquals(1, block.stops);
      canvas.keyPressed(-6);
      assertEquals(2, block.stops);
      assertNull(canvas.screen.soundBlock);
      assertTrue(destroyed[0]);
   }
}

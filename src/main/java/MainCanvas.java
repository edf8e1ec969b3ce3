import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the game, shows the help page, then runs GameScreen every 80 ms into an off-screen image
 * and paints it. Keys 1 to 9 play; * turns sound on and off, 0 calls resetStats, # skips the
 * tutorial hints, and the left soft key exits.
 */
public final class MainCanvas extends Canvas implements Runnable {
   private static final int WIDTH = 176;
   private static final int HEIGHT = 208;
   private static final int LOAD_STEPS = 13;
   // A full-screen Nokia canvas receives its soft keys as key codes.
   private static final int LEFT_SOFT_KEY = -6;
   private final GameMIDlet midlet;
   private final Image buffer = Image.createImage(WIDTH, HEIGHT);
   private final Graphics graphics = this.buffer.getGraphics();
   GameScreen screen;
   private volatile boolean loaded;
   private volatile boolean restartRequested;
   // A key released before any update saw it is released after the next one, so a tap counts.
   private volatile boolean keySeen;
   private volatile boolean releasePending;
   private volatile boolean running;

   MainCanvas(GameMIDlet midlet) {
      this.midlet = midlet;
      this.setFullScreenMode(true);
      this.screen = new GameScreen(WIDTH, HEIGHT, 0, 0, this.graphics);
   }

   void start() {
      this.running = true;
      new Thread(this).start();
   }

   // Stops the loop and releases the sounds.
   void stop() {
      this.running = false;
      if(this.loaded) {
         this.loaded = false;
         this.screen.releaseSounds();
      }
   }

   void stopSounds() {
      if(this.loaded) {
         this.screen.stopAllSounds();
      }
   }

   public void run() {
      this.load();
      while(this.running) {
         long started = System.currentTimeMillis();
         this.step();
         this.repaint();
         try {
            Thread.sleep(Math.max(10L, 80L - (System.currentTimeMillis() - started)));
         } catch (InterruptedException ex) {
            return;
         }
      }
   }

   // Loads every resource, image and sound, redrawing the loading screen after each step.
   void load() {
      this.screen.loadResourceGroup(0, 0, 3);
      this.showProgress(1);
      this.screen.loadResourceGroup(1, 3, 6);
      this.showProgress(2);
      this.screen.loadResourceGroup(2, 6, 8);
      this.showProgress(3);
      this.screen.loadResourceGroup(3, 8, 13);
      this.showProgress(4);
      this.screen.loadResourceGroup(4, 13, 26);
      this.showProgress(5);
      this.screen.allocateImageArrays();
      this.showProgress(6);
      this.screen.loadSceneryImages();
      this.showProgress(7);
      this.screen.loadPlayerImages();
      this.showProgress(8);
      this.screen.loadWeaponImages();
      this.showProgress(9);
      this.screen.loadHudImages();
      this.showProgress(10);
      // Last of the image loaders: it frees the raw bytes.
      this.screen.loadEnemyImages();
      this.showProgress(11);
      this.screen.loadSounds();
      this.showProgress(12);
      this.screen.loadExtraSounds();
      this.showProgress(13);
      this.loaded = true;
      this.screen.helpShown = true;
   }

   private void showProgress(int done) {
      this.clear();
      this.graphics.setColor(14593375);
      this.graphics.drawString("载入中......", WIDTH >> 1, HEIGHT - 28, Graphics.HCENTER | Graphics.BOTTOM);
      this.graphics.drawRect(28, HEIGHT - 20, 120, 6);
      this.graphics.fillRect(28, HEIGHT - 20, 120 * done / LOAD_STEPS, 6);
      this.repaint();
      this.serviceRepaints();
   }

   // One tick of the loop: the help page, a frame of play, or the end screen.
   void step() {
      if(this.restartRequested) {
         this.newGame();
      }

      if(!this.screen.gameStarted) {
         this.drawHelp();
      } else if(!this.screen.gameComplete && !this.screen.allWorldsDone) {
         this.screen.update();
         this.keySeen = true;
         if(this.releasePending) {
            this.releasePending = false;
            this.screen.keyAction = 0;
         }

         this.screen.render();
      } else {
         this.drawEnd();
      }
   }

   // A new GameScreen keeps the images already loaded and needs its own sounds.
   private void newGame() {
      boolean sound = this.screen.soundEnabled;
      this.loaded = false;
      this.screen.releaseSounds();
      this.screen = new GameScreen(WIDTH, HEIGHT, 0, 0, this.graphics);
      this.load();
      this.screen.soundEnabled = sound;
      this.screen.helpShown = false;
      this.screen.gameStarted = true;
      this.restartRequested = false;
   }

   private void drawHelp() {
      String[] lines = {"操作说明", "2/8 上下移动", "4/6 左右移动", "5 武器攻击 (换武器)", "1/3 踢腿", "7/9 防御", "# 跳过教学提示",
            this.screen.soundEnabled ? "* 声音：开" : "* 声音：关", "0 攻击力提升", "左软键 退出", "按任意键开始"};
      this.drawLines(lines);
   }

   private void drawEnd() {
      this.drawLines(new String[]{this.screen.allWorldsDone ? "恭喜通关！" : "游戏结束", "按任意键重新开始"});
   }

   private void drawLines(String[] lines) {
      this.clear();
      this.graphics.setColor(16777215);
      int top = (HEIGHT - lines.length * 18) / 2;
      for(int i = 0; i < lines.length; ++i) {
         this.graphics.drawString(lines[i], WIDTH >> 1, top + i * 18, Graphics.HCENTER | Graphics.TOP);
      }
   }

   private void clear() {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, WIDTH, HEIGHT);
   }

   protected void paint(Graphics g) {
      g.drawImage(this.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
   }

   protected void keyPressed(int keyCode) {
      if(!this.loaded) {
         return;
      }

      if(keyCode == LEFT_SOFT_KEY) {
         this.midlet.exit();
      } else if(keyCode == KEY_STAR) {
         this.screen.soundEnabled = !this.screen.soundEnabled;
      } else if(keyCode == KEY_NUM0) {
         this.screen.resetStats();
      } else if(!this.screen.gameStarted) {
         this.screen.helpShown = false;
         this.screen.gameStarted = true;
      } else if(this.screen.gameComplete || this.screen.allWorldsDone) {
         this.restartRequested = true;
      } else if(keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
         this.screen.keyAction = keyCode - KEY_NUM0;
         this.keySeen = false;
         this.releasePending = false;
      } else if(keyCode == KEY_POUND) {
         // Skips the tutorial hints; the tutorial is then clear once the player walks to x 150.
         this.screen.hintIndex = 7;
         for(int i = 0; i < this.screen.hintShown.length; ++i) {
            this.screen.hintShown[i] = 1;
         }
      }
   }

   protected void keyReleased(int keyCode) {
      if(keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9 && this.loaded) {
         if(this.keySeen) {
            this.screen.keyAction = 0;
         } else {
            this.releasePending = true;
         }
      }
   }

   protected void hideNotify() {
      this.stopSounds();
   }

}

/*
 * Runs one screen of a side-scrolling fighting game: the player, an enemy list, items in an int
 * table and thrown shots in another, across worlds and sub stages, with world 4 run as timed
 * waves. The caller calls update() and then render() each frame. update() steps input, AI,
 * animation, collisions, items, deaths, timers and progress in a fixed order through shared
 * fields, and render() draws in the depth order that update() sorted. Loading must run in order:
 * loadResourceGroup fills Assets.resourceBytes, then allocateImageArrays, then the image loaders,
 * with loadEnemyImages last because it drops the bytes and sets Assets.loaded.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
   /**
    * Result of the last load step: 0 on success, 1 when loadResourceChunk failed to read a file,
    * and 100 plus the resource index when loadImages failed to cut an image. Each successful step
    * resets it to 0, so it reflects only the most recent file or resource.
    */
   int loadStatus = 0;
   Graphics graphics;
   DirectGraphics directGraphics;
   InputStream resourceStream;
   /**
    * Key code read each frame by applyStageControl. 1 and 3 request animState 4, 2 and 8 request
    * animState 1 with action 1 or 2, 4 and 6 walk left and right, 5 attacks with the weapon, and 7
    * and 9 request animState 5. Any other value leaves the player's animation as it was. Value 5
    * also lets updateItems swap weapons.
    */
   public int keyAction;
   private int screenWidth;
   private int screenHeight;
   /**
    * Gates every play() call. Each sound is also checked for null, since loadSound returns null on
    * failure and releaseSounds clears them.
    */
   public boolean soundEnabled;
   Sound soundJump;
   Sound soundKick;
   Sound soundHurt;
   Sound soundStomp;
   Sound soundBlock;
   /**
    * Worlds run 0 to 5. World 4 uses the wave logic in spawnBossWave and the world 4 branch of
    * updateProgress instead of the LevelData sub stage lists. Moving past world 5 in checkWorldEnd
    * sets allWorldsDone.
    */
   public byte worldIndex = 0;
   /**
    * Index into worldSubStageCounts[worldIndex]. After the last sub stage is cleared it equals
    * that row's length, which is the signal checkWorldEnd waits for, so every use of it as an
    * index needs a guard.
    */
   public byte subStage = 0;
   /**
    * Wave counter for world 4: 0 to 3 name the wave being fought and 4 means all waves are done.
    * Wave 3 is the boss wave, which the stage-clear and target rules test for.
    */
   private byte bonusPhase = 0;
   /**
    * Enemies of the current wave not yet dead. It is set to the wave size in spawnBossWave and
    * decremented at each enemy death in world 4, and reaching 0 starts the pause before the next
    * wave.
    */
   private byte bonusEnemyCount = 0;
   /**
    * True while the 100-frame pause between world 4 waves counts down in timer.
    */
   private boolean phaseDelayActive;
   /**
    * Asks spawnBossWave to build the wave for bonusPhase on the next update. It is set when world
    * 4 starts and after waves 0 to 2 are cleared.
    */
   private boolean spawnPending;
   private int timer = 0;
   /**
    * Frames of screen shake left. While it runs, updateTimers jolts scrollX and shakeY by 3 px in
    * alternate directions.
    */
   private byte shakeTimer = 0;
   /**
    * Set when the current area may be left. In the first stage it means every hint was shown;
    * elsewhere it means no enemy is visible. While it is set a blinking icon is drawn, and walking
    * to x 150 moves on.
    */
   private boolean levelClear = false;
   /**
    * Counts frames only while levelClear is set. drawHud shows the icon when animTick % 8 < 4, so
    * it is on for 4 frames and off for 4.
    */
   private int animTick = 0;
   private boolean running = true;
   /**
    * Starts true with transitionType 0, so the first frames show the opening wipe. Input and enemy
    * AI are held while it is set.
    */
   private boolean inTransition = true;
   /**
    * 0 slides bars up to uncover the screen, showing world titles. 1 slides bars down to cover it.
    * 2 fills the screen black. updateTimers ends types 0 and 1 after 62 frames.
    */
   private byte transitionType = 0;
   /**
    * Frames since the current wipe started, capped at 63 by updateTimers. The progress code swaps
    * a type 1 cover for a type 0 reveal at 60, before the 62-frame end is reached.
    */
   private int transitionTimer = 0;
   Actor player;
   /**
    * Player level from 0 to 9, raised when score reaches LevelData.scoreTargets[scoreLevel].
    * Levels 4 and 9 change the player's form, and level 4 and up unlocks the weapon shots and the
    * stun.
    */
   private byte scoreLevel = 0;
   /**
    * First index of the player sprite and offset tables: 0 at the start, 1 from level 4 and 2 at
    * level 9. updateTimers switches it partway through the light column.
    */
   private byte playerForm = 0;
   /**
    * Spare lives. A death decrements it, and the game ends only once it goes below 0, so starting
    * from 2 the third death ends the game. Extra lives are capped at 8.
    */
   private byte lives = 2;
   /**
    * Multiplier of 6000 points for the next extra life. It advances even when lives are capped.
    */
   private byte scoreMilestone = 1;
   /**
    * Shows the light column that drawTransition draws at levels 4 and 9.
    */
   private boolean showLightColumn = false;
   /**
    * Frames left of the 38-frame light column.
    */
   private int lightColumnTimer = 0;
   /**
    * Half of the light column clip's growth: the clip is 4 + 2 * lightColumnSpread px wide.
    */
   private int lightColumnSpread = 0;
   /**
    * How far above the player the light column clip stops. Starting it at player.y makes the clip
    * start 2 px tall, because its height is player.y - lightColumnGap + 2.
    */
   private int lightColumnGap = 0;
   /**
    * Carried weapon, 0 to 11, indexing weaponSprites and the twelve-entry weapon tables. Weapons 0
    * to 5 and weapons 6 to 11 differ in attack animation, damage reaction, death effect and
    * sounds.
    */
   private int weaponIndex = 0;
   private boolean weaponEnabled = true;
   /**
    * Set by an attack with a weapon 0 to 5 at level 4 or more and full health. updateShots then
    * throws a shot on frame 1 of anim 2.
    */
   private boolean specialReady = false;
   /**
    * Lets the first shot fire only once per swing. It is cleared when frame 1 fires and set again
    * on frame 2, by a stagger or by a knockback, so repeated frame 1 ticks do not fire twice.
    */
   private boolean attackReleased = true;
   /**
    * At level 9 with full health, marks that a second shot follows on frame 2.
    */
   private boolean hitCharged = false;
   /**
    * Marks that a third shot follows on frame 3 after the second has been thrown.
    */
   private boolean followUpReady = false;
   /**
    * One-based index into enemies of the enemy whose image and health bar drawHud shows; 0 means
    * none. In the last sub stage and the boss wave it names the boss, and the stage-clear,
    * reinforcement and boss-death rules read enemies[targetIndex - 1], so it must be non-zero
    * there.
    */
   private int targetIndex = 0;
   /**
    * Reinforcements still allowed in the boss sub stage. One is spent each time a fallen enemy is
    * given a respawn countdown.
    */
   private byte spawnCredits = 0;
   /**
    * Granted along with the credits and decremented on each respawn, so a new pair of credits
    * waits until the last pair has come back.
    */
   private byte spawnCooldown = 0;
   /**
    * Set to load a new world. The next update runs setupWorld, and render shows the loading text
    * until it is cleared.
    */
   public boolean loading;
   /**
    * Set to build the enemies, items and player position for the current sub stage. spawnEnemies
    * does the work and clears it.
    */
   public boolean needsSetup;
   /**
    * Set when subStage or worldIndex has just changed, and cleared by the setup that follows.
    */
   public boolean justChanged = false;
   public boolean helpShown = false;
   /**
    * Set when lives drop below 0, and by the world 4 end path if worldIndex passes 5.
    */
   public boolean gameComplete = false;
   /**
    * Set by checkWorldEnd when a world past 5 would be loaded.
    */
   public boolean allWorldsDone = false;
   /**
    * Input is applied only once this is set.
    */
   public boolean gameStarted;
   /**
    * Rebuilt for each sub stage and each world 4 wave. A dead enemy stays in the array; its alive,
    * visible and active flags decide whether it is fought, drawn and updated.
    */
   Actor[] enemies;
   /**
    * Counts visible enemies, including dying ones still blinking, so a sub stage is cleared only
    * after the last body disappears.
    */
   private byte enemyAliveCount;
   /**
    * Each row holds [0] a depth rank, [1] the source index of what to draw at this position, [2]
    * its category (0 player, 1 enemy, 2 item, 3 shot), [3] the source index gathered for row i and
    * [4] its y. sortDrawOrder fills it, and drawSprites walks rows 0 to drawCount - 1.
    */
   private int[][] drawOrder;
   /**
    * Rows of drawOrder in use: visible enemies, active items, active shots and the player.
    */
   private byte drawCount;
   // Item rows: active, type, x, y, height, vertical offset, breakable, hit level, contents, delay
   private int[][] items;
   private byte itemCount;
   // Shot rows: active, kind, x, y, height, direction, power, remaining steps
   private int[][] shots;
   private byte shotCount;
   /**
    * Horizontal world offset. It is 0 at a sub stage start and grows more negative as the view
    * moves right. scrollWorld and the shake move it in 3 px steps, and drawTiledImage uses it to
    * place background tiles.
    */
   private int scrollX = 0;
   /**
    * Vertical jitter added to background tiles during a shake, reset to 0 once shakeTimer runs
    * out.
    */
   private int shakeY = 0;
   /**
    * Points. The score also drives levels through LevelData.scoreTargets and earns an extra life
    * every 6000.
    */
   private long score;
   /**
    * Set when the last enemies of a world are gone. endDelay then counts 80 frames before the
    * closing wipe and hides the boss bar for the last 25 of them.
    */
   private boolean stageEnding;
   private int endDelay;
   /**
    * Set together with a 20-frame clearDelay when the boss's health reaches 0. render flashes
    * white on the frames where clearDelay % 4 < 2.
    */
   public boolean stageCleared = false;
   private byte clearDelay = 0;
   /**
    * Text over the player: 1 names the weapon just picked up and 2 shows the level-up text. It is
    * cleared after 15 frames.
    */
   private byte bannerType;
   private byte bannerAge;
   /**
    * Vertical offset of the level-up banner. It drops by 1 each frame, so the text rises 15 px.
    */
   private byte bannerY;
   /**
    * Background image indexes taken from LevelData.spriteIds in setupWorld. Where they index
    * midgroundSprites, drawBackground subtracts 4 first.
    */
   private byte bgImageA;
   private byte bgImageB;
   private byte bgImageC;
   /**
    * Index into groundSprites; it is always the last entry of the world's spriteIds row.
    */
   private byte groundIndex;
   /**
    * For each form and pose, the x distance from player.x to the sprite's drawn edge. drawSprites
    * negates it when facing right and uses it as is when the image is mirrored.
    */
   private final byte[][] playerXOffsets = {{23, 23, 28, 28, 29, 23, 28, 24, 44, 24, 23},
         {23, 21, 29, 29, 26, 25, 29, 24, 44, 24, 23}, {23, 21, 31, 26, 29, 24, 29, 27, 46, 25, 23}};
   /**
    * Extra y for each pose, added to both the player and the weapon. Only pose 8 is lowered.
    */
   private final byte[] playerYOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0};
   /**
    * For each enemy sprite set and pose, the x distance to the sprite's drawn edge, used the same
    * way as playerXOffsets.
    */
   private final byte[][] enemyXOffsets = {{14, 17, 20, 15, 42}, {24, 24, 27, 27, 25, 27, 42}, {30, 30, 55, 9, 9, 72},
         {34, 34, 37, 9, 54, 19, 45}, {22, 14, 23, 30, 11, 42}};
   /**
    * For each sprite set, the pose on which the enemy also draws effectSprites[10].
    */
   private final byte[] attackFrameIndex = {4, 6, 5, 6, 5};
   /**
    * For each sprite set, which image drawHud uses as the target image.
    */
   private final byte[] imageFrameIndex = {1, 1, 1, 0, 0};
   /**
    * Used as the x of the target image in drawHud, for each sprite set.
    */
   private final byte[] spriteYOffsets = {-3, -16, -19, -20, -9};
   /**
    * Used as the y of the target image in drawHud. The 12 px clip at (12, 184) crops the image.
    */
   private final int[] spriteYBase = {180, 182, 183, 184, 168};
   /**
    * For each pose, which of a weapon's six images drawWeapon shows.
    */
   private final byte[] weaponFrames = {1, 1, 0, 4, 5, 3, 2, 4, 1, 0, 1};
   /**
    * For each item type below 10, which underlay image to draw 2 px below a resting item: 0 none,
    * 1 itemSprites[5], 2 itemSprites[7], 3 itemSprites[8].
    */
   private final byte[] itemKinds = {1, 2, 0, 3, 3, 0, 3, 0, 0};
   /**
    * The same underlay choice for weapon items, indexed by weapon number, which is the item type
    * minus 100.
    */
   private final byte[] itemFrames = {1, 3, 2, 3, 3, 3, 2, 3, 3, 2, 2, 2};
   /**
    * For each form and pose, the x distance from the sprite edge to where the weapon is drawn.
    * Shots also start from it.
    */
   private final byte[][] playerReach = {{14, 24, 9, 3, 48, 21, 63, 2, 28, 24, 30}, {10, 20, 10, 3, 45, 20, 65, 2, 28, 25, 31},
         {8, 24, 12, 4, 51, 20, 66, 4, 30, 24, 28}};
   /**
    * For each form and pose, how far above player.y the weapon is drawn.
    */
   private final byte[][] weaponOffsetY = {{25, 27, 47, 60, 45, 56, 31, 25, 3, 40, 27},
         {24, 24, 48, 62, 46, 57, 31, 20, 6, 40, 27}, {23, 25, 49, 61, 42, 55, 30, 21, 7, 40, 28}};
   /**
    * For each weapon and pose, a fine x correction. drawWeapon adds it when facing right and
    * subtracts it when the weapon is mirrored.
    */
   private final byte[][] weaponAdjustX = {{0, -1, 0, -3, -2, -19, -1, -3, 0, -16, 0},
         {0, -1, -1, -5, -4, -32, -1, -4, 0, -31, 0}, {0, -1, -1, -3, -2, -23, -1, -14, 0, -22, 0},
         {0, -1, -1, -3, -2, -34, -1, -2, 0, -33, 0}, {0, -1, -1, -2, -1, -32, -3, -10, 0, -31, 0},
         {0, -1, -1, -4, -3, -32, -2, -3, 0, -30, 0}, {0, -1, -1, -7, -5, -21, -2, -7, 0, -20, 0},
         {0, -1, -1, -6, -4, -28, -2, -6, 0, -27, 0}, {0, -1, -1, -6, -4, -28, -2, -6, 0, -28, 0},
         {0, -1, -1, -5, -4, -27, -2, -5, 0, -27, 0}, {0, -1, -1, -1, -2, -22, -2, -1, 0, -22, 0},
         {0, -1, -1, -1, -2, -23, -2, -1, 0, -22, 0}};
   /**
    * For each weapon and pose, a fine y correction added in both facings.
    */
   private final byte[][] weaponAdjustY = {{1, 2, 2, 0, 16, 3, 1, 11, 1, 2, 1}, {3, 4, 3, 0, 31, 5, 3, 25, 3, 4, 3},
         {14, 14, 2, 0, 21, 3, 5, 16, 14, 2, 14}, {2, 2, 2, 0, 33, 3, 1, 27, 2, 2, 2},
         {10, 10, 2, 0, 31, 3, -1, 25, 10, 2, 10}, {2, 3, 3, 0, 31, 4, 2, 25, 3, 3, 3},
         {5, 6, 6, 0, 20, 3, 1, 15, 6, 6, 6}, {5, 6, 5, 0, 27, 3, 0, 22, 5, 5, 4},
         {5, 5, 5, 0, 27, 3, 1, 22, 5, 5, 5}, {4, 5, 5, 0, 26, 3, 1, 21, 5, 5, 4},
         {1, 2, 2, 0, 21, 3, 1, 15, 1, 2, 1}, {1, 2, 2, 0, 21, 3, 1, 15, 1, 2, 1}};
   /**
    * For each pose, whether the right-facing weapon needs a DirectGraphics transform; 1 picks
    * rightTransforms[pose].
    */
   private final byte[] rightTransformFlags = {0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0};
   /**
    * For each pose, whether the left-facing weapon needs a transform. Pose 9 is the only one drawn
    * without one.
    */
   private final byte[] leftTransformFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1};
   /**
    * DirectGraphics transforms: 180 rotates the image half a turn and 8192 flips it horizontally.
    */
   private final int[] rightTransforms = {0, 0, 0, 0, 0, 180, 0, 180, 0, 8192, 0};
   /**
    * 8192 flips horizontally, 16384 flips vertically, and 8372 combines a horizontal flip with a
    * half turn.
    */
   private final int[] leftTransforms = {8192, 8192, 8192, 8192, 8192, 8372, 8192, 16384, 8192, 0, 8192};
   /**
    * Indexed by weaponIndex, one entry per weapon.
    */
   private final byte[] weaponFxOffsetX = {1, 14, 3, 13, 11, 12, 0, 7, 5, 7, 3, 3};
   /**
    * For each weapon, how far above the weapon line the pose 6 effect is drawn.
    */
   private final byte[] weaponFxOffsetY = {3, 10, 5, 10, 11, 10, 3, 8, 5, 7, 5, 5};
   /**
    * For each weapon, the horizontal reach used for player hits (plus 40), shot hits and crate
    * hits.
    */
   private final byte[] hitRange = {17, 32, 21, 30, 31, 30, 18, 26, 24, 26, 20, 21};
   /**
    * For each weapon, subtracted from a shot's height so the thrown weapon lines up with the
    * drawing.
    */
   private final byte[] shotHeightOffset = {0, 1, 13, 1, 9, 2, 0, 0, 0, 0, 0, 0};
   // AI states picked at random per enemy kind
   private final byte[][] stateTable = {{1, 1, 2, 2, 0, 0, 0, 0, 0, -1, -2}, {1, 1, 2, 2, 2, 0, 0, 0, 0, -1, -2},
         {1, 1, 1, 2, 2, 2, 0, 0, 0, -1, -2}, {1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0}, {1, 1, 1, 2, 2, 2, 0, 0, 0, -1, -2},
         {1, 1, 1, 2, 2, 2, 2, 2, 0, 0, 0}, {1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0}, {1, 1, 1, 2, 2, 2, 2, 2, 2, 0, 0},
         {1, 1, 1, 2, 2, 2, 2, 0, 0, -1, -2}, {1, 1, 1, 1, 2, 2, 2, 2, 2, 0, 0}};
   // One entry per sub stage of each world, giving its width in screens
   private static final byte[][] worldSubStageCounts = {{1, 2, 2, 1}, {2, 2, 1}, {2, 2, 2}, {3, 3, 1}, {2}, {3, 3, 3, 3, 3, 2}};
   public Random random = new Random();
   /**
    * Which of LevelData.hints the first stage shows. Hints advance in order, and the text stops
    * once the index reaches 7.
    */
   public byte hintIndex = 0;
   /**
    * One flag per hint, set when the player has done what that hint asks. All seven must be set
    * before the first stage can be left.
    */
   public byte[] hintShown = new byte[]{0, 0, 0, 0, 0, 0, 0};

   /**
    * Keeps both the MIDP Graphics and the Nokia DirectGraphics for the same target, so both can
    * draw into one frame, with the latter drawing mirrored images. The 26 byte slots match the 26
    * files in loadResourceChunk. Setting loading and needsSetup makes the first update load world
    * 0 and build its first sub stage.
    */
   public GameScreen(int width, int height, int originX, int originY, Graphics g) {
      this.directGraphics = DirectUtils.getDirectGraphics(g);
      this.screenWidth = width;
      this.screenHeight = height;
      this.graphics = g;
      this.player = new Actor();
      Assets.resourceBytes = new byte[26][];
      this.loading = true;
      this.needsSetup = true;
   }

   /**
    * Clears to black, then either shows the loading text or draws the background, ground,
    * boss-kill flash, depth-sorted sprites and HUD. The wipe and light column from drawTransition
    * go on top of everything.
    */
   void render() {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      if(!this.loading && !this.needsSetup) {
         this.drawBackground();
         this.drawGround();
         // The flash shows 2 of every 4 frames while clearDelay counts down from 20. It is drawn
         // before the sprites, so actors stay visible over the white.
         if(this.clearDelay > 0 && this.clearDelay % 4 < 2) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         }

         this.drawSprites();
         this.drawHud();
         // The first stage shows hints 0 to 6 until all are done. Anchor 1 | 32 is HCENTER |
         // BOTTOM.
         if(this.worldIndex == 0 && this.subStage == 0 && this.hintIndex <= 6) {
            this.graphics.setColor(65280);
            this.graphics.drawString(LevelData.hints[this.hintIndex], this.screenWidth >> 1, this.screenHeight - 128, 1 | 32);
            this.graphics.setColor(16777215);
            this.graphics.drawString("按#字键跳过", this.screenWidth >> 1, this.screenHeight - 3, 1 | 32);
         }
      } else {
         // Shown while loading or needsSetup is set, that is until setupWorld and spawnEnemies
         // have run.
         this.graphics.setColor(14593375);
         this.graphics.drawString("载入中......", this.screenWidth >> 1, this.screenHeight - 28, 1 | 32);
      }

      this.drawTransition();
   }

   /**
    * The order matters. setupWorld must precede spawnEnemies, which builds what it prepared.
    * Movement limits are worked out before input and AI pick actions. Collisions read the anim and
    * frame values left after animateActors. The draw order is sorted after positions change,
    * deaths follow damage, and progress runs last so stage changes take effect on the next frame.
    */
   void update() {
      this.setupWorld();
      this.spawnEnemies();
      this.updateSurfaceFlags();
      this.applyStageControl();
      this.updatePlayerState();
      this.updateEnemyAI();
      this.updateEnemyState();
      this.animateActors();
      this.sortDrawOrder();
      this.checkCollisions();
      this.updateItems();
      this.handleDeaths();
      this.updateTimers();
      this.updateGameLogic();
   }

   // Turns the pressed key action into the player's animation and movement.
   private void applyStageControl() {
      // Input is ignored until gameStarted is set, while the player is dead or inactive, and
      // during a wipe. In those cases the player idles with action 0 and animState 0.
      if(this.gameStarted && this.player.alive && this.player.active && !this.inTransition) {
         switch(this.keyAction) {
         // Clearing controllable stops walking and turning until something sets it again, such as
         // the end of a knockback.
         case 1:
            this.player.animState = 4;
            this.player.action = 0;
            this.player.controllable = false;
            break;
         case 2:
            this.player.animState = 1;
            this.player.action = 1;
            break;
         case 3:
            this.player.animState = 4;
            this.player.action = 0;
            this.player.controllable = false;
            break;
         case 4:
            this.player.animState = 1;
            // The player turns only while in anim 0 or 1, so an attack keeps its direction.
            // Walking left scrolls the world back only when the view is already scrolled (scrollX
            // < 0) and the player is left of x 92.
            if(this.player.controllable) {
               if(this.player.anim <= 1) {
                  this.player.facingRight = false;
               }

               if(this.scrollX < 0 && this.player.x < 92) {
                  this.scrollWorld(1);
               }
            }

            this.player.action = 3;
            break;
         case 5:
            if(this.weaponEnabled) {
               // Weapons 0 to 5 use animState 2 and weapons 6 to 11 use animState 3. weaponIndex
               // indexes the 12-entry weapon tables.
               if(this.weaponIndex <= 5) {
                  this.player.animState = 2;
               } else {
                  this.player.animState = 3;
               }

               this.player.action = 0;
               // The special shot needs a weapon 0 to 5, level 4 or more and full health. Any
               // other state clears it, so a wound stops the shots.
               if(this.weaponIndex <= 5 && this.scoreLevel >= 4 && this.player.hp == this.player.maxHp) {
                  this.specialReady = true;
               } else {
                  this.specialReady = false;
               }
            }

            // Set even when weaponEnabled is false, so pressing attack always freezes walking
            // until the attack ends.
            this.player.controllable = false;
            break;
         case 6:
            this.player.animState = 1;
            if(this.player.controllable) {
               if(this.player.anim <= 1) {
                  this.player.facingRight = true;
               }

               // Scrolls right while scrollX is above 6 - (w - 1) * 176 for a sub stage w screens
               // wide and the player is right of x 84. With w = 2 the limit is -170, so scrolling
               // stops at scrollX -171; with w = 1 the limit is 6 and the view never scrolls. The
               // subStage check keeps the row index valid after the last sub stage.
               if(this.subStage < worldSubStageCounts[this.worldIndex].length && this.scrollX > 6 - (worldSubStageCounts[this.worldIndex][this.subStage] - 1) * 176 && this.player.x > 84) {
                  this.scrollWorld(2);
               }
            }

            this.player.action = 4;
            break;
         case 7:
            this.player.animState = 5;
            this.player.action = 5;
            break;
         case 8:
            this.player.animState = 1;
            this.player.action = 2;
            break;
         case 9:
            this.player.animState = 5;
            this.player.action = 5;
            break;
         default:
            break;
         }
      } else {
         this.player.action = 0;
         this.player.animState = 0;
      }

   }

   /**
    * Runs the respawn blink, level-ups, extra lives and the player's hit reactions. Mode 0 is
    * normal, mode 1 a short stagger, and modes 3 and 4 a knockback arc to the left and to the
    * right.
    */
   private void updatePlayerState() {
      if(this.player.respawning) {
         // First respawn frame: the player revives with full health facing right, and standing
         // enemies between x -20 and 190 are knocked back for 17 frames.
         if(!this.player.alive) {
            this.player.alive = true;
            this.player.hp = this.player.maxHp;
            this.player.mode = 0;
            this.player.facingRight = true;

            for(int i = 0; i < this.enemies.length; ++i) {
               if(this.enemies[i].alive && this.enemies[i].visible && this.enemies[i].active && this.enemies[i].mode <= 1 && this.enemies[i].x > -20 && this.enemies[i].x < 190) {
                  this.enemies[i].mode = 5;
                  this.enemies[i].stateTimer = 17;
               }
            }
         }

         // handleDeaths sets timer to 60 along with respawning. The first 5 frames show animState
         // 6, then the player blinks, hidden on 2 of every 4 frames, until the timer reaches 0 and
         // hittable returns.
         if(this.player.timer > 0) {
            if(this.player.timer > 55) {
               this.player.animState = 6;
            }

            if(this.player.timer % 4 <= 1) {
               this.player.visible = false;
            } else {
               this.player.visible = true;
            }

            --this.player.timer;
         } else {
            this.player.visible = true;
            this.player.hittable = true;
            this.player.respawning = false;
         }
      }

      if(this.player.alive) {
         // hitState 1 marks a blocked hit for one frame, long enough for drawSprites to draw the
         // block effect.
         if(this.player.hitState >= 1) {
            this.player.hitState = 0;
         }

         // An extra life every 6000 points
         if(this.score >= this.scoreMilestone * 6000L) {
            // Lives cap at 8, but the milestone still advances, so a capped player does not bank
            // lives. One milestone is passed per frame: reaching 6000 moves the next mark to
            // 12000.
            if(this.lives < 8) {
               ++this.lives;
            }

            ++this.scoreMilestone;
         }

         // At most one level-up per frame, and none past 9. Each level adds 15 to maxHp and
         // refills health. Damage rises by 1 when the old level is odd, so levels 2, 4, 6 and 8
         // add damage.
         if(this.scoreLevel < 9 && this.score >= LevelData.scoreTargets[this.scoreLevel]) {
            this.player.maxHp += 15;
            this.player.mode = 0;
            this.player.yOffset = 0;
            this.bannerType = 2;
            this.player.hp = this.player.maxHp;
            if(this.scoreLevel % 2 == 1) {
               ++this.player.stompDamage;
               ++this.player.kickDamage;
               ++this.player.punchDamage;
            }

            ++this.scoreLevel;
            // Reaching level 4 or 9 plays animState 7 and starts the 38-frame light column, with
            // the gap starting at player.y so the column grows from nothing. Other levels play
            // only animState 6.
            if(this.scoreLevel >= 4) {
               if(this.scoreLevel != 4 && this.scoreLevel != 9) {
                  this.player.animState = 6;
               } else {
                  this.player.animState = 7;
                  this.showLightColumn = true;
                  this.lightColumnTimer = 38;
                  this.lightColumnGap = this.player.y;
               }
            } else {
               this.player.animState = 6;
            }

            this.player.controllable = false;

            // Standing enemies in modes 0 and 1 are knocked back (mode 5, 17 frames). Enemies
            // already in anim 5 or 6 are left alone.
            for(int i = 0; i < this.enemies.length; ++i) {
               if(this.enemies[i].alive && this.enemies[i].visible && this.enemies[i].active && this.enemies[i].mode <= 1 && this.enemies[i].anim != 5 && this.enemies[i].anim != 6) {
                  this.enemies[i].mode = 5;
                  this.enemies[i].stateTimer = 17;
               }
            }
         }

         if(this.player.mode == 0) {
            this.player.yOffset = 0;
         }

         // Mode 1 is a one-frame stagger set by an enemy's short attack. It requests anim 8,
         // returns to mode 0 at once and re-arms the special shot.
         if(this.player.mode == 1) {
            this.player.animState = 8;
            this.player.mode = 0;
            this.attackReleased = true;
         }

         // Knockback arc. It runs while stateTimer counts from 14 down to -4 after a hit sets it
         // to 19. From 14 to 9, yOffset rises by 12, 12, 6, 6, 3 and 3 (42 px); from 6 to 1 it
         // falls by the same amounts; -1 to -4 add a 5 px bounce. yOffset ends where it began.
         if(this.player.mode == 3 || this.player.mode == 4) {
            this.player.animState = 9;
            this.attackReleased = true;
            if(this.player.stateTimer > -5 && this.player.stateTimer < 15) {
               if(this.player.stateTimer > 7) {
                  if(this.player.stateTimer >= 13) {
                     this.player.yOffset -= 12;
                  } else if(this.player.stateTimer >= 11) {
                     this.player.yOffset -= 6;
                  } else if(this.player.stateTimer >= 9) {
                     this.player.yOffset -= 3;
                  } else if(this.player.stateTimer >= 8) {
                     this.player.yOffset -= 0;
                  }
               } else if(this.player.stateTimer >= 7) {
                  this.player.yOffset += 0;
               } else if(this.player.stateTimer >= 5) {
                  this.player.yOffset += 3;
               } else if(this.player.stateTimer >= 3) {
                  this.player.yOffset += 6;
               } else if(this.player.stateTimer >= 1) {
                  this.player.yOffset += 12;
               } else if(this.player.stateTimer >= 0) {
                  this.player.yOffset -= 0;
               } else if(this.player.stateTimer >= -2) {
                  this.player.yOffset -= 5;
               } else if(this.player.stateTimer >= -4) {
                  this.player.yOffset += 5;
               }

               // Mode 3 pushes left and mode 4 pushes right. The push is 3 px a frame, plus (10 -
               // stateTimer) / 4 while stateTimer is 0 to 7, giving 3, 4, 4, 4, 4, 5, 5, 5 px for
               // 7 down to 0. It stops at x 25 and x 150.
               if(this.player.mode == 3) {
                  if(this.player.x > 25) {
                     if(this.player.stateTimer <= 7 && this.player.stateTimer >= 0) {
                        this.player.x -= 3 + (10 - this.player.stateTimer) / 4;
                     } else {
                        this.player.x -= 3;
                     }
                  }
               } else if(this.player.x < 150) {
                  if(this.player.stateTimer <= 7 && this.player.stateTimer >= 0) {
                     this.player.x += 3 + (10 - this.player.stateTimer) / 4;
                  } else {
                     this.player.x += 3;
                  }
               }
            }

            --this.player.stateTimer;
            // The reaction ends when any of anims 6 to 9 reaches its last frame, which returns
            // control to the player.
            if((this.player.anim == 9 || this.player.anim == 8 || this.player.anim == 7 || this.player.anim == 6) && this.player.frame == this.player.animFrames[this.player.animSet][this.player.anim].length - 1) {
               this.player.mode = 0;
               this.player.controllable = true;
            }
         }
      }
   }

   /**
    * Reads resources from up to to - 1, once per group flag and only before images are cut. The
    * group number indexes Assets.loadedFlags.
    */
   public void loadResourceGroup(int group, int from, int to) {
      if (Assets.loaded == 0 && Assets.loadedFlags[group] == 0) {
         loadResourceChunk(from, to);
         Assets.loadedFlags[group] = 1;
      }
   }

   /**
    * The sizes match the loaders: 3 player forms of 11 poses, 12 weapons of 6 images, and 5 enemy
    * sets.
    */
   public void allocateImageArrays() {
      if (Assets.loaded == 0) {
         Assets.playerSprites = new Image[3][11];
         Assets.groundSprites = new Image[3];
         Assets.backgroundSprites = new Image[4];
         Assets.midgroundSprites = new Image[3];
         Assets.enemySprites = new Image[5][];
         Assets.itemSprites = new Image[9];
         Assets.weaponSprites = new Image[12][6];
         Assets.effectSprites = new Image[11];
         Assets.hudSprites = new Image[16];
      }
   }

   /**
    * Resources 3, 4 and 5 become the background, midground and ground images. Their bytes must
    * already have been read by loadResourceGroup.
    */
   public void loadSceneryImages() {
      if (Assets.loaded == 0) {
         Assets.backgroundSprites = loadImages(3, (byte) 1);
         Assets.midgroundSprites = loadImages(4, (byte) 1);
         Assets.groundSprites = loadImages(5, (byte) 1);
      }
   }

   /**
    * Resources 0, 1 and 2 hold the 11 poses of each of the three player forms.
    */
   public void loadPlayerImages() {
      if (Assets.loaded == 0) {
         Assets.playerSprites[0] = loadImages(0, (byte) 1);
         Assets.playerSprites[1] = loadImages(1, (byte) 1);
         Assets.playerSprites[2] = loadImages(2, (byte) 1);
      }
   }

   /**
    * Weapon w comes from resource 14 + w, with 6 images each.
    */
   public void loadWeaponImages() {
      if (Assets.loaded == 0) {
         int i = 0;
         while (i < 12) {
            Assets.weaponSprites[i] = loadImages(14 + i, (byte) 1);
            i++;
         }
      }
   }

   /**
    * Resources 6, 7 and 13 hold the HUD digits and icons, the effect images and the item images.
    */
   public void loadHudImages() {
      if (Assets.loaded == 0) {
         Assets.hudSprites = loadImages(6, (byte) 1);
         Assets.effectSprites = loadImages(7, (byte) 1);
         Assets.itemSprites = loadImages(13, (byte) 1);
      }
   }

   /**
    * Enemy sprite set s comes from resource 8 + s, and the arrays that loadImages returns replace
    * the ones made here. This call must come last: it drops all resource bytes and sets
    * Assets.loaded, after which every other image loader does nothing.
    */
   public void loadEnemyImages() {
      if (Assets.loaded == 0) {
         Assets.enemySprites[0] = new Image[7];
         Assets.enemySprites[1] = new Image[7];
         Assets.enemySprites[2] = new Image[6];
         Assets.enemySprites[3] = new Image[7];
         Assets.enemySprites[4] = new Image[6];
         int i = 0;
         while (i < 5) {
            Assets.enemySprites[i] = loadImages(8 + i, (byte) 1);
            i++;
         }
         // Frees the packed bytes once all images have been cut from them.
         Assets.resourceBytes = null;
         Assets.loaded = 1;
      }
   }

   /**
    * Entries 0, 1 and 3 of loadSound's table. A failed load leaves null, which each play site
    * checks.
    */
   public void loadSounds() {
      this.soundJump = this.loadSound(0);
      this.soundKick = this.loadSound(1);
      this.soundStomp = this.loadSound(3);
   }

   /**
    * Entries 2 and 4, loaded separately from the other three.
    */
   public void loadExtraSounds() {
      this.soundHurt = this.loadSound(2);
      this.soundBlock = this.loadSound(4);
   }

   /**
    * Runs only while loading is set. It picks the world's background and ground images, resets the
    * player, keeps earned health and damage above starting floors, and hands off to spawnEnemies
    * through needsSetup in the same update.
    */
   void setupWorld() {
      if(this.loading) {
         // The loop reads the row by position: entry 0 becomes bgImageA, entry 1 becomes bgImageB
         // only when the row has 3 or more entries, entry 2 becomes bgImageC only when it has
         // exactly 4, and the last entry is always the ground. A row of 2 gives only A and the
         // ground; a row of 4 gives A, B, C and the ground.
         for(int i = 0; i < LevelData.spriteIds[this.worldIndex].length; ++i) {
            if(i == 0) {
               this.bgImageA = LevelData.spriteIds[this.worldIndex][0];
            }

            if(i == 1 && LevelData.spriteIds[this.worldIndex].length >= 3) {
               this.bgImageB = LevelData.spriteIds[this.worldIndex][1];
            }

            if(i == 2 && LevelData.spriteIds[this.worldIndex].length == 4) {
               this.bgImageC = LevelData.spriteIds[this.worldIndex][2];
            }

            if(i == LevelData.spriteIds[this.worldIndex].length - 1) {
               this.groundIndex = LevelData.spriteIds[this.worldIndex][i];
            }
         }

         this.player.init(0);
         // A maxHp of 0 is read as a first start and given 150. A level-raised maxHp carries into
         // the next world, as do damage values above the floors of 7, 10 and 20.
         if(this.player.maxHp == 0) {
            this.player.maxHp = 150;
         }

         this.player.hp = this.player.maxHp;
         if(this.player.stompDamage < 7) {
            this.player.stompDamage = 7;
         }

         if(this.player.kickDamage < 10) {
            this.player.kickDamage = 10;
         }

         if(this.player.punchDamage < 20) {
            this.player.punchDamage = 20;
         }

         this.spawnCredits = 0;
         this.needsSetup = true;
         this.justChanged = false;
         this.loading = false;
      }
   }

   /**
    * When needsSetup is set, builds the enemy list from LevelData for normal worlds (world 4
    * defers to spawnBossWave), lays out the items, places the player, and resets the scroll, draw
    * table and shot table. Every frame it then handles the boss-stage reinforcements.
    */
   private void spawnEnemies() {
      if(this.needsSetup) {
         if(this.worldIndex != 4) {
            // Reset before the loop, so that after the loop targetIndex names the last boss-kind
            // enemy (kind 3, 5, 6, 7 or 9) in the list, one-based, or stays 0.
            this.targetIndex = 0;
            this.enemies = new Actor[LevelData.enemyCounts[this.worldIndex][this.subStage]];

            for(int i = 0; i < this.enemies.length; ++i) {
               this.enemies[i] = new Actor();
               this.enemies[i].x = LevelData.enemySpawns[this.worldIndex][this.subStage][i][0];
               this.enemies[i].y = LevelData.enemySpawns[this.worldIndex][this.subStage][i][1];
               this.enemies[i].kind = (byte)LevelData.enemySpawns[this.worldIndex][this.subStage][i][2];
               this.enemies[i].spriteSet = LevelData.enemyImageIndex[this.enemies[i].kind];
               this.enemies[i].init(this.enemies[i].spriteSet + 1);
               this.enemies[i].alive = true;
               this.enemies[i].maxHp = LevelData.enemyHp[this.enemies[i].kind];
               this.enemies[i].hp = this.enemies[i].maxHp;
               this.enemies[i].pointValue = LevelData.enemyScore[this.enemies[i].kind];
               this.enemies[i].stompDamage = LevelData.enemyStompDamage[this.enemies[i].kind];
               this.enemies[i].kickDamage = LevelData.enemyKickDamage[this.enemies[i].kind];
               this.enemies[i].reach = LevelData.enemyReach[this.enemies[i].kind];
               this.enemies[i].range = LevelData.enemyRange[this.enemies[i].kind];
               // nextInt() may be negative, so nextInt() % 6 lies in -5 to 5. Kind 1 gets dropType
               // 1 when the value is 3, 4 or 5; kind 4 gets dropType 2 and kind 8 gets dropType 1
               // when it is 4 or 5.
               switch(this.enemies[i].kind) {
                  case 1:
                     if(this.random.nextInt() % 6 > 2) {
                        this.enemies[i].dropType = 1;
                     }
                     break;
                  case 3:
                     this.targetIndex = i + 1;
                     break;
                  case 4:
                     if(this.random.nextInt() % 6 > 3) {
                        this.enemies[i].dropType = 2;
                     }
                     break;
                  case 5:
                     this.targetIndex = i + 1;
                     break;
                  case 6:
                     this.targetIndex = i + 1;
                     break;
                  case 7:
                     this.targetIndex = i + 1;
                     break;
                  case 8:
                     if(this.random.nextInt() % 6 > 3) {
                        this.enemies[i].dropType = 1;
                     }
                     break;
                  case 9:
                     this.targetIndex = i + 1;
                     break;
                  default:
                     break;
               }
            }
         } else {
            // World 4 builds no list here. spawnBossWave, called later in this same method, builds
            // wave 0.
            this.spawnPending = true;
            this.bonusPhase = 0;
         }

         if(this.needsSetup) {
            // A fresh 20-row item table for each sub stage. The itemSpawns columns give x, y, type
            // and contents, and placed items are breakable (column 6 = 1).
            this.items = new int[20][10];

            for(int i = 0; i < LevelData.itemCounts[this.worldIndex][this.subStage]; ++i) {
               this.spawnItem(LevelData.itemSpawns[this.worldIndex][this.subStage][i][2], LevelData.itemSpawns[this.worldIndex][this.subStage][i][0], LevelData.itemSpawns[this.worldIndex][this.subStage][i][1], 0, 0, 1, LevelData.itemSpawns[this.worldIndex][this.subStage][i][3], 0, 0);
            }
         }

         // The first stage starts the player mid-screen at x 90; other sub stages start the player
         // near the left edge at x 45.
         if(this.worldIndex == 0 && this.subStage == 0) {
            this.player.x = 90;
            this.player.y = 160;
         } else {
            this.player.x = 45;
            this.player.y = 160;
            this.player.animState = 0;
            this.player.action = 0;
         }

         this.player.active = true;
         this.player.alive = true;
         this.player.facingRight = true;
         this.scrollX = 0;
         // 25 draw rows and 10 shot rows. drawOrder needs one row for each visible enemy, active
         // item and active shot, plus the player.
         this.drawOrder = new int[25][5];
         this.shots = new int[10][8];
         this.spawnCredits = 0;
         this.levelClear = false;
         this.justChanged = false;
         // Cleared last, so this block runs once per sub stage.
         this.needsSetup = false;
      }

      // spawnBossWave acts only while spawnPending is set, so it can be called every frame.
      if(this.worldIndex == 4) {
         this.spawnBossWave();
      } else if(this.subStage == worldSubStageCounts[this.worldIndex].length - 1 && this.enemies[this.targetIndex - 1].alive && this.enemyAliveCount == 1 && this.spawnCredits <= 0 && this.spawnCooldown <= 0 && this.enemies[this.targetIndex - 1].hp > 0) {
         this.spawnCredits = 2;
         this.spawnCooldown = 2;
      }

      // While the boss of the last sub stage lives, fallen enemies come back
      if(this.worldIndex != 4 && this.subStage == worldSubStageCounts[this.worldIndex].length - 1 && this.enemies[this.targetIndex - 1].alive) {
         for(int i = 0; i < this.enemies.length; ++i) {
            if(!this.enemies[i].alive && !this.enemies[i].visible) {
               // While credits remain, at most one fallen, hidden enemy per frame is given a
               // respawn countdown of 16 to 34 frames (nextInt() % 10 + 25). The return stops the
               // scan, so countdowns start on separate frames.
               if(this.spawnCredits > 0 && this.random.nextInt() % 6 > 1 && this.enemies[i].respawnCountdown < 0) {
                  this.enemies[i].respawnCountdown = (byte)(this.random.nextInt() % 10 + 25);
                  --this.spawnCredits;
                  return;
               }

               // A pending countdown ticks down, and at 0 the enemy comes back. respawnEnemy then
               // sets -10, so the enemy is not revived again until it is given a new countdown.
               if(this.enemies[i].respawnCountdown > 0) {
                  --this.enemies[i].respawnCountdown;
               } else if(this.enemies[i].respawnCountdown > -5) {
                  this.respawnEnemy(i);
                  --this.spawnCooldown;
               }
            }
         }

         return;
      }

   }

   /**
    * Chooses each enemy's movement from its aiState while its timer runs, picks a new state when
    * the timer runs out, and decides when to attack. States 3 to 7 are moved on in
    * updateEnemyState.
    */
   private void updateEnemyAI() {
      for(int i = 0; i < this.enemies.length; ++i) {
         // An enemy wakes once it scrolls within x 230 while it still has health.
         if(this.enemies[i].x < 230 && !this.enemies[i].active && this.enemies[i].hp > 0) {
            this.enemies[i].active = true;
         }

         if(this.enemies[i].alive && this.enemies[i].visible && this.enemies[i].active) {
            // The state acts only while timer > 0, the enemy is in mode 0 and no wipe is running.
            // animateActors decrements the timers.
            if(this.enemies[i].timer > 0 && this.enemies[i].mode == 0 && !this.inTransition) {
               // States 1 and 2 alternate every frame: both checks below always run, so state 1
               // always ends set to 2 and state 2 always ends set to 1. The enemy closes a
               // vertical gap of 5 px or more on one frame and a horizontal gap of more than 40 px
               // on the next.
               if(this.enemies[i].aiState == 1) {
                  if(this.enemies[i].facingFlag) {
                     if(this.player.x > this.enemies[i].x) {
                        this.enemies[i].facingRight = true;
                     } else {
                        this.enemies[i].facingRight = false;
                     }
                  }

                  this.enemies[i].animState = 1;
                  if(this.player.y - this.enemies[i].y >= 5 && this.enemies[i].canMoveDown) {
                     this.enemies[i].action = 2;
                  } else {
                     this.enemies[i].aiState = 2;
                  }

                  if(this.player.y - this.enemies[i].y <= -5 && this.enemies[i].canMoveUp) {
                     this.enemies[i].action = 1;
                  } else {
                     this.enemies[i].aiState = 2;
                  }
               } else if(this.enemies[i].aiState == 2) {
                  if(this.enemies[i].facingFlag) {
                     if(this.player.x > this.enemies[i].x) {
                        this.enemies[i].facingRight = true;
                     } else {
                        this.enemies[i].facingRight = false;
                     }
                  }

                  this.enemies[i].animState = 1;
                  if(this.player.x - this.enemies[i].x > 40 && this.enemies[i].canMoveRight) {
                     this.enemies[i].action = 4;
                  } else {
                     this.enemies[i].aiState = 1;
                  }

                  if(this.player.x - this.enemies[i].x < -40 && this.enemies[i].canMoveLeft) {
                     this.enemies[i].action = 3;
                  } else {
                     this.enemies[i].aiState = 1;
                  }
               } else if(this.enemies[i].aiState == -1) {
                  if(this.enemies[i].facingFlag && this.enemies[i].anim != 2 && this.enemies[i].anim != 3) {
                     if(this.player.x > this.enemies[i].x) {
                        this.enemies[i].facingRight = false;
                     } else {
                        this.enemies[i].facingRight = true;
                     }
                  }

                  this.enemies[i].animState = 1;
                  if(this.player.y > this.enemies[i].y) {
                     if(this.enemies[i].canMoveUp) {
                        this.enemies[i].action = 1;
                     } else {
                        this.enemies[i].timer = 0;
                     }
                  } else if(this.enemies[i].canMoveDown) {
                     this.enemies[i].action = 2;
                  } else {
                     this.enemies[i].timer = 0;
                  }
               } else if(this.enemies[i].aiState == -2) {
                  if(this.enemies[i].facingFlag && this.enemies[i].anim != 2 && this.enemies[i].anim != 3) {
                     if(this.player.x > this.enemies[i].x) {
                        this.enemies[i].facingRight = false;
                     } else {
                        this.enemies[i].facingRight = true;
                     }
                  }

                  this.enemies[i].animState = 1;
                  if(this.player.x > this.enemies[i].x) {
                     if(this.enemies[i].canMoveLeft) {
                        this.enemies[i].action = 3;
                     } else {
                        this.enemies[i].timer = 0;
                     }

                     if(this.enemies[i].x < -25) {
                        this.enemies[i].aiState = 5;
                        this.enemies[i].timer = (byte)(this.random.nextInt() % 6 + 15);
                     }
                  } else {
                     if(this.enemies[i].canMoveRight) {
                        this.enemies[i].action = 4;
                     } else {
                        this.enemies[i].timer = 0;
                     }

                     if(this.enemies[i].x > 195) {
                        this.enemies[i].aiState = 5;
                        this.enemies[i].timer = (byte)(this.random.nextInt() % 6 + 15);
                     }
                  }
               } else if(this.enemies[i].aiState == 0) {
                  if(this.enemies[i].facingFlag) {
                     if(this.player.x > this.enemies[i].x) {
                        this.enemies[i].facingRight = true;
                     } else {
                        this.enemies[i].facingRight = false;
                     }
                  }

                  this.enemies[i].animState = 0;
                  this.enemies[i].action = 0;
               }

               // Marks the enemy as able to attack. Landing a hit clears the flag, and it is set
               // again on the next frame the state runs.
               this.enemies[i].engaged = true;
            } else if(this.enemies[i].anim != 2 && this.enemies[i].anim != 3) {
               this.enemies[i].aiState = this.stateTable[this.enemies[i].kind][this.random.nextInt() % 6 + 5];
               this.enemies[i].timer = (byte)(this.random.nextInt() % 11 + 25);
            }

            // Attack check: the enemy is in state 2 or below and engaged, it is on the player's
            // lane (y within 5 px), and the player is standing or staggered and not in anim 6 or
            // 7.
            if(this.enemies[i].aiState <= 2 && this.player.mode <= 1 && this.player.alive && this.enemies[i].engaged && this.player.anim != 6 && this.player.anim != 7 && this.enemies[i].y - this.player.y < 6 && this.enemies[i].y - this.player.y > -6) {
               // The player must be in front of the enemy and more than 10 px but less than range
               // - 10 px away; with range 50, that is 11 to 39 px.
               if(this.enemies[i].x - this.player.x < this.enemies[i].range - 10 && this.enemies[i].x - this.player.x > 10 && !this.enemies[i].facingRight || this.player.x - this.enemies[i].x < this.enemies[i].range - 10 && this.player.x - this.enemies[i].x > 10 && this.enemies[i].facingRight) {
                  // Non-boss kinds sometimes hold still instead. Boss kinds (3, 5, 6, 7, 9) always
                  // attack.
                  if(this.random.nextInt() % 10 < 2 && this.enemies[i].kind != 3 && this.enemies[i].kind != 5 && this.enemies[i].kind != 6 && this.enemies[i].kind != 7 && this.enemies[i].kind != 9) {
                     this.enemies[i].animState = 0;
                     this.enemies[i].action = 0;
                  } else {
                     // Picks either the short attack (animState 2) or, for kinds above 1, the long
                     // one (animState 3). cooldown counts the short attacks left in a combo; when
                     // it is spent a new combo of 1 to 3 is drawn. checkCollisions lets the enemy
                     // retreat only after a short attack ends with cooldown 0 or less.
                     if(this.random.nextInt() % 5 <= 1) {
                        this.enemies[i].animState = 2;
                        if(this.enemies[i].cooldown >= 0) {
                           --this.enemies[i].cooldown;
                        } else if(this.random.nextInt() % 10 <= 3) {
                           this.enemies[i].cooldown = 1;
                        } else if(this.random.nextInt() % 10 <= 7) {
                           this.enemies[i].cooldown = 2;
                        } else {
                           this.enemies[i].cooldown = 3;
                        }
                     } else {
                        if(this.enemies[i].kind > 1) {
                           this.enemies[i].animState = 3;
                        } else {
                           this.enemies[i].animState = 2;
                        }

                        --this.enemies[i].cooldown;
                     }

                     // Zeroing timer makes the AI pick a fresh state once the attack anim is over.
                     this.enemies[i].timer = 0;
                  }
               }

               // Within 10 px either side, the enemy backs off with state 4 for 10 to 20 frames
               // instead of overlapping the player.
               if(this.player.x - this.enemies[i].x <= 10 && this.enemies[i].x - this.player.x <= 10) {
                  this.enemies[i].aiState = 4;
                  this.enemies[i].timer = (byte)(this.random.nextInt() % 6 + 15);
               }
            }
         }
      }

   }

   /**
    * Moves enemies in states 3 to 7 and runs each hit mode: mode 1 is a stagger or stun, modes 2
    * and 5 a knockback arc, and modes 3 and 4 the two death effects. A death here sets alive false
    * and adds pointValue; handleDeaths then hides the body.
    */
   private void updateEnemyState() {
      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].alive && this.enemies[i].visible && this.enemies[i].active) {
            // State 3 backs away vertically. Being unable to move up or down zeroes timer, so a
            // new state is picked.
            if(this.enemies[i].aiState == 3) {
               if(this.enemies[i].anim != 2 && this.enemies[i].anim != 3 && this.enemies[i].facingFlag) {
                  if(this.player.x > this.enemies[i].x) {
                     this.enemies[i].facingRight = false;
                  } else {
                     this.enemies[i].facingRight = true;
                  }
               }

               this.enemies[i].animState = 1;
               if(this.player.y > this.enemies[i].y) {
                  this.enemies[i].action = 1;
               } else {
                  this.enemies[i].action = 2;
               }

               if(!this.enemies[i].canMoveUp || !this.enemies[i].canMoveDown) {
                  this.enemies[i].timer = 0;
               }

               this.enemies[i].hittable = true;
            } else if(this.enemies[i].aiState == 4) {
               if(this.enemies[i].anim != 2 && this.enemies[i].anim != 3 && this.enemies[i].facingFlag) {
                  if(this.player.x > this.enemies[i].x) {
                     this.enemies[i].facingRight = false;
                  } else {
                     this.enemies[i].facingRight = true;
                  }
               }

               this.enemies[i].animState = 1;
               if(this.player.x > this.enemies[i].x) {
                  this.enemies[i].action = 3;
                  // Off screen, past x -20 or 190, state 4 hands over to state 5 for 10 to 20
                  // frames.
                  if(this.enemies[i].x < -20) {
                     this.enemies[i].aiState = 5;
                     this.enemies[i].timer = (byte)(this.random.nextInt() % 6 + 15);
                  }
               } else {
                  this.enemies[i].action = 4;
                  if(this.enemies[i].x > 190) {
                     this.enemies[i].aiState = 5;
                     this.enemies[i].timer = (byte)(this.random.nextInt() % 6 + 15);
                  }
               }

               if(!this.enemies[i].canMoveLeft || !this.enemies[i].canMoveRight) {
                  this.enemies[i].timer = 0;
               }

               this.enemies[i].hittable = true;
            } else if(this.enemies[i].aiState == 5) {
               if(this.player.x > this.enemies[i].x) {
                  this.enemies[i].facingRight = true;
               } else {
                  this.enemies[i].facingRight = false;
               }

               this.enemies[i].animState = 1;
               if(this.player.y > this.enemies[i].y) {
                  this.enemies[i].action = 1;
               } else {
                  this.enemies[i].action = 2;
               }

               if(this.enemies[i].timer < 2) {
                  if(this.enemies[i].x < 0) {
                     this.enemies[i].aiState = 7;
                  } else if(this.enemies[i].x > 176) {
                     this.enemies[i].aiState = 6;
                  }

                  this.enemies[i].timer = (byte)(this.random.nextInt() % 5 + 30);
               }

               if(!this.enemies[i].canMoveUp || !this.enemies[i].canMoveDown) {
                  this.enemies[i].timer = 0;
               }

               this.enemies[i].hittable = true;
            } else if(this.enemies[i].aiState == 6) {
               this.enemies[i].facingRight = false;
               this.enemies[i].animState = 1;
               this.enemies[i].action = 3;
            } else if(this.enemies[i].aiState == 7) {
               this.enemies[i].facingRight = true;
               this.enemies[i].animState = 1;
               this.enemies[i].action = 4;
            }

            // Mode 1 follows a hit from the player's anim 2 or 3.
            if(this.enemies[i].mode == 1) {
               // hitState 4 is the stun from a weapon 6 to 11 at level 4 or more and full health.
               // It plays anim 4 for the first 5 frames, then anim 7 until stateTimer, set to 40,
               // runs out. Every third frame stunBar drops by one and 1 hp is drained, but the
               // drain never takes the last point.
               if(this.enemies[i].hitState == 4) {
                  if(this.enemies[i].stateTimer >= 35) {
                     this.enemies[i].animState = 4;
                  } else {
                     this.enemies[i].animState = 7;
                  }

                  // The first frame of anim 4 pushes the enemy 5 px away from the player.
                  if(this.enemies[i].anim == 4 && this.enemies[i].frame == 0) {
                     if(this.player.x > this.enemies[i].x) {
                        this.enemies[i].x -= 5;
                     } else {
                        this.enemies[i].x += 5;
                     }
                  }

                  this.enemies[i].action = 0;
                  --this.enemies[i].stateTimer;
                  if(this.enemies[i].stateTimer % 3 == 0 && this.enemies[i].stunBar > 0) {
                     --this.enemies[i].stunBar;
                     if(this.enemies[i].hp > 1) {
                        --this.enemies[i].hp;
                     }
                  }

                  // Death is decided at the last frame of anim 4, after the damage already dealt.
                  // Timer 60 drives the blink in handleDeaths.
                  if(this.enemies[i].anim == 4 && this.enemies[i].frame == this.enemies[i].animFrames[this.enemies[i].animSet][this.enemies[i].anim].length - 1 && this.enemies[i].hp <= 0) {
                     this.enemies[i].alive = false;
                     this.score += this.enemies[i].pointValue;
                     if(this.worldIndex == 4) {
                        --this.bonusEnemyCount;
                     }

                     this.enemies[i].timer = 60;
                  }

                  if(this.enemies[i].stateTimer <= 0) {
                     this.enemies[i].mode = 0;
                     this.enemies[i].hitState = 0;
                     this.enemies[i].facingFlag = true;
                     // nextInt() % 4 < 0 holds when nextInt() is negative and not a multiple of 4.
                     // After the hit the enemy backs off vertically (state 3) or horizontally
                     // (state 4) for 30 to 40 frames.
                     if(this.random.nextInt() % 4 < 0) {
                        this.enemies[i].aiState = 3;
                     } else {
                        this.enemies[i].aiState = 4;
                     }

                     this.enemies[i].timer = (byte)(this.random.nextInt() % 11 + 30);
                     this.enemies[i].hittable = true;
                  }
               } else {
                  // Any other hitState plays anim 4 once. The enemy dies at its last frame if its
                  // health ran out, and otherwise retreats.
                  this.enemies[i].animState = 4;
                  if(this.enemies[i].anim == 4 && this.enemies[i].frame == 0) {
                     if(this.player.x > this.enemies[i].x) {
                        this.enemies[i].x -= 5;
                     } else {
                        this.enemies[i].x += 5;
                     }
                  }

                  if(this.enemies[i].anim == 4) {
                     if(this.enemies[i].hp <= 0) {
                        if(this.enemies[i].frame == this.enemies[i].animFrames[this.enemies[i].animSet][this.enemies[i].anim].length - 1) {
                           this.enemies[i].alive = false;
                           this.score += this.enemies[i].pointValue;
                           if(this.worldIndex == 4) {
                              --this.bonusEnemyCount;
                           }

                           this.enemies[i].timer = 60;
                        }
                     } else if(this.enemies[i].frame == this.enemies[i].animFrames[this.enemies[i].animSet][this.enemies[i].anim].length - 1) {
                        if(this.random.nextInt() % 4 < 0) {
                           this.enemies[i].aiState = 3;
                        } else {
                           this.enemies[i].aiState = 4;
                        }

                        this.enemies[i].timer = (byte)(this.random.nextInt() % 11 + 30);
                        this.enemies[i].mode = 0;
                        this.enemies[i].hitState = 0;
                        this.enemies[i].hittable = true;
                     }
                  }
               }
            } else if(this.enemies[i].mode != 2 && this.enemies[i].mode != 5) {
               // Mode 3 is the kill by a weapon 0 to 5. It lasts 40 frames of animState 7, with
               // hitState 5 drawing an effect from 40 down to 30. Over the last 20 frames, xAdjust
               // moves 1 px on odd frames away from the hit side, sliding the upper band that
               // drawSprites clips out. pointValue is added when the timer ends.
               if(this.enemies[i].mode == 3) {
                  this.enemies[i].animState = 7;
                  this.enemies[i].action = 0;
                  --this.enemies[i].stateTimer;
                  if(this.enemies[i].stateTimer <= 40 && this.enemies[i].stateTimer >= 30) {
                     this.enemies[i].hitState = 5;
                  } else {
                     this.enemies[i].hitState = 0;
                  }

                  if(this.enemies[i].stateTimer <= 20 && this.enemies[i].stateTimer % 2 == 1) {
                     if(this.enemies[i].hitFromRight) {
                        --this.enemies[i].xAdjust;
                     } else {
                        ++this.enemies[i].xAdjust;
                     }
                  }

                  if(this.enemies[i].stateTimer <= 0) {
                     this.enemies[i].alive = false;
                     this.score += this.enemies[i].pointValue;
                     if(this.worldIndex == 4) {
                        --this.bonusEnemyCount;
                     }
                  }
               } else if(this.enemies[i].mode == 4) {
                  this.enemies[i].animState = 7;
                  this.enemies[i].action = 0;
                  --this.enemies[i].stateTimer;
                  if(this.enemies[i].stateTimer <= 0) {
                     this.enemies[i].alive = false;
                     this.score += this.enemies[i].pointValue;
                     if(this.worldIndex == 4) {
                        --this.bonusEnemyCount;
                     }
                  }
               }
            } else {
               if(this.enemies[i].mode == 2) {
                  this.enemies[i].animState = 5;
               }

               if(this.enemies[i].mode == 5) {
                  this.enemies[i].animState = 6;
               }

               // The arc runs only once stateTimer is below 15, so a 22-frame knockback holds for
               // 8 frames before flying and a 17-frame one holds for 3.
               if(this.enemies[i].stateTimer > -5 && this.enemies[i].stateTimer < 16) {
                  this.enemies[i].hitState = 0;
                  if(this.enemies[i].stateTimer < 15) {
                     if(this.enemies[i].stateTimer > 7) {
                        if(this.enemies[i].stateTimer >= 13) {
                           this.enemies[i].yOffset -= 12;
                        } else if(this.enemies[i].stateTimer >= 11) {
                           this.enemies[i].yOffset -= 6;
                        } else if(this.enemies[i].stateTimer >= 9) {
                           this.enemies[i].yOffset -= 3;
                        } else if(this.enemies[i].stateTimer >= 8) {
                           this.enemies[i].yOffset -= 0;
                        }
                     } else if(this.enemies[i].stateTimer >= 7) {
                        this.enemies[i].yOffset += 0;
                     } else if(this.enemies[i].stateTimer >= 5) {
                        this.enemies[i].yOffset += 3;
                     } else if(this.enemies[i].stateTimer >= 3) {
                        this.enemies[i].yOffset += 6;
                     } else if(this.enemies[i].stateTimer >= 1) {
                        this.enemies[i].yOffset += 12;
                     } else if(this.enemies[i].stateTimer >= 0) {
                        this.enemies[i].yOffset -= 0;
                     } else if(this.enemies[i].stateTimer >= -2) {
                        this.enemies[i].yOffset -= 5;
                     } else if(this.enemies[i].stateTimer >= -4) {
                        this.enemies[i].yOffset += 5;
                     }

                     if(this.player.x > this.enemies[i].x) {
                        if(this.enemies[i].stateTimer <= 7 && this.enemies[i].stateTimer >= 0) {
                           this.enemies[i].x -= 3 + (10 - this.enemies[i].stateTimer) / 4;
                        } else {
                           this.enemies[i].x -= 3;
                        }
                     } else if(this.enemies[i].stateTimer <= 7 && this.enemies[i].stateTimer >= 0) {
                        this.enemies[i].x += 3 + (10 - this.enemies[i].stateTimer) / 4;
                     } else {
                        this.enemies[i].x += 3;
                     }
                  }
               }

               // The countdown stops at -30, below the arc's lowest value of -4.
               if(this.enemies[i].stateTimer > -30) {
                  --this.enemies[i].stateTimer;
               }

               // At the end of anim 5 or 6, an enemy left off screen goes to state 5 to walk back.
               // One with no health left dies with a 60-frame blink; otherwise it returns to mode
               // 0.
               if((this.enemies[i].anim == 5 || this.enemies[i].anim == 6) && this.enemies[i].frame == this.enemies[i].animFrames[this.enemies[i].animSet][this.enemies[i].anim].length - 1) {
                  if(this.enemies[i].x < -20 || this.enemies[i].x > 190) {
                     this.enemies[i].aiState = 5;
                     this.enemies[i].timer = (byte)(this.random.nextInt() % 6 + 15);
                  }

                  if(this.enemies[i].hp <= 0) {
                     this.enemies[i].alive = false;
                     this.score += this.enemies[i].pointValue;
                     if(this.worldIndex == 4) {
                        --this.bonusEnemyCount;
                     }

                     this.enemies[i].timer = 60;
                  } else {
                     this.enemies[i].mode = 0;
                  }

                  this.enemies[i].hittable = true;
               }

               this.enemies[i].hittable = true;
            }
         }
      }

   }

   /**
    * Each active enemy's requested animState is passed to animate. Every enemy's timer, active or
    * not, counts down to a floor of -20.
    */
   private void animateActors() {
      this.player.animate(this.player.animState);

      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].active) {
            this.enemies[i].animate(this.enemies[i].animState);
         }

         if(this.enemies[i].timer > -20) {
            --this.enemies[i].timer;
         }
      }

   }

   /**
    * Resolves enemy attacks on the player, then player attacks on enemies, then shots and crates
    * through updateShots, and last plays the swing sounds.
    */
   private void checkCollisions() {
      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].alive && this.player.alive && this.enemies[i].visible && this.enemies[i].active) {
            // Enemy attacks land only when both are on the same lane, with y within 5 px.
            if(this.enemies[i].y - this.player.y < 6 && this.enemies[i].y - this.player.y > -6) {
               // Short attack (anim 2): it lands on frame 1 when the player is in front within the
               // enemy's reach and not in anim 6, 7 or 9.
               if(this.enemies[i].anim == 2 && this.enemies[i].mode == 0 && this.player.hittable) {
                  if((this.enemies[i].x - this.player.x < this.enemies[i].reach && this.enemies[i].x - this.player.x > 0 && !this.enemies[i].facingRight || this.player.x - this.enemies[i].x < this.enemies[i].reach && this.player.x - this.enemies[i].x > 0 && this.enemies[i].facingRight) && this.player.anim != 9 && this.player.anim != 7 && this.player.anim != 6) {
                     if(this.enemies[i].frame == 1) {
                        // Facing the enemy while guarding blocks the hit
                        if((this.player.facingRight && this.enemies[i].x - this.player.x > 0 || !this.player.facingRight && this.enemies[i].x - this.player.x < 0) && this.player.anim == 5) {
                           this.player.hitState = 1;
                           if(this.soundEnabled && this.soundBlock != null) {
                              this.stopAllSounds();
                              this.soundBlock.play(1);
                           }
                        } else {
                           // An unblocked hit staggers the player (mode 1) and costs stompDamage.
                           // Clearing engaged stops further attacks until the AI sets it again.
                           this.player.mode = 1;
                           this.player.hp -= this.enemies[i].stompDamage;
                           this.enemies[i].engaged = false;
                        }
                     }

                     // Frame 2 shoves the player 5 px away, within x 25 to 150.
                     if(this.enemies[i].frame == 2) {
                        if(this.player.x > this.enemies[i].x) {
                           if(this.player.x < 150) {
                              this.player.x += 5;
                           }
                        } else if(this.player.x > 25) {
                           this.player.x -= 5;
                        }
                     }
                  }

                  // When the short attack ends with its combo spent, the enemy retreats for 30 to
                  // 40 frames.
                  if(this.enemies[i].frame == this.enemies[i].animFrames[this.enemies[i].animSet][this.enemies[i].anim].length - 1 && this.enemies[i].cooldown <= 0) {
                     if(this.random.nextInt() % 4 < 0) {
                        this.enemies[i].aiState = 3;
                     } else {
                        this.enemies[i].aiState = 4;
                     }

                     this.enemies[i].timer = (byte)(this.random.nextInt() % 11 + 30);
                  }
               }

               // Long attack (anim 3): it lands on frame 4 within the enemy's range, on a player
               // who is standing or staggered.
               if(this.enemies[i].anim == 3 && this.enemies[i].mode == 0 && this.player.hittable) {
                  if((this.enemies[i].x - this.player.x < this.enemies[i].range && this.enemies[i].x - this.player.x > 0 && !this.enemies[i].facingRight || this.player.x - this.enemies[i].x < this.enemies[i].range && this.player.x - this.enemies[i].x > 0 && this.enemies[i].facingRight) && this.enemies[i].frame == 4 && this.player.anim != 9 && this.player.anim != 7 && this.player.anim != 6 && this.player.mode <= 1) {
                     if((this.player.facingRight && this.enemies[i].x - this.player.x > 0 || !this.player.facingRight && this.enemies[i].x - this.player.x < 0) && this.player.anim == 5) {
                        this.player.hitState = 1;
                        if(this.soundEnabled && this.soundBlock != null) {
                           this.stopAllSounds();
                           this.soundBlock.play(1);
                        }

                        // A blocked long attack still slides the player 5 px back when the
                        // movement limits allow.
                        if(this.player.x > this.enemies[i].x) {
                           if(this.player.canMoveRight) {
                              this.player.x += 5;
                           }
                        } else if(this.player.canMoveLeft) {
                           this.player.x -= 5;
                        }
                     } else {
                        // Otherwise the player is knocked away from the enemy (mode 3 to the left,
                        // mode 4 to the right) and loses kickDamage. A 19-frame arc starts unless
                        // one is already running.
                        if(this.enemies[i].x > this.player.x) {
                           this.player.mode = 3;
                        } else {
                           this.player.mode = 4;
                        }

                        this.player.hp -= this.enemies[i].kickDamage;
                        this.player.controllable = false;
                        if(this.player.stateTimer <= 0) {
                           this.player.stateTimer = 19;
                        }

                        this.enemies[i].engaged = false;
                     }
                  }

                  if(this.enemies[i].frame == this.enemies[i].animFrames[this.enemies[i].animSet][this.enemies[i].anim].length - 1) {
                     if(this.random.nextInt() % 4 < 0) {
                        this.enemies[i].aiState = 3;
                     } else {
                        this.enemies[i].aiState = 4;
                     }

                     this.enemies[i].timer = (byte)(this.random.nextInt() % 11 + 30);
                  }
               }
            }

            // Player attacks reach from 3 px up to hitRange[weaponIndex] + 39 px ahead.
            if(this.enemies[i].y - this.player.y > -8 && this.enemies[i].y - this.player.y < 8 && (this.player.facingRight && this.enemies[i].x - this.player.x > 2 && this.enemies[i].x - this.player.x < this.hitRange[this.weaponIndex] + 40 || !this.player.facingRight && this.player.x - this.enemies[i].x < this.hitRange[this.weaponIndex] + 40 && this.player.x - this.enemies[i].x > 2)) {
               // The punch branch runs for any anim other than 2 and 3, and also for those two
               // when the enemy is already flying (anim 5 or 6). The else branch handles anims 2
               // and 3 against grounded enemies.
               if(this.player.anim != 2 && this.player.anim != 3 || this.enemies[i].anim == 5 || this.enemies[i].anim == 6) {
                  if(this.player.anim == 4 && this.enemies[i].anim != 5 && this.enemies[i].anim != 6) {
                     // Frames 3 to 10 of anim 4 deal punchDamage. hittable is cleared after the
                     // hit and comes back only when the enemy's reaction ends, so one punch hits
                     // once.
                     if(this.player.frame >= 3 && this.player.frame <= 10 && this.enemies[i].hittable) {
                        this.enemies[i].hp -= this.player.punchDamage;
                        if(this.soundEnabled && this.soundStomp != null) {
                           this.stopAllSounds();
                           this.soundStomp.play(1);
                        }

                        // If this hit emptied the boss's health, the boss-kill flash starts. In
                        // world 4 only wave 3 counts.
                        if(this.worldIndex == 4) {
                           if(this.bonusPhase == 3 && this.enemies[this.targetIndex - 1].hp <= 0) {
                              this.stageCleared = true;
                              this.clearDelay = 20;
                           }
                        } else if(this.subStage == worldSubStageCounts[this.worldIndex].length - 1 && this.enemies[this.targetIndex - 1].hp <= 0) {
                           this.stageCleared = true;
                           this.clearDelay = 20;
                        }

                        // A survivor is knocked back for 22 frames (mode 2). A kill from mode 2 or
                        // below becomes the mode 3 slice (40 frames) with weapons 0 to 5, or the
                        // mode 4 death (30 frames) with weapons 6 to 11.
                        if(this.enemies[i].hp > 0) {
                           if(this.weaponIndex <= 5) {
                              this.enemies[i].hitState = 2;
                           } else {
                              this.enemies[i].hitState = 3;
                           }

                           this.enemies[i].mode = 2;
                           if(this.player.x > this.enemies[i].x) {
                              this.enemies[i].hitFromRight = true;
                           } else {
                              this.enemies[i].hitFromRight = false;
                           }

                           this.enemies[i].stateTimer = 22;
                        } else {
                           if(this.player.x > this.enemies[i].x) {
                              this.enemies[i].hitFromRight = true;
                           } else {
                              this.enemies[i].hitFromRight = false;
                           }

                           if(this.enemies[i].mode <= 2) {
                              if(this.weaponIndex <= 5) {
                                 this.enemies[i].mode = 3;
                                 this.enemies[i].stateTimer = 40;
                              } else {
                                 this.enemies[i].hitState = 0;
                                 this.enemies[i].mode = 4;
                                 this.enemies[i].stateTimer = 30;
                              }
                           }

                           this.enemies[i].facingFlag = false;
                        }

                        this.enemies[i].hittable = false;
                     }

                     // In boss stages the bar stays on the boss, and only boss kinds can take it.
                     // Elsewhere the last enemy hit is shown for 20 frames of lockTimer.
                     if(this.worldIndex == 4 && this.bonusPhase == 3 || this.worldIndex != 4 && this.subStage == worldSubStageCounts[this.worldIndex].length - 1) {
                        if(this.enemies[i].alive && (this.enemies[i].kind == 3 || this.enemies[i].kind == 5 || this.enemies[i].kind == 6 || this.enemies[i].kind == 7 || this.enemies[i].kind == 9)) {
                           this.targetIndex = i + 1;
                        }
                     } else {
                        this.targetIndex = i + 1;
                        this.enemies[i].lockTimer = 20;
                     }
                  }
               } else {
                  // Anims 2 and 3 hurt on frames 1 through length - 3, so the last two frames
                  // never hit. Mode 1 is set on any grounded enemy in that window, even one that
                  // is not hittable.
                  if(this.player.frame >= 1 && this.player.frame <= this.player.animFrames[this.player.animSet][this.player.anim].length - 3 && this.enemies[i].hp > 0) {
                     this.enemies[i].mode = 1;
                     if(this.enemies[i].hittable) {
                        if(this.player.anim == 2) {
                           this.enemies[i].hp -= this.player.stompDamage;
                        }

                        if(this.player.anim == 3) {
                           this.enemies[i].hp -= this.player.kickDamage;
                           if(this.soundEnabled && this.soundHurt != null) {
                              this.stopAllSounds();
                              this.soundHurt.play(1);
                           }
                        }

                        if(this.worldIndex == 4) {
                           if(this.bonusPhase == 3 && this.enemies[this.targetIndex - 1].hp <= 0) {
                              this.stageCleared = true;
                              this.clearDelay = 20;
                           }
                        } else if(this.subStage == worldSubStageCounts[this.worldIndex].length - 1 && this.enemies[this.targetIndex - 1].hp <= 0) {
                           this.stageCleared = true;
                           this.clearDelay = 20;
                        }

                        if(this.weaponIndex <= 5) {
                           this.enemies[i].hitState = 2;
                        } else {
                           this.enemies[i].hitState = 3;
                           // A weapon 6 to 11 at full health adds the stun: hitState 4 from level
                           // 4, and an 18-step stunBar at level 9, over 40 frames.
                           if(this.player.hp == this.player.maxHp) {
                              if(this.scoreLevel >= 4) {
                                 this.enemies[i].hitState = 4;
                              }

                              if(this.scoreLevel == 9) {
                                 this.enemies[i].stunBar = 18;
                              }

                              this.enemies[i].stateTimer = 40;
                           }
                        }

                        if(this.player.x > this.enemies[i].x) {
                           this.enemies[i].hitFromRight = true;
                        } else {
                           this.enemies[i].hitFromRight = false;
                        }

                        this.enemies[i].hittable = false;
                     }
                  }

                  // The enemy is re-armed at the swing's last frame, so each swing hits it once.
                  if(this.player.frame == this.player.animFrames[this.player.animSet][this.player.anim].length - 1) {
                     this.enemies[i].hittable = true;
                  }

                  if(this.worldIndex == 4 && this.bonusPhase == 3 || this.worldIndex != 4 && this.subStage == worldSubStageCounts[this.worldIndex].length - 1) {
                     if(this.enemies[i].alive && (this.enemies[i].kind == 3 || this.enemies[i].kind == 5 || this.enemies[i].kind == 6 || this.enemies[i].kind == 7 || this.enemies[i].kind == 9)) {
                        this.targetIndex = i + 1;
                     }
                  } else {
                     this.targetIndex = i + 1;
                     this.enemies[i].lockTimer = 20;
                  }
               }
            }
         }
      }

      this.updateShots();
      // Swing sounds play on frame 1 of anims 2 and 3 and on frame 3 of anim 4, for weapons 0 to 5
      // only. stopAllSounds runs first, so one sound plays at a time.
      if((this.player.anim == 2 || this.player.anim == 3) && this.player.frame == 1 && this.weaponIndex <= 5 && this.soundEnabled && this.soundJump != null) {
         this.stopAllSounds();
         this.soundJump.play(1);
      }

      if(this.player.anim == 4 && this.player.frame == 3 && this.weaponIndex <= 5 && this.soundEnabled && this.soundKick != null) {
         this.stopAllSounds();
         this.soundKick.play(1);
      }

   }

   /**
    * Throws the special shots during anim 2 and moves every active shot, which can damage one
    * enemy and break one crate.
    */
   private void updateShots() {
      // Up to three shots per swing: frame 1 throws one at height 30, and at level 9 with full
      // health frame 2 throws a second at 20 and frame 3 a third at 10.
      if(this.specialReady && this.player.anim == 2) {
         if(this.player.frame == 1 && this.attackReleased) {
            if(this.player.facingRight) {
               // The shot starts playerReach - 43 px from player.x in the facing direction, at
               // height 30 minus shotHeightOffset[weaponIndex]. At 8 px per step over 9 steps it
               // travels 72 px.
               this.spawnShot(1, this.player.x + this.playerReach[this.playerForm][this.player.pose] - 43, this.player.y, 30 - this.shotHeightOffset[this.weaponIndex], 0, 5, 9);
            } else {
               this.spawnShot(1, this.player.x - this.playerReach[this.playerForm][this.player.pose] + 43, this.player.y, 30 - this.shotHeightOffset[this.weaponIndex], 1, 5, 9);
            }

            this.attackReleased = false;
            if(this.scoreLevel == 9 && this.player.hp == this.player.maxHp) {
               this.hitCharged = true;
            }
         }

         if(this.player.frame == 2) {
            this.attackReleased = true;
            if(this.hitCharged) {
               if(this.player.facingRight) {
                  this.spawnShot(1, this.player.x + this.playerReach[this.playerForm][this.player.pose] - 43, this.player.y, 20 - this.shotHeightOffset[this.weaponIndex], 0, 5, 9);
               } else {
                  this.spawnShot(1, this.player.x - this.playerReach[this.playerForm][this.player.pose] + 43, this.player.y, 20 - this.shotHeightOffset[this.weaponIndex], 1, 5, 9);
               }

               this.hitCharged = false;
               if(this.scoreLevel == 9 && this.player.hp == this.player.maxHp) {
                  this.followUpReady = true;
               }
            }
         }

         if(this.player.frame == 3 && this.followUpReady) {
            this.hitCharged = true;
            if(this.player.facingRight) {
               this.spawnShot(1, this.player.x + this.playerReach[this.playerForm][this.player.pose] - 43, this.player.y, 10 - this.shotHeightOffset[this.weaponIndex], 0, 5, 9);
            } else {
               this.spawnShot(1, this.player.x - this.playerReach[this.playerForm][this.player.pose] + 43, this.player.y, 10 - this.shotHeightOffset[this.weaponIndex], 1, 5, 9);
            }

            this.followUpReady = false;
            this.attackReleased = true;
         }
      }

      // Active shot rows use [2] for x, [3] for y, [5] for the direction (0 right, 1 left) and [7]
      // for the steps left.
      for(int i = 0; i < this.shots.length; ++i) {
         if(this.shots[i][0] == 1) {
            int n = 0;

            while(n < this.enemies.length) {
               // Skips enemies that are dead, hidden, inactive, off the lane (y 8 px or more
               // apart), not ahead within hitRange, or already reeling (mode 2 or above, anim 5 or
               // 6). A rightward shot at x 100 with hitRange 17 hits enemies at x 101 to 116.
               if(!this.enemies[n].alive || !this.enemies[n].visible || !this.enemies[n].active || this.shots[i][3] - this.enemies[n].y >= 8 || this.enemies[n].y - this.shots[i][3] >= 8 || (this.shots[i][5] != 0 || this.enemies[n].x - this.shots[i][2] >= this.hitRange[this.weaponIndex] || this.shots[i][2] - this.enemies[n].x >= 0) && (this.shots[i][5] != 1 || this.enemies[n].x - this.shots[i][2] >= 0 || this.shots[i][2] - this.enemies[n].x >= this.hitRange[this.weaponIndex]) || this.enemies[n].mode >= 2 || this.enemies[n].anim == 5 || this.enemies[n].anim == 6) {
                  ++n;
                  continue;
               }

               // A shot deals a fixed 5 damage and knocks the enemy back for 17 frames. The shot
               // is then spent.
               this.enemies[n].hp -= 5;
               if(this.worldIndex == 4) {
                  if(this.bonusPhase == 3 && this.enemies[this.targetIndex - 1].hp <= 0) {
                     this.stageCleared = true;
                     this.clearDelay = 20;
                  }
               } else if(this.subStage == worldSubStageCounts[this.worldIndex].length - 1 && this.enemies[this.targetIndex - 1].hp <= 0) {
                  this.stageCleared = true;
                  this.clearDelay = 20;
               }

               this.enemies[n].hitState = 2;
               this.enemies[n].mode = 5;
               if(this.player.x > this.enemies[n].x) {
                  this.enemies[n].hitFromRight = true;
               } else {
                  this.enemies[n].hitFromRight = false;
               }

               this.enemies[n].stateTimer = 17;
               if(this.worldIndex == 4 && this.bonusPhase == 3 || this.worldIndex != 4 && this.subStage == worldSubStageCounts[this.worldIndex].length - 1) {
                  if(this.enemies[n].alive && (this.enemies[n].kind == 3 || this.enemies[n].kind == 5 || this.enemies[n].kind == 6 || this.enemies[n].kind == 7 || this.enemies[n].kind == 9)) {
                     this.targetIndex = n + 1;
                  }
               } else {
                  this.targetIndex = n + 1;
                  this.enemies[n].lockTimer = 20;
               }

               this.shots[i][0] = 0;
               break;
            }

            int m = 0;

            while(m < this.items.length) {
               // A shot also breaks a breakable, unhit crate of type 1, 4 or 6 within hitRange on
               // either side, from less than 4 px above to less than 8 px below. Type 1 gets hit
               // level 3, which later drops three copies of its contents.
               if(this.shots[i][3] - this.items[m][3] >= 4 || this.items[m][3] - this.shots[i][3] >= 8 || this.items[m][2] - this.shots[i][2] > this.hitRange[this.weaponIndex] || this.shots[i][2] - this.items[m][2] > this.hitRange[this.weaponIndex] || this.items[m][0] != 1 || this.items[m][6] != 1 || this.items[m][7] != 0 || this.items[m][1] != 1 && this.items[m][1] != 4 && this.items[m][1] != 6) {
                  ++m;
                  continue;
               }

               if(this.items[m][1] == 1) {
                  this.items[m][7] = 3;
               } else {
                  this.items[m][7] = 1;
               }

               this.items[m][9] = 6;
               this.shots[i][0] = 0;
               break;
            }

            // Moves 8 px per step in its direction and is dropped once the steps run out.
            if(this.shots[i][7] > 0) {
               if(this.shots[i][5] == 0) {
                  this.shots[i][2] += 8;
               } else {
                  this.shots[i][2] -= 8;
               }

               --this.shots[i][7];
            } else {
               this.shots[i][0] = 0;
            }
         }
      }

   }

   /**
    * Handles each item row every frame: player and enemy hits on crates, pickups, the blink after
    * a hit and the contents drop, the world 4 falling crates, and the row's delay countdown.
    */
   private void updateItems() {
      for(int i = 0; i < this.items.length; ++i) {
         // A crate of type 1, 4 or 6 in front of the player, 16 px up to hitRange + 39 px away and
         // on the lane, breaks on frame 9 of anim 4 or frame 3 of anims 2 and 3. Type 1 gets hit
         // level 4 from anim 4 and 3 from the others, which sets how many copies of its contents
         // drop.
         if(this.items[i][3] - this.player.y > -8 && this.items[i][3] - this.player.y < 8 && (this.player.facingRight && this.items[i][2] - this.player.x > 15 && this.items[i][2] - this.player.x < this.hitRange[this.weaponIndex] + 40 || !this.player.facingRight && this.player.x - this.items[i][2] > 15 && this.player.x - this.items[i][2] < this.hitRange[this.weaponIndex] + 40) && this.items[i][0] == 1 && this.items[i][6] == 1 && this.items[i][7] == 0 && (this.items[i][1] == 1 || this.items[i][1] == 4 || this.items[i][1] == 6)) {
            if(this.player.anim != 2 && this.player.anim != 3) {
               if(this.player.anim == 4 && this.player.frame == 9) {
                  if(this.items[i][1] == 1) {
                     this.items[i][7] = 4;
                  } else {
                     this.items[i][7] = 1;
                  }

                  this.items[i][9] = 6;
               }
            } else if(this.player.frame == 3) {
               if(this.items[i][1] == 1) {
                  this.items[i][7] = 3;
               } else {
                  this.items[i][7] = 1;
               }

               this.items[i][9] = 6;
            }
         }

         // Touching a type 4 or 6 crate within 29 px while in anim 5, 8 or 9 breaks it too.
         if(this.items[i][3] - this.player.y >= -2 && this.items[i][3] - this.player.y < 8 && this.items[i][2] - this.player.x < 30 && this.player.x - this.items[i][2] < 30 && (this.player.anim == 5 || this.player.anim == 9 || this.player.anim == 8) && this.items[i][0] == 1 && this.items[i][6] == 1 && this.items[i][7] == 0 && (this.items[i][1] == 4 || this.items[i][1] == 6)) {
            this.items[i][7] = 1;
            this.items[i][9] = 6;
         }

         // Pickups need the player within 14 px and on the lane, and not in anim 5, 8 or 9.
         if(this.items[i][3] - this.player.y > -8 && this.items[i][3] - this.player.y < 8 && this.items[i][2] - this.player.x < 15 && this.player.x - this.items[i][2] < 15 && this.items[i][0] == 1 && this.player.anim != 9 && this.player.anim != 8 && this.player.anim != 5) {
            // Type 0 heals 25 and type 1 heals 80, both capped at maxHp.
            if(this.items[i][1] == 0) {
               this.player.hp += 25;
               if(this.player.hp > this.player.maxHp) {
                  this.player.hp = this.player.maxHp;
               }

               this.score += 75L;
               this.items[i][0] = 0;
            } else if(this.items[i][1] == 1) {
               this.player.hp += 80;
               if(this.player.hp > this.player.maxHp) {
                  this.player.hp = this.player.maxHp;
               }

               this.score += 260L;
               this.items[i][0] = 0;
            } else if(this.items[i][1] == 2) {
               this.shakeTimer = 10;

               for(int n = 0; n < this.enemies.length; ++n) {
                  if(this.enemies[n].alive && this.enemies[n].visible && this.enemies[n].active && this.enemies[n].x > -20 && this.enemies[n].x < 200) {
                     if(this.enemies[n].mode <= 1) {
                        this.enemies[n].mode = 5;
                        this.enemies[n].stateTimer = 17;
                     }

                     this.enemies[n].hp -= this.enemies[n].hp + 2;
                     this.enemies[n].facingFlag = false;
                     this.enemies[n].hittable = false;
                  }
               }

               this.score += 500L;
               this.items[i][0] = 0;
            } else if(this.items[i][1] == 3) {
               if(this.scoreLevel < 9) {
                  this.score = LevelData.scoreTargets[this.scoreLevel];
               }

               this.items[i][0] = 0;
            } else if(this.items[i][1] > 10) {
               // Swap the carried weapon with the one lying here
               int previousWeapon = this.weaponIndex;
               // Weapon items have type 100 + weapon. The swap needs the row's delay spent and the
               // attack key held in anim 2 or 3. The dropped weapon gets a 100-frame delay, so it
               // is not swapped straight back.
               if(this.items[i][9] <= 0 && this.keyAction == 5 && (this.player.anim == 2 || this.player.anim == 3)) {
                  this.weaponEnabled = false;
                  this.weaponIndex = this.items[i][1] - 100;
                  this.items[i][1] = previousWeapon + 100;
                  this.items[i][9] = 100;
                  this.bannerType = 1;
                  this.weaponEnabled = true;
               }
            }
         }

         // An enemy in anim 4, 5 or 6 within 40 px and on the lane breaks type 4 and 6 crates.
         for(int n = 0; n < this.enemies.length; ++n) {
            if(this.enemies[n].y - this.items[i][3] < 4 && this.items[i][3] - this.enemies[n].y < 6 && this.items[i][2] - this.enemies[n].x < 40 && this.enemies[n].x - this.items[i][2] < 40 && this.enemies[n].alive && this.items[i][0] == 1 && this.items[i][6] == 1 && this.items[i][7] == 0 && (this.enemies[n].anim == 4 || this.enemies[n].anim == 5 || this.enemies[n].anim == 6) && (this.items[i][1] == 4 || this.items[i][1] == 6)) {
               this.items[i][7] = 1;
               this.items[i][9] = 6;
            }
         }

         // After a hit the row blinks through its delay: hidden at 6 and 5, shown at 4 and 3,
         // hidden at 2 and 1, and shown at 0, when the contents drop below.
         if(this.items[i][7] >= 1 && this.items[i][6] == 1) {
            if(this.items[i][9] != 6 && this.items[i][9] != 5 && this.items[i][9] != 2 && this.items[i][9] != 1) {
               this.items[i][0] = 1;
            } else {
               this.items[i][0] = 0;
            }
         }

         // Type 1 drops three copies of its contents at hit level 3 and four at level 4, 10 px
         // apart, spreading upward when the crate sits below y 166 and downward otherwise. Other
         // types drop one, and contents of 1 drop breakable. The crate row is then cleared, for 30
         // points.
         if(this.items[i][0] == 1 && this.items[i][7] >= 1 && this.items[i][9] == 0 && this.items[i][6] == 1) {
            if(this.items[i][1] == 1) {
               if(this.items[i][3] > 166) {
                  if(this.items[i][7] >= 3) {
                     this.spawnItem(this.items[i][8], this.items[i][2] - 10, this.items[i][3] - 10, 0, 0, 0, 0, 0, 0);
                     this.spawnItem(this.items[i][8], this.items[i][2] + 10, this.items[i][3], 0, 0, 0, 0, 0, 0);
                     this.spawnItem(this.items[i][8], this.items[i][2] - 10, this.items[i][3], 0, 0, 0, 0, 0, 0);
                  }

                  if(this.items[i][7] == 4) {
                     this.spawnItem(this.items[i][8], this.items[i][2] + 10, this.items[i][3] - 10, 0, 0, 0, 0, 0, 0);
                  }
               } else {
                  if(this.items[i][7] >= 3) {
                     this.spawnItem(this.items[i][8], this.items[i][2] - 10, this.items[i][3] + 10, 0, 0, 0, 0, 0, 0);
                     this.spawnItem(this.items[i][8], this.items[i][2] + 10, this.items[i][3] + 10, 0, 0, 0, 0, 0, 0);
                     this.spawnItem(this.items[i][8], this.items[i][2] - 10, this.items[i][3], 0, 0, 0, 0, 0, 0);
                  }

                  if(this.items[i][7] == 4) {
                     this.spawnItem(this.items[i][8], this.items[i][2] + 10, this.items[i][3], 0, 0, 0, 0, 0, 0);
                  }
               }
            } else if(this.items[i][8] == 1) {
               this.spawnItem(this.items[i][8], this.items[i][2], this.items[i][3], 0, 0, 1, 0, 0, 0);
            } else {
               this.spawnItem(this.items[i][8], this.items[i][2], this.items[i][3], 0, 0, 0, 0, 0, 0);
            }

            this.items[i][0] = 0;
            this.items[i][7] = 0;
            this.items[i][6] = 0;
            this.score += 30L;
         }

         // Crates dropping from above in the bonus world
         if(this.worldIndex == 4 && (this.bonusPhase == 1 || this.bonusPhase == 3) && this.items[i][0] == 1 && this.items[i][1] == 4 && this.items[i][6] == 0) {
            // Column 5 starts at -200 and climbs toward 0 faster as it goes: +1 while it is -188
            // or lower, +3 up to -160, +6 up to -112, +10 up to -40, and then +16.
            if(this.items[i][5] < 0) {
               if(this.items[i][5] < -200) {
                  ++this.items[i][5];
               } else if(-this.items[i][5] / 4 >= 47) {
                  ++this.items[i][5];
               } else if(-this.items[i][5] / 4 >= 40) {
                  this.items[i][5] += 3;
               } else if(-this.items[i][5] / 4 >= 28) {
                  this.items[i][5] += 6;
               } else if(-this.items[i][5] / 4 >= 10) {
                  this.items[i][5] += 10;
               } else if(-this.items[i][5] / 4 >= 0) {
                  this.items[i][5] += 16;
               }

               // Near the ground, from -34 on, the crate hits a player within 20 px for 5 damage
               // and a knockback, and each grounded enemy nearby for 5 damage and mode 5. This
               // repeats on every such frame.
               if(this.items[i][5] >= -34) {
                  if(this.items[i][3] - this.player.y > -4 && this.items[i][3] - this.player.y < 12 && this.items[i][2] - this.player.x < 20 && this.player.x - this.items[i][2] < 20 && this.player.anim != 9) {
                     if(this.player.facingRight) {
                        this.player.mode = 3;
                     } else {
                        this.player.mode = 4;
                     }

                     this.player.hp -= 5;
                     this.player.controllable = false;
                     if(this.player.stateTimer <= 0) {
                        this.player.stateTimer = 19;
                     }
                  }

                  for(int n = 0; n < this.enemies.length; ++n) {
                     if(this.enemies[n].alive && this.items[i][3] - this.enemies[n].y < 12 && this.enemies[n].y - this.items[i][3] < 4 && this.enemies[n].x - this.items[i][2] <= 20 && this.items[i][2] - this.enemies[n].x <= 20 && this.enemies[n].mode != 2 && this.enemies[n].mode != 5) {
                        this.enemies[n].hp -= 5;
                        this.enemies[n].mode = 5;
                        if(this.enemies[n].x < this.items[i][2]) {
                           this.enemies[n].hitFromRight = true;
                        } else {
                           this.enemies[n].hitFromRight = false;
                        }

                        this.enemies[n].stateTimer = 17;
                     }
                  }
               }
            } else {
               // Once column 5 reaches 0 or above, the crate is replaced in place by an item whose
               // type is its contents, with delay 5. Contents of 1 stay breakable.
               if(this.items[i][8] == 1) {
                  this.spawnItem(this.items[i][8], this.items[i][2], this.items[i][3], 0, 0, 1, 0, 0, 5);
               } else {
                  this.spawnItem(this.items[i][8], this.items[i][2], this.items[i][3], 0, 0, 0, 0, 0, 5);
               }

               this.items[i][0] = 0;
            }
         }

         // Counts every row's delay down to 0.
         if(this.items[i][9] > 0) {
            --this.items[i][9];
         }
      }

   }

   /**
    * drawCount adds one row for the player. Counting visible rather than alive enemies keeps
    * blinking bodies drawn and holds back stage clears.
    */
   private void countActive() {
      this.enemyAliveCount = 0;
      this.itemCount = 0;
      this.shotCount = 0;

      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].visible) {
            ++this.enemyAliveCount;
         }
      }

      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i][0] == 1) {
            ++this.itemCount;
         }
      }

      for(int i = 0; i < this.shots.length; ++i) {
         if(this.shots[i][0] == 1) {
            ++this.shotCount;
         }
      }

      this.drawCount = (byte)(this.enemyAliveCount + this.itemCount + this.shotCount + 1);
   }

   // Orders player, enemies, items and shots by y so nearer things are drawn last.
   private void sortDrawOrder() {
      this.countActive();
      int nextEnemy = 0;
      int nextItem = 0;
      int nextShot = 0;

      // Gathers into row i: row 0 is the player, then the visible enemies, active items and active
      // shots in index order, each storing its source index in column 3 and its y in column 4.
      for(int i = 0; i < this.drawCount; ++i) {
         this.drawOrder[i][0] = 0;
         if(i == 0) {
            this.drawOrder[i][4] = this.player.y;
         }

         if(i > 0 && i <= this.enemyAliveCount) {
            for(int n = nextEnemy; n < this.enemies.length; ++n) {
               if(this.enemies[n].visible) {
                  this.drawOrder[i][3] = n;
                  this.drawOrder[i][4] = this.enemies[n].y;
                  nextEnemy = n + 1;
                  break;
               }
            }
         }

         if(i > this.enemyAliveCount && i <= this.itemCount + this.enemyAliveCount) {
            for(int n = nextItem; n < this.items.length; ++n) {
               if(this.items[n][0] == 1) {
                  this.drawOrder[i][3] = n;
                  this.drawOrder[i][4] = this.items[n][3];
                  nextItem = n + 1;
                  break;
               }
            }
         }

         if(i > this.itemCount + this.enemyAliveCount && i < this.drawCount) {
            for(int n = nextShot; n < this.shots.length; ++n) {
               if(this.shots[n][0] == 1) {
                  this.drawOrder[i][3] = n;
                  this.drawOrder[i][4] = this.shots[n][3];
                  nextShot = n + 1;
                  break;
               }
            }
         }
      }

      // A row's rank is how many other rows have y at or below its own, and the rank is the draw
      // position, lowest y first. With y values 160 (player), 150 and 160, the ranks are 2, 0 and
      // 2.
      for(int i = 0; i < this.drawCount; ++i) {
         for(int n = 0; n < this.drawCount; ++n) {
            if(this.drawOrder[i][4] >= this.drawOrder[n][4] && i != n) {
               ++this.drawOrder[i][0];
            }
         }
      }

      // Equal ranks are split by lowering the later row: the ranks above become 2, 0 and 1, so the
      // second 160 is drawn before the player.
      for(int i = 0; i < this.drawCount; ++i) {
         for(int n = i + 1; n < this.drawCount; ++n) {
            if(this.drawOrder[i][0] == this.drawOrder[n][0]) {
               --this.drawOrder[n][0];
            }
         }
      }

      // Writes into the row named by the rank, in columns 1 and 2, which the gathering passes do
      // not read, so no input is overwritten.
      for(int i = 0; i < this.drawCount; ++i) {
         if(i == 0) {
            this.drawOrder[this.drawOrder[i][0]][1] = 0;
            this.drawOrder[this.drawOrder[i][0]][2] = 0;
         } else if(i >= 1 && i <= this.enemyAliveCount) {
            this.drawOrder[this.drawOrder[i][0]][1] = this.drawOrder[i][3];
            this.drawOrder[this.drawOrder[i][0]][2] = 1;
         } else if(i > this.enemyAliveCount && i <= this.itemCount + this.enemyAliveCount) {
            this.drawOrder[this.drawOrder[i][0]][1] = this.drawOrder[i][3];
            this.drawOrder[this.drawOrder[i][0]][2] = 2;
         } else {
            this.drawOrder[this.drawOrder[i][0]][1] = this.drawOrder[i][3];
            this.drawOrder[this.drawOrder[i][0]][2] = 3;
         }
      }

   }

   /**
    * Decides when to leave the current area: hint tracking and the exit in the first stage, wave
    * order in world 4, and sub stage and world ends elsewhere.
    */
   private void updateProgress() {
      if(this.worldIndex == 0 && this.subStage == 0) {
         // Hints advance only in order: action 4, then 3, 1 and 2 while walking, then the last
         // frames of anims 2, 4 and 5.
         if(this.player.anim == 1) {
            if(this.player.action == 4 && this.hintShown[0] == 0 && this.hintIndex == 0) {
               this.hintShown[0] = 1;
               ++this.hintIndex;
            }

            if(this.player.action == 3 && this.hintShown[1] == 0 && this.hintIndex == 1) {
               this.hintShown[1] = 1;
               ++this.hintIndex;
            }

            if(this.player.action == 1 && this.hintShown[2] == 0 && this.hintIndex == 2) {
               this.hintShown[2] = 1;
               ++this.hintIndex;
            }

            if(this.player.action == 2 && this.hintShown[3] == 0 && this.hintIndex == 3) {
               this.hintShown[3] = 1;
               ++this.hintIndex;
            }
         }

         if(this.player.anim == 2 && this.player.frame == this.player.animFrames[this.player.animSet][this.player.anim].length - 1 && this.hintShown[4] == 0 && this.hintIndex == 4) {
            this.hintShown[4] = 1;
            ++this.hintIndex;
         }

         if(this.player.anim == 4 && this.player.frame == this.player.animFrames[this.player.animSet][this.player.anim].length - 1 && this.hintShown[5] == 0 && this.hintIndex == 5) {
            this.hintShown[5] = 1;
            ++this.hintIndex;
         }

         if(this.player.anim == 5 && this.player.frame == this.player.animFrames[this.player.animSet][this.player.anim].length - 1 && this.hintShown[6] == 0 && this.hintIndex == 6) {
            this.hintShown[6] = 1;
            ++this.hintIndex;
         }

         // The first stage opens once every hint is shown. Walking to x 150 then starts a cover
         // wipe, and at 60 frames the next sub stage is set up behind a reveal wipe.
         this.levelClear = true;

         for(int i = 0; i < this.hintShown.length; ++i) {
            if(this.hintShown[i] == 0 && this.worldIndex != 4) {
               this.levelClear = false;
            }
         }

         if(this.levelClear && this.player.x >= 150) {
            if(!this.inTransition) {
               this.inTransition = true;
               this.transitionType = 1;
               this.transitionTimer = 0;
            }

            if(this.transitionTimer >= 60) {
               this.needsSetup = true;
               ++this.subStage;
               this.justChanged = true;
               this.levelClear = false;
               this.inTransition = true;
               this.transitionType = 0;
               this.transitionTimer = 0;
               return;
            }
         }

         return;
      }

      if(this.worldIndex == 4) {
         // When a wave is gone, a 100-frame pause runs. At its end bonusPhase advances, waves 1 to
         // 3 are requested, and after wave 3 bonusPhase reaches 4.
         if(this.bonusEnemyCount == 0) {
            if(!this.phaseDelayActive) {
               this.phaseDelayActive = true;
               this.timer = 100;
            }

            if(this.timer > 0) {
               --this.timer;
            } else {
               this.phaseDelayActive = false;
            }

            if(this.bonusPhase <= 3 && this.timer == 0) {
               this.phaseDelayActive = false;
               if(this.bonusPhase <= 2) {
                  this.spawnPending = true;
               }

               ++this.bonusPhase;
            }

            // After the last wave, an 80-frame pause and a 60-frame cover wipe lead to the next
            // world.
            if(this.bonusPhase == 4) {
               if(!this.stageEnding) {
                  this.stageEnding = true;
                  this.endDelay = 80;
                  this.transitionTimer = 0;
               }

               if(this.endDelay == 0) {
                  if(!this.inTransition) {
                     this.levelClear = false;
                     this.inTransition = true;
                     this.transitionType = 1;
                     this.transitionTimer = 0;
                  }

                  if(this.transitionTimer >= 60) {
                     this.subStage = 0;
                     ++this.worldIndex;
                     if(this.worldIndex <= 5) {
                        this.loading = true;
                        this.justChanged = true;
                     } else {
                        this.gameComplete = true;
                     }

                     this.stageEnding = false;
                     this.levelClear = false;
                     this.inTransition = true;
                     this.transitionType = 0;
                     this.transitionTimer = 0;
                  }
               }
            }
         }
      } else if(this.enemyAliveCount == 0) {
         if(this.subStage == worldSubStageCounts[this.worldIndex].length - 1) {
            ++this.subStage;
            this.levelClear = false;
            if(!this.stageEnding) {
               this.stageEnding = true;
               this.endDelay = 80;
               this.transitionTimer = 0;
            }
         } else if(this.subStage == worldSubStageCounts[this.worldIndex].length) {
            this.levelClear = false;
         } else {
            if(!this.levelClear) {
               this.levelClear = true;
            }

            if(this.levelClear && this.player.x >= 150) {
               ++this.subStage;
               this.needsSetup = true;
               this.levelClear = false;
            }
         }
      }

   }

   /**
    * Runs once subStage has passed the last sub stage. It holds setup off, waits for endDelay,
    * covers the screen, and at 60 frames loads the next world, or sets allWorldsDone after world
    * 5.
    */
   private void checkWorldEnd() {
      if(this.subStage == worldSubStageCounts[this.worldIndex].length) {
         this.needsSetup = false;
         if(this.endDelay == 0) {
            if(!this.inTransition) {
               this.levelClear = false;
               this.inTransition = true;
               this.transitionType = 1;
               this.transitionTimer = 0;
            }

            if(this.transitionTimer >= 60) {
               this.subStage = 0;
               ++this.worldIndex;
               if(this.worldIndex <= 5) {
                  this.loading = true;
                  this.justChanged = true;
               } else {
                  this.allWorldsDone = true;
               }

               this.stageEnding = false;
               this.inTransition = true;
               this.transitionType = 0;
               this.transitionTimer = 0;
            }
         }
      }

   }

   /**
    * Fills the first free row of shots. When all 10 rows are in use, the shot is dropped.
    */
   private void spawnShot(int kind, int x, int y, int height, int direction, int power, int steps) {
      int slot = 0;

      while(slot < this.shots.length) {
         if(this.shots[slot][0] != 0) {
            ++slot;
         } else {
            this.shots[slot][0] = 1;
            this.shots[slot][1] = kind;
            this.shots[slot][2] = x;
            this.shots[slot][3] = y;
            this.shots[slot][4] = height;
            this.shots[slot][5] = direction;
            this.shots[slot][6] = power;
            this.shots[slot][7] = steps;
            break;
         }
      }

   }

   /**
    * Fills the first free row of the 20-row item table, and drops the item when all rows are in
    * use. The arguments go to the columns in order, except that contents goes to column 8 and
    * hitLevel to column 7.
    */
   private void spawnItem(int kind, int x, int y, int height, int offsetY, int breakable, int contents, int hitLevel, int delay) {
      int slot = 0;

      while(slot < this.items.length) {
         if(this.items[slot][0] != 0) {
            ++slot;
         } else {
            this.items[slot][0] = 1;
            this.items[slot][1] = kind;
            this.items[slot][2] = x;
            this.items[slot][3] = y;
            this.items[slot][4] = height;
            this.items[slot][5] = offsetY;
            this.items[slot][6] = breakable;
            this.items[slot][7] = hitLevel;
            this.items[slot][8] = contents;
            this.items[slot][9] = delay;
            break;
         }
      }

   }

   // Works out in which directions the player and each enemy may move this frame.
   private void updateSurfaceFlags() {
      // The top walkable y is 133 in world 5 and 122 elsewhere, matching the ground drawn at 128
      // instead of 118.
      int topLimit;
      if(this.worldIndex == 5) {
         topLimit = 133;
      } else {
         topLimit = 122;
      }

      // Screen limits for the player: x 20 to 158 and y from topLimit to 208.
      if(this.player.x >= 158) {
         this.player.canMoveRight = false;
      } else {
         this.player.canMoveRight = true;
      }

      if(this.player.x <= 20) {
         this.player.canMoveLeft = false;
      } else {
         this.player.canMoveLeft = true;
      }

      if(this.player.y >= 208) {
         this.player.canMoveDown = false;
      } else {
         this.player.canMoveDown = true;
      }

      if(this.player.y <= topLimit) {
         this.player.canMoveUp = false;
      } else {
         this.player.canMoveUp = true;
      }

      // Resting crates of type 4 or 6 (column 5 = 0) block movement. On the same lane, a crate
      // less than 34 px to the right stops moving right and one less than 32 px to the left stops
      // moving left; within 27 px across, rows near its y block moving up or down. The first
      // blocking crate breaks the loop, so later crates are not checked.
      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i][0] == 1 && (this.items[i][1] == 4 || this.items[i][1] == 6) && this.items[i][5] == 0) {
            if(this.player.y < this.items[i][3] + 4 && this.player.y > this.items[i][3] - 6) {
               if(this.player.x < this.items[i][2] && this.items[i][2] - this.player.x < 34 || this.player.x >= 158) {
                  this.player.canMoveRight = false;
                  break;
               }

               this.player.canMoveRight = true;
               if(this.items[i][2] < this.player.x && this.player.x - this.items[i][2] < 32 || this.player.x <= 20) {
                  this.player.canMoveLeft = false;
                  break;
               }

               this.player.canMoveLeft = true;
            }

            if(this.items[i][2] - this.player.x < 28 && this.player.x - this.items[i][2] < 28) {
               if(this.player.y < this.items[i][3] + 6 && this.player.y > this.items[i][3] - 6 || this.player.y <= topLimit) {
                  this.player.canMoveUp = false;
                  break;
               }

               this.player.canMoveUp = true;
               if(this.player.y > this.items[i][3] - 10 && this.player.y < this.items[i][3] - 6 || this.player.y >= 208) {
                  this.player.canMoveDown = false;
                  break;
               }

               this.player.canMoveDown = true;
            }
         }
      }

      // Enemies get the same rules with wider screen limits, x -40 to 210, so they can walk in
      // from off screen.
      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i].alive && this.enemies[i].visible && this.enemies[i].active) {
            if(this.enemies[i].x >= 210) {
               this.enemies[i].canMoveRight = false;
            } else {
               this.enemies[i].canMoveRight = true;
            }

            if(this.enemies[i].x <= -40) {
               this.enemies[i].canMoveLeft = false;
            } else {
               this.enemies[i].canMoveLeft = true;
            }

            if(this.enemies[i].y >= 208) {
               this.enemies[i].canMoveDown = false;
            } else {
               this.enemies[i].canMoveDown = true;
            }

            if(this.enemies[i].y <= topLimit) {
               this.enemies[i].canMoveUp = false;
            } else {
               this.enemies[i].canMoveUp = true;
            }

            for(int n = 0; n < this.items.length; ++n) {
               if(this.items[n][0] == 1 && (this.items[n][1] == 4 || this.items[n][1] == 6) && this.items[n][5] == 0) {
                  if(this.enemies[i].y < this.items[n][3] + 4 && this.enemies[i].y > this.items[n][3] - 6) {
                     if(this.enemies[i].x < this.items[n][2] && this.items[n][2] - this.enemies[i].x < 34 || this.enemies[i].x >= 210) {
                        this.enemies[i].canMoveRight = false;
                        break;
                     }

                     this.enemies[i].canMoveRight = true;
                     if(this.items[n][2] < this.enemies[i].x && this.enemies[i].x - this.items[n][2] < 32 || this.enemies[i].x <= -40) {
                        this.enemies[i].canMoveLeft = false;
                        break;
                     }

                     this.enemies[i].canMoveLeft = true;
                  }

                  if(this.items[n][2] - this.enemies[i].x < 28 && this.enemies[i].x - this.items[n][2] < 28) {
                     if(this.enemies[i].y < this.items[n][3] + 6 && this.enemies[i].y > this.items[n][3] - 6 || this.enemies[i].y <= topLimit) {
                        this.enemies[i].canMoveUp = false;
                        break;
                     }

                     this.enemies[i].canMoveUp = true;
                     if(this.enemies[i].y > this.items[n][3] - 10 && this.enemies[i].y < this.items[n][3] - 6 || this.enemies[i].y >= 208) {
                        this.enemies[i].canMoveDown = false;
                        break;
                     }

                     this.enemies[i].canMoveDown = true;
                  }
               }
            }
         }
      }

   }

   /**
    * Direction 1 moves the world 3 px right, used when walking left, and direction 2 moves it
    * left. The player, every enemy and every active item shift with it, so their relative
    * positions hold.
    */
   private void scrollWorld(int direction) {
      if(direction == 1) {
         this.scrollX += 3;
         this.player.x += 3;

         for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].x += 3;
         }

         for(int i = 0; i < this.items.length; ++i) {
            if(this.items[i][0] == 1) {
               this.items[i][2] += 3;
            }
         }

         return;
      }

      if(direction == 2) {
         this.scrollX -= 3;
         this.player.x -= 3;

         for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i].x -= 3;
         }

         for(int i = 0; i < this.items.length; ++i) {
            if(this.items[i][0] == 1) {
               this.items[i][2] -= 3;
            }
         }

         return;
      }

   }

   private void handleDeaths() {
      // The player dies only when hp is gone and anim 8 or 9 reaches its last frame, so the hit
      // reaction always plays out.
      if(this.player.hp <= 0 && this.player.alive && (this.player.anim == 9 || this.player.anim == 8) && this.player.frame == this.player.animFrames[this.player.animSet][this.player.anim].length - 1) {
         this.player.alive = false;
         --this.lives;
         this.player.timer = 60;
         this.player.hittable = false;
      }

      // 60 dead frames, blinking over the last 40 (hidden on 3 of every 6). Then the game ends if
      // lives went below 0; otherwise the respawn in updatePlayerState starts.
      if(!this.player.alive) {
         if(this.player.timer >= 0) {
            if(this.player.timer <= 40) {
               if(this.player.timer % 6 <= 2) {
                  this.player.visible = false;
               } else {
                  this.player.visible = true;
               }
            }

            --this.player.timer;
         } else if(this.lives < 0) {
            this.gameComplete = true;
         } else {
            this.player.visible = false;
            this.player.respawning = true;
            this.player.timer = 60;
         }
      }

      // Enemies killed in modes 1, 2 and 5 blink through the last 40 of their 60-frame timer, then
      // vanish once it goes negative, leaving any drop. Modes 3 and 4 have already played their
      // effect and vanish at once.
      for(int i = 0; i < this.enemies.length; ++i) {
         if(!this.enemies[i].alive) {
            if(this.enemies[i].mode == 1) {
               if(this.enemies[i].timer >= 0) {
                  if(this.enemies[i].timer <= 40) {
                     if(this.enemies[i].timer % 6 <= 2) {
                        this.enemies[i].visible = false;
                     } else {
                        this.enemies[i].visible = true;
                     }
                  }
               } else {
                  // dropType 1 leaves a type 0 item and dropType 2 a breakable type 1 item, both
                  // with delay 5. dropType is cleared, so the enemy drops only once.
                  if(this.enemies[i].dropType >= 1) {
                     if(this.enemies[i].dropType == 1) {
                        this.spawnItem(0, this.enemies[i].x, this.enemies[i].y, 0, 0, 0, 0, 0, 5);
                     } else if(this.enemies[i].dropType == 2) {
                        this.spawnItem(1, this.enemies[i].x, this.enemies[i].y, 0, 0, 1, 0, 0, 5);
                     }

                     this.enemies[i].dropType = 0;
                  }

                  this.enemies[i].visible = false;
               }
            } else if(this.enemies[i].mode == 2 || this.enemies[i].mode == 5) {
               if(this.enemies[i].timer >= 0) {
                  if(this.enemies[i].timer <= 40) {
                     if(this.enemies[i].timer % 6 <= 2) {
                        this.enemies[i].visible = false;
                     } else {
                        this.enemies[i].visible = true;
                     }
                  }
               } else {
                  if(this.enemies[i].dropType >= 1) {
                     if(this.enemies[i].dropType == 1) {
                        this.spawnItem(0, this.enemies[i].x, this.enemies[i].y, 0, 0, 0, 0, 0, 5);
                     } else if(this.enemies[i].dropType == 2) {
                        this.spawnItem(1, this.enemies[i].x, this.enemies[i].y, 0, 0, 1, 0, 0, 5);
                     }

                     this.enemies[i].dropType = 0;
                  }

                  this.enemies[i].visible = false;
               }
            } else if(this.enemies[i].mode == 3) {
               if(this.enemies[i].dropType >= 1) {
                  if(this.enemies[i].dropType == 1) {
                     this.spawnItem(0, this.enemies[i].x, this.enemies[i].y, 0, 0, 0, 0, 0, 5);
                  } else if(this.enemies[i].dropType == 2) {
                     this.spawnItem(1, this.enemies[i].x, this.enemies[i].y, 0, 0, 1, 0, 0, 5);
                  }

                  this.enemies[i].dropType = 0;
               }

               this.enemies[i].visible = false;
            } else if(this.enemies[i].mode == 4) {
               if(this.enemies[i].dropType >= 1) {
                  if(this.enemies[i].dropType == 1) {
                     this.spawnItem(0, this.enemies[i].x, this.enemies[i].y, 0, 0, 0, 0, 0, 5);
                  } else if(this.enemies[i].dropType == 2) {
                     this.spawnItem(1, this.enemies[i].x, this.enemies[i].y, 0, 0, 1, 0, 0, 5);
                  }

                  this.enemies[i].dropType = 0;
               }

               this.enemies[i].visible = false;
            }
         }
      }

      // Once the boss falls, every remaining enemy goes down with it
      if(this.worldIndex == 4) {
         // Every enemy left is set to -2 hp and made unhittable, and standing ones are knocked
         // back, so they die as their knockback ends.
         if(this.bonusPhase == 3 && !this.enemies[this.targetIndex - 1].alive) {
            for(int i = 0; i < this.enemies.length; ++i) {
               if(this.enemies[i].alive) {
                  if(this.enemies[i].mode <= 1) {
                     this.enemies[i].mode = 5;
                     this.enemies[i].stateTimer = 17;
                  }

                  this.enemies[i].hp -= this.enemies[i].hp + 2;
                  this.enemies[i].hittable = false;
               }
            }

            return;
         }
      } else if(this.subStage == worldSubStageCounts[this.worldIndex].length - 1 && !this.enemies[this.targetIndex - 1].alive) {
         for(int i = 0; i < this.enemies.length; ++i) {
            if(this.enemies[i].alive) {
               if(this.enemies[i].mode <= 1) {
                  this.enemies[i].mode = 5;
                  this.enemies[i].stateTimer = 17;
               }

               this.enemies[i].hp -= this.enemies[i].hp + 2;
               this.enemies[i].hittable = false;
            }
         }

         return;
      }

   }

   /**
    * Ticks the wipe, the clear icon, the banner, the end delay, the flash, the light column and
    * the shake.
    */
   private void updateTimers() {
      if(this.inTransition) {
         // Counts to 63 at most. Types 0 and 1 end at 62, and type 2 stays until the progress code
         // changes it.
         if(this.transitionTimer <= 62) {
            ++this.transitionTimer;
         }

         if((this.transitionType == 0 || this.transitionType == 1) && this.transitionTimer >= 62) {
            this.inTransition = false;
         }
      }

      if(this.levelClear) {
         ++this.animTick;
      }

      if(this.bannerType > 0) {
         if(this.bannerType == 2) {
            --this.bannerY;
         }

         if(this.bannerAge < 15) {
            ++this.bannerAge;
         } else {
            this.bannerType = 0;
            this.bannerAge = 0;
            this.bannerY = 0;
         }
      }

      // In the last 25 frames of the end delay the boss bar is hidden.
      if(this.endDelay > 0 && this.stageEnding) {
         --this.endDelay;
         if(this.endDelay < 25) {
            this.targetIndex = 0;
         }
      }

      // Once the flash has run, stageCleared drops back to false.
      if(this.clearDelay > 0) {
         --this.clearDelay;
      } else {
         this.stageCleared = false;
      }

      // The 38-frame light column runs in phases. For 7 frames lightColumnGap drops by
      // player.y / 8, growing the column down from the top. For 20 frames the width grows by 4 px
      // per frame. For 5 frames the form changes and the width shrinks. For the last 6 frames
      // lightColumnGap climbs back.
      if(this.lightColumnTimer > 0) {
         --this.lightColumnTimer;
         if(this.lightColumnTimer > 30) {
            this.lightColumnGap -= this.player.y / 8;
         } else if(this.lightColumnTimer > 10) {
            this.lightColumnSpread += 2;
            this.lightColumnGap = 0;
         } else if(this.lightColumnTimer > 5) {
            if(this.scoreLevel >= 4) {
               if(this.scoreLevel == 9) {
                  this.playerForm = 2;
               } else {
                  this.playerForm = 1;
               }
            }

            // After the 20 growth frames the spread is 40. It is clamped to 20 and then shrinks by
            // 4 a frame, through 16, 12, 8, 4 and 0.
            if(this.lightColumnSpread >= 20) {
               this.lightColumnSpread = 20;
            }

            this.lightColumnSpread -= 4;
         } else {
            this.lightColumnGap += this.player.y / 4;
         }
      } else {
         this.showLightColumn = false;
      }

      // The shake alternates -3 and +3 px on scrollX and shakeY. Starting from 10 that is five of
      // each, so the view ends where it started.
      if(this.shakeTimer > 0) {
         if(this.shakeTimer % 2 == 0) {
            this.scrollX -= 3;
            this.shakeY -= 3;
         } else {
            this.scrollX += 3;
            this.shakeY += 3;
         }

         --this.shakeTimer;
      } else {
         this.shakeY = 0;
      }

   }

   /**
    * Builds a world 4 wave from LevelData.enemySpawns[4][bonusPhase] the same way spawnEnemies
    * builds a sub stage, and drops crates from above in waves 1 and 3.
    */
   private void spawnBossWave() {
      if(this.spawnPending) {
         this.targetIndex = 0;
         // bonusEnemyCount starts at the wave size and counts deaths down to 0.
         this.bonusEnemyCount = (byte)LevelData.enemySpawns[4][this.bonusPhase].length;
         this.enemies = new Actor[this.bonusEnemyCount];

         for(int i = 0; i < this.bonusEnemyCount; ++i) {
            this.enemies[i] = new Actor();
            this.enemies[i].x = LevelData.enemySpawns[4][this.bonusPhase][i][0];
            this.enemies[i].y = LevelData.enemySpawns[4][this.bonusPhase][i][1];
            this.enemies[i].kind = (byte)LevelData.enemySpawns[4][this.bonusPhase][i][2];
            this.enemies[i].spriteSet = LevelData.enemyImageIndex[this.enemies[i].kind];
            this.enemies[i].init(this.enemies[i].spriteSet + 1);
            this.enemies[i].alive = true;
            this.enemies[i].maxHp = LevelData.enemyHp[this.enemies[i].kind];
            this.enemies[i].hp = this.enemies[i].maxHp;
            this.enemies[i].pointValue = LevelData.enemyScore[this.enemies[i].kind];
            this.enemies[i].stompDamage = LevelData.enemyStompDamage[this.enemies[i].kind];
            this.enemies[i].kickDamage = LevelData.enemyKickDamage[this.enemies[i].kind];
            this.enemies[i].reach = LevelData.enemyReach[this.enemies[i].kind];
            this.enemies[i].range = LevelData.enemyRange[this.enemies[i].kind];
            switch(this.enemies[i].kind) {
               case 1:
                  if(this.random.nextInt() % 6 > 2) {
                     this.enemies[i].dropType = 1;
                  }
                  break;
               case 3:
                  this.targetIndex = i + 1;
                  break;
               case 4:
                  if(this.random.nextInt() % 6 > 3) {
                     this.enemies[i].dropType = 2;
                  }
                  break;
               case 5:
                  this.targetIndex = i + 1;
                  break;
               case 6:
                  this.targetIndex = i + 1;
                  break;
               case 7:
                  this.targetIndex = i + 1;
                  break;
               case 8:
                  if(this.random.nextInt() % 6 > 3) {
                     this.enemies[i].dropType = 1;
                  }
                  break;
               case 9:
                  this.targetIndex = i + 1;
                  break;
               default:
                  break;
            }
         }

         // Four crates start 200 px up at four corners of the field. Each becomes an item of its
         // contents type on landing: 105 and 109 are weapons 5 and 9, and 0 is a type 0 item.
         if(this.bonusPhase == 1) {
            this.spawnItem(4, 40, 144, 0, -200, 0, 0, 0, 0);
            this.spawnItem(4, 130, 144, 0, -200, 0, 105, 0, 0);
            this.spawnItem(4, 40, 188, 0, -200, 0, 109, 0, 0);
            this.spawnItem(4, 130, 188, 0, -200, 0, 0, 0, 0);
         }

         // Wave 3, the boss wave, drops a crate holding a breakable type 1 item and one holding
         // weapon 4.
         if(this.bonusPhase == 3) {
            this.spawnItem(4, 40, 144, 0, -200, 0, 1, 0, 0);
            this.spawnItem(4, 40, 188, 0, -200, 0, 104, 0, 0);
         }

         this.spawnCredits = 0;
         this.spawnPending = false;
         return;
      }
   }

   /**
    * Stage progress runs first, then the world end check that acts on what it decided.
    */
   private void updateGameLogic() {
      this.updateProgress();
      this.checkWorldEnd();
   }

   /**
    * Draws the lives, level, score over the next target, health bar, the target enemy's image and
    * bar, the clear icon and the banner. hudSprites 0 to 9 serve as digit images indexed by value.
    */
   private void drawHud() {
      // Splits score into five digits by repeated subtraction; 1234 gives 0, 1, 2, 3 and 4.
      int tenThousands = (int)(this.score / 10000L);
      int thousands = (int)((this.score - tenThousands * 10000) / 1000L);
      int hundreds = (int)((this.score - tenThousands * 10000 - thousands * 1000) / 100L);
      int tens = (int)((this.score - tenThousands * 10000 - thousands * 1000 - hundreds * 100) / 10L);
      int ones = (int)(this.score - tenThousands * 10000 - thousands * 1000 - hundreds * 100 - tens * 10);
      // The same split for the next level's score target.
      int targetTenThousands = LevelData.scoreTargets[this.scoreLevel] / 10000;
      int targetThousands = (LevelData.scoreTargets[this.scoreLevel] - targetTenThousands * 10000) / 1000;
      int targetHundreds = (LevelData.scoreTargets[this.scoreLevel] - targetTenThousands * 10000 - targetThousands * 1000) / 100;
      int targetTens = (LevelData.scoreTargets[this.scoreLevel] - targetTenThousands * 10000 - targetThousands * 1000 - targetHundreds * 100) / 10;
      int targetOnes = LevelData.scoreTargets[this.scoreLevel] - targetTenThousands * 10000 - targetThousands * 1000 - targetHundreds * 100 - targetTens * 10;
      this.graphics.setColor(16777215);
      this.graphics.fillRect(2, 3, 18, 18);
      this.graphics.setColor(0);
      this.graphics.fillRect(3, 4, 16, 16);
      this.directGraphics.drawImage(Assets.hudSprites[14], 3, 4, 4 | 16, 8192);
      this.graphics.drawImage(Assets.hudSprites[11], 20, 5, 4 | 16);
      // With 0 lives left, the 0 digit is drawn.
      if(this.lives > 0) {
         this.graphics.drawImage(Assets.hudSprites[this.lives], 30, 5, 4 | 16);
      } else {
         this.graphics.drawImage(Assets.hudSprites[0], 30, 5, 4 | 16);
      }

      this.graphics.drawImage(Assets.hudSprites[10], 48, 5, 4 | 16);
      // The level is shown as level + 1, one digit up to 9. Level 9 is drawn as the digits 1 and
      // 0.
      if(this.scoreLevel <= 8) {
         this.graphics.drawImage(Assets.hudSprites[this.scoreLevel + 1], 66, 5, 4 | 16);
      } else {
         this.graphics.drawImage(Assets.hudSprites[1], 66, 5, 4 | 16);
         this.graphics.drawImage(Assets.hudSprites[0], 73, 5, 4 | 16);
      }

      int targetShift = 0;
      int scoreX;
      // scoreX moves left 7 px per missing leading digit, so the first digit drawn always lands at
      // x 22. 1234 gives scoreX 15, digits at 22, 29, 36 and 43, and hudSprites[12] at 50.
      if(tenThousands != 0) {
         scoreX = 22;
      } else if(thousands != 0) {
         scoreX = 15;
      } else if(hundreds != 0) {
         scoreX = 8;
      } else if(tens != 0) {
         scoreX = 1;
      } else {
         scoreX = -6;
      }

      if(tenThousands >= 1) {
         this.graphics.drawImage(Assets.hudSprites[tenThousands], scoreX, 21, 4 | 16);
      }

      if(thousands >= 1 || tenThousands >= 1) {
         this.graphics.drawImage(Assets.hudSprites[thousands], scoreX + 7, 21, 4 | 16);
      }

      if(hundreds >= 1 || thousands >= 1 || tenThousands >= 1) {
         this.graphics.drawImage(Assets.hudSprites[hundreds], scoreX + 14, 21, 4 | 16);
      }

      if(tens >= 1 || hundreds >= 1 || thousands >= 1 || tenThousands >= 1) {
         this.graphics.drawImage(Assets.hudSprites[tens], scoreX + 21, 21, 4 | 16);
      }

      this.graphics.drawImage(Assets.hudSprites[ones], scoreX + 28, 21, 4 | 16);
      this.graphics.drawImage(Assets.hudSprites[12], scoreX + 35, 21, 4 | 16);
      // At the top level there is no target, and three hudSprites[15] marks take its place.
      if(this.scoreLevel == 9) {
         this.graphics.drawImage(Assets.hudSprites[15], scoreX + 45 + targetShift, 23, 4 | 16);
         this.graphics.drawImage(Assets.hudSprites[15], scoreX + 53 + targetShift, 23, 4 | 16);
         this.graphics.drawImage(Assets.hudSprites[15], scoreX + 61 + targetShift, 23, 4 | 16);
      } else {
         // The target's digits are shifted the same way, so its first digit lands at scoreX + 45.
         int targetX;
         if(targetTenThousands != 0) {
            targetX = 0;
         } else if(targetThousands != 0) {
            targetX = -7;
         } else if(targetHundreds != 0) {
            targetX = -14;
         } else if(targetTens != 0) {
            targetX = -21;
         } else {
            targetX = -28;
         }

         if(targetTenThousands >= 1) {
            this.graphics.drawImage(Assets.hudSprites[targetTenThousands], scoreX + 45 + targetX, 21, 4 | 16);
         }

         if(targetThousands >= 1 || targetTenThousands >= 1) {
            this.graphics.drawImage(Assets.hudSprites[targetThousands], scoreX + 45 + targetX + 7, 21, 4 | 16);
         }

         if(targetHundreds >= 1 || targetThousands >= 1 || targetTenThousands >= 1) {
            this.graphics.drawImage(Assets.hudSprites[targetHundreds], scoreX + 45 + targetX + 14, 21, 4 | 16);
         }

         if(targetTens >= 1 || targetHundreds >= 1 || targetThousands >= 1 || targetTenThousands >= 1) {
            this.graphics.drawImage(Assets.hudSprites[targetTens], scoreX + 45 + targetX + 21, 21, 4 | 16);
         }

         this.graphics.drawImage(Assets.hudSprites[targetOnes], scoreX + 45 + targetX + 28, 21, 4 | 16);
      }

      this.graphics.setColor(16776960);
      // The health bar is 1 px per 3 hp: maxHp 150 gives a 50 px red bar in a 52 px frame, filled
      // yellow up to hp / 3.
      this.graphics.fillRect(20, 14, this.player.maxHp / 3 + 2, 6);
      this.graphics.setColor(16711680);
      this.graphics.fillRect(21, 15, this.player.maxHp / 3, 4);
      this.graphics.setColor(16776960);
      this.graphics.fillRect(21, 15, this.player.hp / 3, 4);
      // The target image is cropped to a 12 px box, and the clip is reset to the full 176 x 208
      // screen afterwards.
      if(this.targetIndex > 0) {
         this.graphics.setColor(16777215);
         this.graphics.fillRect(11, 183, 14, 14);
         this.graphics.setColor(0);
         this.graphics.fillRect(12, 184, 12, 12);
         this.graphics.setClip(12, 184, 12, 12);
         this.graphics.drawImage(Assets.enemySprites[this.enemies[this.targetIndex - 1].spriteSet][this.imageFrameIndex[this.enemies[this.targetIndex - 1].spriteSet]], this.spriteYOffsets[this.enemies[this.targetIndex - 1].spriteSet], this.spriteYBase[this.enemies[this.targetIndex - 1].spriteSet], 4 | 16);
         this.graphics.setClip(0, 0, 176, 208);
      }

      // Enemy bars use 1 px per hp. Above 140 hp the first row is full and a second row below
      // shows the rest: maxHp 200 with hp 170 gives a full first row and a 60 px second bar filled
      // 30 px. When maxHp exceeds 140 but hp does not, only the first row shows hp.
      if(this.targetIndex > 0) {
         if(this.enemies[this.targetIndex - 1].hp > 140) {
            this.graphics.setColor(16776960);
            this.graphics.fillRect(25, 190, 142, 6);
            this.graphics.setColor(16711680);
            this.graphics.fillRect(26, 191, 140, 4);
            this.graphics.setColor(16776960);
            this.graphics.fillRect(26, 191, 140, 4);
            this.graphics.setColor(16776960);
            this.graphics.fillRect(25, 200, this.enemies[this.targetIndex - 1].maxHp - 140 + 2, 6);
            this.graphics.setColor(16711680);
            this.graphics.fillRect(26, 201, this.enemies[this.targetIndex - 1].maxHp - 140, 4);
            this.graphics.setColor(16776960);
            this.graphics.fillRect(26, 201, this.enemies[this.targetIndex - 1].hp - 140, 4);
         } else if(this.enemies[this.targetIndex - 1].maxHp > 140) {
            this.graphics.setColor(16776960);
            this.graphics.fillRect(25, 190, 142, 6);
            this.graphics.setColor(16711680);
            this.graphics.fillRect(26, 191, 140, 4);
            this.graphics.setColor(16776960);
            this.graphics.fillRect(26, 191, this.enemies[this.targetIndex - 1].hp, 4);
         } else {
            this.graphics.setColor(16776960);
            this.graphics.fillRect(25, 190, this.enemies[this.targetIndex - 1].maxHp + 2, 6);
            this.graphics.setColor(16711680);
            this.graphics.fillRect(26, 191, this.enemies[this.targetIndex - 1].maxHp, 4);
            this.graphics.setColor(16776960);
            this.graphics.fillRect(26, 191, this.enemies[this.targetIndex - 1].hp, 4);
         }

         // lockTimer counts down here, once per drawn frame, and the bar is released when it
         // reaches 1.
         if(this.enemies[this.targetIndex - 1].lockTimer > 1) {
            --this.enemies[this.targetIndex - 1].lockTimer;
         }

         if(this.enemies[this.targetIndex - 1].lockTimer == 1) {
            this.targetIndex = 0;
         }
      }

      // The clear icon blinks, 4 frames on and 4 off.
      if(this.levelClear && this.animTick % 8 < 4) {
         this.graphics.drawImage(Assets.hudSprites[13], 142, 70, 4 | 16);
      }

      if(this.bannerType > 0) {
         this.graphics.setColor(16776960);
         if(this.bannerType == 1) {
            this.graphics.drawString(new StringBuffer().append("得到").append(LevelData.weaponNames[this.weaponIndex]).toString(), this.player.x, this.player.y - 60, 1 | 32);
         } else if(this.bannerType == 2) {
            this.graphics.drawString("升级+1", this.player.x, this.player.y + this.bannerY - 70, 1 | 32);
         }
      }

   }

   /**
    * Draws the effect for a blocked hit (target 0, the player) or for an enemy's hitState (target
    * 1, index into enemies), offset sideways by offset px. DirectGraphics mirrors images with
    * transform 8192.
    */
   private void drawHitEffect(int target, int index, int offset) {
      if(target == 0) {
         if(this.player.hitState == 1) {
            if(this.player.facingRight) {
               this.graphics.drawImage(Assets.effectSprites[7], this.player.x + offset + 27, this.player.y - 25, 1 | 32);
            } else {
               this.directGraphics.drawImage(Assets.effectSprites[7], this.player.x - offset - 27, this.player.y - 25, 1 | 32, 8192);
            }
         }
      } else if(target == 1) {
         if(this.enemies[index].hitState == 2) {
            if(this.enemies[index].hitFromRight) {
               this.graphics.drawImage(Assets.effectSprites[2], this.enemies[index].x + offset, this.enemies[index].y - 30, 1 | 32);
            } else {
               this.directGraphics.drawImage(Assets.effectSprites[2], this.enemies[index].x - offset, this.enemies[index].y - 30, 1 | 32, 8192);
            }
         }

         if(this.enemies[index].hitState == 3 || this.enemies[index].hitState == 4 && this.enemies[index].anim == 4) {
            if(this.enemies[index].hitFromRight) {
               this.graphics.drawImage(Assets.effectSprites[4], this.enemies[index].x - 10 + offset, this.enemies[index].y - 30, 1 | 32);
            } else {
               this.directGraphics.drawImage(Assets.effectSprites[4], this.enemies[index].x + 10 - offset, this.enemies[index].y - 30, 1 | 32, 8192);
            }
         }

         // Stunned enemies show effect images 8 and 9, stepping through four positions every 16
         // frames of stateTimer. At level 9 a 20 px bar beside the enemy is filled yellow by
         // stunBar, counting down from 18.
         if(this.enemies[index].hitState == 4 && this.enemies[index].anim != 4 && this.enemies[index].mode != 4) {
            if(this.enemies[index].stateTimer % 16 < 4) {
               this.graphics.drawImage(Assets.effectSprites[8], this.enemies[index].x - 6 + offset, this.enemies[index].y - 40, 1 | 32);
            } else if(this.enemies[index].stateTimer % 16 >= 4 && this.enemies[index].stateTimer % 16 < 8) {
               this.graphics.drawImage(Assets.effectSprites[8], this.enemies[index].x + 6 + offset, this.enemies[index].y - 40, 1 | 32);
            } else if(this.enemies[index].stateTimer % 16 >= 8 && this.enemies[index].stateTimer % 16 < 12) {
               this.graphics.drawImage(Assets.effectSprites[9], this.enemies[index].x - 6 + offset, this.enemies[index].y - 40, 1 | 32);
            } else {
               this.graphics.drawImage(Assets.effectSprites[9], this.enemies[index].x + 6 + offset, this.enemies[index].y - 40, 1 | 32);
            }

            if(this.scoreLevel == 9) {
               if(this.enemies[index].hitFromRight) {
                  this.graphics.setColor(16711680);
                  this.graphics.fillRect(this.enemies[index].x - 15, this.enemies[index].y - 40, 3, 20);
                  this.graphics.setColor(16776960);
                  this.graphics.fillRect(this.enemies[index].x - 15, this.enemies[index].y - 40 + 20 - this.enemies[index].stunBar, 3, this.enemies[index].stunBar);
               } else {
                  this.graphics.setColor(16711680);
                  this.graphics.fillRect(this.enemies[index].x + 15, this.enemies[index].y - 40, 3, 20);
                  this.graphics.setColor(16776960);
                  this.graphics.fillRect(this.enemies[index].x + 15, this.enemies[index].y - 40 + 20 - this.enemies[index].stunBar, 3, this.enemies[index].stunBar);
               }
            }
         }

         if(this.enemies[index].hitState == 5) {
            if(this.enemies[index].hitFromRight) {
               this.directGraphics.drawImage(Assets.effectSprites[2], this.enemies[index].x - 10, this.enemies[index].y - 30, 1 | 32, 8192);
            } else {
               this.graphics.drawImage(Assets.effectSprites[2], this.enemies[index].x + 10, this.enemies[index].y - 30, 1 | 32);
            }
         }
      }

   }

   /**
    * Walks drawOrder in sorted order, drawing the player with its weapon, enemies with their
    * effects and overlays, items with their underlays, and shots. Right-facing images are anchored
    * LEFT | BOTTOM; left-facing ones are mirrored through DirectGraphics and anchored RIGHT |
    * BOTTOM, with the x offsets negated.
    */
   private void drawSprites() {
      for(int i = 0; i < this.drawCount; ++i) {
         // xOffset is stored on the player each frame and read by drawWeapon, so it must be set
         // before drawWeapon is called.
         if(this.drawOrder[i][2] == 0 && this.player.visible) {
            if(this.player.facingRight) {
               this.player.xOffset = -this.playerXOffsets[this.playerForm][this.player.pose];
               if(this.player.pose == 8) {
                  this.graphics.drawImage(Assets.effectSprites[10], this.player.x + this.player.xOffset, this.player.y, 4 | 32);
               }

               this.graphics.drawImage(Assets.playerSprites[this.playerForm][this.player.pose], this.player.x + this.player.xOffset, this.player.y + this.player.yOffset + this.playerYOffsets[this.player.pose], 4 | 32);
               this.drawWeapon(0);
            } else {
               this.player.xOffset = this.playerXOffsets[this.playerForm][this.player.pose];
               if(this.player.pose == 8) {
                  this.directGraphics.drawImage(Assets.effectSprites[10], this.player.x + this.player.xOffset, this.player.y, 8 | 32, 8192);
               }

               this.directGraphics.drawImage(Assets.playerSprites[this.playerForm][this.player.pose], this.player.x + this.player.xOffset, this.player.y + this.player.yOffset + this.playerYOffsets[this.player.pose], 8 | 32, 8192);
               this.drawWeapon(1);
            }

            if(this.player.anim == 5) {
               this.drawHitEffect(0, 0, 0);
            }
         }

         if(this.drawOrder[i][2] == 1 && this.enemies[this.drawOrder[i][1]].visible && this.enemies[this.drawOrder[i][1]].active) {
            if(this.enemies[this.drawOrder[i][1]].facingRight) {
               this.enemies[this.drawOrder[i][1]].xOffset = -this.enemyXOffsets[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose];
               // A mode 4 death replaces the enemy with effectSprites[5] while stateTimer is 10 to
               // 18, and with effectSprites[6] below 10.
               if(this.enemies[this.drawOrder[i][1]].mode == 4 && this.enemies[this.drawOrder[i][1]].stateTimer < 19) {
                  if(this.enemies[this.drawOrder[i][1]].stateTimer > 9) {
                     this.graphics.drawImage(Assets.effectSprites[5], this.enemies[this.drawOrder[i][1]].x, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 15, 1 | 32);
                  } else {
                     this.graphics.drawImage(Assets.effectSprites[6], this.enemies[this.drawOrder[i][1]].x, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 10, 1 | 32);
                  }
               } else {
                  // A defeated enemy leaves an upper half sliding off the lower half
                  if(this.enemies[this.drawOrder[i][1]].mode == 3) {
                     // The upper band, from y - 60 to y - 25, is drawn shifted by xAdjust. The
                     // clip is then set to the 25 px band above y, so the normal draw below fills
                     // the lower part unshifted.
                     this.graphics.setClip(0, this.enemies[this.drawOrder[i][1]].y - 60, 176, 35);
                     this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset + this.enemies[this.drawOrder[i][1]].xAdjust, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset, 4 | 32);
                     // Kind 1 gets an extra overlay, image 5 of its sprite set, placed separately
                     // for each pose 0 to 4.
                     if(this.enemies[this.drawOrder[i][1]].kind == 1) {
                        if(this.enemies[this.drawOrder[i][1]].pose == 0) {
                           this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust + 5, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 33, 4 | 32, 8192);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 1) {
                           this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust + 1, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 4 | 32, 8192);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 2) {
                           this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust - 9, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 4 | 32, 8192);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 3) {
                           this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust + 12, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 32, 4 | 32, 8192);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 4) {
                           this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust - 42, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 1, 4 | 32, 8462);
                        }
                     }

                     this.graphics.setClip(0, this.enemies[this.drawOrder[i][1]].y - 25, 176, 25);
                  }

                  // On its attack pose the enemy also draws effectSprites[10]; for sprite set 2 it
                  // is shifted 30 px.
                  if(this.enemies[this.drawOrder[i][1]].pose == this.attackFrameIndex[this.enemies[this.drawOrder[i][1]].spriteSet]) {
                     if(this.enemies[this.drawOrder[i][1]].spriteSet == 2) {
                        this.graphics.drawImage(Assets.effectSprites[10], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset + 30, this.enemies[this.drawOrder[i][1]].y, 4 | 32);
                     } else {
                        this.graphics.drawImage(Assets.effectSprites[10], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset, this.enemies[this.drawOrder[i][1]].y, 4 | 32);
                     }
                  }

                  // Pose 6 of sprite set 1 is drawn 11 px lower.
                  if(this.enemies[this.drawOrder[i][1]].spriteSet == 1 && this.enemies[this.drawOrder[i][1]].pose == 6) {
                     this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset + 11, 4 | 32);
                  } else {
                     this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset, 4 | 32);
                  }

                  if(this.enemies[this.drawOrder[i][1]].kind == 1) {
                     if(this.enemies[this.drawOrder[i][1]].pose == 0) {
                        this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + 5, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 33, 4 | 32, 8192);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 1) {
                        this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + 1, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 4 | 32, 8192);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 2) {
                        this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x - 9, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 4 | 32, 8192);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 3) {
                        this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + 12, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 32, 4 | 32, 8192);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 4) {
                        this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x - 42, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 1, 4 | 32, 8462);
                     }
                  }

                  // Restores the full-screen clip after the mode 3 bands.
                  this.graphics.setClip(0, 0, 176, 208);
               }
            } else {
               this.enemies[this.drawOrder[i][1]].xOffset = this.enemyXOffsets[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose];
               if(this.enemies[this.drawOrder[i][1]].mode == 4 && this.enemies[this.drawOrder[i][1]].stateTimer < 19) {
                  if(this.enemies[this.drawOrder[i][1]].stateTimer > 9) {
                     this.graphics.drawImage(Assets.effectSprites[5], this.enemies[this.drawOrder[i][1]].x, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 15, 1 | 32);
                  } else {
                     this.graphics.drawImage(Assets.effectSprites[6], this.enemies[this.drawOrder[i][1]].x, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 10, 1 | 32);
                  }
               } else {
                  if(this.enemies[this.drawOrder[i][1]].mode == 3) {
                     this.graphics.setClip(0, this.enemies[this.drawOrder[i][1]].y - 60, 176, 35);
                     this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset + this.enemies[this.drawOrder[i][1]].xAdjust, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset, 8 | 32, 8192);
                     if(this.enemies[this.drawOrder[i][1]].kind == 1) {
                        if(this.enemies[this.drawOrder[i][1]].pose == 0) {
                           this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust - 5, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 33, 8 | 32);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 1) {
                           this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust - 1, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 8 | 32);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 2) {
                           this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust + 9, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 8 | 32);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 3) {
                           this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust - 12, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 32, 8 | 32);
                        }

                        if(this.enemies[this.drawOrder[i][1]].pose == 4) {
                           this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xAdjust + 42, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 1, 8 | 32, 270);
                        }
                     }

                     this.graphics.setClip(0, this.enemies[this.drawOrder[i][1]].y - 25, 176, 25);
                  }

                  if(this.enemies[this.drawOrder[i][1]].pose == this.attackFrameIndex[this.enemies[this.drawOrder[i][1]].spriteSet]) {
                     if(this.enemies[this.drawOrder[i][1]].spriteSet == 2) {
                        this.directGraphics.drawImage(Assets.effectSprites[10], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset - 30, this.enemies[this.drawOrder[i][1]].y, 8 | 32, 8192);
                     } else {
                        this.directGraphics.drawImage(Assets.effectSprites[10], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset, this.enemies[this.drawOrder[i][1]].y, 8 | 32, 8192);
                     }
                  }

                  if(this.enemies[this.drawOrder[i][1]].spriteSet == 1 && this.enemies[this.drawOrder[i][1]].pose == 6) {
                     this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset + 11, 8 | 32, 8192);
                  } else {
                     this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][this.enemies[this.drawOrder[i][1]].pose], this.enemies[this.drawOrder[i][1]].x + this.enemies[this.drawOrder[i][1]].xOffset, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset, 8 | 32, 8192);
                  }

                  if(this.enemies[this.drawOrder[i][1]].kind == 1) {
                     if(this.enemies[this.drawOrder[i][1]].pose == 0) {
                        this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x - 5, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 33, 8 | 32);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 1) {
                        this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x - 1, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 8 | 32);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 2) {
                        this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + 9, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 34, 8 | 32);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 3) {
                        this.graphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x - 12, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 32, 8 | 32);
                     }

                     if(this.enemies[this.drawOrder[i][1]].pose == 4) {
                        this.directGraphics.drawImage(Assets.enemySprites[this.enemies[this.drawOrder[i][1]].spriteSet][5], this.enemies[this.drawOrder[i][1]].x + 42, this.enemies[this.drawOrder[i][1]].y + this.enemies[this.drawOrder[i][1]].yOffset - 1, 8 | 32, 270);
                     }
                  }

                  this.graphics.setClip(0, 0, 176, 208);
               }
            }

            // Hit effects show over the first three frames of anims 0, 4, 5, 6 and 7, offset 5 px
            // sideways.
            if(this.enemies[this.drawOrder[i][1]].anim == 4 && this.enemies[this.drawOrder[i][1]].frame <= 2) {
               this.drawHitEffect(1, this.drawOrder[i][1], 5);
            }

            if(this.enemies[this.drawOrder[i][1]].anim == 5 && this.enemies[this.drawOrder[i][1]].frame <= 2) {
               this.drawHitEffect(1, this.drawOrder[i][1], 5);
            }

            if(this.enemies[this.drawOrder[i][1]].anim == 6 && this.enemies[this.drawOrder[i][1]].frame <= 2) {
               this.drawHitEffect(1, this.drawOrder[i][1], 5);
            }

            if((this.enemies[this.drawOrder[i][1]].anim == 7 || this.enemies[this.drawOrder[i][1]].anim == 0) && this.enemies[this.drawOrder[i][1]].frame <= 2) {
               this.drawHitEffect(1, this.drawOrder[i][1], 5);
            }
         }

         if(this.drawOrder[i][2] == 2) {
            // A falling crate in world 4 shows itemSprites[5] at its ground position while column
            // 5 is negative.
            if(this.worldIndex == 4 && (this.bonusPhase == 1 || this.bonusPhase == 3) && this.items[this.drawOrder[i][1]][0] == 1 && this.items[this.drawOrder[i][1]][1] == 4 && this.items[this.drawOrder[i][1]][5] < 0) {
               this.graphics.drawImage(Assets.itemSprites[5], this.items[this.drawOrder[i][1]][2], this.items[this.drawOrder[i][1]][3], 1 | 32);
            }

            // Items at x 195 or beyond, off the right edge, are not drawn.
            if(this.items[this.drawOrder[i][1]][2] < 195) {
               if(this.items[this.drawOrder[i][1]][1] < 10) {
                  // Types below 10 use itemSprites, with a shadow chosen by itemKinds
                  // only when resting.
                  if(this.itemKinds[this.items[this.drawOrder[i][1]][1]] > 0 && this.items[this.drawOrder[i][1]][5] == 0) {
                     if(this.itemKinds[this.items[this.drawOrder[i][1]][1]] == 1) {
                        this.graphics.drawImage(Assets.itemSprites[5], this.items[this.drawOrder[i][1]][2], this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] + 2, 1 | 32);
                     }

                     if(this.itemKinds[this.items[this.drawOrder[i][1]][1]] == 2) {
                        this.graphics.drawImage(Assets.itemSprites[7], this.items[this.drawOrder[i][1]][2], this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] + 2, 1 | 32);
                     }

                     if(this.itemKinds[this.items[this.drawOrder[i][1]][1]] == 3) {
                        this.graphics.drawImage(Assets.itemSprites[8], this.items[this.drawOrder[i][1]][2], this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] + 2, 1 | 32);
                     }
                  }

                  this.graphics.drawImage(Assets.itemSprites[this.items[this.drawOrder[i][1]][1]], this.items[this.drawOrder[i][1]][2], this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5], 1 | 32);
               } else {
                  // Weapon items index weaponSprites by type - 100. Weapons 0, 1 and 5 add two
                  // colored strips.
                  if(this.itemFrames[this.items[this.drawOrder[i][1]][1] - 100] == 1) {
                     this.graphics.drawImage(Assets.itemSprites[5], this.items[this.drawOrder[i][1]][2] - 2, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] + 2, 1 | 32);
                  }

                  if(this.itemFrames[this.items[this.drawOrder[i][1]][1] - 100] == 2) {
                     this.graphics.drawImage(Assets.itemSprites[7], this.items[this.drawOrder[i][1]][2] - 2, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] + 2, 1 | 32);
                  }

                  if(this.itemFrames[this.items[this.drawOrder[i][1]][1] - 100] == 3) {
                     this.graphics.drawImage(Assets.itemSprites[8], this.items[this.drawOrder[i][1]][2] - 2, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] + 2, 1 | 32);
                  }

                  this.graphics.drawImage(Assets.weaponSprites[this.items[this.drawOrder[i][1]][1] - 100][1], this.items[this.drawOrder[i][1]][2], this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5], 1 | 32);
                  this.graphics.setColor(14592594);
                  if(this.items[this.drawOrder[i][1]][1] - 100 == 0) {
                     this.graphics.fillRect(this.items[this.drawOrder[i][1]][2] - 14, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] - 4, 7, 1);
                  }

                  if(this.items[this.drawOrder[i][1]][1] - 100 == 1) {
                     this.graphics.fillRect(this.items[this.drawOrder[i][1]][2] - 23, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] - 5, 7, 1);
                  }

                  if(this.items[this.drawOrder[i][1]][1] - 100 == 5) {
                     this.graphics.fillRect(this.items[this.drawOrder[i][1]][2] - 21, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] - 5, 7, 1);
                  }

                  this.graphics.setColor(9196816);
                  if(this.items[this.drawOrder[i][1]][1] - 100 == 0) {
                     this.graphics.fillRect(this.items[this.drawOrder[i][1]][2] - 14, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] - 3, 7, 2);
                  }

                  if(this.items[this.drawOrder[i][1]][1] - 100 == 1) {
                     this.graphics.fillRect(this.items[this.drawOrder[i][1]][2] - 23, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] - 4, 7, 2);
                  }

                  if(this.items[this.drawOrder[i][1]][1] - 100 == 5) {
                     this.graphics.fillRect(this.items[this.drawOrder[i][1]][2] - 21, this.items[this.drawOrder[i][1]][3] + this.items[this.drawOrder[i][1]][5] - 4, 7, 2);
                  }
               }
            }
         }

         // Shots use image 1 of the carried weapon, raised by the shot's height and mirrored for
         // leftward shots.
         if(this.drawOrder[i][2] == 3 && this.shots[this.drawOrder[i][1]][0] == 1) {
            if(this.shots[this.drawOrder[i][1]][5] == 0) {
               this.graphics.drawImage(Assets.weaponSprites[this.weaponIndex][1], this.shots[this.drawOrder[i][1]][2], this.shots[this.drawOrder[i][1]][3] - this.shots[this.drawOrder[i][1]][4], 4 | 32);
            } else {
               this.directGraphics.drawImage(Assets.weaponSprites[this.weaponIndex][1], this.shots[this.drawOrder[i][1]][2], this.shots[this.drawOrder[i][1]][3] - this.shots[this.drawOrder[i][1]][4], 8 | 32, 8192);
            }
         }
      }

   }

   // Draws the carried weapon; side 0 faces right, side 1 faces left.
   private void drawWeapon(int side) {
      // x is player.x + xOffset + playerReach + weaponAdjustX, mirrored by subtraction when facing
      // left; y is player.y + yOffset - weaponOffsetY + weaponAdjustY + playerYOffsets. Poses with
      // a transform flag draw through DirectGraphics with that pose's transform.
      if(side == 0) {
         if(this.rightTransformFlags[this.player.pose] == 0) {
            this.graphics.drawImage(Assets.weaponSprites[this.weaponIndex][this.weaponFrames[this.player.pose]], this.player.x + this.player.xOffset + this.playerReach[this.playerForm][this.player.pose] + this.weaponAdjustX[this.weaponIndex][this.player.pose], this.player.y + this.player.yOffset - this.weaponOffsetY[this.playerForm][this.player.pose] + this.weaponAdjustY[this.weaponIndex][this.player.pose] + this.playerYOffsets[this.player.pose], 4 | 32);
         } else {
            this.directGraphics.drawImage(Assets.weaponSprites[this.weaponIndex][this.weaponFrames[this.player.pose]], this.player.x + this.player.xOffset + this.playerReach[this.playerForm][this.player.pose] + this.weaponAdjustX[this.weaponIndex][this.player.pose], this.player.y + this.player.yOffset - this.weaponOffsetY[this.playerForm][this.player.pose] + this.weaponAdjustY[this.weaponIndex][this.player.pose] + this.playerYOffsets[this.player.pose], 4 | 32, this.rightTransforms[this.player.pose]);
         }
      } else if(this.leftTransformFlags[this.player.pose] == 0) {
         this.graphics.drawImage(Assets.weaponSprites[this.weaponIndex][this.weaponFrames[this.player.pose]], this.player.x + this.player.xOffset - this.playerReach[this.playerForm][this.player.pose] - this.weaponAdjustX[this.weaponIndex][this.player.pose], this.player.y + this.player.yOffset - this.weaponOffsetY[this.playerForm][this.player.pose] + this.weaponAdjustY[this.weaponIndex][this.player.pose] + this.playerYOffsets[this.player.pose], 8 | 32);
      } else {
         this.directGraphics.drawImage(Assets.weaponSprites[this.weaponIndex][this.weaponFrames[this.player.pose]], this.player.x + this.player.xOffset - this.playerReach[this.playerForm][this.player.pose] - this.weaponAdjustX[this.weaponIndex][this.player.pose], this.player.y + this.player.yOffset - this.weaponOffsetY[this.playerForm][this.player.pose] + this.weaponAdjustY[this.weaponIndex][this.player.pose] + this.playerYOffsets[this.player.pose], 8 | 32, this.leftTransforms[this.player.pose]);
      }

      // Pose 6 adds effectSprites[0] ahead of the weapon, placed with each weapon's
      // weaponFxOffsetX and weaponFxOffsetY.
      if(this.player.pose == 6) {
         if(side == 0) {
            this.graphics.drawImage(Assets.effectSprites[0], this.player.x + this.player.xOffset + this.playerReach[this.playerForm][this.player.pose] + this.weaponFxOffsetX[this.weaponIndex], this.player.y - this.weaponOffsetY[this.playerForm][this.player.pose] - this.weaponFxOffsetY[this.weaponIndex], 4 | 32);
         } else if(side == 1) {
            this.directGraphics.drawImage(Assets.effectSprites[0], this.player.x + this.player.xOffset - this.playerReach[this.playerForm][this.player.pose] - this.weaponFxOffsetX[this.weaponIndex], this.player.y - this.weaponOffsetY[this.playerForm][this.player.pose] - this.weaponFxOffsetY[this.weaponIndex], 8 | 32, 8192);
         }
      }

      // Pose 9 adds effectSprites[1] 2 px below the player's feet, 33 px back from the weapon
      // position.
      if(this.player.pose == 9) {
         if(side == 1) {
            this.directGraphics.drawImage(Assets.effectSprites[1], this.player.x + this.player.xOffset + this.playerReach[this.playerForm][9] + this.weaponFxOffsetX[this.weaponIndex] - 33, this.player.y + 2, 8 | 32, 8192);
         } else if(side == 0) {
            this.graphics.drawImage(Assets.effectSprites[1], this.player.x + this.player.xOffset - this.playerReach[this.playerForm][9] - this.weaponFxOffsetX[this.weaponIndex] + 33, this.player.y + 2, 4 | 32);
         }
      }

   }

   /**
    * Worlds 0 and 1 tile two layers; worlds 2 and 3 draw a backdrop twice and tile two strips at y
    * 46 and 38; worlds 4 and 5 tile one midground layer.
    */
   private void drawBackground() {
      if(this.worldIndex != 0 && this.worldIndex != 1) {
         if(this.worldIndex != 2 && this.worldIndex != 3) {
            if(this.worldIndex == 4 || this.worldIndex == 5) {
               this.drawTiledImage(Assets.midgroundSprites[this.bgImageA - 4], 0, 88, 0);
            }
         } else {
            this.graphics.drawImage(Assets.backgroundSprites[this.bgImageA], 0, 0, 4 | 16);
            this.graphics.drawImage(Assets.backgroundSprites[this.bgImageA], 0, 57, 4 | 16);
            // Worlds 2 and 3 tile bgImageC every 163 px starting 75 px in, and the midground every
            // 163 px, both following scrollX.
            this.drawTiledImage(Assets.backgroundSprites[this.bgImageC], 75, 163, 46);
            this.drawTiledImage(Assets.midgroundSprites[this.bgImageB - 4], 0, 163, 38);
         }
      } else {
         // Worlds 0 and 1 tile an 88 px layer at the top and a 44 px layer at y 103.
         this.drawTiledImage(Assets.backgroundSprites[this.bgImageA], 0, 88, 0);
         this.drawTiledImage(Assets.backgroundSprites[this.bgImageB], 0, 44, 103);
      }

   }

   /**
    * Draws screenWidth / tileWidth + 2 copies starting from scrollX % tileWidth, which is 0 or
    * negative while scrollX is, so the row covers the screen at any scroll. With width 176, tiles
    * of 44 and scrollX -50, six copies start at -6, 38, 82, 126, 170 and 214.
    */
   private void drawTiledImage(Image image, int x, int tileWidth, int y) {
      for(int i = 0; i < this.screenWidth / tileWidth + 2; ++i) {
         this.graphics.drawImage(image, this.scrollX % tileWidth + tileWidth * i + x, y + this.shakeY, 4 | 16);
      }

   }

   /**
    * The ground strip sits at y 118, or 10 px lower in world 5 to match its lower top limit.
    */
   private void drawGround() {
      if(this.worldIndex == 5) {
         this.drawTiledImage(Assets.groundSprites[this.groundIndex], 0, 44, 128);
      } else {
         this.drawTiledImage(Assets.groundSprites[this.groundIndex], 0, 44, 118);
      }

   }

   /**
    * Seven 25 px columns of staggered heights, black and dark gray, move 6 px a frame. Type 0
    * slides them up from the top and has revealed the screen by frame 60, when the tallest, 360
    * px, has left. Type 1 brings them down from -430 and covers all 208 rows by frame 60.
    */
   private void drawTransition() {
      if(this.inTransition) {
         if(this.transitionType == 0) {
            this.graphics.setColor(0);
            this.graphics.fillRect(75, 0 - this.transitionTimer * 6, 25, 312);
            this.graphics.fillRect(25, 0 - this.transitionTimer * 6, 25, 344);
            this.graphics.fillRect(125, 0 - this.transitionTimer * 6, 25, 344);
            this.graphics.setColor(2236962);
            this.graphics.fillRect(0, 0 - this.transitionTimer * 6, 25, 360);
            this.graphics.fillRect(50, 0 - this.transitionTimer * 6, 25, 328);
            this.graphics.fillRect(100, 0 - this.transitionTimer * 6, 25, 328);
            this.graphics.fillRect(150, 0 - this.transitionTimer * 6, 26, 360);
            // World titles show on every reveal except the first stage's, and after 15 frames they
            // rise with the bars.
            if(this.worldIndex <= 5 && (this.worldIndex != 0 || this.subStage != 0)) {
               if(this.transitionTimer >= 15) {
                  this.graphics.setColor(16777215);
                  this.graphics.drawString(LevelData.titleText[this.worldIndex], this.screenWidth >> 1, 60 - (this.transitionTimer - 15) * 6, 1 | 32);
                  this.graphics.drawString(LevelData.subtitleText[this.worldIndex], this.screenWidth >> 1, 80 - (this.transitionTimer - 15) * 6, 1 | 32);
               } else {
                  this.graphics.setColor(16777215);
                  this.graphics.drawString(LevelData.titleText[this.worldIndex], this.screenWidth >> 1, 60, 1 | 32);
                  this.graphics.drawString(LevelData.subtitleText[this.worldIndex], this.screenWidth >> 1, 80, 1 | 32);
               }
            }
         } else if(this.transitionType == 1) {
            this.graphics.setColor(0);
            this.graphics.fillRect(75, this.transitionTimer * 6 - 430, 25, 312);
            this.graphics.fillRect(25, this.transitionTimer * 6 - 430, 25, 344);
            this.graphics.fillRect(125, this.transitionTimer * 6 - 430, 25, 344);
            this.graphics.setColor(2236962);
            this.graphics.fillRect(0, this.transitionTimer * 6 - 430, 25, 360);
            this.graphics.fillRect(50, this.transitionTimer * 6 - 430, 25, 328);
            this.graphics.fillRect(100, this.transitionTimer * 6 - 430, 25, 328);
            this.graphics.fillRect(150, this.transitionTimer * 6 - 430, 26, 360);
         } else if(this.transitionType == 2) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         }
      }

      // The light column is three nested bands, clipped to a width of 4 + 2 * lightColumnSpread
      // and a height from the top down to player.y - lightColumnGap + 2, and placed according to
      // facing. The clip is reset afterwards.
      if(this.showLightColumn) {
         if(this.player.facingRight) {
            this.graphics.setClip(this.player.x - this.lightColumnSpread - 9, 0, 4 + this.lightColumnSpread * 2, this.player.y - this.lightColumnGap + 2);
            this.graphics.setColor(16773632);
            this.graphics.fillRect(this.player.x - 30, 0, 45, this.player.y + 2);
            this.graphics.setColor(16775065);
            this.graphics.fillRect(this.player.x - 25, 0, 35, this.player.y + 2);
            this.graphics.setColor(16777215);
            this.graphics.fillRect(this.player.x - 15, 0, 15, this.player.y + 2);
         } else {
            this.graphics.setClip(this.player.x - this.lightColumnSpread + 6, 0, 4 + this.lightColumnSpread * 2, this.player.y - this.lightColumnGap + 2);
            this.graphics.setColor(16773632);
            this.graphics.fillRect(this.player.x - 15, 0, 45, this.player.y + 2);
            this.graphics.setColor(16775065);
            this.graphics.fillRect(this.player.x - 10, 0, 35, this.player.y + 2);
            this.graphics.setColor(16777215);
            this.graphics.fillRect(this.player.x, 0, 15, this.player.y + 2);
         }

         this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      }

   }

   /**
    * Revives a fallen enemy off screen at x -60 or 250 with half its previous maxHp and no points,
    * so each return is weaker: 200 becomes 100, then 50.
    */
   private void respawnEnemy(int index) {
      this.enemies[index].controllable = true;
      this.enemies[index].hittable = true;
      this.enemies[index].alive = true;
      this.enemies[index].active = true;
      this.enemies[index].visible = true;
      this.enemies[index].facingFlag = true;
      this.enemies[index].maxHp = this.enemies[index].maxHp / 2;
      this.enemies[index].hp = this.enemies[index].maxHp;
      // nextInt() % 5 lies in -4 to 4, so the left edge is picked when the value is 0 or negative.
      if(this.random.nextInt() % 5 <= 0) {
         this.enemies[index].x = -60;
      } else {
         this.enemies[index].x = 250;
      }

      this.enemies[index].pointValue = 0;
      this.enemies[index].hitState = 0;
      this.enemies[index].mode = 0;
      this.enemies[index].xAdjust = 0;
      // -10 is below the -5 respawn threshold in spawnEnemies, so this enemy is not revived again
      // until a credit gives it a new countdown.
      this.enemies[index].respawnCountdown = -10;
      this.enemies[index].animState = 0;
   }

   /**
    * Reads resources from up to to - 1 into Assets.resourceBytes. Each array is sized from the
    * table, so a file must be at least that long for readFully to succeed. A failure logs, sets
    * loadStatus to 1 and moves on to the next file.
    */
   private void loadResourceChunk(int from, int to) {
      int[] sizes = new int[]{9342, 10222, 10702, 11404, 12792, 4377, 2947, 3354, 4138, 5539, 5839, 6067, 4673, 2915, 1227, 1393, 1583, 1366, 1887, 1367, 1534, 1508, 1647, 1736, 1229, 1259};
      String[] names = new String[]{"z1.c", "z2.c", "z3.c", "b0.c", "b1.c", "b2.c", "xs.c", "xg.c", "d1.c", "d2.c", "d3.c", "d4.c", "d5.c", "dj.c", "w01.c", "w02.c", "w03.c", "w04.c", "w05.c", "w06.c", "w07.c", "w08.c", "w09.c", "w10.c", "w11.c", "w12.c"};

      for(int i = from; i < to; ++i) {
         try {
            Assets.resourceBytes[i] = new byte[sizes[i]];
            this.resourceStream = this.getClass().getResourceAsStream(names[i]);
            new DataInputStream(this.resourceStream).readFully(Assets.resourceBytes[i]);
            this.resourceStream.close();
            this.resourceStream = null;
            this.loadStatus = 0;
         } catch (Exception ex) {
            System.out.println(new StringBuffer().append("createImagecontent:").append(i).append(".png").toString());
            ex.printStackTrace();
            this.loadStatus = 1;
         }
      }

   }

   // Cuts the PNG images packed back to back in one resource; type 0 takes only the first.
   private Image[] loadImages(int index, byte type) {
      // Each row lists the byte lengths of the images packed in one resource, in order. A row's
      // length is the number of images cut, for example 11 poses in rows 0 to 2 and 6 per weapon
      // in rows 14 to 25.
      int[][] sizes = new int[][]{{843, 839, 918, 883, 951, 874, 924, 814, 715, 819, 762}, {1074, 958, 986, 990, 982, 906, 981, 828, 736, 855, 926}, {1181, 1022, 1040, 997, 1054, 945, 993, 847, 755, 874, 994}, {6251, 578, 2656, 1919}, {3154, 5304, 4334}, {1422, 1427, 1528}, {178, 167, 174, 173, 174, 169, 175, 171, 171, 173, 171, 175, 179, 210, 323, 164}, {221, 476, 388, 497, 250, 315, 456, 201, 183, 193, 174}, {593, 674, 871, 829, 683, 244, 244}, {767, 785, 785, 804, 862, 933, 603}, {1098, 1054, 900, 929, 1085, 773}, {875, 930, 845, 758, 862, 1071, 726}, {912, 759, 695, 831, 807, 669}, {254, 455, 231, 369, 697, 186, 372, 171, 180}, {199, 199, 223, 222, 192, 192}, {219, 219, 257, 261, 220, 217}, {256, 257, 273, 282, 255, 260}, {216, 216, 254, 260, 210, 210}, {304, 307, 333, 332, 308, 303}, {216, 216, 252, 259, 214, 210}, {252, 252, 264, 264, 251, 251}, {246, 246, 264, 267, 243, 242}, {268, 268, 289, 285, 269, 268}, {286, 288, 291, 295, 288, 288}, {202, 196, 219, 219, 198, 195}, {202, 202, 231, 235, 196, 193}};
      // Type 0 cuts only the first image; every caller here passes 1, which cuts them all.
      int count = type == 0 ? 1 : sizes[index].length;
      Image[] images = new Image[count];
      int offset = 0;

      try {
         for(int i = 0; i < count; ++i) {
            // Each image starts where the previous one ended, so a wrong length shifts every later
            // image.
            images[i] = Image.createImage(Assets.resourceBytes[index], offset, sizes[index][i]);
            offset += sizes[index][i];
         }

         this.loadStatus = 0;
         return images;
      } catch (Exception ex) {
         System.out.println(new StringBuffer().append("createImage1:").append(index).append(".png").toString());
         ex.printStackTrace();
         this.loadStatus = 100 + index;
      }

      return images;
   }

   /**
    * Reads a fixed byte count per file and wraps it as a Nokia Sound of format 5, the WAV type.
    * Any failure returns null.
    */
   private Sound loadSound(int index) {
      Sound sound = null;
      int[] sizes = new int[]{3460, 4801, 5608, 3871, 5140};
      String[] names = new String[]{"snd1.wav", "snd2.wav", "snd3.wav", "snd4.wav", "snd5.wav"};

      try {
         InputStream stream = this.getClass().getResourceAsStream(names[index]);
         byte[] data = new byte[sizes[index]];
         new DataInputStream(stream).readFully(data);
         sound = new Sound(data, 5);
         stream.close();
         if(sound == null) {
            System.out.println("null");
         }
      } catch (Exception ex) {
         System.out.println("createMusic Error!");
         ex.printStackTrace();
      }

      return sound;
   }

   /**
    * Called before every play, so a new sound cuts off the previous one.
    */
   public void stopAllSounds() {
      // A sound that failed to load, or was released, is null and skipped.
      if(this.soundJump != null) {
         this.soundJump.stop();
      }

      if(this.soundKick != null) {
         this.soundKick.stop();
      }

      if(this.soundHurt != null) {
         this.soundHurt.stop();
      }

      if(this.soundStomp != null) {
         this.soundStomp.stop();
      }

      if(this.soundBlock != null) {
         this.soundBlock.stop();
      }
   }

   /**
    * Raises the player's damage well above setupWorld's floors of 7, 10 and 20, and those floors
    * do not lower it afterwards.
    */
   public void resetStats() {
      this.player.stompDamage = 35;
      this.player.kickDamage = 50;
      this.player.punchDamage = 100;
   }

   /**
    * Stops all five sounds and then drops them. Play sites skip null sounds, so nothing plays
    * until the sounds are loaded again.
    */
   public void releaseSounds() {
      this.stopAllSounds();
      this.soundJump = null;
      this.soundKick = null;
      this.soundHurt = null;
      this.soundStomp = null;
      this.soundBlock = null;
   }
}

/*
 * Runs every world and sub stage of LevelData through GameScreen and checks that spawns match the
 * tables, bosses start within reach, items break, heal, explode, level up and swap weapons, score
 * levels grow the player, cleared stages advance, and the bonus world's four waves run. Each test
 * sets up a screen with GameTestSupport.playing, places the player by hand, steps updates and
 * reads GameScreen's private fields such as items, score and targetIndex by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelDataTest {
   /**
    * The same kinds LevelData names as bosses.
    */
   private static final int[] BOSS_KINDS = {3, 5, 6, 7, 9};

   private static boolean isBoss(Actor enemy) {
      for(int kind : BOSS_KINDS) {
         if(enemy.kind == kind) {
            return true;
         }
      }
      return false;
   }

   /**
    * Each row is read as {in use, type, x, y}, the way the assertions below use it.
    */
   private static int[][] items(GameScreen screen) {
      return (int[][])GameTestSupport.get(screen, "items");
   }

   private static long score(GameScreen screen) {
      return (Long)GameTestSupport.get(screen, "score");
   }

   // Draws every item and enemy, wherever the spawn put it.
   private static void renderAllOnScreen(GameScreen screen) {
      for(int[] item : items(screen)) {
         // An x of 100 puts every item on screen. Enemies are set the same way, and waiting ones
         // are made active, so render draws every one of them.
         item[2] = 100;
      }
      for(Actor enemy : screen.enemies) {
         enemy.x = 100;
         enemy.active = true;
      }
      screen.render();
   }

   @Test
   public void everySubStageAndBonusPhaseSetsUpPlaysAndDraws() {
      // worldSubStageCounts is a private static table, read through the class object.
      byte[][] subStages = (byte[][])GameTestSupport.get(GameScreen.class, "worldSubStageCounts");
      assertEquals(subStages.length, LevelData.enemySpawns.length);
      for(int world = 0; world < subStages.length; ++world) {
         // World 4 lists waves rather than sub stages, so its enemy rows are not compared with the
         // sub stage count.
         if(world != 4) {
            assertEquals(subStages[world].length, LevelData.enemySpawns[world].length);
         }
         assertEquals(subStages[world].length, LevelData.itemSpawns[world].length);
         for(int sub = 0; sub < subStages[world].length; ++sub) {
            GameScreen screen = GameTestSupport.playing(world, sub);
            GameTestSupport.steps(screen, 3);
            String where = "world " + world + " sub stage " + sub;
            if(world == 4) {
               for(int phase = 0; phase < 4; ++phase) {
                  GameTestSupport.set(screen, "bonusPhase", (byte)phase);
                  // Forcing the phase and setting spawnPending makes the next updates spawn that
                  // wave's enemies.
                  GameTestSupport.set(screen, "spawnPending", true);
                  GameTestSupport.steps(screen, 3);
                  assertEquals(LevelData.enemySpawns[4][phase].length, screen.enemies.length);
                  // Only the last wave sets a boss target.
                  assertEquals(phase == 3, GameTestSupport.getInt(screen, "targetIndex") > 0);
                  renderAllOnScreen(screen);
               }
               continue;
            }
            assertEquals(where, LevelData.enemySpawns[world][sub].length, screen.enemies.length);
            // On a world's last sub stage targetIndex is one past the boss's index, and every
            // enemy must already be active, or a waiting one could keep the stage from ending.
            if(sub == subStages[world].length - 1) {
               int target = GameTestSupport.getInt(screen, "targetIndex");
               assertTrue(where + " has a boss", target > 0 && isBoss(screen.enemies[target - 1]));
               for(Actor enemy : screen.enemies) {
                  assertTrue(where + ": every enemy is within reach", enemy.active);
               }
            }
            renderAllOnScreen(screen);
         }
      }
   }

   @Test
   public void itemsBreakHealBlowUpLevelUpAndSwapWeapons() {
      // The tutorial's crate at (60, 190) holds a small heal: a kick breaks it.
      GameScreen screen = GameTestSupport.playing(0, 0);
      // At x 25 on the crate's row, the kicks held with key 1 reach the crate at x 60.
      screen.player.x = 25;
      screen.player.y = 190;
      long score = score(screen);
      GameTestSupport.hold(screen, 1, 12);
      GameTestSupport.steps(screen, 6);
      int[][] items = items(screen);
      assertEquals(0, items[0][0]);
      assertEquals(score + 30, score(screen));
      assertEquals(1, items[2][0]);
      assertEquals(0, items[2][1]);
      // Breaking the crate frees row 0 and adds 30 points; the heal it held appears in row 2 at
      // the crate's x, 60.
      assertEquals(60, items[2][2]);
      // Walking onto the heal heals 25.
      screen.player.hp = 50;
      assertTrue(GameTestSupport.stepUntil(screen, 30, s -> {
         s.keyAction = 6;
         return s.player.hp > 50;
      }));
      screen.keyAction = 0;
      assertEquals(75, screen.player.hp);
      // The heal brings hp from 50 to 75; the score is now 105 above the start, 75 more than after
      // the break.
      assertEquals(score + 105, score(screen));
      // A weapon blow on frame 3 scatters the basket's contents.
      screen.player.x = items[1][2] - 35;
      screen.player.y = items[1][3];
      GameTestSupport.hold(screen, 5, 6);
      GameTestSupport.steps(screen, 6);
      int heals = 0;
      for(int[] item : items) {
         heals += item[0] == 1 && item[1] == 0 ? 1 : 0;
      }
      // The basket's blow leaves three small heals lying on the ground.
      assertEquals(3, heals);

      // The bomb knocks down every enemy on screen.
      screen = GameTestSupport.playing(0, 2);
      screen.enemies[0].x = 150;
      screen.player.x = 320;
      // World 0 sub stage 2 has its bomb at (320, 185); standing there sets it off while the first
      // enemy, moved to x 150, is on screen.
      screen.player.y = 185;
      score = score(screen);
      GameTestSupport.steps(screen, 1);
      assertEquals(5, screen.enemies[0].mode);
      assertEquals(-2, screen.enemies[0].hp);
      assertEquals(score + 500, score(screen));
      // The enemy the bomb knocked down disappears within 120 updates.
      assertTrue(GameTestSupport.stepUntil(screen, 120, s -> !s.enemies[0].visible));

      // The level-up item takes the score to the next target.
      screen = GameTestSupport.playing(1, 1);
      screen.player.x = 200;
      screen.player.y = 150;
      // World 1 sub stage 1 has its level-up item at (200, 150); touching it brings level 1, and
      // max hp becomes 150 plus 15, that is 165.
      GameTestSupport.steps(screen, 2);
      assertEquals(1, GameTestSupport.getInt(screen, "scoreLevel"));
      assertEquals(165, screen.player.maxHp);

      // Key 5 over a lying weapon swaps it for the one carried, with the banner.
      screen = GameTestSupport.playing(0, 1);
      screen.player.x = 300;
      screen.player.y = 150;
      screen.keyAction = 5;
      // Weapon 1 lies at (300, 150) as type 101; key 5 there takes weapon 1, shows banner type 1
      // and leaves type 100, weapon 0, in its place.
      GameTestSupport.steps(screen, 2);
      assertEquals(1, GameTestSupport.getInt(screen, "weaponIndex"));
      assertEquals(1, GameTestSupport.getInt(screen, "bannerType"));
      assertEquals(100, items(screen)[1][1]);
   }

   @Test
   public void scoreRaisesLevelsHpDamageFormLivesAndShots() {
      GameScreen screen = GameTestSupport.playing(0, 1);
      screen.enemies = new Actor[0];
      // scoreTargets[3] is 3000, which passes four targets, 500, 1200, 2000 and 3000, giving level
      // 4.
      GameTestSupport.set(screen, "score", (long)LevelData.scoreTargets[3]);
      GameTestSupport.steps(screen, 4);
      assertEquals(4, GameTestSupport.getInt(screen, "scoreLevel"));
      // Level 4 gives max hp 150 + 4 × 15 = 210 and fills hp to it.
      assertEquals(150 + 4 * 15, screen.player.maxHp);
      assertEquals(screen.player.maxHp, screen.player.hp);
      assertEquals(9, screen.player.stompDamage);
      assertEquals(22, screen.player.punchDamage);
      // Animation 7 is the level-up that shows the light column.
      assertEquals(7, screen.player.anim);
      assertTrue((Boolean)GameTestSupport.get(screen, "showLightColumn"));
      GameTestSupport.steps(screen, 40);
      // Once the level-up has played, the form becomes 1 and control returns.
      assertEquals(1, GameTestSupport.getInt(screen, "playerForm"));
      assertTrue(screen.player.controllable);

      GameTestSupport.set(screen, "score", (long)LevelData.scoreTargets[8]);
      GameTestSupport.steps(screen, 45);
      assertEquals(9, GameTestSupport.getInt(screen, "scoreLevel"));
      assertEquals(2, GameTestSupport.getInt(screen, "playerForm"));
      // scoreTargets[8] is 11000, which gives level 9 and form 2; lives become 2 + 11000 / 6000,
      // that is 3 in integer division.
      assertEquals(2 + LevelData.scoreTargets[8] / 6000, GameTestSupport.getInt(screen, "lives"));
      // At level 9 and full hp a weapon swing sends three shots.
      GameTestSupport.hold(screen, 5, 4);
      int shots = 0;
      // Each shot row starts with an in-use flag, so the sum counts the live shots.
      for(int[] shot : (int[][])GameTestSupport.get(screen, "shots")) {
         shots += shot[0];
      }
      assertEquals(3, shots);
   }

   @Test
   public void aClearedSubStageExitsAndTheBossEndsTheWorld() {
      GameScreen screen = GameTestSupport.playing(0, 1);
      GameTestSupport.killAll(screen);
      // killAll makes every enemy die on the next update, so levelClear follows within five
      // updates.
      assertTrue(GameTestSupport.stepUntil(screen, 5, s -> (Boolean)GameTestSupport.get(s, "levelClear")));
      // Walking right after the clear leaves for sub stage 2.
      assertTrue(GameTestSupport.stepUntil(screen, 200, s -> {
         s.keyAction = 6;
         return s.subStage == 2;
      }));
      screen.keyAction = 0;

      // The boss stage: with the boss left alone, fallen enemies come back weaker and worth nothing.
      screen = GameTestSupport.playing(0, 3);
      int target = GameTestSupport.getInt(screen, "targetIndex");
      Actor boss = screen.enemies[target - 1];
      for(Actor enemy : screen.enemies) {
         if(enemy != boss) {
            enemy.hp = 0;
            enemy.mode = 3;
            // These are the fields killAll sets, here for every enemy but the boss.
            enemy.stateTimer = 1;
         }
      }
      assertTrue(GameTestSupport.stepUntil(screen, 120, s -> {
         for(Actor enemy : s.enemies) {
            if(enemy != boss && enemy.alive) {
               // Only the first living enemy that is not the boss is checked.
               return enemy.maxHp == LevelData.enemyHp[enemy.kind] / 2 && enemy.pointValue == 0;
            }
         }
         return false;
      }));
      // A large hp keeps the player alive through the long wait for the boss's fall and the change
      // of world.
      screen.player.hp = 1000;
      boss.hp = 0;
      boss.mode = 3;
      boss.stateTimer = 1;
      assertTrue(GameTestSupport.stepUntil(screen, 400, s -> s.worldIndex == 1));
      // One more update finishes setting up world 1 at sub stage 0.
      GameTestSupport.steps(screen, 1);
      assertEquals(0, screen.subStage);
      assertFalse(screen.loading);
      assertEquals(LevelData.enemySpawns[1][0].length, screen.enemies.length);
   }

   @Test
   public void theBonusWorldRunsFourWavesWithFallingCratesThenEnds() {
      GameScreen screen = GameTestSupport.playing(4, 0);
      for(int phase = 0; phase < 4; ++phase) {
         assertEquals(phase, GameTestSupport.getInt(screen, "bonusPhase"));
         assertEquals(LevelData.enemySpawns[4][phase].length, screen.enemies.length);
         if(phase == 1) {
            // Four crates fall and leave their contents: two weapons among them.
            GameTestSupport.steps(screen, 60);
            int weapons = 0;
            for(int[] item : items(screen)) {
               weapons += item[0] == 1 && (item[1] == 105 || item[1] == 109) ? 1 : 0;
            }
            assertEquals(2, weapons);
         }
         assertEquals(phase == 3, GameTestSupport.getInt(screen, "targetIndex") > 0);
         // The player gets ample hp each wave before all the enemies are cut down.
         screen.player.hp = 1000;
         GameTestSupport.killAll(screen);
         final int next = phase + 1;
         assertFalse("a 100-update pause follows every wave", GameTestSupport.stepUntil(screen, 99, s -> GameTestSupport.getInt(s, "bonusPhase") == next));
         // The next phase arrives no earlier than 99 updates and no later than 149 updates after
         // the kill.
         assertTrue(GameTestSupport.stepUntil(screen, 50, s -> GameTestSupport.getInt(s, "bonusPhase") == next));
         GameTestSupport.steps(screen, 1);
      }
      // After the fourth wave the game moves on to world 5, the final one.
      assertTrue(GameTestSupport.stepUntil(screen, 200, s -> s.worldIndex == 5));
   }
}

/*
 * Tests the player's walking, attacks and guard, and being hit, and an enemy's hurt, knock-down
 * and death, by running GameScreen headless through GameTestSupport. Each test starts a sub stage
 * with a fixed random seed, cuts the enemies down to one placed beside the player with enemyAt,
 * then sets keyAction or an enemy's animation directly and steps updates, checking position,
 * scroll, hp, modes and animations.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActorTest {
   // Keeps one spawned enemy of the sub stage, standing dx px from the player and facing him.
   private static Actor enemyAt(GameScreen screen, int dx) {
      // Reading enemies[0] before the array is replaced keeps an actor the sub stage's setup has
      // already filled in.
      Actor enemy = screen.enemies[0];
      screen.enemies = new Actor[]{enemy};
      enemy.x = screen.player.x + dx;
      enemy.y = screen.player.y;
      enemy.active = true;
      // A negative dx puts the enemy left of the player, so it faces right toward him; a positive
      // dx faces it left.
      enemy.facingRight = dx < 0;
      enemy.aiState = 0;
      enemy.timer = 100;
      return enemy;
   }

   private static void punch(Actor enemy) {
      // Animation 2 from frame 0 is an enemy punch, whose poses in Actor.animFrames run 0, punch,
      // punch, 0.
      enemy.anim = 2;
      enemy.frame = 0;
   }

   @Test
   public void aHeldKeyWalksAndScrollsAWideSubStageAndAReleasedKeyStops() {
      GameScreen screen = GameTestSupport.playing(0, 1);
      screen.enemies = new Actor[0];
      GameTestSupport.hold(screen, 6, 30);
      // The 30 walking updates are split between moving the player and scrolling the view, so x
      // stays between 84 and 92 while scrollX falls below -30.
      assertTrue(screen.player.x > 84 && screen.player.x < 92);
      assertTrue(GameTestSupport.getInt(screen, "scrollX") < -30);
      int x = screen.player.x;
      int scrollX = GameTestSupport.getInt(screen, "scrollX");
      GameTestSupport.steps(screen, 3);
      assertEquals(x, screen.player.x);
      assertEquals(scrollX, GameTestSupport.getInt(screen, "scrollX"));
      assertEquals(0, screen.player.anim);
      // After the release the player stands in animation 0, but action still holds the last
      // direction, 4.
      assertEquals(4, screen.player.action);
      GameTestSupport.hold(screen, 2, 5);
      assertTrue(screen.player.y < 160);
      // Walking back left near the start of the view scrolls back instead.
      GameTestSupport.hold(screen, 4, 5);
      // Five updates of key 4 scroll back 15, which is 3 px per update, the player's sideways
      // step.
      assertEquals(scrollX + 15, GameTestSupport.getInt(screen, "scrollX"));
      assertFalse(screen.player.facingRight);
   }

   @Test
   public void anAttackKeepsItsFacingAndGivesControlBackAtItsEnd() {
      GameScreen screen = GameTestSupport.playing(0, 1);
      screen.enemies = new Actor[0];
      screen.keyAction = 5;
      GameTestSupport.steps(screen, 1);
      assertEquals(2, screen.player.anim);
      assertFalse(screen.player.controllable);
      // Key 4 pressed during the attack is ignored: the facing and animation 2 stay until the
      // swing ends.
      screen.keyAction = 4;
      GameTestSupport.steps(screen, 3);
      assertTrue(screen.player.facingRight);
      assertEquals(2, screen.player.anim);
      // Animation 2 has six frames; at its end control returns and the still-held key 4 starts a
      // walk facing left.
      GameTestSupport.steps(screen, 4);
      assertTrue(screen.player.controllable);
      assertEquals(1, screen.player.anim);
      assertFalse(screen.player.facingRight);
   }

   @Test
   public void aGuardFacingTheEnemyBlocksItsPunch() {
      GameScreen screen = GameTestSupport.playing(0, 1);
      Actor enemy = enemyAt(screen, 30);
      int hp = screen.player.hp;
      screen.keyAction = 7;
      // Three updates keep the player inside the four-frame guard animation 5 when the punch
      // lands.
      GameTestSupport.steps(screen, 3);
      punch(enemy);
      GameTestSupport.steps(screen, 1);
      assertEquals(hp, screen.player.hp);
      assertEquals(1, screen.player.hitState);
      // Facing away, the guard does not block.
      screen.player.facingRight = false;
      punch(enemy);
      GameTestSupport.steps(screen, 1);
      // The unblocked punch costs the enemy's stompDamage.
      assertEquals(hp - enemy.stompDamage, screen.player.hp);
   }

   @Test
   public void anEnemyPunchHurtsOncePerPunch() {
      GameScreen screen = GameTestSupport.playing(0, 1);
      Actor enemy = enemyAt(screen, 30);
      int hp = screen.player.hp;
      punch(enemy);
      // Four updates span all four punch frames, yet hp falls only once, and the player shows hit
      // animation 8.
      GameTestSupport.steps(screen, 4);
      assertEquals(hp - enemy.stompDamage, screen.player.hp);
      assertEquals(8, screen.player.anim);
      enemyAt(screen, 30);
      punch(enemy);
      GameTestSupport.steps(screen, 4);
      assertEquals(hp - 2 * enemy.stompDamage, screen.player.hp);
   }

   @Test
   public void aKickedPlayerIsKnockedBackAndGetsControlBack() {
      // World 1 sub stage 0 starts with kind 2, the first kind whose kickDamage is not 0 (it is
      // 8).
      GameScreen screen = GameTestSupport.playing(1, 0);
      Actor enemy = enemyAt(screen, 30);
      assertEquals(2, enemy.kind);
      int hp = screen.player.hp;
      int x = screen.player.x;
      enemy.anim = 3;
      // Frame 3 lies among the kick poses of animation 3, so the kick lands on the next update.
      enemy.frame = 3;
      GameTestSupport.steps(screen, 1);
      assertEquals(3, screen.player.mode);
      assertEquals(hp - enemy.kickDamage, screen.player.hp);
      assertFalse(screen.player.controllable);
      screen.keyAction = 6;
      GameTestSupport.steps(screen, 20);
      assertEquals(9, screen.player.anim);
      // Although key 6 is held, the knockback pushes the player away from the enemy on his right,
      // so x falls.
      assertTrue(screen.player.x < x);
      GameTestSupport.steps(screen, 10);
      assertEquals(0, screen.player.mode);
      assertTrue(screen.player.controllable);
      assertEquals(1, screen.player.anim);
   }

   @Test
   public void aHurtOrKnockedDownEnemyGetsUpOrDiesAndPaysItsPoints() {
      GameScreen screen = GameTestSupport.playing(0, 1);
      // Beyond its own attack distance the enemy stands still, within reach of the player's blows.
      Actor enemy = enemyAt(screen, 50);
      // A weapon blow hurts: the enemy plays its hurt animation and stands again.
      screen.keyAction = 5;
      GameTestSupport.steps(screen, 2);
      assertEquals(enemy.maxHp - screen.player.stompDamage, enemy.hp);
      assertEquals(1, enemy.mode);
      screen.keyAction = 0;
      GameTestSupport.steps(screen, 10);
      assertEquals(0, enemy.mode);
      // A kick knocks down; the enemy gets up where it landed.
      enemyAt(screen, 50);
      GameTestSupport.hold(screen, 1, 5);
      assertEquals(2, enemy.mode);
      // Thirty-five updates outlast the 28-frame knock-down animation, and the enemy is back in
      // mode 0.
      GameTestSupport.steps(screen, 35);
      assertEquals(0, enemy.mode);
      assertTrue(enemy.alive);
      // A kick that takes the last hp cuts it down, and its points are paid once.
      enemyAt(screen, 50);
      // score is a private long, read by reflection.
      long score = (Long)GameTestSupport.get(screen, "score");
      GameTestSupport.hold(screen, 1, 5);
      assertEquals(3, enemy.mode);
      GameTestSupport.steps(screen, 45);
      assertFalse(enemy.alive);
      assertFalse(enemy.visible);
      assertEquals(score + enemy.pointValue, (long)(Long)GameTestSupport.get(screen, "score"));
   }
}

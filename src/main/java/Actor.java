/**
 * The player (animation set 0) or one enemy (sets 1 to 5, for enemy sprite sets 0 to 4).
 * GameScreen drives the state; animate steps the animation and the walk.
 */
public final class Actor {
   /**
    * Poses by animation set, animation and frame. Animations 0 (stand) and 1 (walk) loop; 2 to 9
    * play once. Player: 2 and 3 weapon attacks, 4 kick, 5 guard, 6 level-up and respawn, 7 the
    * level-up with the light column, 8 hit, 9 knocked back. Enemies: 2 punch, 3 kick, 4 hurt, 5 and
    * 6 knocked down, ending on the lying pose, 7 dying or dazed.
    */
   static final byte[][][] animFrames = {
         {{0}, {1, 1, 10, 10}, {2, 3, 3, 4, 4, 2}, {5, 6, 6, 6, 5, 2}, {10, 10, 9, 9, 9, 9, 9, 9, 9, 9, 9, 10}, {5, 5, 5, 5},
               {7, 7, 7, 7, 7, 7, 7, 7}, repeat(7, 40, 7, 0), {10, 10, 10}, repeat(10, 12, 8, 14)},
         enemyFrames(2, 3, 3, 3, 4), enemyFrames(2, 3, 4, 5, 6), enemyFrames(2, 3, 4, 4, 5), enemyFrames(2, 3, 4, 5, 6),
         enemyFrames(2, 3, 4, 4, 5)};
   int x;
   int y;
   int xOffset;
   int yOffset;
   int xAdjust;
   int hp;
   int maxHp;
   int stompDamage;
   int kickDamage;
   int punchDamage;
   int reach;
   int range;
   int pointValue;
   byte kind;
   int spriteSet;
   int animSet;
   int anim;
   int frame;
   int pose;
   int animState;
   int action;
   int mode;
   int hitState;
   int aiState;
   byte timer;
   int stateTimer;
   int cooldown;
   int lockTimer;
   int stunBar;
   byte respawnCountdown;
   int dropType;
   boolean alive;
   boolean active;
   boolean visible;
   boolean hittable;
   boolean controllable;
   boolean respawning;
   boolean facingRight;
   boolean facingFlag;
   boolean engaged;
   boolean hitFromRight;
   boolean canMoveUp;
   boolean canMoveDown;
   boolean canMoveLeft;
   boolean canMoveRight;

   // One enemy set's animations from its punch, kick, hurt, daze and lying poses.
   private static byte[][] enemyFrames(int punch, int kick, int hurt, int dazed, int lying) {
      return new byte[][]{{0}, {1, 1, 0, 0}, {0, (byte)punch, (byte)punch, 0}, {0, 0, (byte)kick, (byte)kick, (byte)kick, 0},
            {(byte)hurt, (byte)hurt, (byte)hurt, (byte)hurt}, repeat(hurt, 12, lying, 16), repeat(hurt, 12, lying, 16),
            {(byte)dazed, (byte)dazed, (byte)dazed, (byte)dazed}};
   }

   private static byte[] repeat(int first, int firstCount, int second, int secondCount) {
      byte[] frames = new byte[firstCount + secondCount];
      for(int i = 0; i < frames.length; ++i) {
         frames[i] = (byte)(i < firstCount ? first : second);
      }

      return frames;
   }

   /**
    * Starts the actor idle with the given animation set. Position, kind, sprite set, max hp and
    * the damage values stay.
    */
   void init(int animSet) {
      this.animSet = animSet;
      this.anim = 0;
      this.frame = 0;
      this.pose = 0;
      this.animState = 0;
      this.action = 0;
      this.mode = 0;
      this.hitState = 0;
      this.aiState = 0;
      this.timer = 0;
      this.stateTimer = 0;
      this.cooldown = 0;
      this.lockTimer = 0;
      this.stunBar = 0;
      this.xOffset = 0;
      this.yOffset = 0;
      this.xAdjust = 0;
      this.visible = true;
      this.hittable = true;
      this.controllable = true;
      this.facingFlag = true;
      this.respawnCountdown = -10;
   }

   /**
    * Takes the requested animation for this call and steps one frame. A one-shot animation plays
    * to its last frame unless a higher-numbered one is requested; it is not restarted by the same
    * request at its end. Without a request the actor stands.
    */
   void animate(int state) {
      byte[] frames = animFrames[this.animSet][this.anim];
      boolean playing = this.anim >= 2 && this.frame < frames.length - 1;
      if(playing && state <= this.anim) {
         ++this.frame;
      } else if(state == this.anim) {
         if(this.anim <= 1) {
            this.frame = (this.frame + 1) % frames.length;
         }
      } else {
         this.anim = state;
         this.frame = 0;
      }

      frames = animFrames[this.animSet][this.anim];
      this.pose = frames[this.frame];
      if(this.anim >= 2 && this.frame == frames.length - 1) {
         this.controllable = true;
      }

      if(this.anim == 1) {
         this.walk();
      }

      this.animState = 0;
   }

   // The player steps 3 px sideways, the step of the scroll, and enemies 2 px; both 2 px up or down.
   private void walk() {
      int step = this.animSet == 0 ? 3 : 2;
      if(this.action == 1 && this.canMoveUp) {
         this.y -= 2;
      } else if(this.action == 2 && this.canMoveDown) {
         this.y += 2;
      } else if(this.action == 3 && this.canMoveLeft) {
         this.x -= step;
      } else if(this.action == 4 && this.canMoveRight) {
         this.x += step;
      }
   }
}

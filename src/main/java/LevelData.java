/**
 * The game's tables: texts, scenery, level thresholds, enemy kinds and the spawns of every sub
 * stage.
 */
public final class LevelData {
   // Tutorial hints, in the order updateProgress checks the moves.
   static final String[] hints = {"按6键向右走", "按4键向左走", "按2键向上走", "按8键向下走", "按5键挥动武器", "按1或3键踢腿", "按7或9键防御"};
   static final String[] titleText = {"第一关", "第二关", "第三关", "第四关", "奖励关", "最终关"};
   static final String[] subtitleText = {"城市街头", "港口仓库", "地下赌场", "山间古道", "天降宝箱", "黑帮总部"};
   // Weapon names by weaponIndex, for the "得到..." banner.
   static final String[] weaponNames = {"木棍", "铁管", "短刀", "长剑", "大刀", "战斧", "双节棍", "长枪", "铁锤", "三叉戟", "流星锤", "方天戟"};
   // Per world: background ids 0 to 3 and midground ids 4 to 6 as drawBackground reads them,
   // then the ground id.
   static final byte[][] spriteIds = {{0, 1, 0}, {0, 1, 1}, {2, 4, 3, 2}, {2, 4, 3, 0}, {5, 1}, {6, 2}};
   static final int[] scoreTargets = {500, 1200, 2000, 3000, 4200, 5600, 7200, 9000, 11000, 13500};
   // Enemy kinds 0 to 9; kinds 3, 5, 6, 7 and 9 are bosses.
   static final byte[] enemyImageIndex = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
   static final int[] enemyHp = {30, 40, 50, 120, 60, 150, 180, 200, 70, 240};
   static final int[] enemyScore = {100, 150, 200, 1000, 250, 1500, 2000, 2500, 300, 3000};
   static final int[] enemyStompDamage = {4, 5, 6, 8, 6, 9, 10, 11, 7, 12};
   static final int[] enemyKickDamage = {0, 0, 8, 10, 9, 12, 13, 14, 10, 16};
   static final int[] enemyReach = {44, 44, 48, 50, 52, 54, 54, 56, 48, 56};
   static final int[] enemyRange = {56, 56, 60, 64, 66, 68, 68, 70, 62, 70};
   // Rows {x, y, kind} per world and sub stage; world 4 lists its four waves instead. Enemies past
   // x 230 wait until scrolled near. Last sub stages keep every enemy nearer: one still waiting
   // when the boss falls could never be knocked down, and the stage would not end.
   static final int[][][][] enemySpawns = {
         {{}, {{200, 150, 0}, {260, 180, 0}, {330, 140, 0}}, {{200, 140, 1}, {250, 190, 0}, {380, 160, 1}},
               {{210, 160, 3}, {200, 130, 0}, {215, 195, 0}}},
         {{{200, 150, 2}, {300, 180, 1}, {380, 140, 2}}, {{210, 170, 2}, {260, 130, 4}, {370, 190, 2}},
               {{210, 160, 5}, {200, 135, 2}, {215, 190, 4}}},
         {{{200, 150, 4}, {280, 180, 4}, {360, 140, 2}}, {{210, 160, 8}, {300, 140, 4}, {390, 190, 8}},
               {{210, 160, 6}, {200, 135, 4}, {215, 190, 8}}},
         {{{200, 150, 8}, {300, 180, 2}, {420, 140, 4}, {520, 170, 8}}, {{210, 140, 4}, {330, 190, 8}, {450, 160, 2}, {540, 130, 8}},
               {{210, 160, 7}, {200, 135, 8}, {215, 190, 8}}},
         {{{200, 150, 0}, {215, 185, 1}, {205, 135, 0}}, {{200, 145, 2}, {215, 185, 2}, {210, 165, 4}},
               {{200, 150, 8}, {215, 185, 4}, {205, 135, 8}}, {{210, 160, 6}, {200, 140, 2}, {215, 190, 4}}},
         {{{200, 150, 2}, {320, 180, 4}, {450, 160, 8}, {540, 140, 2}}, {{210, 160, 8}, {330, 140, 8}, {440, 190, 4}, {540, 170, 2}},
               {{200, 170, 4}, {300, 140, 2}, {430, 190, 8}, {530, 150, 4}}, {{210, 150, 8}, {320, 185, 1}, {440, 140, 8}, {540, 170, 4}},
               {{200, 160, 2}, {300, 140, 4}, {420, 185, 8}, {530, 150, 2}}, {{210, 160, 9}, {200, 140, 8}, {215, 190, 4}, {220, 175, 2}}}};
   // Rows {x, y, type, contents}: types 0 small heal, 1 basket, 2 bomb, 3 level-up, 4 and 6
   // crates, 100 plus w weapon w; contents an item type or 100 plus a weapon.
   static final int[][][][] itemSpawns = {
         {{{60, 190, 4, 0}, {120, 185, 1, 0}}, {{150, 190, 4, 0}, {300, 150, 101, 0}}, {{120, 140, 1, 0}, {320, 185, 2, 0}},
               {{100, 190, 4, 0}}},
         {{{250, 190, 6, 0}, {150, 140, 102, 0}}, {{200, 150, 3, 0}}, {{90, 190, 4, 106}}},
         {{{140, 190, 1, 1}, {330, 150, 107, 0}}, {{250, 180, 2, 0}}, {{100, 140, 0, 0}, {130, 190, 4, 0}}},
         {{{250, 190, 4, 103}, {450, 150, 0, 0}}, {{300, 160, 1, 0}, {500, 190, 3, 0}}, {{100, 150, 6, 0}}},
         {{{120, 190, 108, 0}, {60, 140, 0, 0}}},
         {{{260, 190, 4, 110}}, {{300, 150, 1, 0}}, {{350, 190, 2, 0}}, {{250, 160, 0, 0}, {480, 190, 6, 111}},
               {{360, 170, 3, 0}}, {{100, 190, 1, 0}}}};
   static final byte[][] enemyCounts = countRows(enemySpawns);
   static final byte[][] itemCounts = countRows(itemSpawns);

   private LevelData() {
   }

   private static byte[][] countRows(int[][][][] spawns) {
      byte[][] counts = new byte[spawns.length][];
      for(int i = 0; i < spawns.length; ++i) {
         counts[i] = new byte[spawns[i].length];
         for(int n = 0; n < spawns[i].length; ++n) {
            counts[i][n] = (byte)spawns[i][n].length;
         }
      }

      return counts;
   }
}

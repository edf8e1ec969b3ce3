// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
// member the game calls. The phone brings its own; this one stays out of the MIDlet jar.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
   private static final int FLIP_HORIZONTAL = 8192;
   private static final int FLIP_VERTICAL = 16384;
   // MIDP transforms mirror first, then rotate clockwise, indexed by the clockwise quarter turns.
   private static final int[] ROTATIONS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
   private static final int[] MIRRORED = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

   private DirectUtils() {
   }

   public static DirectGraphics getDirectGraphics(final Graphics g) {
      return new DirectGraphics() {
         public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform(manipulation), x, y, anchor);
         }
      };
   }

   // A vertical flip is a horizontal one turned half way round; a counter-clockwise turn of r
   // degrees is a clockwise one of 360 - r.
   static int transform(int manipulation) {
      boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
      boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
      int degrees = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
      int quarters = ((360 - degrees) / 90 + (vertical ? 2 : 0)) % 4;
      return horizontal != vertical ? MIRRORED[quarters] : ROTATIONS[quarters];
   }
}

// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
// member the game calls. The phone brings its own; this one stays out of the MIDlet jar.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
   /**
    * Draws the image with a manipulation: 8192 flips horizontally, 16384 vertically, and 90, 180
    * or 270 rotate counter-clockwise after the flip. The anchor applies to the result.
    */
   void drawImage(Image image, int x, int y, int anchor, int manipulation);
}

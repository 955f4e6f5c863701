// Stand-in for the Nokia UI API's DirectGraphics, which the phone provides and no registry serves:
// only the members that the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 8192;
  int FLIP_VERTICAL = 16384;
  int ROTATE_90 = 90;
  int ROTATE_180 = 180;
  int ROTATE_270 = 270;

  /** Draws the image mirrored or turned counter-clockwise by the manipulation. */
  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  /** MIDP graphics have no alpha: this sets the RGB part. */
  void setARGBColor(int argbColor);
}

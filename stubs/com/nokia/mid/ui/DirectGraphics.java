// Stand-in for the Nokia UI API's DirectGraphics, which the phone provides and no registry serves:
// only the members that the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  /**
   * Draws the image as it is (0), mirrored left-right (8192) or top-bottom (16384), or turned
   * counter-clockwise by 90, 180 or 270 degrees.
   */
  void drawImage(Image img, int x, int y, int anchor, int manipulation);

  /** MIDP graphics have no alpha: this sets the RGB part. */
  void setARGBColor(int argbColor);
}

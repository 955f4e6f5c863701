// Stand-in for the Nokia UI API's DirectUtils, which the phone provides and no registry serves:
// DirectGraphics drawn with MIDP 2.0's Graphics.drawRegion and the Sprite transforms.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
      }

      public void setARGBColor(int argbColor) {
        g.setColor(argbColor & 0xFFFFFF);
      }
    };
  }

  // Nokia turns counter-clockwise, Sprite clockwise.
  private static int transform(int manipulation) {
    switch (manipulation) {
      case 8192: return Sprite.TRANS_MIRROR;
      case 16384: return Sprite.TRANS_MIRROR_ROT180;
      case 90: return Sprite.TRANS_ROT270;
      case 180: return Sprite.TRANS_ROT180;
      case 270: return Sprite.TRANS_ROT90;
      default: return Sprite.TRANS_NONE;
    }
  }
}

/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no package registry serves.
 * Only the member the game calls: drawImage with a flip, done by Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;

    private final Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    /** Draws the whole image at x, y, mirrored by the flip bits of manipulation. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation)
    {
        int transform = Sprite.TRANS_NONE;
        switch (manipulation & (FLIP_HORIZONTAL | FLIP_VERTICAL))
        {
            case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
            case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case FLIP_HORIZONTAL | FLIP_VERTICAL: transform = Sprite.TRANS_ROT180; break;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}

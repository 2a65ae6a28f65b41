/*
 * Loads the sprite strip once and works out where each frame starts, so draw can cut out any frame
 * by index. SIZES holds {width, height} per frame, and LAYOUT holds the fixed screen coordinates
 * that other classes read through getLayout. face picks which face the footer frame shows.
 */
package com.nokia.mid.appl.backgammon;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The frames of /sprites.png, a strip in frame order, and the screen layout for 176 x 220. Frames
 * 47-54 are the faces, one of which is drawn in the footer (frame 44).
 */
public class Sprites {
    private static final int[] SIZES = {
        24, 72, 24, 72, 6, 10, 6, 10, 6, 10, 6, 10, 6, 10, 6, 10, 6, 10, 6, 10, 6, 10, 6, 10,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
        20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
        20, 20, 20, 20, 20, 20, 24, 184, 4, 184, 4, 184, 176, 4, 176, 4, 176, 28, 10, 4, 10, 4,
        20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20
    };

    // 0 point pair width, 1 bar x, 2 board top, 3 left half x, 4/5 checker size, 6 bar width,
    // 7/8 screen size, 9 usage mark height, 10 point width, 12/13 die size, 14/15 dice marker
    // x/y, 16 right half x, 19 board height, 20 footer top, 21 marker margin, 22 point height,
    // 23 stack gap, 24/25 digit size, 26 count gap, 27 count margin, 28 preview gap,
    // 30 digit gap, 31/33 preview y/x, 32 preview die height, 34/35 frame width/height
    private static final int[] LAYOUT = {
        24, 76, 4, 4, 12, 12, 24, 220, 176, 4, 12, 0, 20, 20, 76, 70, 100, 0, 0, 184,
        192, 2, 72, 0, 6, 10, 2, 8, 10, 0, 1, 72, 20, 78, 4, 4
    };

    private static Sprites instance;
    private Image image;
    /**
     * Left edge of each frame in the strip, one entry per SIZES pair.
     */
    private int[] x = new int[SIZES.length / 2];
    private byte face;

    private Sprites() {
        try {
            image = Image.createImage("/sprites.png");
        } catch(IOException e) {
            throw new RuntimeException(e.toString());
        }
        for( int i = 1; i < x.length; i++ ) {
            // Each frame starts where the previous one ends, e.g. x[1] = 24, x[2] = 48, x[3] = 54;
            // a frame of width 0 takes no columns.
            x[i] = x[i - 1] + SIZES[2 * i - 2];
        }
    }

    public static synchronized Sprites getInstance() {
        if( instance == null ) {
            instance = new Sprites();
        }
        return instance;
    }

    public int[] getLayout() {
        // The array itself is returned, not a copy.
        return LAYOUT;
    }

    public void setFace(byte face) {
        this.face = face;
    }

    public void draw(Graphics g, byte frame, int cx, int cy) {
        // cx and cy are the top-left corner, not the centre, because of the TOP | LEFT anchor.
        g.drawRegion(image, x[frame], 0, SIZES[2 * frame], SIZES[2 * frame + 1],
                     Sprite.TRANS_NONE, cx, cy, Graphics.TOP | Graphics.LEFT);
        if( frame == 44 ) {
            // The footer frame also draws face frame 47 + face, centred on the screen width at
            // (176 - 20) / 2 = 78 and 4 pixels lower.
            draw(g, (byte)(47 + face), (LAYOUT[8] - 20) / 2, cy + 4);
        }
    }
}

/*
 * Paints the shop that opens after a round into an off-screen image and reads single pixels, to
 * check that the intro reveals its text rows one at a time and that the list's description changes
 * with the selection.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ShopScreenTest {
   private GameScreen screen;
   private Image image;

   @Before
   public void setUp() throws Exception {
      this.screen = Host.newScreen();
      this.image = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight);
      Host.endRound(this.screen);
   }

   private int[] paintedPixels(int x, int y, int width, int height) {
      this.screen.paint(this.image.getGraphics());
      int[] pixels = new int[width * height];
      this.image.getRGB(pixels, 0, width, x, y, width, height);
      return pixels;
   }

   /**
    * Whether the painted pixel at x differs from the background in the middle of text row 0..2.
    */
   private boolean rowShowsAt(int row, int x) {
      // The top-left pixel is taken as the background colour, and row n is sampled at y = 100 + 20
      // × n, so row 1 is sampled at y 120.
      int[] background = this.paintedPixels(0, 0, 1, 1);
      return this.paintedPixels(x, 100 + 20 * row, 1, 1)[0] != background[0];
   }

   @Test
   public void introRevealsItsRowsOneAfterAnother() {
      Host.frames(this.screen, 5);
      assertTrue(this.rowShowsAt(0, 95));
      assertFalse(this.rowShowsAt(1, 95));
      // Row 1 is not yet drawn after 5 frames, and it appears within 30 more.
      Host.frames(this.screen, 30);
      assertTrue(this.rowShowsAt(1, 95));
      assertFalse(this.rowShowsAt(2, 95));
   }

   @Test
   public void listShowsTheSelectedItemsDescription() {
      Host.press(this.screen, -6);
      int height = GameScreen2.smallFont.getHeight();
      // The strip from x 155 to 294, one small-font line high from y 106, is compared as text of
      // its pixels before and after the move.
      int[] first = this.paintedPixels(155, 106, 140, height);
      Host.press(this.screen, -2);
      assertNotEquals(Arrays.toString(first), Arrays.toString(this.paintedPixels(155, 106, 140, height)));
   }
}

/*
 * Base for screens driven by GameCanvas. It holds, as statics, the key state and screen size that
 * every screen shares. It also has helpers that draw cells of sprite-sheet images through a
 * temporary clip, draw numbers from digit strips, load PNG images and play one looping MIDI track
 * at a time. Subclasses supply update, which the canvas thread calls each frame, and paint, which
 * runs on each repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public abstract class GameScreen2 {
   /**
    * These sizes restore the clip after each clipped draw, so afterwards the clip always spans
    * this size from the old clip origin.
    */
   public static int screenWidth = 320;
   public static int screenHeight = 240;
   public static int lastKey = 0;
   public static boolean keyHandled;
   /**
    * Set while a popup waits to be acknowledged. The next key press clears it instead of being
    * recorded as lastKey.
    */
   public static boolean actionPending;
   public static boolean pauseFlag;
   public byte mode;
   private static Player musicPlayer = null;
   public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

   public void onShow() {
   }

   public void onHide() {
   }

   public final void playMusic(String name) {
      try {
         // Any previous player is closed first so only one track plays. A loop count of -1 repeats
         // the track indefinitely.
         if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
         }

         musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
         musicPlayer.setLoopCount(-1);
         musicPlayer.prefetch();
         musicPlayer.start();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void stopMusic() {
      try {
         if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.gc();
      Thread.yield();
   }

   public static final void drawNumber(Graphics g, Image digits, int digitWidth, int digitHeight, int srcY, int value, int x, int y) {
      // A negative value draws cell 10 of row 0 one digit width left of x, and digits then start
      // at x. For -42 with width 8 and x 100, the sign is at 92, the 4 at 100 and the 2 at 108.
      if (value < 0) {
         drawClippedAt(digits, 10 * digitWidth, 0, x - digitWidth, y, digitWidth, digitHeight, g);
      }

      String text = String.valueOf(Math.abs(value));

      for(int pos = text.length(); pos > 0; --pos) {
         drawClippedAt(digits, Integer.parseInt(text.substring(pos - 1, pos)) * digitWidth, srcY, x - digitWidth + digitWidth * pos, y, digitWidth, digitHeight, g);
      }

   }

   public static final void drawNumberCentered(Graphics g, Image digits, int digitWidth, int digitHeight, int srcY, int value, int x, int y) {
      String text = String.valueOf(Math.abs(value));

      // Places the last digit at x plus one digit width and earlier digits to its left, so the
      // number ends at a fixed spot. With width 8 and x 171, 305 draws at 163, 171 and 179. The
      // sign is dropped.
      for(int pos = text.length(); pos > 0; --pos) {
         drawClippedAt(digits, Integer.parseInt(text.substring(pos - 1, pos)) * digitWidth, srcY, x + digitWidth * pos - digitWidth * (text.length() - 1), y, digitWidth, digitHeight, g);
      }

   }

   public static final Image loadImage(String name) {
      try {
         // Returns null, after printing the name, when the image cannot be loaded.
         return Image.createImage("/XL/" + name + ".png");
      } catch (Exception e) {
         System.out.println("找不到" + name);
         e.printStackTrace();
         return null;
      }
   }

   public abstract void update();

   public abstract void paint(Graphics g);

   /**
    * The clip limits drawing to one width-by-height cell, and the image is shifted so cell (frame,
    * row) lands there. Afterwards the clip is a screen-sized rectangle at the previous origin.
    */
   public static final void drawClipped(Image image, int frame, int x, int y, int width, int height, int row, Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      g.setClip(x, y, width, height);
      g.drawImage(image, x - frame * width, y - row * height, Graphics.TOP | Graphics.LEFT);
      g.setClip(clipX, clipY, screenWidth, screenHeight);
   }

   public static final void drawClippedAt(Image image, int srcX, int srcY, int x, int y, int width, int height, Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      g.setClip(x, y, width, height);
      // srcX and srcY are pixel offsets into the image, unlike the cell indices taken by
      // drawClipped.
      g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
      g.setClip(clipX, clipY, screenWidth, screenHeight);
   }

   public static final void drawRegionFlipped(Image image, int frame, int x, int y, int width, int height, Graphics g, boolean flip) {
      // Frame 100 draws nothing.
      if (frame != 100) {
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         g.setClip(x, y, width, height);
         if (flip) {
            // Takes cell frame from the top row and mirrors it horizontally when flip is set.
            g.drawRegion(image, frame * width, 0, width, height, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawRegion(image, frame * width, 0, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
         }

         g.setClip(clipX, clipY, screenWidth, screenHeight);
      }
   }

   public static int mapKey(int keyCode) {
      // Keypad 2, 8, 4, 6 and 5 become -1, -2, -3, -4 and -5, so they share handling with those
      // codes. Other codes pass through unchanged.
      switch(keyCode) {
      case Canvas.KEY_NUM2:
         return -1;
      case Canvas.KEY_NUM4:
         return -3;
      case Canvas.KEY_NUM5:
         return -5;
      case Canvas.KEY_NUM6:
         return -4;
      case Canvas.KEY_NUM8:
         return -2;
      default:
         return keyCode;
      }
   }

   static {
      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
   }
}

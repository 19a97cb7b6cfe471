/*
 * Drives a GameScreen2 from its own thread. Each loop step updates the screen, asks for a repaint
 * and sleeps for the rest of a frameDelay-millisecond frame. Key and visibility events are
 * forwarded to the static state and hooks in GameScreen2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
   public static GameScreen2 screen = null;
   public static long frameStart;
   public static long frameTime;
   public static int frameDelay = 40;

   public GameCanvas() {
      GameMIDlet.running = true;
      screen = new GameScreen();
      this.setFullScreenMode(true);
      (new Thread(this)).start();
   }

   public final void paint(Graphics g) {
      screen.paint(g);
   }

   public final void run() {
      try {
         while(GameMIDlet.running) {
            frameStart = System.currentTimeMillis();
            screen.update();
            this.repaint();
            frameTime = System.currentTimeMillis() - frameStart;
            // Sleeps out the rest of the frame. A step taking 15 ms sleeps 25 ms, and one taking
            // 40 ms or more still sleeps 10 ms.
            frameTime = frameTime < frameDelay ? frameDelay - frameTime : 10L;
            Thread.sleep(frameTime);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void keyPressed(int keyCode) {
      // A press while a popup is pending only dismisses it, and the key itself is not recorded.
      if (GameScreen2.actionPending) {
         GameScreen2.actionPending = false;
      } else {
         GameScreen2.keyHandled = false;
         GameScreen2.lastKey = keyCode;
      }
   }

   public final void keyReleased(int keyCode) {
      GameScreen2.lastKey = 0;
   }

   public final void hideNotify() {
      screen.onHide();
   }

   public final void showNotify() {
      screen.onShow();
   }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator with no display, the way the tests' host runs it, and hands
 * a screen keys and frames the way GameCanvas does.
 */
final class Host {
   static GameCanvas canvas;

   private Host() {
   }

   static GameCanvas start() throws Exception {
      Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
      long end = System.currentTimeMillis() + 10000L;
      while (true) {
         MIDlet midlet = MIDletBridge.getCurrentMIDlet();
         if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
            return (GameCanvas)Display.getDisplay(midlet).getCurrent();
         }
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("GameMIDlet showed no GameCanvas");
         }
         Thread.sleep(20L);
      }
   }

   /**
    * A new GameScreen at stage 0 with nothing bought. The MIDlet's own frame loop is ended first,
    * so that only the test runs frames.
    */
   static GameScreen newScreen() throws Exception {
      if (canvas == null) {
         canvas = start();
         GameMIDlet.running = false;
         Thread.sleep(200L);
      }
      GoldMinerGame.score = 0;
      GoldMinerGame.dynamiteCount = 0;
      GoldMinerGame.diggerLevel = 0;
      GoldMinerGame.hasCage = false;
      GoldMinerGame.hasAnimalFactory = false;
      GoldMinerGame.hasTreasureMirror = false;
      GoldMinerGame.hasBait = false;
      GoldMinerGame.hasSpinach = false;
      GoldMinerGame.hasChanceBag = false;
      GoldMinerGame.hasLuck = false;
      GameScreen2.actionPending = false;
      GameScreen2.lastKey = 0;
      GameScreen2.keyHandled = true;
      return new GameScreen();
   }

   /**
    * Moves the round's clock past its 60 s, so the next frames end the round and open the shop.
    */
   static void endRound(GameScreen screen) {
      screen.game.startTime -= 61000L;
      frames(screen, 2);
   }

   static void frames(GameScreen screen, int count) {
      for (int i = 0; i < count; ++i) {
         screen.update();
      }
   }

   /**
    * One press and release with one frame between them.
    */
   static void press(GameScreen screen, int key) {
      canvas.keyPressed(key);
      screen.update();
      canvas.keyReleased(key);
   }

   /**
    * Fire pressed anew on each frame, so each pull starts at the angle where the last one ended.
    */
   static void holdFire(GameScreen screen, int count) {
      for (int i = 0; i < count; ++i) {
         press(screen, -5);
      }
   }
}

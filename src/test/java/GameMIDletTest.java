/*
 * Runs the real MIDlet in the headless emulator and checks its frame loop, its resume and its
 * shutdown from outside.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMIDletTest {
   @Test
   public void startShowsTheCanvasWhoseLoopRunsTheGameScreen() throws Exception {
      GameCanvas canvas = Host.start();
      assertSame(GameScreen.class, GameCanvas.screen.getClass());
      GoldMinerGame game = ((GameScreen)GameCanvas.screen).game;
      Thread.sleep(400L);
      long first = game.timeLeft;
      Thread.sleep(400L);
      // The clock starts near 60000 ms, so it is still above 50000 here, and it falls between the
      // two reads only if the MIDlet's own loop is updating the screen.
      assertTrue(first > 50000L && game.timeLeft < first);

      // A resume shows the same canvas and screen; destroyApp ends the loop.
      GameMIDlet midlet = (GameMIDlet)MIDletBridge.getCurrentMIDlet();
      GameScreen2 screen = GameCanvas.screen;
      midlet.pauseApp();
      midlet.startApp();
      assertSame(canvas, Display.getDisplay(midlet).getCurrent());
      assertSame(screen, GameCanvas.screen);
      assertTrue(GameMIDlet.running);
      // The loop ends once this flag is false.
      midlet.destroyApp(true);
      assertFalse(GameMIDlet.running);
   }
}

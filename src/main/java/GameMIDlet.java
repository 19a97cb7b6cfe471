import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
   /**
    * GameCanvas sets this and its frame loop runs while it stays true.
    */
   public static volatile boolean running;
   private GameCanvas canvas;

   public void startApp() {
      // A resume after pauseApp shows the same canvas again, so only one frame loop ever runs.
      if (this.canvas == null) {
         this.canvas = new GameCanvas();
      }

      Display.getDisplay(this).setCurrent(this.canvas);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      running = false;
   }
}

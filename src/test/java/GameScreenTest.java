/*
 * Drives a GameScreen frame by frame through Host, with the MIDlet's own loop stopped, and checks
 * hook scoring, charges, the round's end, shop buying, the stage order after the shop, painting
 * and the music. Host.newScreen clears score, charges and perks before each test, so no test
 * depends on another's purchases.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.sampled.SourceDataLine;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameScreenTest {
   private GameScreen screen;

   @Before
   public void setUp() throws Exception {
      this.screen = Host.newScreen();
   }

   /**
    * 35 frames swing the hook from 20 to 90 degrees, straight down onto stage 0's 20-point stone.
    */
   private void fireDown() {
      Host.frames(this.screen, 35);
      Host.press(this.screen, -5);
   }

   @Test
   public void pulledItemAddsItsValueWhenTheHookReturns() {
      // After 40 frames the hook is still out, so nothing has been scored; the stone's 20 points
      // land within the next 60 frames.
      this.fireDown();
      Host.frames(this.screen, 40);
      assertEquals(0, GoldMinerGame.score);
      Host.frames(this.screen, 60);
      assertEquals(20, GoldMinerGame.score);
   }

   @Test
   public void diggerReelsFasterAndTheMirrorAddsFive() {
      // With the digger at level 2 the same stone is back within 40 frames, and the mirror lifts
      // its 20 to 25.
      GoldMinerGame.diggerLevel = 2;
      GoldMinerGame.hasTreasureMirror = true;
      this.fireDown();
      Host.frames(this.screen, 40);
      assertEquals(25, GoldMinerGame.score);
   }

   @Test
   public void chargeSpentWhileReelingDestroysTheItemWithNoScore() {
      GoldMinerGame.dynamiteCount = 1;
      // The charge press supplies the 35th frame, so the fire that follows leaves at the same
      // angle as in fireDown; with no hook out, the count stays 1.
      Host.frames(this.screen, 34);
      Host.press(this.screen, -1);
      assertEquals(1, GoldMinerGame.dynamiteCount);
      Host.press(this.screen, -5);
      // By 25 frames later the stone is being reeled in, so this press spends the charge.
      Host.frames(this.screen, 25);
      Host.press(this.screen, -1);
      assertEquals(0, GoldMinerGame.dynamiteCount);
      // The same shot again finds the stone gone, reaches the water and comes back empty.
      Host.holdFire(this.screen, 60);
      Host.frames(this.screen, 150);
      assertEquals(0, GoldMinerGame.score);
   }

   @Test
   public void clockRunOutOpensTheShopWithThePerksExpired() {
      // Score and charges are set to values the round's end must keep, and bait and digger to
      // values it must clear.
      GoldMinerGame.score = 300;
      GoldMinerGame.dynamiteCount = 2;
      GoldMinerGame.hasBait = true;
      GoldMinerGame.diggerLevel = 2;
      Host.frames(this.screen, 5);
      assertNull(this.screen.shop);
      Host.endRound(this.screen);
      assertNotNull(this.screen.shop);
      assertFalse(GoldMinerGame.hasBait);
      assertEquals(0, GoldMinerGame.diggerLevel);
      assertEquals(300, GoldMinerGame.score);
      assertEquals(2, GoldMinerGame.dynamiteCount);
   }

   @Test
   public void shopSellsForTheScoreOnceAPerkAndOnlyWhatItCanPay() {
      Host.endRound(this.screen);
      GoldMinerGame.score = 200;
      // After -6, fire buys dynamite for 100 of the 200.
      Host.press(this.screen, -6);
      Host.press(this.screen, -5);
      assertEquals(100, GoldMinerGame.score);
      assertEquals(1, GoldMinerGame.dynamiteCount);
      // A move alone spends nothing.
      Host.press(this.screen, -2);
      assertEquals(100, GoldMinerGame.score);
      Host.press(this.screen, -2);
      Host.press(this.screen, -5);
      assertEquals(50, GoldMinerGame.score);
      assertTrue(GoldMinerGame.hasCage);
      // Fire on the cage that is already owned leaves the score at 50.
      Host.press(this.screen, 0);
      Host.press(this.screen, -5);
      assertEquals(50, GoldMinerGame.score);
      // With 50 left, this fire buys nothing and the animal factory stays unowned.
      Host.press(this.screen, 0);
      Host.press(this.screen, -2);
      Host.press(this.screen, -5);
      assertEquals(50, GoldMinerGame.score);
      assertFalse(GoldMinerGame.hasAnimalFactory);
      // Stage 1 unlocks three items, so down from the third comes back to dynamite.
      GoldMinerGame.score = 100;
      Host.press(this.screen, 0);
      Host.press(this.screen, -2);
      Host.press(this.screen, -5);
      assertEquals(2, GoldMinerGame.dynamiteCount);
   }

   @Test
   public void leavingTheShopStartsTheNextStageAndStageSixIsFollowedByZero() {
      Host.endRound(this.screen);
      // A -7 straight from the first shop screen leaves the shop and starts stage 1.
      Host.press(this.screen, -7);
      assertNull(this.screen.shop);
      assertEquals(1, this.screen.stage);
      this.screen.beginStage((byte)6);
      Host.endRound(this.screen);
      // After -6, the first -7 keeps the shop open and only the second one leaves it, wrapping
      // stage 6 to 0.
      Host.press(this.screen, -6);
      Host.press(this.screen, -7);
      assertNotNull(this.screen.shop);
      Host.press(this.screen, -7);
      assertEquals(0, this.screen.stage);
      Host.frames(this.screen, 1);
      // One frame into the new round, less than a second of the 60000 ms has been used, so the
      // clock started afresh.
      assertTrue(this.screen.game.timeLeft > 59000L);
   }

   @Test
   public void everyStageAndBothShopStatesPaint() {
      // Every paint goes into one full-screen image, so any stage or shop state that throws while
      // drawing fails the test.
      Image image = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight);
      for (byte stage = 0; stage <= 6; ++stage) {
         this.screen.beginStage(stage);
         Host.frames(this.screen, 3);
         this.screen.paint(image.getGraphics());
      }
      Host.endRound(this.screen);
      this.screen.paint(image.getGraphics());
      // The shop is painted once on its intro and again in the list after a purchase.
      Host.press(this.screen, -6);
      Host.press(this.screen, -5);
      this.screen.paint(image.getGraphics());
   }

   /**
    * This machine has no sound device, so the synthesizer is handed a line that takes what it
    * plays and drops it, at the pace of a real one, before the MIDlet starts.
    */
   @BeforeClass
   public static void giveTheSynthesizerALine() throws Exception {
      Field testline = Class.forName("com.sun.media.sound.SoftSynthesizer").getDeclaredField("testline");
      testline.setAccessible(true);
      testline.set(null, Proxy.newProxyInstance(null, new Class<?>[]{SourceDataLine.class}, (line, method, args) -> {
         Class<?> type = method.getReturnType();
         if (method.getName().equals("write")) {
            // Each write sleeps one millisecond per 176 bytes, so 17600 bytes take 100 ms, and it
            // reports the whole length as written.
            Thread.sleep((Integer)args[2] / 176L);
            return args[2];
         }
         // Every other call returns the zero value of its primitive return type, read from a new
         // one-element array, so false or 0, and null for void or object types.
         return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
      }));
   }

   private static Player music() throws Exception {
      // The static musicPlayer field is read by reflection; it is null while no tune plays.
      Field player = GameScreen2.class.getDeclaredField("musicPlayer");
      player.setAccessible(true);
      return (Player)player.get(null);
   }

   private static void show(Displayable displayable, boolean playing) throws Exception {
      Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(displayable);
      // Polls every 20 ms, at most 100 times, until the player appears or is gone as wanted, and
      // returns either way after that.
      for (int i = 0; i < 100 && (music() != null) != playing; ++i) {
         Thread.sleep(20L);
      }
   }

   @Test
   public void theTunePlaysWhileTheGameShowsAndStopsWhileAnotherScreenDoes() throws Exception {
      // The canvas has been showing since the start, so its tune is already playing. Another
      // screen closes that player and clears the field, and showing the canvas again starts a new
      // player rather than reusing the closed one.
      Player first = music();
      assertEquals(Player.STARTED, first.getState());
      show(new Form("other"), false);
      assertNull(music());
      assertEquals(Player.CLOSED, first.getState());
      show(Host.canvas, true);
      assertNotSame(first, music());
      assertEquals(Player.STARTED, music().getState());
   }
}

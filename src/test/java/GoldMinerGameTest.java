import static org.junit.Assert.assertEquals;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GoldMinerGameTest {
   private GameScreen screen;
   private Random random;

   @Before
   public void setUp() throws Exception {
      Host.newScreen();
   }

   /**
    * A fresh screen on the stage lets the swing run for the given frames, then holds fire, so every
    * pull leaves at the same angle, and lets the last pull finish. Returns the score it made.
    */
   private int play(int stage, int swingFrames, int fireFrames) {
      int before = GoldMinerGame.score;
      this.screen = new GameScreen();
      this.screen.beginStage((byte)stage);
      if (this.random != null) {
         this.screen.game.random = this.random;
      }
      Host.frames(this.screen, swingFrames);
      Host.holdFire(this.screen, fireFrames);
      Host.frames(this.screen, 400);
      return GoldMinerGame.score - before;
   }

   @Test
   public void questionBagPaysFiftyOrWithTheLuckyNecklaceAChargeOrFiftyPlusTheDice() {
      assertEquals(50, this.play(5, 17, 1));
      GoldMinerGame.hasLuck = true;
      // The first dice of seed 1 is 25 and of seed 2 is 79.
      this.random = new Random(1L);
      assertEquals(0, this.play(5, 17, 1));
      assertEquals(1, GoldMinerGame.dynamiteCount);
      this.random = new Random(2L);
      assertEquals(129, this.play(5, 17, 1));
      assertEquals(1, GoldMinerGame.dynamiteCount);
   }

   @Test
   public void fishFromTheWaterPaysOnlyWithTheBait() {
      // At 90 degrees the second pull, past the stone, leaves the bottom.
      int without = this.play(0, 35, 100);
      GoldMinerGame.hasBait = true;
      assertEquals(200, this.play(0, 35, 100) - without);
   }

   @Test
   public void liftedAnimalsPayOnlyWithTheAnimalFactory() {
      int elephant = this.play(1, 20, 100);
      int giraffe = this.play(1, 40, 115);
      GoldMinerGame.hasAnimalFactory = true;
      assertEquals(200, this.play(1, 20, 100) - elephant);
      assertEquals(200, this.play(1, 40, 115) - giraffe);
   }

   @Test
   public void robberIsCaughtWhereItWalksAndCostsFiftyWithoutAPerk() {
      GoldMinerGame.score = 100;
      assertEquals(-50, this.play(3, 660, 1));
      assertEquals(-50, this.play(5, 33, 1));
      GoldMinerGame.score = 30;
      GoldMinerGame.hasSpinach = true;
      assertEquals(500, this.play(3, 660, 1));
      GoldMinerGame.hasSpinach = false;
      GoldMinerGame.score = 0;
      assertEquals(0, this.play(3, 660, 1));
      // Play that goes on with setState(1) after releaseImages draws the catch and its popup.
      GoldMinerGame.score = 100;
      this.screen = new GameScreen();
      this.screen.beginStage((byte)3);
      this.screen.game.releaseImages();
      this.screen.game.setState((byte)1);
      Host.frames(this.screen, 660);
      Host.holdFire(this.screen, 1);
      Graphics g = Image.createImage(GameScreen2.screenWidth, GameScreen2.screenHeight).getGraphics();
      for (int i = 0; i < 400; ++i) {
         this.screen.update();
         this.screen.paint(g);
      }
      assertEquals(50, GoldMinerGame.score);
   }

   @Test
   public void hookedBirdPaysOnlyWithTheAnimalFactory() {
      assertEquals(0, this.play(3, 40, 25));
      GoldMinerGame.hasAnimalFactory = true;
      assertEquals(200, this.play(3, 40, 25));
   }

   @Test
   public void bagPaysFiveOrWithTheChanceBagTenSecondsOrTwoHundred() {
      int without = this.play(6, 38, 60);
      GoldMinerGame.hasChanceBag = true;
      // The first roll of seed 1 is odd and of seed 3 even.
      this.random = new Random(1L);
      assertEquals(-5, this.play(6, 38, 60) - without);
      assertEquals(70000L, this.screen.game.timeLimit);
      this.random = new Random(3L);
      assertEquals(195, this.play(6, 38, 60) - without);
   }
}

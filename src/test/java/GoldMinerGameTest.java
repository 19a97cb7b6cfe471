import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GoldMinerGameTest {
   private GameScreen screen;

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
      Host.frames(this.screen, swingFrames);
      Host.holdFire(this.screen, fireFrames);
      Host.frames(this.screen, 400);
      return GoldMinerGame.score - before;
   }

   @Test
   public void fishFromTheWaterPaysOnlyWithTheBait() {
      // At 90 degrees the second pull, past the stone, leaves the bottom.
      int without = this.play(0, 35, 100);
      GoldMinerGame.hasCharm = true;
      assertEquals(200, this.play(0, 35, 100) - without);
   }

   @Test
   public void liftedAnimalsPayOnlyWithTheAnimalFactory() {
      int elephant = this.play(1, 20, 100);
      int giraffe = this.play(1, 40, 115);
      GoldMinerGame.hasTalisman = true;
      assertEquals(200, this.play(1, 20, 100) - elephant);
      assertEquals(200, this.play(1, 40, 115) - giraffe);
   }

   @Test
   public void robberIsCaughtWhereItWalksAndCostsFiftyWithoutAPerk() {
      GoldMinerGame.score = 100;
      assertEquals(-50, this.play(3, 660, 1));
      assertEquals(-50, this.play(5, 33, 1));
      GoldMinerGame.score = 30;
      GoldMinerGame.hasDouble = true;
      assertEquals(500, this.play(3, 660, 1));
      GoldMinerGame.hasDouble = false;
      GoldMinerGame.score = 0;
      assertEquals(0, this.play(3, 660, 1));
   }

   @Test
   public void hookedBirdPaysOnlyWithTheAnimalFactory() {
      assertEquals(0, this.play(3, 40, 25));
      GoldMinerGame.hasTalisman = true;
      assertEquals(200, this.play(3, 40, 25));
   }

   @Test
   public void bagPaysFiveOrWithTheChanceBagTwoHundredOrTenSeconds() {
      int without = this.play(6, 38, 60);
      GoldMinerGame.soundOn = true;
      int with = this.play(6, 38, 60) - without;
      assertTrue(with == 195 || with == -5 && this.screen.game.timeLimit == 70000L);
   }
}

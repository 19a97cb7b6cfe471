import javax.microedition.lcdui.Graphics;

/**
 * The top screen: one timed round at a time, with the shop between rounds. Stages run 0 to 6 and
 * then start again at 0.
 */
public class GameScreen extends GameScreen2 {
   GoldMinerGame game;
   ShopScreen shop;
   byte stage;

   public GameScreen() {
      this.game = new GoldMinerGame();
      this.beginStage((byte)0);
   }

   /**
    * Score, charges and the digger level are static in GoldMinerGame, so they carry into the new
    * stage.
    */
   final void beginStage(byte newStage) {
      this.stage = newStage;
      this.game.loadStage(this.stage);
      this.game.resetRound();
      this.game.setState((byte)1);
   }

   public void onShow() {
      this.playMusic("music");
   }

   public void onHide() {
      stopMusic();
   }

   /**
    * A pending key goes to the screen in front before it updates. Update and paint run on
    * different threads, so neither runs while the other swaps screens or images.
    */
   public final synchronized void update() {
      if (this.shop == null) {
         if (!keyHandled) {
            this.game.handleKey();
         }

         this.game.update();
         if (this.game.timeUp) {
            // Each perk lasts one level; score and charges carry on.
            GoldMinerGame.hasCage = false;
            GoldMinerGame.hasAnimalFactory = false;
            GoldMinerGame.hasTreasureMirror = false;
            GoldMinerGame.hasBait = false;
            GoldMinerGame.hasSpinach = false;
            GoldMinerGame.hasChanceBag = false;
            GoldMinerGame.hasLuck = false;
            GoldMinerGame.diggerLevel = 0;
            this.game.releaseImages();
            this.shop = new ShopScreen();
            this.shop.setLevel((byte)Math.min(this.stage + 1, 6));
         }
      } else {
         if (!keyHandled) {
            this.shop.handleInput();
            keyHandled = true;
         }

         this.shop.update();
         if (this.shop.leaveRequested) {
            this.shop.releaseImages();
            this.shop = null;
            this.beginStage((byte)(this.stage < 6 ? this.stage + 1 : 0));
         }
      }

   }

   public final synchronized void paint(Graphics g) {
      if (this.shop == null) {
         // The round draws no background of its own.
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         this.game.paint(g);
      } else {
         this.shop.paint(g);
      }

   }
}

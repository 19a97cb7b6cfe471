/*
 * Runs a shop in two states. State 1 shows a title image whose three rows slide in from the left.
 * State 2 shows an item list where the player spends GoldMinerGame.score on items that set
 * counters, flags or the digger level in GoldMinerGame. setState frees the images of the state
 * being left and loads those of the one entered. setLevel fixes how many items are offered, update
 * advances animation each frame, handleInput reacts to lastKey and paint draws the current state.
 * After each purchase attempt, actionPending holds a result popup until the next key.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen extends GameScreen2 {
   /**
    * 1 is the sliding title screen and 2 the item menu.
    */
   private byte state;
   private Image shopBackground;
   private Image shopText;
   private Image menuBackground;
   private Image itemPicture;
   private Image arrowImage;
   private Image shopNameImage;
   private Image slotFrame;
   private Image soldOutFrame;
   private Image numberImage;
   private Image nextNumImage;
   private Image whatImage;
   private Image noMoneyImage;
   /**
    * How many items, from the front of the lists, are offered. It is set only by setLevel.
    */
   private int itemCount;
   /**
    * Set by the -7 key on the title screen and cleared whenever state 1 is entered.
    */
   public boolean leaveRequested;
   private String[] itemDescriptions;
   private int[] itemPrices;
   /**
    * Counts frames. Every 11th frame advances animFrame.
    */
   public int frameTimer;
   // 0 = not enough money, 1 = bought, 2 = already owned
   private byte purchaseResult;
   private byte selectedIndex;
   /**
    * Pixels the description has scrolled left, growing by 2 each frame.
    */
   private int scrollOffset;
   /**
    * Animation step from 0 to 40, used for the item picture, the arrow and the highlight frames.
    */
   private int animFrame;
   private byte level;
   /**
    * Recomputed by drawShop: the on-screen slot of the selection, and how many names the list has
    * shifted.
    */
   public int highlightRow;
   public int scrollRow;
   /**
    * Revealed width in pixels of each title row. Only the first three are drawn.
    */
   private int slideX1;
   private int slideX2;
   private int slideX3;
   private int slideX4;
   private int slideX5;
   /**
    * Pixels a title row grows per frame.
    */
   private byte slideSpeed;

   public ShopScreen() {
      this.itemDescriptions = new String[]{"炸药：当你抓到较重且钱不多的物品时，按'方向上键/2键'即可将它炸毁，以便节省时间。价格：100金", "无敌笼子：可以避免在不小心抓到强盗的时候被扣除50金，只能本关使用。价格：50金", "动物加工厂：可以拉起动物，并获得200金，只能本关使用.价格：100金", "探宝镜：探宝镜能够发现稀有矿物，每拉上一块黄金或石头可得到5个金币的额外奖励，只能本关使用。价格：150金", "美味鱼饵：可以有机率在水中抓起金色鲤鱼，获得200金，只能本关使用.价格：100金", "能量菠菜:吃了它力大无比，可以从强盗身上抢夺500金财物，只能本关使用。价格：250金", "木质挖掘机：提高你的挖掘速度，只能本关使用。价格：300金", "机会口袋:可以有机率从布口袋中获得200金或者时间倒退10秒，只能本关使用.价格：100金", "幸运项链：可以从问号宝石中获得更多财宝和道具，只能本关使用。价格：200金", "钢制挖掘机：先进的挖掘机，可以大幅提高挖掘速度，只能本关使用。价格：400金"};
      this.itemPrices = new int[]{100, 50, 100, 150, 100, 250, 300, 100, 200, 400};
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      this.animFrame = 0;
      this.highlightRow = 0;
      this.scrollRow = 0;
      this.slideX1 = 0;
      this.slideX2 = 0;
      this.slideX3 = 0;
      this.slideX4 = 0;
      this.slideX5 = 0;
      this.slideSpeed = 8;
      this.setState((byte)1);
   }

   private void setState(byte newState) {
      // Drops the images of the state being left before loading the next. numberImage survives
      // leaving state 1 but not leaving state 2.
      switch(this.state) {
      case 1:
         this.shopBackground = null;
         this.shopText = null;
         break;
      case 2:
         this.menuBackground = null;
         this.itemPicture = null;
         this.arrowImage = null;
         this.shopNameImage = null;
         this.slotFrame = null;
         this.soldOutFrame = null;
         this.numberImage = null;
         this.whatImage = null;
         this.noMoneyImage = null;
         this.nextNumImage = null;
         break;
      default:
         break;
      }

      this.state = newState;
      // Only null images are loaded, so re-entering a state reuses any image still held.
      switch(this.state) {
      case 1:
         if (this.shopBackground == null) {
            this.shopBackground = loadImage("shop_di");
         }

         if (this.shopText == null) {
            this.shopText = loadImage("shop_txt");
         }

         if (this.numberImage == null) {
            this.numberImage = loadImage("num");
         }

         // Restarts the title slide from nothing and clears any earlier leave request.
         this.slideX1 = 0;
         this.slideX2 = 0;
         this.slideX3 = 0;
         this.slideX4 = 0;
         this.slideX5 = 0;
         this.leaveRequested = false;
         break;
      case 2:
         if (this.menuBackground == null) {
            this.menuBackground = loadImage("shop_menu");
         }

         if (this.itemPicture == null) {
            this.itemPicture = loadImage("tuzhu");
         }

         if (this.arrowImage == null) {
            this.arrowImage = loadImage("xia");
         }

         if (this.shopNameImage == null) {
            this.shopNameImage = loadImage("shop_name");
         }

         if (this.slotFrame == null) {
            this.slotFrame = loadImage("shiban");
         }

         if (this.soldOutFrame == null) {
            this.soldOutFrame = loadImage("huishiban");
         }

         if (this.nextNumImage == null) {
            this.nextNumImage = loadImage("next_num");
         }

         if (this.numberImage == null) {
            this.numberImage = loadImage("num");
         }

         if (this.whatImage == null) {
            this.whatImage = loadImage("what");
         }

         if (this.noMoneyImage == null) {
            this.noMoneyImage = loadImage("nomoney");
         }

         // Each visit to the menu starts at the first item.
         this.selectedIndex = 0;
      }

   }

   /**
    * Frees only the title-screen images and leaves state unchanged.
    */
   public final void releaseImages() {
      this.shopBackground = null;
      this.shopText = null;
   }

   public final void handleInput() {
      switch(this.state) {
      case 1:
         // The title screen reads lastKey unmapped, so keypad number keys do nothing there.
         this.handleBack();
         break;
      case 2:
         // While the result popup is shown, a key only dismisses it.
         if (!actionPending) {
            this.handleAction();
         } else {
            actionPending = false;
         }
      }

   }

   public final void paint(Graphics g) {
      switch(this.state) {
      case 1:
         g.drawImage(this.shopBackground, 0, 0, 0);
         // Each of shopText's three rows shows only as wide as its slide has reached.
         int rowHeight = this.shopText.getHeight() / 3;
         // Centers the text block. Since >> binds more loosely than -, this is (screenWidth -
         // width) / 2.
         int textX = screenWidth - this.shopText.getWidth() >> 1;
         int textY = screenHeight - this.shopText.getHeight() >> 1;
         drawClippedAt(this.shopText, 0, 0, textX, textY, this.slideX1, rowHeight, g);
         drawClippedAt(this.shopText, 0, rowHeight, textX, textY + rowHeight, this.slideX2, rowHeight, g);
         drawClippedAt(this.shopText, 0, 2 * rowHeight, textX, textY + 2 * rowHeight, this.slideX3, rowHeight, g);
         break;
      case 2:
         this.drawShop(g);
         // The popup picks one third of noMoneyImage by result: the top band for result 1, the
         // middle for 0 and the bottom for 2. It is centered using one band's height.
         if (actionPending) {
            if (this.purchaseResult == 1) {
               drawClippedAt(this.noMoneyImage, 0, 0, screenWidth - this.noMoneyImage.getWidth() >> 1, screenHeight - this.noMoneyImage.getHeight() / 3 >> 1, this.noMoneyImage.getWidth(), this.noMoneyImage.getHeight() / 3, g);
            } else if (this.purchaseResult == 0) {
               drawClippedAt(this.noMoneyImage, 0, this.noMoneyImage.getHeight() / 3, screenWidth - this.noMoneyImage.getWidth() >> 1, screenHeight - this.noMoneyImage.getHeight() / 3 >> 1, this.noMoneyImage.getWidth(), this.noMoneyImage.getHeight() / 3, g);
            } else if (this.purchaseResult == 2) {
               drawClippedAt(this.noMoneyImage, 0, this.noMoneyImage.getHeight() / 3 * 2, screenWidth - this.noMoneyImage.getWidth() >> 1, screenHeight - this.noMoneyImage.getHeight() / 3 >> 1, this.noMoneyImage.getWidth(), this.noMoneyImage.getHeight() / 3, g);
            }
         }
      }

   }

   public final void update() {
      switch(this.state) {
      case 1:
         // Reveals the three title rows one after another.
         this.advanceSlide(3, true);
         break;
      case 2:
         ++this.frameTimer;
         // The timer resets after reaching 11, so animFrame steps every 11 frames and wraps from
         // 40 to 0, giving 41 values in all.
         if (this.frameTimer > 10) {
            ++this.animFrame;
            if (this.animFrame > 40) {
               this.animFrame = 0;
            }

            this.frameTimer = 0;
         }

         // Scrolls 2 px per frame and restarts once the offset reaches 30 px per character. A
         // 40-character text restarts at 1200, after 600 frames.
         this.scrollOffset = this.scrollOffset < this.itemDescriptions[this.selectedIndex].length() * 30 ? this.scrollOffset + 2 : 0;
      }

   }

   private void handleAction() {
      // Stores the mapped key back, so keypad keys match the negative codes below.
      lastKey = mapKey(lastKey);
      switch(lastKey) {
      // Goes back to the title screen, which frees the menu images.
      case -7:
         this.setState((byte)1);
         break;
      case -6:
      case -5:
         // A price equal to the score is enough. Dynamite stacks and is sold whenever affordable.
         // The other items set a flag or digger level, and report 2 when already held, leaving the
         // score unchanged.
         if (GoldMinerGame.score >= this.itemPrices[this.selectedIndex]) {
            switch(this.selectedIndex) {
            case 0:
               GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
               ++GoldMinerGame.dynamiteCount;
               this.purchaseResult = 1;
               break;
            case 1:
               if (!GoldMinerGame.hasCage) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.hasCage = true;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 2:
               if (!GoldMinerGame.hasAnimalFactory) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.hasAnimalFactory = true;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 3:
               if (!GoldMinerGame.hasTreasureMirror) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.hasTreasureMirror = true;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 4:
               if (!GoldMinerGame.hasBait) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.hasBait = true;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 5:
               if (!GoldMinerGame.hasSpinach) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.hasSpinach = true;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 6:
               // Index 6 sets diggerLevel to 1 and index 9 sets it to 2. Each counts as owned only
               // at its own value, so buying one replaces the other.
               if (GoldMinerGame.diggerLevel != 1) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.diggerLevel = 1;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 7:
               if (!GoldMinerGame.hasChanceBag) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.hasChanceBag = true;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 8:
               if (!GoldMinerGame.hasLuck) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.hasLuck = true;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
               break;
            case 9:
               if (GoldMinerGame.diggerLevel != 2) {
                  GoldMinerGame.score -= this.itemPrices[this.selectedIndex];
                  GoldMinerGame.diggerLevel = 2;
                  this.purchaseResult = 1;
               } else {
                  this.purchaseResult = 2;
               }
            }
         } else {
            this.purchaseResult = 0;
         }

         // Every buy attempt, successful or not, raises the result popup.
         actionPending = true;
         break;
      case -4:
      case -2:
         // Moves down, wrapping from the last offered item to the first. With itemCount 3, index 2
         // goes to 0. The scroll restarts for the new text.
         this.selectedIndex = this.selectedIndex < this.itemCount - 1 ? (byte)(this.selectedIndex + 1) : 0;
         this.scrollOffset = 0;
         break;
      case -3:
      case -1:
         // Moves up, wrapping from 0 to itemCount - 1.
         this.selectedIndex = (byte)((this.selectedIndex > 0 ? this.selectedIndex : this.itemCount) - 1);
         this.scrollOffset = 0;
      }

   }

   private void handleBack() {
      switch(lastKey) {
      case -7:
         this.leaveRequested = true;
         break;
      case -6:
         this.setState((byte)2);
      }

   }

   public final void setLevel(byte newLevel) {
      this.level = newLevel;
      // Levels 1 to 6 offer 3, 5, 6, 8, 9 and 10 items. Any other level leaves itemCount as it
      // was.
      switch(this.level) {
      case 1:
         this.itemCount = 3;
         break;
      case 2:
         this.itemCount = 5;
         break;
      case 3:
         this.itemCount = 6;
         break;
      case 4:
         this.itemCount = 8;
         break;
      case 5:
         this.itemCount = 9;
         break;
      case 6:
         this.itemCount = 10;
      }

   }

   private void drawShop(Graphics g) {
      g.drawImage(this.menuBackground, 0, 0, 0);
      // itemPicture holds two frames side by side. The left one shows when animFrame is a multiple
      // of 5, and the right one otherwise.
      drawClippedAt(this.itemPicture, this.animFrame % 5 == 0 ? 0 : this.itemPicture.getWidth() / 2, 0, 196, 121, this.itemPicture.getWidth() / 2, this.itemPicture.getHeight(), g);
      // The arrow bobs 2 px between odd and even animFrame.
      g.drawImage(this.arrowImage, 60, this.animFrame % 2 == 0 ? 198 : 196, 0);
      this.highlightRow = this.selectedIndex;
      // Five slots are visible. Past index 4, the highlight stays on the bottom slot.
      if (this.selectedIndex > 4) {
         this.highlightRow = 4;
      }

      // slotFrame stacks four frames vertically. The highlighted slot cycles through them with
      // animFrame, while the others use the first.
      drawClippedAt(this.slotFrame, 0, this.animFrame % 4 * this.slotFrame.getHeight() / 4, 29, 34 + this.highlightRow * 33, this.slotFrame.getWidth(), this.slotFrame.getHeight() / 4, g);
      // For indexes 5 to 9, the names shift by selectedIndex - 4. For example, index 7 gives
      // scrollRow 3, so slot 0 shows name 3 and the highlighted slot 4 shows name 7.
      this.scrollRow = this.selectedIndex == 5 ? 1 : (this.selectedIndex == 6 ? 2 : (this.selectedIndex == 7 ? 3 : (this.selectedIndex == 8 ? 4 : (this.selectedIndex == 9 ? 5 : 0))));

      for(int row = 0; row < 5; ++row) {
         if (row != this.highlightRow) {
            drawClippedAt(this.slotFrame, 0, 0, 29, 34 + row * 33, this.slotFrame.getWidth(), this.slotFrame.getHeight() / 4, g);
         }

         // Only offered items get a name. shopNameImage has 14 px rows, with the highlighted style
         // in the left 72 px column and the plain style in the right.
         if (row < this.itemCount) {
            if (this.highlightRow == row) {
               drawClippedAt(this.shopNameImage, 0, (row + this.scrollRow) * 14, 32, 42 + row * 32, 72, 14, g);
            } else {
               drawClippedAt(this.shopNameImage, 72, (row + this.scrollRow) * 14, 32, 42 + row * 32, 72, 14, g);
            }
         }
      }

      // Level 1 offers three items. These frames at y 133 and 166 cover slots 3 and 4, since 34 +
      // 3 * 33 = 133 and 34 + 4 * 33 = 166.
      if (this.level == 1) {
         g.drawImage(this.soldOutFrame, 29, 133, 0);
         g.drawImage(this.soldOutFrame, 29, 166, 0);
      }

      // The score's last digit is drawn at x 179.
      drawNumberCentered(g, this.nextNumImage, 8, 11, 0, GoldMinerGame.score, 171, 213);
      g.setFont(smallFont);
      g.setColor(16777215);
      // Each item's text picture is a band of daojuwz. The bands lie back to back from y 0 down to
      // 489, and each is drawn at the same spot with its own height.
      switch(this.selectedIndex) {
      case 0:
         drawClippedAt(loadImage("daojuwz"), 0, 0, 155, 36, 140, 28, g);
         break;
      case 1:
         drawClippedAt(loadImage("daojuwz"), 0, 28, 155, 36, 140, 56, g);
         break;
      case 2:
         drawClippedAt(loadImage("daojuwz"), 0, 84, 155, 36, 140, 42, g);
         break;
      case 3:
         drawClippedAt(loadImage("daojuwz"), 0, 126, 155, 36, 140, 55, g);
         break;
      case 4:
         drawClippedAt(loadImage("daojuwz"), 0, 181, 155, 36, 140, 56, g);
         break;
      case 5:
         drawClippedAt(loadImage("daojuwz"), 0, 237, 155, 36, 140, 70, g);
         break;
      case 6:
         drawClippedAt(loadImage("daojuwz"), 0, 307, 155, 36, 140, 42, g);
         break;
      case 7:
         drawClippedAt(loadImage("daojuwz"), 0, 349, 155, 36, 140, 42, g);
         break;
      case 8:
         drawClippedAt(loadImage("daojuwz"), 0, 391, 155, 36, 140, 42, g);
         break;
      case 9:
         drawClippedAt(loadImage("daojuwz"), 0, 433, 155, 36, 140, 56, g);
      }

      // The description runs left through the 140 px column under the tallest band.
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      g.setClip(155, 106, 140, smallFont.getHeight());
      // Starting at 155 - scrollOffset moves the text left as scrollOffset grows. The clip is then
      // restored to screen size.
      g.drawString(this.itemDescriptions[this.selectedIndex], 155 - this.scrollOffset, 106, Graphics.TOP | Graphics.LEFT);
      g.setClip(clipX, clipY, screenWidth, screenHeight);

   }

   private void advanceSlide(int rows, boolean skipAhead) {
      // rows limits how many title rows take part. On the first call after a reset, rows 2 and up
      // start at 30 px. Because slideX2 is then 30, this jump happens only once.
      if (skipAhead && this.slideX2 < 30) {
         if (rows > 1) {
            this.slideX2 = 30;
         }

         if (rows > 2) {
            this.slideX3 = 30;
         }

         if (rows > 3) {
            this.slideX4 = 30;
         }

         if (rows > 4) {
            this.slideX5 = 30;
         }
      }

      // Only the first unfinished row grows by slideSpeed each call. With a 200 px wide title, row
      // 1 needs 25 calls, and row 2, starting from 30, needs 22 more.
      if (this.slideX1 < this.shopText.getWidth() && rows >= 1) {
         this.slideX1 += this.slideSpeed;
      } else if (this.slideX2 < this.shopText.getWidth() && rows >= 2) {
         this.slideX2 += this.slideSpeed;
      } else if (this.slideX3 < this.shopText.getWidth() && rows >= 3) {
         this.slideX3 += this.slideSpeed;
      } else if (this.slideX4 < this.shopText.getWidth() && rows >= 4) {
         this.slideX4 += this.slideSpeed;
      } else {
         if (this.slideX5 < this.shopText.getWidth() && rows >= 5) {
            this.slideX5 += this.slideSpeed;
         }

      }
   }
}

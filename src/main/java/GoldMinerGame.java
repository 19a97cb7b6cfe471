/*
 * Runs the play screen of a swinging-hook collecting game. A rope hangs from a fixed pivot and
 * swings while idle. On key -5 it shoots out, and it reels back whatever its small hit box touches
 * for points. update calls updateTick, which advances shared counters and then dispatches on the
 * state byte: 1 swings, 2 extends, 3 reels in, 4 finishes a robber catch, and 5 to 9 run scripted
 * catches; paint then draws the HUD, the items and the overlays from the same fields. The hook
 * position comes from hookLength and swingAngle through the fixed-point sinDeg and cosDeg, and
 * items are {type, x, y} rows in seven stage tables described by itemInfo. stageType must be set
 * through loadStage before setState(1), which loads that stage's images and starts the round
 * clock.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends GameScreen2. From it this class uses screenWidth, screenHeight, mode, lastKey,
 * keyHandled, loadImage, mapKey, drawNumber and the drawClipped, drawClippedAt and
 * drawRegionFlipped helpers, none of which is declared here.
 */
public class GoldMinerGame extends GameScreen2 {

    /**
     * Fixed top end of the rope. pivotX is half the screen width and is set once in the
     * constructor. pivotY is 87, or 80 on stage 1, and setState(1) sets it again from stageType.
     */
    private int pivotX;
    private int pivotY;
    /**
     * Hook tip on screen. It is pivot minus length times cosine in x and pivot plus length times
     * sine in y, both scaled down by 10000. Collision boxes and the hook sprite subtract
     * hookOffsetX and hookOffsetY from it.
     */
    private int hookX;
    private int hookY;
    /**
     * Rope length in table units. sinTable peaks at 4096 and the position formula divides by
     * 10000, so a length L puts the hook about 0.41 L pixels from the pivot. At 90 degrees the
     * rest length 60 gives hookY = (870000 + 60 × 4096) / 10000 = 111, which is 24 px below pivot
     * 87.
     */
    private int hookLength;
    /**
     * Rest length. Each reeling branch shrinks hookLength only while it is above this value and
     * then changes state. A step larger than the remaining gap can leave the rope shorter than 60;
     * for example, 70 minus a fish reel of 20 gives 50.
     */
    private int minHookLength;
    /**
     * Rope angle in whole degrees. 90 hangs straight down, smaller values put the hook left of the
     * pivot because the cosine is subtracted, and larger values put it right. State 1 moves it 2
     * per tick between minSwingAngle 20 and maxSwingAngle 160.
     */
    private int swingAngle;
    private int maxSwingAngle;
    private int minSwingAngle;
    /**
     * These are static, so score, charges, diggerLevel and the perk flags outlive a GoldMinerGame
     * and are not touched by resetRound.
     */
    public static int score;
    /**
     * Charges for key -1 in handleKey. Each throw while reeling an item spends one, and a lucky
     * roll on a type 4 item adds one. It is a byte, so incrementing past 127 wraps to -128.
     */
    public static byte dynamiteCount;
    /**
     * Picks the hook sprite set (crook, crook1 or crook2), an extend and empty-reel speed of 8, 10
     * or 12, and a loaded reel bonus of 0, 2 or 4. Values outside 0..2 draw no hook and keep the
     * previous hookSpeed.
     */
    public static byte diggerLevel;
    /**
     * Perk flags read while scoring. The mirror adds 5 to most item scores and changes the type 5
     * payout. Luck gives type 4 items a dynamite roll, and spinach and cage change how finishCatch
     * ends.
     */
    public static boolean hasTreasureMirror;
    public static boolean hasLuck;
    public static boolean hasSpinach;
    public static boolean hasCage;
    /**
     * True while state 1 swings toward minSwingAngle. It flips only when the angle reaches one of
     * the two limits.
     */
    private boolean swingingBack;
    /**
     * Current play state. It is assigned only inside setState, so the cleanup for leaving state 3
     * always runs. Values: 1 swing, 2 extend, 3 reel in, 4 robber finish, 5 to 8 run updateFish,
     * updateElephant, updateGiraffe and updateBird, and 9 reels a bag.
     */
    private byte state;
    /**
     * 0 draws no smoke. Values 1 to 4 pick one of four smoke rectangles near the miner; state 3
     * drives them from the mode counter while a type 1, 2, 7 or 8 item is reeled.
     */
    private byte smokeFrame;
    /**
     * Counts reel ticks of such an item up to 30. paintItems shows the three flash2 frames at
     * counts 1 to 3, 6 to 7 and 12 to 13.
     */
    private byte grabFrame;
    /**
     * Stage 0..6, set by loadStage. It picks the item table, the extra images and which scripted
     * catches the hook can start.
     */
    private byte stageType;
    private Image crookImage;
    private Image crookTransImage;
    private Image crook1Image;
    private Image crook1TransImage;
    private Image crook2Image;
    private Image crook2TransImage;
    private Image ringImage;
    private Image characterImage;
    private Image minerImage;
    private Image smokeImage;
    private Image waterImage;
    private Image water1Image;
    private Image digitImage;
    private Image skyImage;
    private Image playTxtImage;
    private Image nextNumImage;
    private Image flash1Image;
    private Image flash2Image;
    private Image explodeImage;
    private Image bombImage;
    private Image zdIconImage;
    private Image xImage;
    /**
     * One image per item type 0..8, loaded as gem0 to gem8 in setState(1). The type in column 0 of
     * a stage row indexes both this array and itemInfo.
     */
    private Image[] gemImages = new Image[9];
    private Image robberImage;
    private Image robberTransImage;
    private Image fightImage;
    private Image nextNum2Image;
    private Image cageImage;
    /**
     * Walk frame 0..3 while the robber is free, and -1 or 4 while it rides the hook.
     */
    private byte robberFrame;
    /**
     * Robber position. While free its y stays 180, and every state 2 hit test uses the box
     * (robberX, 180, 55, 50) whatever robberY holds.
     */
    private int robberX;
    private int robberY;
    private boolean robberWalksLeft;
    /**
     * Round clock. startTime is set on the first setState(1) after resetRound zeroes it. timeLeft,
     * which is timeLimit minus the elapsed milliseconds, is refreshed each tick while it is not
     * negative.
     */
    public long startTime;
    public long timeLeft;
    public Random random;
    private Image fishImage;
    /**
     * Shared frame counter. In state 5 it is the fish frame 0..2. In state 6 it toggles 0 and 1
     * and is passed as the last drawClipped argument of the first tod draw.
     */
    private int fishFrame;
    /**
     * Toggled 0 and 1 by updateGiraffe step 0 and passed as the last drawClipped argument of the
     * second tod draw.
     */
    private int giraffeTodFrame;
    /**
     * Sub-tick counter shared by updateFish, updateElephant and updateGiraffe. State 2 clears it
     * before entering 6 or 7, but updateFish starts from whatever value is left.
     */
    private int animCounter;
    /**
     * In state 5, the fish counts as caught once hookY goes above this value (smaller y).
     */
    private int surfaceThreshold;
    /**
     * Point where the fish was caught. Without hasBait it falls from here, and the splash is drawn
     * at savedX.
     */
    private int savedX;
    private int savedY;
    /**
     * State 5 flag. It is cleared when state 5 starts and set once the hook rises above
     * surfaceThreshold, which switches the reel step from 4 to 20.
     */
    private boolean grabbed;
    private Image todImage;
    private Image elephantImage;
    /**
     * Tick counter for the steps of the state 6 and 7 scripts.
     */
    private int animTimer;
    /**
     * Current script step. Value 6 marks a finished drop, and the scripts restart from 0 only when
     * state 2 resets it on entry.
     */
    private int animState;
    /**
     * The lift in states 6 and 7 ends once hookY is above this value.
     */
    private int surfaceY;
    private int animIndex;
    /**
     * 21 pose indexes, each 0..2. updateElephant step 2 walks them one per tick, and paintHud maps
     * each to one of three elephantImage rectangles.
     */
    private byte[] animSequence;
    /**
     * Spot where a state 6 or 7 animal is left to drop without hasAnimalFactory. The drop moves
     * only savedY2.
     */
    private int savedX2;
    private int savedY2;
    private int sequenceIndex;
    private Image leafImage;
    /**
     * Two leaf sprites: frame 0 at (debrisX, debrisY) and frame 1 at (targetX, targetY). Both are
     * drawn 80 px higher than stored.
     */
    private int debrisX;
    private int debrisY;
    private int targetX;
    private int targetY;
    /**
     * Leaves thrown up during a lift (leafActive) or spilled after a drop (leafFalling). Each ends
     * once debrisX reaches 0 or less in its second phase, and the two share leafPhase.
     */
    private boolean leafActive;
    private boolean leafFalling;
    private int leafPhase;
    private Image giraffeImage;
    /**
     * Position of the piece updateGiraffe launches in step 3. It is drawn in animState 3 and 4.
     */
    private int hitX;
    private int hitY;
    public static boolean hasBait;
    public static boolean hasAnimalFactory;
    public static boolean hasChanceBag;
    /**
     * Splash after a dropped fish reaches y 290. update shows shoutImage frame splashType for two
     * 5-tick steps and then clears it.
     */
    private boolean waterActive;
    private int splashType;
    private int waterTimer;
    private Image gledeImage;
    /**
     * Creature on stages 3 to 6. It crosses between -100 and screenWidth + 100 at 4 px per tick,
     * and the hook hits it through the box (gledeX, gledeY, 52, 40).
     */
    private int gledeX;
    private int gledeY;
    private int gledeFrame;
    private int gledeTimer;
    /**
     * bobUp flips every 10 ticks, and gledeY moves 2 px per tick in the current direction, so the
     * creature rises and falls about 20 px.
     */
    private int bobTimer;
    private boolean bobUp;
    private boolean gledeRight;
    /**
     * Ticks the hook waits in state 8 before reeling back empty.
     */
    private int waitTimer;
    private int subState;
    private Image bagImage;
    /**
     * Set once a bag has been reeled home. After that the bag is not drawn, and state 2 tests it
     * only at the screen exit on stage 4, until loadStage clears it on stages 4 to 6.
     */
    private boolean bagOpened;
    private int bagX;
    private int bagY;
    private Image liyuImage;
    /**
     * Counts the 50-tick gap before a bubble appears. After the bubble lands it counts the 15
     * ticks it stays, and each use resets it to 0.
     */
    private int bubbleTimer;
    private boolean bubbleVisible;
    /**
     * Bubble step: 0 rises up-left, 1 falls down-left and spawns the message on landing, and 2
     * lingers.
     */
    private int bubbleStep;
    private int bubbleX;
    private int bubbleY;
    /**
     * Position of the shoutImage message shown with the bubble. It hides when messageTimer reaches
     * 7.
     */
    private int messageX;
    private int messageY;
    private int bubbleFrame;
    private boolean messageShown;
    private int messageTimer;
    private int messageFrame;
    /**
     * On stage 1 it cycles 0, 1, 2 and is added to the idle elephant's x or the idle giraffe's y,
     * giving a 0 to 2 px wobble.
     */
    private int sceneTimer;
    /**
     * Toggles every 30 ticks on stage 1. The idle elephant wobbles while it is true, and the idle
     * giraffe while it is false.
     */
    private boolean blinkOn;
    private int blinkTimer;
    /**
     * Per item type 0..8: {frame width, frame height, frame count, reel step, score}. Width and
     * height size both the drawn frame and the hit box. The reel step plus the level bonus is the
     * loaded reel speed, and the score is what a normal catch pays.
     */
    private int[][] itemInfo;
    /**
     * Item layouts, one row per item as {type, x, y}. Row i is tracked by itemCollected[i],
     * itemDrawX[i] and itemDrawY[i], so a table may hold at most 30 rows.
     */
    private int[][] stage6Items;
    private int[][] stage5Items;
    private int[][] stage4Items;
    private int[][] stage3Items;
    private int[][] stage2Items;
    private int[][] stage1Items;
    private int[][] stage0Items;
    /**
     * Row 0..5 of the six-row hook sprite. updateSwingRange sets it, together with the two
     * offsets, only while swinging, so all three stay fixed for the whole throw.
     */
    public byte swingPhase;
    public byte hookOffsetX;
    public byte hookOffsetY;
    public int money;
    private byte cageFrame;
    /**
     * Number drawn by the rising score popup. paintHud overwrites it each frame from the held
     * item, and scripted catches set it directly to 200, 500 or 5.
     */
    public int bonusScore;
    /**
     * Shows the nextNum2Image popup after a robber catch with no perk. It shares popupOffset with
     * the score popup and ends once the offset reaches 30.
     */
    private boolean nextNumShown;
    private byte fightFrame;
    /**
     * Bomb launch point, 9 px left of and above the pivot. The bomb tip travels from here along
     * swingAngle by hookExtent.
     */
    private int hookStartX;
    private int hookStartY;
    private int tipX;
    private int tipY;
    /**
     * Distance the thrown bomb has travelled, in the same table units as hookLength. It grows by
     * 30 per tick.
     */
    private int hookExtent;
    private byte bombFrame;
    private byte explodeFrame;
    private int explodeX;
    private int explodeY;
    private boolean exploding;
    /**
     * Height the popups have risen, in pixels. It grows by 2 per tick and resets at 30, so one
     * popup lasts 15 ticks.
     */
    private int popupOffset;
    /**
     * Row of the held item in the current stage table, or -1 when the hook is empty. setState(1)
     * resets it, and every table lookup with it is preceded by a check against -1.
     */
    private int grabbedIndex;
    /**
     * Animation clock for items. It rises on 7 of every 31 ticks and wraps after 120, and an item
     * shows frame gemFrame modulo its frame count.
     */
    private byte gemFrame;
    /**
     * Cycles 0..30, one step per tick. It gates gemFrame and the stage 3 sky redraw.
     */
    private byte skyFrame;
    /**
     * Where each item row is drawn. It follows the stage table while the hook is empty, and the
     * held row's entry follows the hook.
     */
    private int[] itemDrawX;
    private int[] itemDrawY;
    /**
     * True once a row has been brought home or blown up. loadStage clears all 30 slots.
     */
    private boolean[] itemCollected;
    /**
     * waterFrame steps on every fifth value of this counter.
     */
    private byte tickCounter;
    /**
     * Row of the water strip: 0..1 for water1 on stage 0, and 0..2 for water on stages 2 and 6.
     */
    private byte waterFrame;
    /**
     * Set by key -1 while an item is reeled. The reel then ends with the item removed and no
     * score.
     */
    private boolean bombThrown;
    /**
     * Round length in milliseconds: 60000 on the first setState(1) after resetRound, plus 10000
     * for each bag whose roll picks time.
     */
    public long timeLimit;
    /**
     * Set on each tick after timeLeft has gone negative. setState(1) clears it, but the next tick
     * sets it again, because timeLeft is no longer refreshed.
     */
    public boolean timeUp;
    /**
     * Starts the rising score popup. While luckyRoll is set, the dynamite icon replaces the
     * number.
     */
    private boolean scoreFlash;
    private boolean bombLanded;
    private boolean luckyRoll;
    /**
     * True from the moment the hook touches the robber until finishCatch ends. While it is true,
     * updateTick pins the robber to the hook and forces state 3.
     */
    private boolean robberCaught;
    /**
     * Units per tick for extending the rope and for reeling an empty hook.
     */
    private byte hookSpeed;
    /**
     * Shows the cage from the end of finishCatch until the next entry to state 4 or loadStage.
     */
    private boolean cageShown;
    private Image shoutImage;
    /**
     * Miner frame 0..2, taken from frameCounter's 20-tick cycle.
     */
    public int characterFrame;
    public int frameCounter;
    /**
     * Sine of 0..90 degrees in whole-degree steps, scaled so that entry 90 is 4096 and entry 30 is
     * 2048. sinDeg and cosDeg fold every other angle onto these 91 entries.
     */
    public static final int[] sinTable;

    /**
     * Returns the type column of the held row in the current stage table, or 0 for a stageType
     * outside 0..6. grabbedIndex must not be -1, or the lookup throws
     * ArrayIndexOutOfBoundsException; state 3 checks it before each call.
     */
    private int getGrabbedType() {
        int type = 0;
        switch (stageType) {
            case 0:
                type = stage0Items[grabbedIndex][0];
                break;
            case 1:
                type = stage1Items[grabbedIndex][0];
                break;
            case 2:
                type = stage2Items[grabbedIndex][0];
                break;
            case 3:
                type = stage3Items[grabbedIndex][0];
                break;
            case 4:
                type = stage4Items[grabbedIndex][0];
                break;
            case 5:
                type = stage5Items[grabbedIndex][0];
                break;
            case 6:
                type = stage6Items[grabbedIndex][0];
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Sets the fixed geometry, the animation sequence and the item tables, then calls resetRound
     * for the first round. pivotX is computed from screenWidth only here, so it keeps the width
     * seen at construction.
     */
    public GoldMinerGame() {
        pivotX = screenWidth >> 1;
        pivotY = 87;
        minHookLength = 60;
        surfaceThreshold = 170;
        surfaceY = 180;
        animSequence = new byte[]{0, 1,
                1, 2,
                2, 2,
                2, 2, 1,
                1, 1, 0,
                0, 0, 1, 1,
                2, 2, 1,
                1, 0};
        bubbleX = 190;
        bubbleY = 240;
        bubbleFrame = 2;
        // Example row: type 2 is {27, 24, 1, 2, 500}, a single 27 × 24 frame that reels at 2 plus
        // the level bonus and pays 500. Type 6 is the only type with 3 frames.
        itemInfo = new int[][]{{11, 9, 1, 8, 100},
                {19, 18, 1, 4, 200},
                {27, 24, 1, 2, 500},
                {23, 20, 1, 8, 40},
                {22, 19, 1, 8, 50},
                {23, 29, 1, 8, 5},
                {16, 23, 3, 8, 1000},
                {27, 22, 1, 4, 20},
                {41, 36, 1, 2, 25}};
        // Rows with y 240 sit at the bottom of the play area. Adding rows past 30 to any table
        // would overrun itemDrawX, itemDrawY and itemCollected, which paintItems indexes by row.
        stage6Items = new int[][]{{0, 18, 195}, {0, 92, 162}, {0, 166, 174}, {1, 81, 129},
                {1, 181, 136}, {1, 133, 203}, {1, 223, 191}, {1, 271, 146}, {2, 38, 146},
                {2, 190, 209}, {2, 189, 189}, {4, 44, 185}, {5, 0, 240}, {5, 120, 240},
                {5, 180, 240}, {5, 240, 240}, {6, 59, 203}, {6, 244, 205}, {7, 89, 185},
                {7, 131, 146}, {8, 216, 143}};
        stage5Items = new int[][]{{0, 32, 129}, {0, 100, 120}, {0, 166, 174}, {0, 289, 131},
                {1, 78, 213}, {1, 127, 193}, {1, 209, 126}, {1, 271, 164}, {2, 26, 188},
                {2, 268, 206}, {2, 169, 214}, {4, 82, 181}, {4, 182, 191}, {6, 230, 218},
                {7, 61, 144}, {7, 122, 151}, {7, 164, 125}, {8, 216, 164}};
        stage4Items = new int[][]{{0, 14, 160}, {0, 222, 150}, {0, 175, 200}, {0, 301, 151},
                {1, 29, 174}, {1, 122, 214}, {1, 158, 170}, {1, 170, 217}, {1, 210, 205},
                {1, 292, 181}, {2, 256, 214}, {2, 101, 191}, {2, 31, 213}, {6, 13, 195},
                {8, 52, 183}, {8, 242, 171}, {7, 57, 130}, {7, 82, 158}, {7, 124, 163},
                {7, 198, 169}, {5, 240, 240}, {5, 30, 240}, {5, 60, 240}, {5, 90, 240},
                {5, 120, 240}, {5, 150, 240}, {5, 180, 240}, {5, 210, 240}};
        stage3Items = new int[][]{{0, 86, 157}, {0, 219, 152}, {0, 290, 141}, {0, 5, 125},
                {1, 11, 178}, {1, 110, 143}, {1, 204, 202}, {1, 296, 164}, {1, 150, 201},
                {2, 81, 208}, {2, 280, 197}, {7, 43, 141}, {7, 137, 153}, {7, 190, 169},
                {7, 255, 199}, {8, 46, 172}, {8, 235, 169}, {6, 244, 216}};
        stage2Items = new int[][]{{0, 86, 157}, {0, 219, 152}, {0, 290, 141}, {1, 11, 178},
                {1, 170, 125}, {1, 204, 202}, {1, 296, 164}, {2, 97, 186}, {2, 280, 197},
                {7, 43, 141}, {7, 137, 153}, {7, 190, 169}, {7, 255, 199}, {8, 46, 172},
                {8, 235, 169}, {6, 30, 201}};
        stage1Items = new int[][]{{0, 59, 129}, {0, 116, 172}, {0, 205, 166}, {0, 288, 131},
                {1, 13, 153}, {1, 165, 179}, {2, 131, 182}, {2, 279, 187}, {7, 92, 131},
                {7, 135, 146}, {8, 247, 133}, {6, 8, 182}, {1, 295, 156}, {8, 46, 148},
                {7, 195, 127}};
        stage0Items = new int[][]{{0, 24, 165}, {0, 132, 148}, {0, 187, 151}, {1, 87, 198},
                {1, 232, 188}, {2, 11, 190}, {2, 169, 194}, {6, 272, 195}, {7, 41, 134},
                {7, 148, 174}, {7, 282, 164}, {5, 40, 240}, {5, 100, 240}, {5, 190, 240},
                {5, 250, 240}, {8, 82, 161}, {8, 237, 142}};
        bonusScore = 0;
        grabbedIndex = -1;
        // Sized 30, which bounds every stage table. The largest table, stage4Items, has 28 rows.
        itemDrawX = new int[30];
        itemDrawY = new int[30];
        itemCollected = new boolean[30];
        hookSpeed = 8;
        random = new Random();
        resetRound();
    }

    /**
     * Prepares a new round without touching the item flags or the static progress. Zeroing
     * startTime and timeLimit makes the next setState(1) restart a 60-second clock. The rope
     * returns to rest at minSwingAngle, and the robber is parked off the left edge at x -55.
     */
    public final void resetRound() {
        startTime = 0L;
        timeLimit = 0L;
        timeLeft = 0L;
        maxSwingAngle = 160;
        minSwingAngle = 20;
        hookLength = minHookLength;
        swingAngle = minSwingAngle;
        // The hook sits on the pivot until the next swing tick places it from hookLength and
        // swingAngle.
        hookX = screenWidth >> 1;
        hookY = pivotY;
        // mode is inherited and is shared as a tick counter by the smoke, the cage and
        // finishCatch.
        mode = 0;
        robberCaught = false;
        robberX = -55;
        robberY = 180;
        nextNumShown = false;
        luckyRoll = false;
        popupOffset = 0;
    }

    /**
     * Switches to stage 0..6. It drops every stage-specific image, loads the ones this stage
     * draws, places the bird and the bag, and marks all 30 item slots uncollected. The shared
     * images and the water and sky backdrops come from setState(1), so that call must follow. Any
     * other stage value loads nothing here.
     */
    public final void loadStage(byte stage) {
        gledeFrame = 0;
        stageType = stage;
        waterActive = false;
        messageShown = false;
        bubbleVisible = false;
        bubbleTimer = 0;
        bubbleStep = 0;
        cageShown = false;
        bubbleX = 190;
        bubbleY = 240;
        messageTimer = 0;
        bubbleFrame = 2;
        // Nulled first so a stage does not keep another stage's images. The flags that lead paint
        // to these images are cleared above and are raised only on stages that load them.
        fishImage = null;
        shoutImage = null;
        liyuImage = null;
        todImage = null;
        leafImage = null;
        elephantImage = null;
        giraffeImage = null;
        fightImage = null;
        nextNum2Image = null;
        cageImage = null;
        gledeImage = null;
        switch (stageType) {
            case 0:
                pivotY = 87;
                fishImage = loadImage("fish");
                shoutImage = loadImage("sh");
                liyuImage = loadImage("liyu");
                break;
            case 1:
                todImage = loadImage("tod");
                leafImage = loadImage("leaf");
                elephantImage = loadImage("elephant");
                giraffeImage = loadImage("giraffe");
                fightImage = loadImage("dadou");
                nextNum2Image = loadImage("next_num2");
                cageImage = loadImage("longziImg");
                // setState(1) sets pivotY again from stageType (80 for stage 1, 87 otherwise), so
                // the values here matter only until then. Stages 3 to 6 leave it unchanged here.
                pivotY = 80;
                break;
            case 2:
                fishImage = loadImage("fish");
                shoutImage = loadImage("sh");
                liyuImage = loadImage("liyu");
                pivotY = 87;
                break;
            case 3:
                gledeImage = loadImage("glede");
                fightImage = loadImage("dadou");
                nextNum2Image = loadImage("next_num2");
                cageImage = loadImage("longziImg");
                // The bird starts 100 px past the right edge and 30 px below mid-screen (50 on
                // stage 6). update turns it back once it is at or beyond that edge.
                gledeX = screenWidth + 100;
                gledeY = (screenHeight / 2) + 30;
                break;
            case 4:
                gledeImage = loadImage("glede");
                gledeX = screenWidth + 100;
                gledeY = (screenHeight / 2) + 30;
                bagOpened = false;
                bagX = 286;
                bagY = 199;
                bagImage = loadImage("bag");
                break;
            case 5:
                gledeImage = loadImage("glede");
                fightImage = loadImage("dadou");
                nextNum2Image = loadImage("next_num2");
                cageImage = loadImage("longziImg");
                gledeX = screenWidth + 100;
                gledeY = (screenHeight / 2) + 30;
                bagOpened = false;
                bagX = 127;
                bagY = 223;
                bagImage = loadImage("bag");
                break;
            case 6:
                gledeImage = loadImage("glede");
                gledeX = screenWidth + 100;
                gledeY = (screenHeight / 2) + 50;
                bagOpened = false;
                bagX = 157;
                bagY = 186;
                bagImage = loadImage("bag");
                fishImage = loadImage("fish");
                shoutImage = loadImage("sh");
                liyuImage = loadImage("liyu");
                break;
            default:
                break;
        }
        // All 30 slots are cleared, not just this table's rows, so a shorter table does not
        // inherit collected flags from a longer one.
        for (int i = 0; i < itemCollected.length; ++i) {
            itemCollected[i] = false;
        }
    }

    /**
     * Drops the shared images that setState(1) loads, plus fightImage, nextNum2Image and
     * cageImage. Each load in setState(1) is guarded by a null check, so the next entry to state 1
     * reloads every dropped image the current stage uses. Images loaded only by loadStage, such as
     * the fish, bird, bag and stage 1 images, are kept.
     */
    public final void releaseImages() {
        crookImage = null;
        crookTransImage = null;
        crook1Image = null;
        crook1TransImage = null;
        crook2Image = null;
        crook2TransImage = null;
        ringImage = null;
        characterImage = null;
        minerImage = null;
        smokeImage = null;
        waterImage = null;
        water1Image = null;
        digitImage = null;
        skyImage = null;
        playTxtImage = null;
        nextNumImage = null;
        flash1Image = null;
        flash2Image = null;
        explodeImage = null;
        bombImage = null;
        zdIconImage = null;
        xImage = null;
        robberImage = null;
        robberTransImage = null;
        fightImage = null;
        nextNum2Image = null;
        cageImage = null;
        for (int i = 0; i < gemImages.length; ++i) {
            gemImages[i] = null;
        }
    }

    /**
     * Leaving state 3 clears the smoke and flash counters and mode, which other states reuse as a
     * timer. Re-entering 3 from 3 clears them too, so they stay at zero while a caught robber
     * is reeled in.
     */
    public final void setState(byte newState) {
        // Clean up old state
        switch (state) {
            case 3:
                grabFrame = 0;
                smokeFrame = 0;
                mode = 0;
                break;
            default:
                break;
        }

        state = newState;

        switch (state) {
            case 1:
                // State 1 is re-entered after every throw. The zero checks here and on startTime
                // make the clock start only once per round, because only resetRound zeroes them.
                if (timeLimit == 0L) {
                    timeLimit = 60000L;
                }
                // Each load is skipped when the image is already held, so later returns to state 1
                // reload nothing.
                if (robberImage == null) {
                    robberImage = loadImage("qiandao");
                }
                if (robberTransImage == null) {
                    robberTransImage = loadImage("transQiandao");
                }
                if (zdIconImage == null) {
                    zdIconImage = loadImage("zdIocn");
                }
                if (xImage == null) {
                    xImage = loadImage("x");
                }
                if (crookImage == null) {
                    crookImage = loadImage("crook");
                }
                if (crookTransImage == null) {
                    crookTransImage = loadImage("transCrook");
                }
                if (crook1Image == null) {
                    crook1Image = loadImage("crook1");
                }
                if (crook1TransImage == null) {
                    crook1TransImage = loadImage("transCrook1");
                }
                if (crook2Image == null) {
                    crook2Image = loadImage("crook2");
                }
                if (crook2TransImage == null) {
                    crook2TransImage = loadImage("transCrook2");
                }
                if (smokeImage == null) {
                    smokeImage = loadImage("yan1");
                }
                if (minerImage == null) {
                    minerImage = loadImage("wakuangji");
                }
                if (characterImage == null) {
                    characterImage = loadImage("renwu");
                }
                if (ringImage == null) {
                    ringImage = loadImage("quan");
                }
                if (nextNumImage == null) {
                    nextNumImage = loadImage("next_num");
                }
                if (flash1Image == null) {
                    flash1Image = loadImage("flash1");
                }
                if (flash2Image == null) {
                    flash2Image = loadImage("flash2");
                }
                if (explodeImage == null) {
                    explodeImage = loadImage("explode");
                }
                if (bombImage == null) {
                    bombImage = loadImage("bomb");
                }

                // Stage backdrops: water1 on stage 0, water on stages 2 and 6, sky on stage 3.
                // paintHud draws them on those stages, so they must be loaded here before the
                // first paint of the stage.
                switch (stageType) {
                    case 0:
                        if (water1Image == null) {
                            water1Image = loadImage("water1");
                        }
                        break;
                    case 2:
                    case 6:
                        if (waterImage == null) {
                            waterImage = loadImage("water");
                        }
                        break;
                    case 3:
                        if (skyImage == null) {
                            skyImage = loadImage("sky");
                        }
                        break;
                }
                if (stageType == 1 || stageType == 3 || stageType == 5) {
                    if (fightImage == null) {
                        fightImage = loadImage("dadou");
                    }
                    if (nextNum2Image == null) {
                        nextNum2Image = loadImage("next_num2");
                    }
                    if (cageImage == null) {
                        cageImage = loadImage("longziImg");
                    }
                }

                if (playTxtImage == null) {
                    playTxtImage = loadImage("play_txt");
                }
                for (int i = 0; i < gemImages.length; ++i) {
                    if (gemImages[i] == null) {
                        gemImages[i] = loadImage("gem" + i);
                    }
                }
                if (digitImage == null) {
                    digitImage = loadImage("num");
                }
                if (startTime == 0L) {
                    startTime = System.currentTimeMillis();
                }
                // Per-throw reset: an empty hook, no bomb, and the bomb start point 9 px up and
                // left of the pivot.
                timeUp = false;
                grabbedIndex = -1;
                bombThrown = false;
                // Set here because loadStage leaves pivotY unchanged on stages 3 to 6.
                pivotY = stageType == 1 ? 80 : 87;
                hookStartX = pivotX - 9;
                hookStartY = pivotY - 9;
                tipX = hookStartX;
                tipY = hookStartY;
                bombLanded = false;
                hookExtent = 0;

                // Extend speed per level. A diggerLevel outside 0..2 keeps the previous speed.
                switch (diggerLevel) {
                    case 0:
                        hookSpeed = 8;
                        break;
                    case 1:
                        hookSpeed = 10;
                        break;
                    case 2:
                        hookSpeed = 12;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                break;
            case 3:
                smokeFrame = 0;
                mode = 0;
                break;
            // mode becomes finishCatch's 16-tick counter, and the cage stays hidden until
            // finishCatch decides again.
            case 4:
                mode = 0;
                cageFrame = 0;
                cageShown = false;
                break;
            default:
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // paintHud draws the playfield first. The splash, cage, bird and bubble below are then
        // layered on top in that order.
        paintHud(g);

        // The splash is drawn at the x where the fish left the hook, 60 px above the bottom edge.
        if (waterActive) {
            drawClipped(shoutImage, splashType, savedX, screenHeight - 60, 73, 49, 0, g);
        }
        if (cageShown) {
            paintCage(g);
        }
        if (stageType == 3 || stageType == 4 || stageType == 5 || stageType == 6) {
            // In state 8 the bird is drawn on the hook, 30 px left of and 10 px above it.
            // Otherwise it is drawn at its flight position, mirrored while it flies right.
            if (state == 8) {
                if (gledeRight) {
                    drawRegionFlipped(gledeImage, gledeFrame, hookX - 30, hookY - 10, 52, 40, g, true);
                } else {
                    drawClipped(gledeImage, gledeFrame, hookX - 30, hookY - 10, 52, 40, 0, g);
                }
            } else {
                if (gledeRight) {
                    drawRegionFlipped(gledeImage, gledeFrame, gledeX, gledeY, 52, 40, g, true);
                } else {
                    drawClipped(gledeImage, gledeFrame, gledeX, gledeY, 52, 40, 0, g);
                }
            }
        }
        // The message is drawn only while the bubble is visible, so it never outlives the bubble
        // on screen.
        if (bubbleVisible) {
            drawClipped(liyuImage, bubbleFrame, bubbleX, bubbleY, 43, 34, 0, g);
            if (messageShown) {
                drawClipped(shoutImage, messageFrame, messageX, messageY, 73, 49, 0, g);
            }
        }
    }

    /**
     * Advances the game state through updateTick, then the stage ambience: the stage 1 wobble, the
     * bubble on stages 0, 2 and 6, the bird on stages 3 to 6, the splash and the leaves. The
     * ambience runs after updateTick whatever it returned from, so it keeps moving in every state,
     * including state 4.
     */
    @Override
    public final void update() {
        updateTick();

        if (stageType == 1) {
            ++blinkTimer;
            if (blinkTimer >= 30) {
                blinkTimer = 0;
                blinkOn = !blinkOn;
            }
        }

        if (stageType == 0 || stageType == 2 || stageType == 6) {
            if (messageShown) {
                ++messageTimer;
                // The message uses frame 2 then 3 on stage 0, and 0 then 1 elsewhere. It switches
                // on the fourth tick and hides on the seventh.
                if (messageTimer == 4) {
                    messageFrame = stageType == 0 ? 3 : 1;
                }
                if (messageTimer == 7) {
                    messageShown = false;
                }
            }
            if (bubbleVisible) {
                switch (bubbleStep) {
                    // From (190, 240) the bubble moves 5 px up and left per tick. After 12 ticks
                    // it reaches (130, 180) and turns.
                    case 0:
                        bubbleY -= 5;
                        bubbleX -= 5;
                        if (bubbleY <= 180) {
                            bubbleFrame = 0;
                            bubbleStep = 1;
                        }
                        break;
                    // Falling 5 px down and left per tick, it switches to frame 4 at y 200 and
                    // lands at y 240 after 12 ticks, near x 70. The new message appears 5 px left
                    // of it and 45 px above it.
                    case 1:
                        bubbleY += 5;
                        bubbleX -= 5;
                        if (bubbleY >= 200) {
                            bubbleFrame = 4;
                        }
                        if (bubbleY >= 240) {
                            bubbleFrame = 4;
                            messageShown = true;
                            messageTimer = 0;
                            messageX = bubbleX - 5;
                            messageY = bubbleY - 45;
                            messageFrame = stageType == 0 ? 2 : 0;
                            bubbleStep = 2;
                        }
                        break;
                    case 2:
                        // The landed bubble stays 15 ticks. bubbleTimer was zeroed when the bubble
                        // appeared, so this count starts from 0.
                        ++bubbleTimer;
                        if (bubbleTimer >= 15) {
                            bubbleTimer = 0;
                            bubbleVisible = false;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Hidden bubbles come back after 50 ticks at (190, 240), with the message 40 px
                // left and 50 px above.
                ++bubbleTimer;
                if (bubbleTimer >= 50) {
                    bubbleTimer = 0;
                    bubbleStep = 0;
                    bubbleX = 190;
                    bubbleY = 240;
                    messageTimer = 0;
                    bubbleFrame = 2;
                    bubbleVisible = true;
                    messageShown = true;
                    messageX = bubbleX - 40;
                    messageY = bubbleY - 50;
                    messageFrame = stageType == 0 ? 2 : 0;
                }
            }
        }
        if (stageType == 1) {
            ++sceneTimer;
            if (sceneTimer == 3) {
                sceneTimer = 0;
            }
        }

        if (stageType == 3 || stageType == 4 || stageType == 5 || stageType == 6) {
            ++gledeTimer;
            if (gledeTimer == 3) {
                gledeTimer = 0;
                // The frame changes every third tick. In state 8 it alternates 3 and 4; otherwise
                // it cycles 0, 1, 2, and a bird released from state 8 restarts at 0 because
                // updateBird resets it.
                if (state == 8) {
                    if (gledeFrame < 3) {
                        gledeFrame = 3;
                    } else if (gledeFrame == 3) {
                        gledeFrame = 4;
                    } else if (gledeFrame == 4) {
                        gledeFrame = 3;
                    }
                } else {
                    ++gledeFrame;
                    if (gledeFrame == 3) {
                        gledeFrame = 0;
                    }
                }
            }
            // The bird bobs and flies only while it is not held. It turns 100 px beyond either
            // edge, so one crossing takes (screenWidth + 200) / 4 ticks.
            if (state != 8) {
                ++bobTimer;
                if (bobTimer == 10) {
                    bobTimer = 0;
                    bobUp = !bobUp;
                }
                gledeY = bobUp ? gledeY + 2 : gledeY - 2;
                if (gledeRight) {
                    gledeX += 4;
                    if (gledeX >= screenWidth + 100) {
                        gledeRight = false;
                    }
                } else {
                    gledeX -= 4;
                    if (gledeX <= -100) {
                        gledeRight = true;
                    }
                }
            }
        }
        // On tick 5 the splash moves one frame, from 2 to 3 on stage 0 or from 0 to 1 elsewhere.
        // On tick 10 it ends and waterTimer restarts from 0.
        if (waterActive) {
            ++waterTimer;
            if (waterTimer % 5 == 0) {
                System.out.println("wather teime is " + waterTimer);
                if (waterTimer == 5) {
                    if (stageType == 0) {
                        splashType = 3;
                    } else {
                        splashType = 1;
                    }
                } else {
                    waterTimer = 0;
                    waterActive = false;
                }
            }
        }

        // Spill after a drop. In phase 0, frame 0 moves 8 left and 13 up per tick until it is
        // above y 210, while frame 1 drifts up and right. In phase 1, frame 0 falls back left
        // until its x reaches 0, which ends the spill.
        if (leafFalling) {
            if (leafPhase == 0) {
                targetY -= 7;
                targetX += 6;
                debrisY -= 13;
                debrisX -= 8;
                if (debrisY < 210) {
                    leafPhase = 1;
                }
            } else {
                debrisY += 10;
                debrisX -= 6;
                targetY += 7;
                targetX += 5;
                if (debrisX <= 0) {
                    leafFalling = false;
                }
            }
        }
        // Lift effect. Frame 1 drifts 2 left and 4 down per tick throughout. Frame 0 climbs 5 left
        // and 10 up until it is above y 230, then falls 5 left and 10 down until its x reaches 0.
        if (leafActive) {
            targetY += 4;
            targetX -= 2;
            if (leafPhase == 0) {
                debrisY -= 10;
                debrisX -= 5;
                if (debrisY < 230) {
                    leafPhase = 1;
                }
            } else {
                debrisY += 10;
                debrisX -= 5;
                if (debrisX <= 0) {
                    leafActive = false;
                }
            }
        }
    }

    /**
     * The cage strip holds 3 frames side by side. Stages without a position here draw it at (0,
     * 0).
     */
    private void paintCage(Graphics g) {
        int x = 0;
        int y = 0;
        switch (stageType) {
            case 1:
                x = 141;
                y = 23;
                break;
            case 3:
                x = 200;
                y = 138;
                break;
            case 5:
                x = 160;
                y = 66;
                break;
            default:
                break;
        }
        drawClippedAt(cageImage, (cageImage.getWidth() / 3) * cageFrame, 0, x, y, cageImage.getWidth() / 3, cageImage.getHeight(), g);
    }

    /**
     * Draws the HUD and the whole playfield. Each stage branch also refreshes bonusScore from the
     * held item on every frame, so the popup shows the table score plus 5 with hasTreasureMirror.
     */
    private void paintHud(Graphics g) {
        // On stage 3 the sky strip, minus its first 50 px, is redrawn only when skyFrame is a
        // multiple of 5, which is 7 of every 31 ticks.
        if (stageType == 3 && skyFrame % 5 == 0) {
            drawClippedAt(skyImage, 50, 0, 50, 0, skyImage.getWidth() - 50, skyImage.getHeight(), g);
        }
        // Dynamite counter at the top right: the icon, then an x sign 2 px after it, then the
        // count 4 px after the sign.
        g.drawImage(zdIconImage, screenWidth - 54, 15, 0);
        g.drawImage(xImage, (screenWidth - 54) + zdIconImage.getWidth() + 2, 17, 0);
        drawNumber(g, digitImage, 11, 12, 0, dynamiteCount, (screenWidth - 54) + zdIconImage.getWidth() + xImage.getWidth() + 4, 15);
        drawClippedAt(playTxtImage, 0, 0, screenWidth - 54, 0, playTxtImage.getWidth(), playTxtImage.getHeight() / 3, g);
        // Two timer digits: tens of seconds modulo 6, then seconds modulo 10. For example, 45000
        // ms shows 4 and 5.
        drawNumber(g, digitImage, 11, 12, 0, ((int) timeLeft / 10000) % 6, screenWidth - 22, 1);
        drawNumber(g, digitImage, 11, 12, 0, ((int) timeLeft / 1000) % 10, screenWidth - 11, 1);
        // playTxtImage holds three stacked labels. Row 0 sits above the timer, and rows 1 and 2
        // sit at the top left beside the score and the money.
        drawClippedAt(playTxtImage, 0, (playTxtImage.getHeight() / 3) * 1, 0, 0, playTxtImage.getWidth(), playTxtImage.getHeight() / 3, g);
        drawClippedAt(playTxtImage, 0, (playTxtImage.getHeight() / 3) * 2, 0, 13, playTxtImage.getWidth(), playTxtImage.getHeight() / 3, g);
        drawNumber(g, digitImage, 11, 12, 0, score, 34, 1);
        drawNumber(g, digitImage, 11, 12, 0, money, 54, 15);
        // The miner sprite sits so that its bottom is 3 px below the pivot.
        g.drawImage(minerImage, 95, (pivotY - 7 - minerImage.getHeight()) + 10, 0);
        drawClippedAt(characterImage, 0, 0, 50 + minerImage.getWidth() + 40, pivotY - characterImage.getHeight(), characterImage.getWidth() / 3, characterImage.getHeight(), g);
        // The character's frame 0 is drawn first as a base, and then the current animation frame
        // is drawn over it at the same spot.
        drawClippedAt(characterImage, (characterFrame % 3) * characterImage.getWidth() / 3, 0, 50 + minerImage.getWidth() + 40, pivotY - characterImage.getHeight(), characterImage.getWidth() / 3, characterImage.getHeight(), g);
        // The ring strip has 5 frames and is indexed by characterFrame modulo 5.
        drawClippedAt(ringImage, (characterFrame % 5) * ringImage.getWidth() / 5, 0, 31 + minerImage.getWidth() + 15 + 40, (pivotY - characterImage.getHeight()) + 47, ringImage.getWidth() / 5, ringImage.getHeight(), g);

        // Each smoke frame uses its own source rectangle and sits 10 px further right and 10 px
        // higher than the previous one.
        if (smokeFrame == 1) {
            drawClippedAt(smokeImage, 0, 46, 50 + minerImage.getWidth() - 36 + 40, pivotY - minerImage.getHeight(), 28, 14, g);
        } else if (smokeFrame == 2) {
            drawClippedAt(smokeImage, 0, 34, 50 + minerImage.getWidth() - 26 + 40, (pivotY - minerImage.getHeight()) - 10, 28, 13, g);
        } else if (smokeFrame == 3) {
            drawClippedAt(smokeImage, 0, 19, 50 + minerImage.getWidth() - 16 + 40, (pivotY - minerImage.getHeight()) - 20, 28, 15, g);
        } else if (smokeFrame == 4) {
            drawClippedAt(smokeImage, 0, 0, 50 + minerImage.getWidth() - 6 + 40, (pivotY - minerImage.getHeight()) - 30, 28, 19, g);
        }

        g.setColor(11321039);
        // The rope is a straight line from the pivot to the hook tip, drawn before the hook so the
        // sprite covers its end.
        g.drawLine(pivotX, pivotY, hookX, hookY);

        // Angles up to 90 use the normal six-row hook strips and larger angles use the trans
        // strips, matching the mirrored rows set by updateSwingRange.
        if (swingAngle <= 90) {
            switch (diggerLevel) {
                case 0:
                    drawClippedAt(crookImage, 0, (crookImage.getHeight() / 6) * swingPhase, hookX - hookOffsetX, hookY - hookOffsetY, crookImage.getWidth(), crookImage.getHeight() / 6, g);
                    break;
                case 1:
                    drawClippedAt(crook1Image, 0, (crook1Image.getHeight() / 6) * swingPhase, hookX - hookOffsetX, hookY - hookOffsetY, crook1Image.getWidth(), crook1Image.getHeight() / 6, g);
                    break;
                case 2:
                    drawClippedAt(crook2Image, 0, (crook2Image.getHeight() / 6) * swingPhase, hookX - hookOffsetX, hookY - hookOffsetY, crook2Image.getWidth(), crook2Image.getHeight() / 6, g);
                    break;
                default:
                    break;
            }
        } else {
            switch (diggerLevel) {
                case 0:
                    drawClippedAt(crookTransImage, 0, (crookImage.getHeight() / 6) * swingPhase, hookX - hookOffsetX, hookY - hookOffsetY, crookTransImage.getWidth(), crookTransImage.getHeight() / 6, g);
                    break;
                case 1:
                    drawClippedAt(crook1TransImage, 0, (crook1Image.getHeight() / 6) * swingPhase, hookX - hookOffsetX, hookY - hookOffsetY, crook1TransImage.getWidth(), crook1TransImage.getHeight() / 6, g);
                    break;
                case 2:
                    drawClippedAt(crook2TransImage, 0, (crook2Image.getHeight() / 6) * swingPhase, hookX - hookOffsetX, hookY - hookOffsetY, crook2TransImage.getWidth(), crook2TransImage.getHeight() / 6, g);
                    break;
                default:
                    break;
            }
        }

        // The flash1 strip has 5 frames. At popupOffset 0, 6, 12, 18 and 24 it shows frame
        // popupOffset / 6, moved 10 px left and 15 px up per step, so offset 12 draws frame 2 at
        // (60, 26).
        if (scoreFlash) {
            if (!luckyRoll) {
                drawNumber(g, nextNumImage, 8, 11, 0, bonusScore, (screenWidth - 8) >> 1, (pivotY - 50) - popupOffset);
                if (popupOffset % 6 == 0) {
                    drawClippedAt(flash1Image, (popupOffset / 6) * flash1Image.getWidth() / 5, 0, 80 - 10 * (popupOffset / 6), 56 - 15 * (popupOffset / 6), flash1Image.getWidth() / 5, flash1Image.getHeight(), g);
                }
            } else {
                g.drawImage(zdIconImage, (screenWidth - zdIconImage.getWidth()) >> 1, (pivotY - 50) - popupOffset, 0);
            }
        }
        // This popup rises with the same popupOffset as the score popup.
        if (nextNumShown) {
            g.drawImage(nextNum2Image, (screenWidth - nextNum2Image.getWidth()) >> 1, (pivotY - 50) - popupOffset, 0);
        }
        if (state == 5) {
            // Without hasBait the caught fish is drawn at its own falling position.
            if (!grabbed || hasBait) {
                drawClipped(fishImage, fishFrame, hookX - 17, hookY - 15, 87, 68, 0, g);
            } else {
                drawClipped(fishImage, fishFrame, savedX, savedY, 87, 68, 0, g);
            }
        }

        if (stageType == 1) {
            if (state == 6) {
                // During the lift and the pose steps, the elephant follows the hook. animIndex 0,
                // 1 and 2 pick three different rectangles of elephantImage.
                if (animState == 1 || animState == 2) {
                    switch (animIndex) {
                        case 0:
                            drawClippedAt(elephantImage, 63, 0, hookX - 30, hookY - 80, 60, 90, g);
                            break;
                        case 1:
                            drawClippedAt(elephantImage, 2, 11, hookX - 30, hookY - 80, 58, 78, g);
                            break;
                        case 2:
                            drawClippedAt(elephantImage, 124, 25, hookX - 30, hookY - 80, 62, 65, g);
                            break;
                        default:
                            break;
                    }
                }
                // In step 3 an extra piece is drawn on every tick where animCounter is not 0,
                // which is 4 of every 5 ticks.
                if (animState == 3) {
                    drawClippedAt(elephantImage, 63, 0, hookX - 30, hookY - 80, 60, 90, g);
                    if (animCounter != 0) {
                        drawClippedAt(elephantImage, 184, 78, hookX - 8, (hookY + 7) - 80, 21, 18, g);
                    }
                }
                if (animState == 4) {
                    drawClippedAt(elephantImage, 63, 0, hookX - 30, hookY - 80, 60, 90, g);
                }
                // A dropped elephant is drawn at the spot it was left, falling as savedY2 grows.
                if (animState == 5) {
                    drawClippedAt(elephantImage, 63, 0, savedX2, savedY2 - 80, 60, 90, g);
                }
            } else {
                // The idle elephant stands at (70, 170) and, while blinkOn is set, shifts right by
                // sceneTimer.
                if (blinkOn) {
                    drawClippedAt(elephantImage, 63, 0, 70 + sceneTimer, 170, 60, 90, g);
                } else {
                    drawClippedAt(elephantImage, 63, 0, 70, 170, 60, 90, g);
                }
            }

            // The giraffe follows the hook in steps 1 to 4. In steps 3 and 4 the launched piece is
            // drawn at (hitX, hitY) with two different rectangles.
            if (state == 7) {
                if (animState == 1) {
                    drawClippedAt(giraffeImage, 0, 0, hookX - 15, (hookY - 20) - 80, 50, 177, g);
                    drawClippedAt(giraffeImage, 74, 0, hookX - 15, ((hookY - 20) + 20) - 80, 22, 17, g);
                    drawClippedAt(giraffeImage, 49, 40, (hookX - 15) + 20, ((hookY - 20) + 10) - 80, 12, 11, g);
                }
                if (animState == 2) {
                    drawClippedAt(giraffeImage, 0, 0, hookX - 15, (hookY - 20) - 80, 50, 177, g);
                    drawClippedAt(giraffeImage, 74, 0, hookX - 15, ((hookY - 20) + 20) - 80, 22, 17, g);
                    drawClippedAt(giraffeImage, 49, 40, (hookX - 15) + 20, ((hookY - 20) + 10) - 80, 12, 11, g);
                }
                if (animState == 3) {
                    drawClippedAt(giraffeImage, 0, 0, hookX - 15, (hookY - 20) - 80, 50, 177, g);
                    drawClippedAt(giraffeImage, 49, 0, hookX - 15, ((hookY - 20) + 20) - 80, 25, 25, g);
                    drawClippedAt(giraffeImage, 48, 24, hitX - 15, (hitY - 20) - 80, 20, 16, g);
                }
                if (animState == 4) {
                    drawClippedAt(giraffeImage, 0, 0, hookX - 15, (hookY - 20) - 80, 50, 177, g);
                    drawClippedAt(giraffeImage, 49, 0, hookX - 15, ((hookY - 20) + 20) - 80, 25, 25, g);
                    drawClippedAt(giraffeImage, 74, 22, hitX - 15, (hitY - 20) - 80, 21, 30, g);
                }
                // With hasAnimalFactory the giraffe is drawn 220 px tall and stays on the hook
                // while it reels. Otherwise it drops from the saved spot.
                if (animState == 5) {
                    if (hasAnimalFactory) {
                        drawClippedAt(giraffeImage, 0, 0, hookX - 15, (hookY - 20) - 80, 50, 220, g);
                        drawClippedAt(giraffeImage, 74, 0, hookX - 15, ((hookY - 20) + 20) - 80, 22, 17, g);
                        drawClippedAt(giraffeImage, 49, 40, (hookX - 15) + 20, ((hookY - 20) + 10) - 80, 12, 11, g);
                    } else {
                        drawClippedAt(giraffeImage, 0, 0, savedX2 - 15, (savedY2 - 20) - 80, 50, 177, g);
                        drawClippedAt(giraffeImage, 74, 0, savedX2 - 15, ((savedY2 - 20) + 20) - 80, 22, 17, g);
                        drawClippedAt(giraffeImage, 49, 40, ((savedX2 - 15) + 20), ((savedY2 - 20) + 10) - 80, 12, 11, g);
                    }
                }
            } else {
                // The idle giraffe stands at (150, 160) and, while blinkOn is cleared, shifts down
                // by sceneTimer.
                if (!blinkOn) {
                    drawClippedAt(giraffeImage, 0, 0, 150, 160 + sceneTimer, 50, 177, g);
                } else {
                    drawClippedAt(giraffeImage, 0, 0, 150, 160, 50, 177, g);
                }
            }

            // Both leaves share the same 80 px upward shift as the animals.
            if (leafActive || leafFalling) {
                drawClipped(leafImage, 0, debrisX, debrisY - 80, 21, 16, 0, g);
                drawClipped(leafImage, 1, targetX, targetY - 80, 21, 16, 0, g);
            }

            // The two tod panels sit side by side at x 0 and 140, y 176.
            drawClipped(todImage, 0, 0, 176, 181, 65, fishFrame, g);
            drawClipped(todImage, 0, 140, 176, 181, 65, giraffeTodFrame, g);
        }

        switch (stageType) {
            case 0:
                paintItems(g, stage0Items);
                if (grabbedIndex != -1) {
                    // The held item's popup value is its table score plus 5 with the mirror. The
                    // type 4 and type 5 payouts in state 3 can differ from it.
                    bonusScore = itemInfo[stage0Items[grabbedIndex][0]][4];
                    if (hasTreasureMirror) {
                        bonusScore += 5;
                    }
                }
                // The water is drawn after the items, so it covers anything at the bottom edge.
                drawClippedAt(water1Image, 0, waterFrame * (water1Image.getHeight() / 2), 0, screenHeight - water1Image.getHeight() / 2, water1Image.getWidth(), water1Image.getHeight() / 2, g);
                break;
            case 1:
                paintItems(g, stage1Items);
                if (grabbedIndex != -1) {
                    bonusScore = itemInfo[stage1Items[grabbedIndex][0]][4];
                    if (hasTreasureMirror) {
                        bonusScore += 5;
                    }
                }
                // The robber is hidden while finishCatch runs.
                if (state != 4) {
                    if (robberWalksLeft) {
                        drawClippedAt(robberImage, (robberFrame * robberImage.getWidth()) / 5, 0, robberX, robberY, robberImage.getWidth() / 5, robberImage.getHeight(), g);
                    } else {
                        drawClippedAt(robberTransImage, ((robberFrame + 1) * robberTransImage.getWidth()) / 5, 0, robberX, robberY, robberTransImage.getWidth() / 5, robberTransImage.getHeight(), g);
                    }
                }
                break;
            case 2:
                paintItems(g, stage2Items);
                drawClippedAt(waterImage, 0, waterFrame * (waterImage.getHeight() / 3), 0, screenHeight - waterImage.getHeight() / 3, waterImage.getWidth(), waterImage.getHeight() / 3, g);
                if (grabbedIndex != -1) {
                    bonusScore = itemInfo[stage2Items[grabbedIndex][0]][4];
                    if (hasTreasureMirror) {
                        bonusScore += 5;
                    }
                }
                break;
            case 3:
                paintItems(g, stage3Items);
                if (grabbedIndex != -1) {
                    bonusScore = itemInfo[stage3Items[grabbedIndex][0]][4];
                    if (hasTreasureMirror) {
                        bonusScore += 5;
                    }
                }
                if (state != 4) {
                    if (robberWalksLeft) {
                        drawClippedAt(robberImage, (robberFrame * robberImage.getWidth()) / 5, 0, robberX, robberY, robberImage.getWidth() / 5, robberImage.getHeight(), g);
                    } else {
                        drawClippedAt(robberTransImage, ((robberFrame + 1) * robberTransImage.getWidth()) / 5, 0, robberX, robberY, robberTransImage.getWidth() / 5, robberTransImage.getHeight(), g);
                    }
                }
                break;
            case 4:
                paintItems(g, stage4Items);
                if (!bagOpened) {
                    if (state != 9) {
                        drawClipped(bagImage, 0, bagX, bagY, 28, 36, 0, g);
                    } else {
                        drawClipped(bagImage, 0, hookX - 20, hookY, 28, 36, 0, g);
                    }
                }
                if (grabbedIndex != -1) {
                    bonusScore = itemInfo[stage4Items[grabbedIndex][0]][4];
                    if (hasTreasureMirror) {
                        bonusScore += 5;
                    }
                }
                break;
            case 5:
                paintItems(g, stage5Items);
                if (!bagOpened) {
                    if (state != 9) {
                        drawClipped(bagImage, 0, bagX, bagY, 28, 36, 0, g);
                    } else {
                        drawClipped(bagImage, 0, hookX - 20, hookY, 28, 36, 0, g);
                    }
                }
                if (grabbedIndex != -1) {
                    bonusScore = itemInfo[stage5Items[grabbedIndex][0]][4];
                    if (hasTreasureMirror) {
                        bonusScore += 5;
                    }
                }
                if (state != 4) {
                    if (robberWalksLeft) {
                        drawClippedAt(robberImage, (robberFrame * robberImage.getWidth()) / 5, 0, robberX, robberY, robberImage.getWidth() / 5, robberImage.getHeight(), g);
                    } else {
                        drawClippedAt(robberTransImage, ((robberFrame + 1) * robberTransImage.getWidth()) / 5, 0, robberX, robberY, robberTransImage.getWidth() / 5, robberTransImage.getHeight(), g);
                    }
                }
                break;
            case 6:
                paintItems(g, stage6Items);
                if (!bagOpened) {
                    if (state != 9) {
                        drawClipped(bagImage, 0, bagX, bagY, 28, 36, 0, g);
                    } else {
                        drawClipped(bagImage, 0, hookX - 20, hookY, 28, 36, 0, g);
                    }
                }
                drawClippedAt(waterImage, 0, waterFrame * (waterImage.getHeight() / 3), 0, screenHeight - waterImage.getHeight() / 3, waterImage.getWidth(), waterImage.getHeight() / 3, g);
                if (grabbedIndex != -1) {
                    bonusScore = itemInfo[stage6Items[grabbedIndex][0]][4];
                    if (hasTreasureMirror) {
                        bonusScore += 5;
                    }
                }
                break;
            default:
                break;
        }
        if (bombThrown) {
            paintBomb(g);
        }
        if (exploding) {
            paintExplosion(g);
        }
        if (state == 4) {
            paintFight(g);
        }
    }

    /**
     * The fight strip has 2 frames. The x position subtracts a quarter of the image width,
     * which is half a frame, to centre it on the hook.
     */
    private void paintFight(Graphics g) {
        drawClippedAt(fightImage, (fightFrame * fightImage.getWidth()) / 2, 0, hookX - (fightImage.getWidth() / 4), hookY - (fightImage.getHeight() / 2), fightImage.getWidth() >> 1, fightImage.getHeight(), g);
    }

    private void paintBomb(Graphics g) {
        // The bomb strip has two frames stacked vertically. State 3 alternates them each tick, and
        // the sprite's top-left sits on the tip.
        drawClippedAt(bombImage, 0, bombFrame * (bombImage.getHeight() >> 1), tipX, tipY, bombImage.getWidth(), bombImage.getHeight() >> 1, g);
    }

    private void paintExplosion(Graphics g) {
        // Four frames side by side, centred on where the held item hung when the bomb reached it.
        drawClippedAt(explodeImage, explodeFrame * (explodeImage.getWidth() / 4), 0, explodeX - (explodeImage.getWidth() / 4) / 2, explodeY - (explodeImage.getHeight() / 2), explodeImage.getWidth() / 4, explodeImage.getHeight(), g);
    }

    /**
     * Draws every uncollected row of the given table. With an empty hook, each row snaps back to
     * its table position. With a held row, that row is moved to hang under the hook, and a flash2
     * sparkle plays at its table position during the early reel ticks.
     */
    private void paintItems(Graphics g, int[][] items) {
        for (int i = 0; i < items.length; ++i) {
            if (!itemCollected[i]) {
                if (grabbedIndex == -1) {
                    itemDrawX[i] = items[i][1];
                    itemDrawY[i] = items[i][2];
                }
                // The source x steps through the strip by frame width: the frame is gemFrame
                // modulo the type's frame count, so type 6 with gemFrame 7 shows frame 1 from x
                // 16.
                drawClippedAt(gemImages[items[i][0]], (gemFrame % itemInfo[items[i][0]][2]) * itemInfo[items[i][0]][0], 0, itemDrawX[i], itemDrawY[i], itemInfo[items[i][0]][0], itemInfo[items[i][0]][1], g);
                if (grabbedIndex != -1) {
                    switch (grabFrame) {
                        case 1:
                        case 2:
                        case 3:
                            drawClippedAt(flash2Image, 0, 0, items[grabbedIndex][1] - 45, items[grabbedIndex][2] - 50, flash2Image.getWidth() / 3, flash2Image.getHeight(), g);
                            break;
                        case 6:
                        case 7:
                            drawClippedAt(flash2Image, flash2Image.getWidth() / 3, 0, items[grabbedIndex][1] - 45, items[grabbedIndex][2] - 50, flash2Image.getWidth() / 3, flash2Image.getHeight(), g);
                            break;
                        case 12:
                        case 13:
                            drawClippedAt(flash2Image, 2 * flash2Image.getWidth() / 3, 0, items[grabbedIndex][1] - 45, items[grabbedIndex][2] - 50, flash2Image.getWidth() / 3, flash2Image.getHeight(), g);
                            break;
                        default:
                            break;
                    }
                    // The held item is centred under the hook by half its width, then shifted 8 px
                    // right and 8 px down from the sprite corner. For example, a type 2 item (27
                    // wide) with hookX 160 and hookOffsetX 10 is drawn at x 160 - 10 - 13 + 8 =
                    // 145.
                    itemDrawX[grabbedIndex] = (hookX - hookOffsetX) - (itemInfo[items[grabbedIndex][0]][0] >> 1) + 8;
                    itemDrawY[grabbedIndex] = (hookY - hookOffsetY) + 8;
                }
            }
        }
    }

    /**
     * Tests the hook's 7 × 7 hit box against every uncollected row. Each match sets grabbedIndex
     * and enters state 3, and the loop keeps going, so the last overlapping row in table order is
     * the one held.
     */
    private void grabItems(int[][] items) {
        for (int i = 0; i < items.length; ++i) {
            if (!itemCollected[i] && intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, items[i][1], items[i][2], itemInfo[items[i][0]][0], itemInfo[items[i][0]][1])) {
                grabbedIndex = i;
                setState((byte) 3);
            }
        }
    }

    /**
     * Axis-aligned overlap with inclusive edges, so boxes that only touch count. A box at x 10
     * with width 7 ends at 17 and meets one that starts at 17.
     */
    private static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y1 + h1 >= y2 && y1 <= y2 + h2 && x1 + w1 >= x2 && x1 <= x2 + w2;
    }

    /**
     * Passes lastKey through mapKey and acts on two codes. -5 starts a throw unless a reel or a
     * scripted catch is running, and -1 throws dynamite at a held item. keyHandled is set for
     * every key, including ones that do nothing.
     */
    public final void handleKey() {
        lastKey = mapKey(lastKey);
        switch (lastKey) {
            case -5:
                if (state != 3 && state != 5 && state != 6 && state != 4 && state != 8 && state != 7
                        && state != 9) {
                    setState((byte) 2);
                }
                break;
            case -1:
                // Dynamite needs a held item, not the robber or an empty hook, plus a charge.
                // Clearing mode restarts state 3's counter, and the smoke stops because its branch
                // requires that no bomb is thrown.
                if (state == 3 && grabbedIndex != -1 && dynamiteCount > 0) {
                    --dynamiteCount;
                    mode = 0;
                    bombThrown = true;
                }
                break;
            default:
                break;
        }
        keyHandled = true;
    }

    /**
     * State 6, chosen on stage 1 by exit angles 60..75. The steps are: 12 ticks of tod frames; a
     * lift at 50 per tick to surfaceY with leaves kicked up; the 21-step pose sequence; 10 ticks
     * of an extra piece. Then either hasAnimalFactory reels to the pivot for 200, or a 20-tick
     * pause is followed by a drop of 20 px per tick to y 240.
     */
    private void updateElephant() {
        switch (animState) {
            // Step 0 lasts 12 ticks. Every second tick raises animTimer and toggles fishFrame, and
            // when animTimer reaches 6 the script moves on.
            case 0:
                ++animCounter;
                if (animCounter == 2) {
                    animCounter = 0;
                    ++animTimer;
                    fishFrame = fishFrame == 0 ? 1 : 0;
                }
                if (animTimer >= 6) {
                    animTimer = 0;
                    animState = 1;
                }
                break;
            // The rope shortens 50 per tick from wherever it left the screen until hookY is above
            // surfaceY. At that point the leaves start from (90, 260) and (115, 230).
            case 1:
                hookLength -= 50;
                hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
                hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
                if (hookY < surfaceY) {
                    animState = 2;
                    leafActive = true;
                    leafPhase = 0;
                    debrisX = 90;
                    debrisY = 260;
                    targetX = 115;
                    targetY = 230;
                }
                break;
            case 2:
                // sequenceIndex is raised before it is used, so the poses play from index 1. Index
                // 0 is shown on the tick the sequence wraps, which is also the tick that moves to
                // step 3.
                sequenceIndex++;
                if (sequenceIndex >= animSequence.length) {
                    sequenceIndex = 0;
                    fishFrame = 0;
                    animCounter = 0;
                    animTimer = 0;
                    animState = 3;
                }
                animIndex = animSequence[sequenceIndex];
                break;
            // animTimer rises once every 5 ticks, so step 3 lasts 10 ticks before step 4.
            case 3:
                ++animCounter;
                if (animCounter == 5) {
                    animCounter = 0;
                    ++animTimer;
                }
                if (animTimer == 2) {
                    animTimer = 0;
                    animCounter = 0;
                    animState = 4;
                }
                break;
            case 4:
                // The animal factory branch returns early, so the hook is placed here and the
                // 20-tick wait never runs.
                if (hasAnimalFactory) {
                    if (hookLength > minHookLength) {
                        hookLength -= 4;
                    } else {
                        setState((byte) 3);
                        bonusScore = 200;
                        score += 200;
                        scoreFlash = true;
                    }
                    hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
                    hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
                    return;
                }
                // The animal stays 20 ticks, then is fixed 30 px left of the hook to drop. The
                // hook stays where it is until state 3 reels it home empty.
                ++animCounter;
                if (animCounter == 20) {
                    animCounter = 0;
                    animState = 5;
                    savedX2 = hookX - 30;
                    savedY2 = hookY;
                }
                break;
            case 5:
                // The animal drops 20 px per tick. At y 240 the spill leaves start from the drop
                // point, and state 3 reels the empty hook back.
                savedY2 += 20;
                if (savedY2 >= 240) {
                    setState((byte) 3);
                    leafFalling = true;
                    animState = 6;
                    leafPhase = 0;
                    debrisX = savedX2;
                    debrisY = savedY2 + 40;
                    targetX = debrisX + 35;
                    targetY = debrisY - 10;
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 8, entered when the hook hits the bird. With hasAnimalFactory the hook reels 10 per
     * tick and pays 200, and the bird is sent back off the right edge heading left. Without it the
     * hook waits 20 ticks and reels back empty, and the bird resumes from where it stopped.
     */
    private void updateBird() {
        switch (subState) {
            case 0:
                if (hasAnimalFactory) {
                    if (hookLength > minHookLength) {
                        hookLength -= 10;
                    } else {
                        gledeFrame = 0;
                        bonusScore = 200;
                        score += 200;
                        scoreFlash = true;
                        gledeX = screenWidth + 100;
                        gledeY = (screenHeight / 2) + 50;
                        gledeRight = false;
                        setState((byte) 3);
                    }
                    // The hook is placed on every factory tick, including the tick that hands over
                    // to state 3.
                    hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
                    hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
                    return;
                }
                ++waitTimer;
                if (waitTimer == 20) {
                    waitTimer = 0;
                    gledeFrame = 0;
                    setState((byte) 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 7, chosen on stage 1 by exit angles 90..100. It lifts the same way as the elephant,
     * then pauses 20 ticks. An object is launched from hook + (30, 20) and moves 2 px up-right for
     * 10 ticks, followed by a 5-tick pause. It ends with the animal factory reel for 200, or a
     * drop of 10 px per tick to y 240.
     */
    private void updateGiraffe() {
        switch (animState) {
            case 0:
                ++animCounter;
                if (animCounter == 2) {
                    animCounter = 0;
                    ++animTimer;
                    // Step 0 lasts 12 ticks, toggling giraffeTodFrame every second tick, just as
                    // the elephant script toggles fishFrame.
                    giraffeTodFrame = giraffeTodFrame == 0 ? 1 : 0;
                }
                if (animTimer >= 6) {
                    animTimer = 0;
                    animState = 1;
                }
                break;
            case 1:
                hookLength -= 50;
                hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
                hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
                if (hookY < surfaceY) {
                    animState = 2;
                    leafActive = true;
                    leafPhase = 0;
                    // The leaves start from (140, 180) and (165, 230).
                    debrisX = 140;
                    debrisY = 180;
                    targetX = 165;
                    targetY = 230;
                }
                break;
            case 2:
                ++animTimer;
                if (animTimer >= 20) {
                    animTimer = 0;
                    // The piece starts 30 px right of and 20 px below the hook. After 10 ticks at
                    // 2 px up and right per tick, it ends at hookX + 50, hookY.
                    hitX = hookX + 30;
                    hitY = hookY + 20;
                    animState = 3;
                }
                break;
            case 3:
                ++animTimer;
                hitX += 2;
                hitY -= 2;
                if (animTimer == 10) {
                    animTimer = 0;
                    animState = 4;
                }
                break;
            case 4:
                ++animTimer;
                if (animTimer == 5) {
                    // The drop starts from the hook's spot, with no 30 px shift as in the elephant
                    // script.
                    savedX2 = hookX;
                    savedY2 = hookY;
                    animTimer = 0;
                    animState = 5;
                }
                break;
            case 5:
                if (hasAnimalFactory) {
                    if (hookLength > minHookLength) {
                        hookLength -= 4;
                    } else {
                        setState((byte) 3);
                        bonusScore = 200;
                        score += 200;
                        scoreFlash = true;
                    }
                    hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
                    hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
                    return;
                }
                savedY2 += 10;
                if (savedY2 >= 240) {
                    setState((byte) 3);
                    leafFalling = true;
                    animState = 6;
                    leafPhase = 0;
                    debrisX = savedX2;
                    debrisY = savedY2 + 40;
                    targetX = debrisX + 35;
                    targetY = debrisY - 10;
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 5. The hook reels at 4 per tick until it rises above surfaceThreshold (170); then the
     * fish is caught, and from then on the hook reels at 20 per tick. Without hasBait the fish is
     * left at the catch point and falls 14 px per tick until y 290, which starts the splash. With
     * hasBait it stays on the hook and pays 200 when the hook returns.
     */
    private void updateFish() {
        // fishFrame cycles 0, 1, 2, advancing one step every 3 ticks.
        ++animCounter;
        if (animCounter >= 3) {
            animCounter = 0;
            ++fishFrame;
            if (fishFrame == 3) {
                fishFrame = 0;
            }
        }
        if (grabbed) {
            // The fish falls only until the splash starts. waterActive then freezes savedY at 290
            // or just past it.
            if (!hasBait && !waterActive) {
                savedY += 14;
                if (savedY >= 290) {
                    splashType = stageType == 0 ? 2 : 0;
                    waterActive = true;
                }
            }
        } else if (hookY < surfaceThreshold) {
            // The catch point is saved on the first tick that hookY is above 170.
            grabbed = true;
            savedX = hookX;
            savedY = hookY;
        }
        if (grabbed) {
            if (hookLength > minHookLength) {
                hookLength -= 20;
            } else {
                System.out.println("back...");
                setState((byte) 3);
                if (hasBait) {
                    bonusScore = 200;
                    score += 200;
                    scoreFlash = true;
                }
            }
        } else if (hookLength > minHookLength) {
            hookLength -= 4;
        } else {
            setState((byte) 3);
        }
        hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
        hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
    }

    /**
     * State 4, after the robber has been reeled in. It runs for 16 ticks, then returns to
     * swinging and frees the robber. hasSpinach pays 500 and hasCage shows the cage. With neither,
     * the next-number popup shows and 50 is taken off a positive score, so 30 becomes -20.
     */
    private void finishCatch() {
        ++mode;
        // setState(4) zeroed mode, so the 16th call is the first to pass 15.
        if (mode > 15) {
            setState((byte) 1);
            mode = 0;
            if (hasSpinach) {
                score += 500;
                bonusScore = 500;
                scoreFlash = true;
                if (hasCage) {
                    cageShown = true;
                }
            } else if (hasCage) {
                cageShown = true;
            } else {
                nextNumShown = true;
                if (score > 0) {
                    score -= 50;
                }
            }
            // The robber is parked off the left edge at x -55 and walks again from the next tick.
            robberCaught = false;
            robberY = 180;
            robberX = -55;
        }
        // The fight alternates between its two frames every 4 ticks.
        if (mode % 4 == 0) {
            ++fightFrame;
        }
        // The byte modulo keeps fightFrame at 0 or 1 for the two-frame strip.
        fightFrame = (byte) (fightFrame % 2);
    }

    /**
     * One game tick. The order matters: the clock and the cage advance even in state 4, but
     * state 4 returns before the robber, explosion, gem, water and popup counters, so all of
     * those freeze during finishCatch.
     */
    private void updateTick() {
        // frameCounter runs 0..19. characterFrame is 0 for counts 0 to 4, 1 for 5 to 14 and 2 for
        // 15 to 19. On count 20 the counter resets and the frame stays 2 for that tick.
        ++frameCounter;
        if (frameCounter >= 0 && frameCounter < 5) {
            characterFrame = 0;
        } else if (frameCounter >= 5 && frameCounter < 15) {
            characterFrame = 1;
        } else if (frameCounter >= 15 && frameCounter < 20) {
            characterFrame = 2;
        } else {
            frameCounter = 0;
        }
        // timeLeft stops updating once it is negative, so timeUp is then set on every tick until
        // timeLimit changes nothing more.
        if (timeLeft >= 0L) {
            timeLeft = timeLimit - (System.currentTimeMillis() - startTime);
        } else {
            timeUp = true;
        }
        if (cageShown) {
            // mode is shared with finishCatch and the smoke counter. While the cage shows, it
            // counts ticks, and the cage frame advances every 4 until it stays at 2.
            ++mode;
            if (mode % 4 == 0 && cageFrame < 2) {
                ++cageFrame;
            }
        }
        if (state == 4) {
            finishCatch();
            return;
        }
        // The free robber walks 4 px per tick between -95 and screenWidth + 90, reversing at each
        // end and cycling frames 0..3.
        if (!robberCaught) {
            robberFrame = (byte) ((robberFrame + 1) % 4);
            if (!robberWalksLeft) {
                robberX += 4;
                if (robberX >= screenWidth + 90) {
                    robberWalksLeft = true;
                }
            } else {
                robberX -= 4;
                if (robberX <= -95) {
                    robberWalksLeft = false;
                }
            }
        } else {
            // The caught robber rides the hook. -1 and 4 pick frames outside the moving cycle: the
            // flipped image draws frame robberFrame + 1 = 0, and the normal one draws frame 4.
            robberFrame = !robberWalksLeft ? (byte)-1 : (byte)4;
            // The robber is centred under the hook by subtracting half of one robber frame, which
            // is a fifth of the strip width.
            robberX = hookX - hookOffsetX - (robberImage.getWidth() / 5) / 2;
            robberY = hookY - hookOffsetY;
            // This forces reeling on every tick while the robber is caught. State 3 hands over to
            // state 4 once the hook is back.
            setState((byte) 3);
        }
        // The explosion shows frames 0..3, one per tick, and then stops.
        if (exploding) {
            ++explodeFrame;
            if (explodeFrame > 3) {
                exploding = false;
                explodeFrame = 0;
            }
        }
        // skyFrame runs 0..30. gemFrame advances only while skyFrame is 0..6, so items animate in
        // short bursts.
        ++skyFrame;
        if (skyFrame > 30) {
            skyFrame = 0;
        }
        if (skyFrame >= 0 && skyFrame < 7) {
            ++gemFrame;
            if (gemFrame > 120) {
                gemFrame = 0;
            }
        }
        ++tickCounter;
        if (tickCounter % 5 == 0) {
            ++waterFrame;
        }
        // The modulo uses the strip's row count: water1 has 2 rows, and water has 3.
        waterFrame = (byte) (waterFrame % (stageType == 0 ? 2 : 3));

        // Both popups add to the same popupOffset, so either one ending resets the offset and
        // clears luckyRoll.
        if (scoreFlash) {
            popupOffset += 2;
            if (popupOffset >= 30) {
                scoreFlash = false;
                luckyRoll = false;
                popupOffset = 0;
            }
        }
        if (nextNumShown) {
            popupOffset += 2;
            if (popupOffset >= 30) {
                nextNumShown = false;
                luckyRoll = false;
                popupOffset = 0;
            }
        }
        switch (state) {
            case 1:
                // The limits are tested before the step, so the angle runs 20, 22 … 160 and back.
                // At 160, swingingBack turns the next step to 158.
                if (swingAngle >= maxSwingAngle) {
                    swingingBack = true;
                }
                if (swingAngle <= minSwingAngle) {
                    swingingBack = false;
                }
                swingAngle = !swingingBack ? swingAngle + 2 : swingAngle - 2;
                updateSwingRange();
                break;
            case 2:
                // Each tick adds hookSpeed. At speed 8 the tip moves about 3 px, since one length
                // unit is about 0.41 px.
                hookLength += hookSpeed;
                hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
                hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;

                switch (stageType) {
                    case 0:
                        grabItems(stage0Items);
                        break;
                    case 1:
                        grabItems(stage1Items);
                        // Hitting the walking robber with an empty hook catches it. The switch to
                        // reeling happens on the next tick, in the robberCaught branch above, not
                        // here.
                        if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, robberX, 180, 55, 50) && grabbedIndex == -1) {
                            robberCaught = true;
                        }
                        break;
                    case 2:
                        grabItems(stage2Items);
                        break;
                    case 3:
                        grabItems(stage3Items);
                        if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, gledeX, gledeY, 52, 40) && grabbedIndex == -1) {
                            setState((byte) 8);
                        }
                        if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, robberX, 180, 55, 50) && grabbedIndex == -1) {
                            robberCaught = true;
                        }
                        break;
                    case 4:
                        grabItems(stage4Items);
                        if (grabbedIndex == -1) {
                            if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, bagX, bagY, 28, 36) && !bagOpened) {
                                setState((byte) 9);
                            } else if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, gledeX, gledeY, 52, 40)) {
                                setState((byte) 8);
                            }
                        }
                        break;
                    case 5:
                        grabItems(stage5Items);
                        if (grabbedIndex == -1) {
                            if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, bagX, bagY, 28, 36) && !bagOpened) {
                                setState((byte) 9);
                            } else if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, gledeX, gledeY, 52, 40)) {
                                setState((byte) 8);
                            }
                        }
                        if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, robberX, 180, 55, 50) && grabbedIndex == -1) {
                            robberCaught = true;
                        }
                        break;
                    case 6:
                        grabItems(stage6Items);
                        if (grabbedIndex == -1) {
                            if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, bagX, bagY, 28, 36) && !bagOpened) {
                                setState((byte) 9);
                            } else if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, gledeX, gledeY, 52, 40)) {
                                setState((byte) 8);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The throw continues while the hook is within x 0..screenWidth and no lower than
                // 10 px past the bottom edge. Leaving that area picks what happens next from the
                // stage and the exit angle.
                if (hookX <= screenWidth && hookX >= 0 && hookY <= screenHeight + 10) {
                    return;
                }
                // On water stages, an exit at 70..120 degrees starts the fish catch with grabbed
                // cleared. Any other angle reels back empty.
                if (stageType == 0 || stageType == 2 || stageType == 6) {
                    if (swingAngle >= 70 && swingAngle <= 120) {
                        grabbed = false;
                        setState((byte) 5);
                        return;
                    }
                    setState((byte) 3);
                    return;
                }
                // On stage 1, an exit at 60..75 degrees starts the updateElephant script and
                // 90..100 the updateGiraffe script, each from step 0. Other angles reel back
                // empty.
                if (stageType == 1) {
                    if (swingAngle >= 60 && swingAngle <= 75) {
                        animState = 0;
                        animCounter = 0;
                        animTimer = 0;
                        setState((byte) 6);
                        return;
                    } else if (swingAngle >= 90 && swingAngle <= 100) {
                        animState = 0;
                        animCounter = 0;
                        animTimer = 0;
                        setState((byte) 7);
                        return;
                    } else {
                        setState((byte) 3);
                        return;
                    }
                }
                if (stageType == 4) {
                    if (intersects(hookX - hookOffsetX + 5, hookY - hookOffsetY + 5, 7, 7, bagX, bagY, 28, 36)) {
                        setState((byte) 9);
                        return;
                    }
                    setState((byte) 3);
                    return;
                }
                // Stages 3 and 5 reel back empty after leaving the screen.
                setState((byte) 3);
                return;
            case 3:
                // The bomb tip advances 30 units per tick from hookStart along the rope angle
                // until it is level with or below the hook. That tick also snaps the rope to rest
                // length, so the same tick's reel check finds it home and removes the item with no
                // score.
                if (bombThrown && grabbedIndex != -1) {
                    if (!bombLanded) {
                        ++bombFrame;
                        bombFrame = (byte) (bombFrame % 2);
                        hookExtent += 30;
                        tipX = (hookStartX * 10000 - hookExtent * cosDeg(swingAngle)) / 10000;
                        tipY = (hookStartY * 10000 + hookExtent * sinDeg(swingAngle)) / 10000;
                    }
                    if (tipY >= hookY) {
                        bombLanded = true;
                        hookLength = minHookLength;
                        explodeX = hookX;
                        explodeY = hookY;
                        exploding = true;
                    }
                }
                // Only types 1, 2, 7 and 8 make the miner smoke. mode rises by 2 per tick through
                // 2..18 and resets at 20, so one smoke cycle lasts 10 ticks.
                if (grabbedIndex != -1 && (getGrabbedType() == 2 || getGrabbedType() == 7
                        || getGrabbedType() == 1 || getGrabbedType() == 8) && !bombThrown) {
                    mode += 2;
                    if (mode >= 0 && mode < 4) {
                        smokeFrame = 0;
                    } else if (mode >= 4 && mode < 8) {
                        smokeFrame = 1;
                    } else if (mode >= 8 && mode < 12) {
                        smokeFrame = 2;
                    } else if (mode >= 12 && mode < 16) {
                        smokeFrame = 3;
                    } else if (mode >= 16 && mode < 20) {
                        smokeFrame = 4;
                    } else {
                        mode = 0;
                    }
                    if (grabFrame < 30) {
                        ++grabFrame;
                    }
                }
                // Higher levels pull a held item faster. The reel step is itemInfo column 3 plus
                // 0, 2 or 4; for example, type 2 on diggerLevel 2 reels 2 + 4 = 6 per tick.
                int levelBonus = 0;
                switch (diggerLevel) {
                    case 0:
                        levelBonus = 0;
                        break;
                    case 1:
                        levelBonus = 2;
                        break;
                    case 2:
                        levelBonus = 4;
                        break;
                    default:
                        break;
                }
                // An empty hook reels at hookSpeed. A held item reels at its itemInfo step plus
                // levelBonus, so heavy types come back slowly.
                if (hookLength > minHookLength) {
                    switch (stageType) {
                        case 0:
                            if (grabbedIndex == -1) {
                                hookLength -= hookSpeed;
                            } else {
                                hookLength -= itemInfo[stage0Items[grabbedIndex][0]][3] + levelBonus;
                            }
                            break;
                        case 1:
                            if (grabbedIndex == -1) {
                                hookLength -= hookSpeed;
                            } else {
                                hookLength -= itemInfo[stage1Items[grabbedIndex][0]][3] + levelBonus;
                            }
                            break;
                        case 2:
                            if (grabbedIndex == -1) {
                                hookLength -= hookSpeed;
                            } else {
                                hookLength -= itemInfo[stage2Items[grabbedIndex][0]][3] + levelBonus;
                            }
                            break;
                        case 3:
                            if (grabbedIndex == -1) {
                                hookLength -= hookSpeed;
                            } else {
                                hookLength -= itemInfo[stage3Items[grabbedIndex][0]][3] + levelBonus;
                            }
                            break;
                        case 4:
                            if (grabbedIndex == -1) {
                                hookLength -= hookSpeed;
                            } else {
                                hookLength -= itemInfo[stage4Items[grabbedIndex][0]][3] + levelBonus;
                            }
                            break;
                        case 5:
                            if (grabbedIndex == -1) {
                                hookLength -= hookSpeed;
                            } else {
                                hookLength -= itemInfo[stage5Items[grabbedIndex][0]][3] + levelBonus;
                            }
                            break;
                        case 6:
                            if (grabbedIndex == -1) {
                                hookLength -= hookSpeed;
                            } else {
                                hookLength -= itemInfo[stage6Items[grabbedIndex][0]][3] + levelBonus;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // A robber brought back on the hook does not score here. State 4 runs
                    // finishCatch for 16 ticks and applies the perks there.
                    if (robberCaught) {
                        setState((byte) 4);
                        return;
                    }
                    // A collected row is hidden at once. The popup is skipped when the bomb
                    // destroyed the item.
                    if (grabbedIndex != -1) {
                        itemCollected[grabbedIndex] = true;
                        if (!bombThrown) {
                            scoreFlash = true;
                        }
                    }
                    // Bombed items and empty hooks score nothing and go straight back to swinging.
                    if (bombThrown || grabbedIndex == -1) {
                        setState((byte) 1);
                        return;
                    }
                    // Scores the held row by type. The seven stage branches follow the same rules
                    // and differ only in the table they read.
                    switch (stageType) {
                        case 0:
                            if (stage0Items[grabbedIndex][0] == 4) {
                                if (hasLuck) {
                                    // dice is 0..99, because the remainder is -99..99 before
                                    // Math.abs. A roll of 0..40 (41 chances in 100) trades the
                                    // score for one dynamite. Otherwise the type 4 score of 50
                                    // plus dice is paid, so dice 73 pays 123, and the mirror's +5
                                    // does not apply.
                                    int dice = Math.abs(random.nextInt() % 100);
                                    if (dice <= 40) {
                                        luckyRoll = true;
                                        ++dynamiteCount;
                                    } else {
                                        score += itemInfo[stage0Items[grabbedIndex][0]][4] + dice;
                                    }
                                } else {
                                    score += itemInfo[stage0Items[grabbedIndex][0]][4];
                                }
                            } else if (stage0Items[grabbedIndex][0] == 5) {
                                // Type 5 with hasTreasureMirror: dice 0..50 (51 of 100) pays
                                // 100 instead of the table's 5. The usual +5 treasure mirror bonus
                                // does not apply to this type.
                                if (hasTreasureMirror) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    score += dice <= 50 ? 100 : itemInfo[stage0Items[grabbedIndex][0]][4];
                                } else {
                                    score += itemInfo[stage0Items[grabbedIndex][0]][4];
                                }
                            } else {
                                // All other types pay their itemInfo score, plus 5 with
                                // hasTreasureMirror.
                                score += itemInfo[stage0Items[grabbedIndex][0]][4];
                                if (hasTreasureMirror) {
                                    score += 5;
                                }
                            }
                            break;
                        case 1:
                            // Same type 4 luck roll as stage 0, reading stage1Items.
                            if (stage1Items[grabbedIndex][0] == 4) {
                                if (hasLuck) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    if (dice <= 40) {
                                        luckyRoll = true;
                                        ++dynamiteCount;
                                    } else {
                                        score += itemInfo[stage1Items[grabbedIndex][0]][4] + dice;
                                    }
                                } else {
                                    score += itemInfo[stage1Items[grabbedIndex][0]][4];
                                }
                            } else if (stage1Items[grabbedIndex][0] == 5) {
                                if (hasTreasureMirror) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    score += dice <= 50 ? 100 : itemInfo[stage1Items[grabbedIndex][0]][4];
                                } else {
                                    score += itemInfo[stage1Items[grabbedIndex][0]][4];
                                }
                            } else {
                                score += itemInfo[stage1Items[grabbedIndex][0]][4];
                                if (hasTreasureMirror) {
                                    score += 5;
                                }
                            }
                            break;
                        case 2:
                            if (stage2Items[grabbedIndex][0] == 4) {
                                if (hasLuck) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    if (dice <= 40) {
                                        luckyRoll = true;
                                        ++dynamiteCount;
                                    } else {
                                        score += itemInfo[stage2Items[grabbedIndex][0]][4] + dice;
                                    }
                                } else {
                                    score += itemInfo[stage2Items[grabbedIndex][0]][4];
                                }
                            } else if (stage2Items[grabbedIndex][0] == 5) {
                                if (hasTreasureMirror) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    score += dice <= 50 ? 100 : itemInfo[stage2Items[grabbedIndex][0]][4];
                                } else {
                                    score += itemInfo[stage2Items[grabbedIndex][0]][4];
                                }
                            } else {
                                score += itemInfo[stage2Items[grabbedIndex][0]][4];
                                if (hasTreasureMirror) {
                                    score += 5;
                                }
                            }
                            break;
                        case 3:
                            if (stage3Items[grabbedIndex][0] == 4) {
                                if (hasLuck) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    if (dice <= 40) {
                                        luckyRoll = true;
                                        ++dynamiteCount;
                                    } else {
                                        score += itemInfo[stage3Items[grabbedIndex][0]][4] + dice;
                                    }
                                } else {
                                    score += itemInfo[stage3Items[grabbedIndex][0]][4];
                                }
                            } else if (stage3Items[grabbedIndex][0] == 5) {
                                if (hasTreasureMirror) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    score += dice <= 50 ? 100 : itemInfo[stage3Items[grabbedIndex][0]][4];
                                } else {
                                    score += itemInfo[stage3Items[grabbedIndex][0]][4];
                                }
                            } else {
                                score += itemInfo[stage3Items[grabbedIndex][0]][4];
                                if (hasTreasureMirror) {
                                    score += 5;
                                }
                            }
                            break;
                        case 4:
                            if (stage4Items[grabbedIndex][0] == 4) {
                                if (hasLuck) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    if (dice <= 40) {
                                        luckyRoll = true;
                                        ++dynamiteCount;
                                    } else {
                                        score += itemInfo[stage4Items[grabbedIndex][0]][4] + dice;
                                    }
                                } else {
                                    score += itemInfo[stage4Items[grabbedIndex][0]][4];
                                }
                            } else if (stage4Items[grabbedIndex][0] == 5) {
                                if (hasTreasureMirror) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    score += dice <= 50 ? 100 : itemInfo[stage4Items[grabbedIndex][0]][4];
                                } else {
                                    score += itemInfo[stage4Items[grabbedIndex][0]][4];
                                }
                            } else {
                                score += itemInfo[stage4Items[grabbedIndex][0]][4];
                                if (hasTreasureMirror) {
                                    score += 5;
                                }
                            }
                            break;
                        case 5:
                            if (stage5Items[grabbedIndex][0] == 4) {
                                if (hasLuck) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    if (dice <= 40) {
                                        luckyRoll = true;
                                        ++dynamiteCount;
                                    } else {
                                        score += itemInfo[stage5Items[grabbedIndex][0]][4] + dice;
                                    }
                                } else {
                                    score += itemInfo[stage5Items[grabbedIndex][0]][4];
                                }
                            } else if (stage5Items[grabbedIndex][0] == 5) {
                                if (hasTreasureMirror) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    score += dice <= 50 ? 100 : itemInfo[stage5Items[grabbedIndex][0]][4];
                                } else {
                                    score += itemInfo[stage5Items[grabbedIndex][0]][4];
                                }
                            } else {
                                score += itemInfo[stage5Items[grabbedIndex][0]][4];
                                if (hasTreasureMirror) {
                                    score += 5;
                                }
                            }
                            break;
                        case 6:
                            if (stage6Items[grabbedIndex][0] == 4) {
                                if (hasLuck) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    if (dice <= 40) {
                                        luckyRoll = true;
                                        ++dynamiteCount;
                                    } else {
                                        score += itemInfo[stage6Items[grabbedIndex][0]][4] + dice;
                                    }
                                } else {
                                    score += itemInfo[stage6Items[grabbedIndex][0]][4];
                                }
                            } else if (stage6Items[grabbedIndex][0] == 5) {
                                if (hasTreasureMirror) {
                                    int dice = Math.abs(random.nextInt() % 100);
                                    score += dice <= 50 ? 100 : itemInfo[stage6Items[grabbedIndex][0]][4];
                                } else {
                                    score += itemInfo[stage6Items[grabbedIndex][0]][4];
                                }
                            } else {
                                score += itemInfo[stage6Items[grabbedIndex][0]][4];
                                if (hasTreasureMirror) {
                                    score += 5;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Back to swinging. setState(1) empties the hook for the next throw.
                    setState((byte) 1);
                    return;
                }
                break;
            // Scripted states return early, so the shared hook placement at the end is skipped,
            // and each script places the hook itself when it moves it.
            case 5:
                updateFish();
                return;
            case 6:
                updateElephant();
                return;
            case 7:
                updateGiraffe();
                return;
            case 8:
                updateBird();
                return;
            // The bag reels in at 8 per tick and then opens. With hasChanceBag set, a coin flip
            // gives either 10 more seconds or 200 points; with it cleared, the bag pays 5.
            case 9:
                if (hookLength > minHookLength) {
                    hookLength -= 8;
                } else {
                    bagOpened = true;
                    if (hasChanceBag) {
                        // & 1 keeps the low bit of a random int, so each outcome has about even
                        // odds. A 1 adds 10000 ms to timeLimit, which gives 10 more seconds on the
                        // clock.
                        int roll = random.nextInt() & 1;
                        if (roll != 0) {
                            timeLimit += 10000L;
                        } else {
                            bonusScore = 200;
                            score += 200;
                            scoreFlash = true;
                        }
                    } else {
                        bonusScore = 5;
                        score += 5;
                        scoreFlash = true;
                    }
                    setState((byte) 3);
                }
                hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
                hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
                return;
            default:
                return;
        }
        // Swinging and reeling in: place the hook from the rope length and angle
        hookX = (pivotX * 10000 - hookLength * cosDeg(swingAngle)) / 10000;
        hookY = (pivotY * 10000 + hookLength * sinDeg(swingAngle)) / 10000;
    }

    /**
     * Maps the angle to one of six hook sprite rows and to the offsets from the sprite's top-left
     * to the rope end. Rows rise 0..5 toward 90 degrees and fall back 5..0 beyond it, where the
     * trans strips take over. Angles outside 0..179 keep the previous values. For example, 100
     * gives row 5 with offsets (8, 3).
     */
    private void updateSwingRange() {
        if (swingAngle >= 0 && swingAngle < 15) {
            swingPhase = 0;
            hookOffsetX = 14;
            hookOffsetY = 5;
        } else if (swingAngle >= 15 && swingAngle < 30) {
            swingPhase = 1;
            hookOffsetX = 14;
            hookOffsetY = 4;
        } else if (swingAngle >= 30 && swingAngle < 45) {
            swingPhase = 2;
            hookOffsetX = 14;
            hookOffsetY = 4;
        } else if (swingAngle >= 45 && swingAngle < 60) {
            swingPhase = 3;
            hookOffsetX = 12;
            hookOffsetY = 4;
        } else if (swingAngle >= 60 && swingAngle < 75) {
            swingPhase = 4;
            hookOffsetX = 10;
            hookOffsetY = 3;
        } else if (swingAngle >= 75 && swingAngle < 90) {
            swingPhase = 5;
            hookOffsetX = 9;
            hookOffsetY = 3;
        } else if (swingAngle >= 90 && swingAngle < 105) {
            swingPhase = 5;
            hookOffsetX = 8;
            hookOffsetY = 3;
        } else if (swingAngle >= 105 && swingAngle < 120) {
            swingPhase = 4;
            hookOffsetX = 7;
            hookOffsetY = 3;
        } else if (swingAngle >= 120 && swingAngle < 135) {
            swingPhase = 3;
            hookOffsetX = 5;
            hookOffsetY = 4;
        } else if (swingAngle >= 135 && swingAngle < 150) {
            swingPhase = 2;
            hookOffsetX = 3;
            hookOffsetY = 4;
        } else if (swingAngle >= 150 && swingAngle < 165) {
            swingPhase = 1;
            hookOffsetX = 3;
            hookOffsetY = 4;
        } else if (swingAngle >= 165 && swingAngle < 180) {
            swingPhase = 0;
            hookOffsetX = 3;
            hookOffsetY = 5;
        }
    }

    /**
     * Sine of any whole degree, scaled by 4096. The angle is folded into 0..359 and then onto the
     * first quarter. For example, sinDeg(150) reads sinTable[30] = 2048, and sinDeg(200) is
     * -sinTable[20] = -1400.
     */
    private static int sinDeg(int deg) {
        int n = deg % 360;
        if (n < 0) {
            n += 360;
        }
        if (n < 90) return sinTable[n];
        if (n < 180) return sinTable[180 - n];
        if (n < 270) return -sinTable[n - 180];
        return -sinTable[360 - n];
    }

    /**
     * Cosine scaled by 4096 from the same table, and negative input works too, since -30 folds to
     * 330 and gives sinTable[60] = 3547. For example, cosDeg(150) is -3547, so with hookLength 200
     * the hook sits at x (pivotX·10000 + 709400) / 10000 = pivotX + 70 and y (870000 + 409600) /
     * 10000 = 127.
     */
    private static int cosDeg(int deg) {
        int n = deg % 360;
        if (n < 0) {
            n += 360;
        }
        if (n < 90) return sinTable[90 - n];
        if (n < 180) return -sinTable[n - 90];
        if (n < 270) return -sinTable[270 - n];
        return sinTable[n - 270];
    }

    static {
        // hasChanceBag starts true, so bags roll for time or points unless it is cleared.
        hasChanceBag = true;
        sinTable = new int[]{
                0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711,
                781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400,
                1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
                2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521,
                2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995,
                3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395,
                3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712,
                3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937,
                3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065,
                4073, 4080, 4086, 4090, 4093, 4095, 4096
        };
    }
}

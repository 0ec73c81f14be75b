/*
 * Drives the whole MIDlet as a static state machine: `update` and `paint` dispatch on `state` to
 * loading steps, the intro animation, the menu scene, the running game, a text-input scene or a
 * notice that waits for one input event. `runStep` does one loading step per update, and some
 * steps hand control to the animation or menu and resume through `popState`. `tickScene` turns the
 * key state into scene entry groups, which `runCommand` executes as numbered operations that
 * change sections, settings, layout and state. Layout values set by commands feed the frame, fill
 * and marker drawing around the menu. `getInstance` must run first so `midlet` is set before any
 * loading.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameController2 {
   /**
    * Set once by `getInstance`; every resource constructor in the loading steps and in the intro
    * animation reads it.
    */
   private static MIDlet midlet;
   private static GameController2 instance;
   private static final String midletVersion = Platform.getMidletVersion();
   private static final String midletName = Platform.getMidletName();
   private static final String midletVendor = Platform.getMidletVendor();
   /**
    * Current state: 0 before loading starts, otherwise one of the STATE_ constants below, or any
    * number pushed by command 19.
    */
   private static int state = 0;
   /**
    * Holds a single earlier state, so `popState` returns one level only; two pushes in a row lose
    * the state before the first.
    */
   private static int previousState = 0;
   /**
    * While set, `update` only routes to `handleInput`, and `paint` draws only in STATE_GAME, with
    * the menu over the game.
    */
   private static boolean paused = false;
   /**
    * Set by `readSettings`: true when no settings record could be read, which makes loading apply
    * default settings and, with several text pages, show the section-5 menu first.
    */
   private static boolean firstRun = true;
   /**
    * The delta passed to the latest `update`, exposed through `getFrameTime`.
    */
   private static int frameTime;
   private static int language = 0;
   /**
    * Index of the next loading step in `runStep`; steps that must wait decrement it before the
    * shared increment so the same step runs again.
    */
   private static int stepIndex = 0;
   /**
    * Intro animation cursor: `fileIndex` numbers the ss files, `mapIndex` the row in the current
    * map and `frameIndex` the cell; `frameTimer` and `frameWait` hold milliseconds.
    */
   private static int fileIndex = 0;
   private static int mapIndex = 0;
   private static int frameIndex = 0;
   private static int frameTimer = 0;
   private static int frameWait = 0;
   /**
    * Values stored in `state`; the switches in `update`, `paint` and `handleInput` give each one
    * its behaviour.
    */
   private static final int STATE_STEP = 1;
   private static final int STATE_ANIM = 2;
   private static final int STATE_MENU = 3;
   private static final int STATE_GAME = 4;
   private static final int STATE_SUBMENU = 5;
   private static final int STATE_NOTICE = 6;

    // Scenes
    public static Scene2 textInput = null;
    public static Scene menu = new Scene();
    public static Input input = new Input();
    public static StatusFile menuTexts = null;

    // Maps
    public static TileMap font = null;
    public static TileMap softKeyIcons = null;
    public static TileMap animMap = null;
    public static TileMap animMapNext = null;

    // Level
    public static GameController level;
    public static MapLoader maps = null;

    // Additional Game Maps
    public static TileMap backgroundTiles = null;
    public static TileMap frameTiles = null;

    /**
     * A negative index makes loading step 11 read the font from f.sai/f.sgs instead of a map
     * layer; `frameSet` and `backgroundSet` behave the same way in steps 13 and 12.
     */
    public static int fontIndex = 0;
    public static int frameColor = 0;
    public static int frameSet = 0;
    public static int textColor = 0;
    public static int selectedTextColor = 0;
    /**
     * Colour variant passed to `drawCell` for background tiles and the fill tiles, while frame
     * edges and markers use `frameColor`.
     */
    public static int colorIndex = 0;
    public static int backgroundSet = 0;
    public static int backgroundTile = 0;
    public static int imageX = 0;
    public static int imageY = 0;
    public static Image background = null;
    /**
     * Anchor for drawing `background`, built by command 33 from its second and third values.
     */
    public static int imageAnchor = 0;
    public static int fillColor;
    public static boolean fillEnabled;
    /**
     * Set on the first paused update in STATE_GAME so the menu events play once; `pause` clears it
     * again so each new pause replays them.
     */
    public static boolean pendingPause = false;

    // Menu layout, index 0 for normal play and 1 for the pause overlay
    public static int[] marginLeft = new int[2];
    public static int[] marginRight = new int[2];
    public static int[] marginTop = new int[2];
    public static int[] marginBottom = new int[2];
    public static int[] padLeft = new int[2];
    public static int[] padRight = new int[2];
    public static int[] padTop = new int[2];
    public static int[] padBottom = new int[2];
    public static int[] menuBorder = new int[2];
    public static int[] menuFill = new int[2];
    public static int[] menuAlign = new int[2];
    public static boolean[] centerRows = new boolean[2];
    public static int[] rowTileMode = new int[2];
    public static int[] iconX = new int[2];
    public static int[] iconY = new int[2];
    public static int[] iconTile = new int[2];
    public static int[] rowHeight = new int[2];
    public static int[] clipWidth = new int[2];
    public static boolean[] rowHeightFromTile = new boolean[2];

    /**
     * Vertical edges of the list frame, recomputed by `computeLayout` on each list draw;
     * `clipLeft` and `clipRight` instead hold the caption panel's side insets set by
     * `configurePanel`.
     */
    public static int clipTop;
    public static int clipBottom;
    public static int clipLeft;
    public static int clipRight;
    /**
     * Caption panel insets from `configurePanel`; `layoutRow` derives `contentY` and
     * `contentBottom` from them for each caption draw.
     */
    public static int areaTop;
    public static int areaBottom;
    public static int leftPad;
    public static int rightPad;
    public static int topPad;
    public static int bottomPad;
    public static int captionBorder;
    public static int captionFill;
    public static boolean centered;
    /**
     * Top y and bottom inset of the caption frame, written by `layoutRow` just before the caption
     * fill, border and markers use them.
     */
    public static int contentY;
    public static int contentBottom;

    // Animation frame counter, advanced every 100 ms
    public static int animFrame;
    public static int animTimer;

    // Loading screen
    public static int progressX;
    public static int progressY;
    public static int logoX;
    public static int logoY;
    public static int progressWidth;
    public static int progressHeight;
    public static int progressAnchor;
    public static int progressFillColor;
    public static boolean progressFilled;
    public static int progressBorderColor;
    public static boolean progressBordered;
    public static int progressColorFrom;
    public static int progressColorTo;
    public static boolean progressPlain;
    public static int loadingBackColor;
    public static boolean logoVisible;
    public static TileMap logo;
    public static boolean animIntro = false;
    public static boolean showIntro = true;
    /**
     * Count of loading steps run, including repeated ones; `drawHud` shows it as a percentage of
     * `loadTotal`, which step 4 sets.
     */
    public static int loadProgress;
    public static int loadTotal;

    /**
     * All members are static; the instance returned by `getInstance` carries no state of its own.
     */
    private GameController2() {}

    /**
     * Records the current state before switching, so a later `popState` can return to it.
     */
    private static void pushState(int newState) {
        previousState = state;
        state = newState;
    }

    /**
     * Returns to the state saved by the last `pushState`; calling it twice in a row leaves `state`
     * unchanged the second time.
     */
    private static void popState() {
        state = previousState;
    }

    /**
     * Called once per frame with the elapsed milliseconds. When not paused, the current state
     * receives the time; when paused, `handleInput` decides whether to resume or run the pause
     * menu.
     */
    public static void update(int deltaTime) {
        frameTime = deltaTime;
        if (!paused) {
            switch (state) {
            case 0:
                startLoading();
                break;
            case STATE_STEP:
                runStep(deltaTime);
                break;
            case STATE_ANIM:
                updateAnim(deltaTime);
                break;
            case STATE_MENU:
                tickScene(deltaTime, menu);
                break;
            case STATE_GAME:
                level.update(deltaTime);
                break;
            case STATE_SUBMENU:
                textInput.handleKeys(deltaTime);
                break;
            case STATE_NOTICE:
                // A notice stays until `Input.consumeEvent` reports an event, then the state that
                // pushed it is restored.
                if (Input.consumeEvent()) {
                    popState();
                }
            }
        } else {
            // Pausing does not stop this call; input is still read so the game can be resumed.
            handleInput(deltaTime);
        }
    }

    /**
     * Draws the screen for the current state. States 0 and STATE_STEP share the loading screen,
     * since state 0 lasts a single update.
     */
    public static void paint(Graphics g) {
        if (!paused) {
            switch (state) {
            case 0:
            case STATE_STEP:
                drawLoading(g);
                break;
            case STATE_ANIM:
                drawAnim(g);
                break;
            case STATE_MENU:
                drawMenu(g, menu);
                break;
            case STATE_GAME:
                level.paint(g);
                break;
            case STATE_SUBMENU:
                textInput.paint(g);
            }
        } else {
            // While paused in a game, the game is painted first and the pause menu over it, using
            // layout index 1.
            switch (state) {
            case STATE_GAME:
                level.paint(g);
                drawMenu(g, menu);
            }
        }
    }

    /**
     * Lazily creates the single instance. The first call also stores the MIDlet, seeds the random
     * source from the clock and resets to state 0; later calls ignore `app`.
     */
    public static GameController2 getInstance(MIDlet app) {
        if (instance == null) {
            instance = new GameController2();
            midlet = app;
            ResourceUtil.seedRandom((int)System.currentTimeMillis());
            state = 0;
        }
        return instance;
    }

    /**
     * Resets the step counter and enters STATE_STEP; `previousState` becomes 0.
     */
    private static void startLoading() {
        stepIndex = 0;
        pushState(STATE_STEP);
    }

   /**
    * Runs one loading step per call, then advances `stepIndex` and `loadProgress`. Steps that push
    * another state (0, 15, 16 and the final default) still advance first, so when that state pops
    * back to STATE_STEP, loading resumes at the following step.
    */
   private static void runStep(int deltaTime) {
      switch(stepIndex) {
      case 0:
         // Hands control to the intro animation; loading continues at step 1 once `updateAnim`
         // runs out of ss files and pops back.
         startIntroAnim();
         break;
      case 1:
         menu = new Scene();
         menu.load(midlet, "m.smi");
         break;
      case 2:
         menu.selectSection(12);
         playEvents(menu);
         break;
      case 3:
         // The logo bar is used only when both pg resource files exist; otherwise `drawHud` falls
         // back to the configured rectangle.
         if (ResourceUtil.resourceExists("pg.sai") && ResourceUtil.resourceExists("pg.sgs")) {
            logo = new TileMap(midlet, "pg.sai", "pg.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
            logoVisible = true;
         } else {
            logoVisible = false;
         }
         break;
      case 4:
         maps = new MapLoader();
         maps.initialize(midlet, Platform.getScreenWidth(), Platform.getScreenHeight(), null);
         loadProgress = 0;
         // Sets the progress bar's denominator; the 10 is added to the map loader's layer total.
         // Repeats of steps 6 and 10 also raise `loadProgress`.
         loadTotal = maps.layerTotal + 10;
         animIntro = true;
         showIntro = true;
         break;
      case 5:
         level = new GameController(midlet);
         level.initialize(maps);
         // The continue flag depends on whether a saved game exists, so the menu can hide the
         // continue entry.
         setContinueShown(GameController.hasSavedGame());
         break;
      case 6:
         // Repeats this step, feeding it frame time, until `GameController.isStarted` reports
         // true.
         level.update(deltaTime);
         if (!GameController.isStarted()) {
            --stepIndex;
         }
         break;
      case 7:
         softKeyIcons = new TileMap(midlet, "s.sai", "s.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         break;
      case 8:
         menuTexts = new StatusFile(midlet, "t.sts");
         menu.strings = menuTexts;
         menu.createCaption();
         break;
      case 9:
         readSettings();
         if (firstRun) {
            applyDefaultSettings();
         }
         break;
      case 10:
         // Loads one further map part per update until `loadNext` returns true, which keeps the
         // screen and progress bar refreshing between loads.
         if (!maps.loadNext()) {
            --stepIndex;
         }
         break;
      case 11:
         // Uses the font layer chosen by command 26 when that ran during the earlier menu events;
         // a negative index selects the separate font files. The glyphs are then attached to the
         // menu texts.
         if (fontIndex >= 0) {
            font = maps.getFontLayer(fontIndex);
         } else {
            font = new TileMap(midlet, "f.sai", "f.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         }

         menuTexts.glyphs = font;
         break;
      case 12:
         // Same choice for the menu background tiles: a map layer for a non-negative set,
         // otherwise the mbg files.
         if (backgroundSet >= 0) {
            backgroundTiles = maps.getBackgroundLayer(backgroundSet);
         } else {
            backgroundTiles = new TileMap(midlet, "mbg.sai", "mbg.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         }
         break;
      case 13:
         if (frameSet >= 0) {
            frameTiles = maps.getFrameLayer(frameSet);
         } else {
            frameTiles = new TileMap(midlet, "mgu.sai", "mgu.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         }
         break;
      case 14:
         // Drops the logo map once the bars and fonts are loaded; the loading screen still draws
         // its background colour while `logo` is null.
         logo = null;
         break;
      case 15:
         // On a first run with more than one text page, the section-5 menu is shown before any
         // page loads, and loading waits in STATE_MENU until a command pops back. A single page
         // loads page 0 directly.
         if (firstRun) {
            if (menuTexts.getCount() > 1) {
               showIntro = false;
               menu.selectSection(5);
               pushState(STATE_MENU);
               playEvents(menu);
               break;
            }

            language = 0;
            loadLanguage();
         } else {
            loadLanguage();
         }
         break;
      case 16:
         showIntro = false;
         // Shows section 7 only when the platform can play sound; either way the intro screen is
         // switched off.
         if (Platform.canPlaySound()) {
            menu.selectSection(7);
            playEvents(menu);
            pushState(STATE_MENU);
         }
         break;
      case 17:
         updateMenuFlags();
         menu.selectSection(0);
         break;
      // Step 18 and any later value end loading: the menu takes over, with STATE_STEP kept as the
      // previous state.
      default:
         pushState(STATE_MENU);
         playEvents(menu);
      }

      // Both counters advance after every step, including the repeated and state-pushing ones.
      ++stepIndex;
      ++loadProgress;
   }

   /**
    * Draws the progress HUD only while `animIntro` and `showIntro` are both set; with `showIntro`
    * set alone the screen is cleared to black, and with it cleared nothing is drawn.
    */
   private static void drawLoading(Graphics g) {
      if (!animIntro || !showIntro) {
         if (showIntro) {
            g.setColor(0);
            g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
         }
      } else {
         drawHud(g);
      }
   }

   /**
    * Loads the text page for `language` and then rebuilds the labels that depend on those strings.
    */
   private static void loadLanguage() {
      menuTexts.loadPage(midlet, "t.sts", language);
      setupMenu();
   }

   /**
    * Clears the animation cursor and maps so the first `updateAnim` call loads ss0.
    */
   private static void startIntroAnim() {
      fileIndex = 0;
      mapIndex = 0;
      frameIndex = 0;
      frameWait = 0;
      frameTimer = 0;
      animMap = null;
      animMapNext = null;
      pushState(STATE_ANIM);
   }

   /**
    * Each row of the current map plays its cells in order, stays on screen until at least 2000 ms
    * have passed and its last cell is reached, then the next row starts. After the last row the
    * next ss file loads; a missing file ends the intro and pops the state.
    */
   private static void updateAnim(int deltaTime) {
      if (animMap != null && (frameTimer < 2000 || frameIndex < animMap.getRowLength(mapIndex) - 1)) {
         frameTimer += deltaTime;
         if (frameIndex < animMap.getRowLength(mapIndex) - 1) {
            // The wait only grows in updates that do not advance, so with 50 ms updates it reaches
            // 150 after three updates and the fourth advances: one cell per 200 ms.
            if (frameWait > 100) {
               frameWait = 0;
               frameIndex = animMap.nextIndex(mapIndex, frameIndex, 1);
            } else {
               frameWait += deltaTime;
            }
         }
      } else {
         frameTimer = 0;
         frameIndex = 0;
         frameWait = 0;
         // A null `animMap`, as on the first call, skips straight to loading a file.
         if (animMap != null && mapIndex < animMap.getRowCount() - 1) {
            ++mapIndex;
         } else {
            // Files are tried as ss0, ss1, ss2 and so on, and each needs both its .sai and .sgs
            // resources.
            String filename = "ss" + fileIndex;
            ++fileIndex;
            if (!ResourceUtil.resourceExists(filename + ".sai")
               || !ResourceUtil.resourceExists(filename + ".sgs")) {
               animMapNext = null;
               animMap = null;
               Platform.endIntro();
               popState();
               return;
            }

            animMapNext = new TileMap(midlet, filename + ".sai", filename + ".sgs",
                    Platform.getScreenWidth(), Platform.getScreenHeight(), 0, null, Screen.isHighRes());
            animMap = animMapNext;
            mapIndex = 0;
         }
      }
   }

   /**
    * Clears to black and draws the current cell at the screen centre; nothing is drawn before the
    * first map loads.
    */
   private static void drawAnim(Graphics g) {
      if (animMap != null) {
         g.setColor(0);
         g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
         animMap.drawCell(g, mapIndex, frameIndex, Platform.getScreenWidth() >> 1, Platform.getScreenHeight() >> 1, 0);
      }
   }

   /**
    * An icon of -1 means no icon on that side; the left icon is placed at the bottom-left corner,
    * the right at the bottom-right. Both use `animFrame`, so they animate with the menu.
    */
   public static void drawSoftKeyIcons(Graphics g, int leftIcon, int rightIcon) {
      if (leftIcon != -1) {
         softKeyIcons.drawCell(g, leftIcon, animFrame, 0, Platform.getScreenHeight(), 0);
      }

      if (rightIcon != -1) {
         softKeyIcons.drawCell(g, rightIcon, animFrame, Platform.getScreenWidth(), Platform.getScreenHeight(), 0);
      }

   }

   /**
    * Fills the menu's text slots 10 to 12 from the loaded strings, so it must run after a page is
    * loaded, as `loadLanguage` ensures.
    */
   private static void setupMenu() {
      menu.setText(expandMidletInfo(menu.strings.getText(17)), 10);
      menu.setText(buildVolumeLabel(), 11);
      menu.setText(buildVibrationLabel(), 12);
   }

   /**
    * Sets menu flags 0 to 3 from device capabilities and the page count; flag 4 is kept separately
    * for the continue entry.
    */
   private static void updateMenuFlags() {
      menu.setFlag(0, Platform.canPlaySound());
      menu.setFlag(1, Platform.canVibrate());
      menu.setFlag(3, Platform.canVibrate() || Platform.canPlaySound());
      menu.setFlag(2, menuTexts.getCount() > 1);
   }

   /**
    * Flag 4 is the one command 36 and `isContinueShown` read for the continue entry.
    */
   public static void setContinueShown(boolean value) {
      menu.setFlag(4, value);
   }

   public static boolean isContinueShown() {
      return menu.isFlag(4);
   }

   //Scene update
   public static void tickScene(int deltaTime, Scene scene) {
      // Advances the shared animation frame once the timer exceeds 100 ms; the timer restarts at
      // zero, so any surplus is dropped.
      animTimer += deltaTime;
      if (animTimer > 100) {
         ++animFrame;
         animTimer = 0;
      }
      // A key state of exactly 1024 is cleared before being read again below.
      if (Platform.getKeyState() == 1024) {
         Platform.clearKeys();
      }
      // With no key down, single-press sections become ready for the next press.
      if (Platform.getKeyState() == 0) {
         Section.enable();
      } else {
         // Style 0 acts once per press: it returns while disabled, and the command below disables
         // it until all keys are released.
         if (scene.currentSection.style == 0) {
            if (!Section.isEnabled()) {
               return;
            }
         } else {
            // Style 1 skips the frame when no key is held while key bits 16, 64 or 128 are down;
            // otherwise it acts on every frame.
            if (scene.currentSection.style == 1) {
               if (!Platform.isAnyKeyHeld() && (Platform.isKeyDown(16) || Platform.isKeyDown(64) || Platform.isKeyDown(128))) {
                  return;
               }
            } else if (scene.currentSection.style == 2) {
               // Style 2 auto-repeats: the first frame of a press acts and resets the total, then
               // it waits until 400 ms have built up, and from then on acts every frame until the
               // keys are released.
               if (!Platform.isAnyKeyHeld() && (Platform.isKeyDown(16) || Platform.isKeyDown(64) || Platform.isKeyDown(128))) {
                  return;
               }
               if (Section.isEnabled()) {
                  Section.disable();
                  Section.resetTotal();
               } else if (Section.getTotal() < 400) {
                  Section.addToTotal(deltaTime);
                  return;
               }
            }
         }

         // Maps single key bits to entry group indexes: 1→4, 2→5, 4→2, 8→3, 16→6, 64→0, 128→1. A
         // combination of bits matches no case and leaves -1.
         int cmd = -1;
         switch (Platform.getKeyState()) {
         case 0:
            return;
         case 1:
            cmd = 4;
            break;
         case 2:
            cmd = 5;
            break;
         case 4:
            cmd = 2;
            break;
         case 8:
            cmd = 3;
            break;
         case 16:
            cmd = 6;
            break;
         case 64:
            cmd = 0;
            break;
         case 128:
            cmd = 1;
         }

         // Disabled before the entries run, so an entry that switches section still leaves the
         // single press used up.
         if (scene.currentSection.style == 0) {
            Section.disable();
         }

         // Every record in the chosen group runs in order; each record is an int array whose first
         // value selects the operation.
         if (scene.countCells(cmd) > 0) {
            Vector entries = scene.getEntries(cmd);

            for(int i = 0; i < entries.size(); ++i) {
               runCommand(scene, (int[])entries.elementAt(i));
            }
         }

      }
   }

   //Events
   public static void playEvents(Scene scene) {
      // Runs the fixed entries of group 7, used on entering a section (after `selectSection`) and
      // when loading or pausing reaches a menu.
      if (scene.getFixedCount() > 0) {
         Vector entries = scene.getFixedEntries(7);

         for(int i = 0; i < entries.size(); ++i) {
            runCommand(scene, (int[])entries.elementAt(i));
         }
      }

   }

   /**
    * Runs the variable entries of group 7, used after the selection within a section moves.
    */
   public static void playLateEvents(Scene scene) {
      if (scene.getVariableCount() > 0) {
         Vector entries = scene.getVariableEntries(7);

         for(int i = 0; i < entries.size(); ++i) {
            runCommand(scene, (int[])entries.elementAt(i));
         }
      }

   }

   //draw
   private static void drawMenu(Graphics g, Scene scene) {
      // Lays out and draws the menu. The layout always goes to the static `menu`, whichever scene
      // is passed; index 0 applies when not paused and index 1 when paused over the game.
      if (scene != null) {
         if (state == STATE_NOTICE) {
            scene.paint(g);
         } else {
            if (!paused) {
               // The list box sits inside margin plus padding on each side; with a 240 px wide
               // screen, left and right margins of 10 and paddings of 4 give originX 14 and width
               // 212.
               GameController2.menu.align = menuAlign[0];
               GameController2.menu.originX = marginLeft[0] + padLeft[0];
               GameController2.menu.originY = marginTop[0] + padTop[0];
               GameController2.menu.width = Platform.getScreenWidth() - marginRight[0] - padRight[0] - marginLeft[0] - padLeft[0];
               GameController2.menu.height = Platform.getScreenHeight() - marginBottom[0] - padBottom[0] - marginTop[0] - padTop[0];
               GameController2.menu.clipWidth = clipWidth[0];
               // A negative row height given to `configureMargins` means the row height comes from
               // tile row 14 of the frame tiles at draw time.
               if (rowHeightFromTile[0]) {
                  GameController2.menu.rowHeight = frameTiles.getTileHeight(14, 0);
               } else {
                  GameController2.menu.rowHeight = rowHeight[0];
               }

               // Normal-mode backdrop is drawn in layers: solid colour, then the loaded image,
               // then the background tiles, then the optional icon tile.
               if (fillEnabled) {
                  g.setColor(fillColor);
                  g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
               }

               if (background != null) {
                  g.drawImage(background, imageX, imageY, imageAnchor);
               }

               if (backgroundTiles != null) {
                  backgroundTiles.drawCell(g, backgroundTile, animFrame, colorIndex, imageX, imageY, 0);
               }

               if (iconTile[0] >= 0 && frameTiles.getRowLength(iconTile[0]) > 0) {
                  frameTiles.drawCell(g, iconTile[0], 0, iconX[0], iconY[0], 0);
               }
            } else {
               // In paused mode the game is already on screen, so only the icon is drawn before
               // the panel.
               GameController2.menu.align = menuAlign[1];
               GameController2.menu.originX = marginLeft[1] + padLeft[1];
               GameController2.menu.originY = marginTop[1] + padTop[1];
               GameController2.menu.width = Platform.getScreenWidth() - marginRight[1] - padRight[1] - marginLeft[1] - padLeft[1];
               GameController2.menu.height = Platform.getScreenHeight() - marginBottom[1] - padBottom[1] - marginTop[1] - padTop[1];
               GameController2.menu.clipWidth = clipWidth[1];
               if (rowHeightFromTile[1]) {
                  GameController2.menu.rowHeight = frameTiles.getTileHeight(14, 1);
               } else {
                  GameController2.menu.rowHeight = rowHeight[1];
               }

               if (iconTile[1] >= 0 && frameTiles.getRowLength(iconTile[1]) > 0) {
                  frameTiles.drawCell(g, iconTile[1], 0, iconX[1], iconY[1], 0);
               }
            }

            // Kind 1 sections show a caption panel: the caption is sized by `layoutRow`, then
            // fill, border, text and scroll markers are drawn in that order.
            if (scene.currentSection.kind == 1) {
               scene.caption.setTextColor(textColor);
               layoutRow(scene.caption.contentHeight);
               drawCaptionFill(g, scene);
               drawCaptionBorder(g, scene);
               scene.paint(g);
               drawCaptionMarkers(g, scene);
            } else {
               // List sections: the vertical frame edges are computed first, since fill, border
               // and markers all depend on `clipTop` and `clipBottom`.
               computeLayout(scene, paused);
               drawMenuFill(g, scene, paused);
               scene.paint(g);
               drawMenuBorder(g, scene, paused);
               drawMarkers(g, scene.scrollable, scene.overflowing, paused);
            }

            // The soft-key icons come from the current section and are drawn last, above the
            // panel.
            drawSoftKeyIcons(g, scene.currentSection.leftIcon, scene.currentSection.rightIcon);
         }
      }
   }

   /**
    * Draws the row highlight behind a menu label: tile row 14 for the selected row, row 15 for
    * others. Mode 1 repeats it across the panel, modes 2 and 3 place it at the left or right
    * margin, and modes 4 and 5 at the label's start or end. Mode 0 draws nothing.
    */
   public static void drawRepeatedTiles(Graphics g, int labelX, int rowY, int labelWidth, boolean selected, boolean paused) {
      int i = paused ? 1 : 0;
      if (rowTileMode[i] != 0) {
         int savedClipX = g.getClipX();
         int savedClipY = g.getClipY();
         int savedClipWidth = g.getClipWidth();
         int savedClipHeight = g.getClipHeight();
         // Clips to the panel between the margins and the frame edges so repeated tiles do not
         // spill out; the caller's clip is restored at the end.
         g.setClip(marginLeft[i], clipTop, Platform.getScreenWidth() - marginLeft[i] - marginRight[i], Platform.getScreenHeight() - clipTop - clipBottom);
         if (selected) {
            if (frameTiles.getRowLength(14) > 0) {
               switch(rowTileMode[i]) {
               case 1:
                  // Runs while x is at or before the right edge, so the last tile can extend past
                  // it and gets cut by the clip.
                  for(int x = marginLeft[i]; x <= Platform.getScreenWidth() - marginRight[i]; x += frameTiles.getTileWidth(14, 0)) {
                     frameTiles.drawCell(g, 14, 0, 0, x, rowY, 0);
                  }
                  break;
               case 2:
                  frameTiles.drawCell(g, 14, 0, 0, marginLeft[i], rowY, 0);
                  break;
               case 3:
                  frameTiles.drawCell(g, 14, 0, 0, Platform.getScreenWidth() - marginRight[i], rowY, 0);
                  break;
               case 4:
                  frameTiles.drawCell(g, 14, 0, 0, labelX, rowY, 0);
                  break;
               case 5:
                  frameTiles.drawCell(g, 14, 0, 0, labelX + labelWidth, rowY, 0);
               }
            }
         } else if (frameTiles.getRowLength(15) > 0) {
            switch(rowTileMode[i]) {
            case 1:
               for(int x = marginLeft[i]; x <= Platform.getScreenWidth() - marginRight[i]; x += frameTiles.getTileWidth(15, 0)) {
                  frameTiles.drawCell(g, 15, 0, 0, x, rowY, 0);
               }
               break;
            case 2:
               frameTiles.drawCell(g, 15, 0, 0, marginLeft[i], rowY, 0);
               break;
            case 3:
               frameTiles.drawCell(g, 15, 0, 0, Platform.getScreenWidth() - marginRight[i], rowY, 0);
               break;
            case 4:
               frameTiles.drawCell(g, 15, 0, 0, labelX, rowY, 0);
               break;
            case 5:
               frameTiles.drawCell(g, 15, 0, 0, labelX + labelWidth, rowY, 0);
            }
         }

         g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      }

   }

   /**
    * Tiles the left edge (row 4) at the left margin and the right edge (row 5) at the right
    * margin, clipped between the frame's top and bottom.
    */
   private static void drawSideEdges(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(0, clipTop, Platform.getScreenWidth(), Platform.getScreenHeight() - clipTop - clipBottom);
      int leftHeight = frameTiles.getTileHeight(4, 0);
      if (leftHeight > 0) {
         int x = marginLeft[i];

         // Continues one tile height past the bottom edge so a partial tile still covers the gap;
         // a zero tile height skips that side.
         for(int y = clipTop; y < Platform.getScreenHeight() - clipBottom + leftHeight; y += leftHeight) {
            frameTiles.drawCell(g, 4, 0, frameColor, x, y, 0);
         }
      }

      int rightHeight = frameTiles.getTileHeight(5, 0);
      if (rightHeight > 0) {
         int x = Platform.getScreenWidth() - marginRight[i];

         for(int y = clipTop; y < Platform.getScreenHeight() - clipBottom + rightHeight; y += rightHeight) {
            frameTiles.drawCell(g, 5, 0, frameColor, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   /**
    * Tiles row 2 along the frame top and row 7 along its bottom, clipped horizontally to the panel
    * between the margins.
    */
   private static void drawTopAndBottomEdges(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(marginLeft[i], 0, Platform.getScreenWidth() - marginRight[i] - marginLeft[i], Platform.getScreenHeight());
      int topWidth = frameTiles.getTileWidth(2, 0);
      if (topWidth > 0) {
         int x = marginLeft[i];

         for(int y = clipTop; x < Platform.getScreenWidth() - marginRight[i] + topWidth; x += topWidth) {
            frameTiles.drawCell(g, 2, 0, frameColor, x, y, 0);
         }
      }

      int bottomWidth = frameTiles.getTileWidth(7, 0);
      if (bottomWidth > 0) {
         int x = marginLeft[i];

         for(int y = Platform.getScreenHeight() - clipBottom; x < Platform.getScreenWidth() - marginRight[i] + bottomWidth; x += bottomWidth) {
            frameTiles.drawCell(g, 7, 0, frameColor, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   /**
    * Sets the frame's vertical edges. With row centring, the frame hugs the visible cells: half of
    * the difference between their total height and the space between the margins moves both edges.
    */
   private static void computeLayout(Scene scene, boolean paused) {
      int i = paused ? 1 : 0;
      if (centerRows[i]) {
         int visibleCells = 0;

         for(int j = 0; j < scene.currentSection.cellCount(); ++j) {
            if (scene.currentSection.getCell(j).matchesFilter(scene)) {
               ++visibleCells;
            }
         }

         // Subtraction binds before the shift. For example, a row height of 20 with 5 visible
         // cells is 100; a 320 px screen with margins of 20 leaves 280, so halfOverflow = -90 and,
         // with no padding, both clipTop and clipBottom become 110.
         int halfOverflow = scene.rowHeight * visibleCells - (Platform.getScreenHeight() - marginBottom[i] - marginTop[i]) >> 1;
         clipTop = marginTop[i] - halfOverflow - padTop[i];
         clipBottom = marginBottom[i] - halfOverflow - padBottom[i];
         // When the cells are taller than the space, the edges are kept at the margins rather than
         // moving outside them.
         if (clipBottom < marginBottom[i]) {
            clipBottom = marginBottom[i];
         }

         if (clipTop < marginTop[i]) {
            clipTop = marginTop[i];
         }
      } else {
         clipTop = marginTop[i];
         clipBottom = marginBottom[i];
      }

   }

   /**
    * Draws a full border: corner tiles 1, 3, 6 and 8 at the four frame corners, then edge rows 2
    * and 7 between the top and bottom corners and rows 4 and 5 between the side corners. Any edge
    * whose tile size is zero is skipped.
    */
   private static void drawFrame(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int cellX = marginLeft[i];
      int cellY = clipTop;
      frameTiles.drawCell(g, 1, 0, frameColor, cellX, cellY, 0);
      cellX = Platform.getScreenWidth() - marginRight[i];
      cellY = clipTop;
      frameTiles.drawCell(g, 3, 0, frameColor, cellX, cellY, 0);
      cellX = marginLeft[i];
      cellY = Platform.getScreenHeight() - clipBottom;
      frameTiles.drawCell(g, 6, 0, frameColor, cellX, cellY, 0);
      cellX = Platform.getScreenWidth() - marginRight[i];
      cellY = Platform.getScreenHeight() - clipBottom;
      frameTiles.drawCell(g, 8, 0, frameColor, cellX, cellY, 0);
      int leftCornerWidth = frameTiles.getTileWidth(1, 0);
      int rightCornerWidth = frameTiles.getTileWidth(3, 0);
      int horizontalTileWidth;
      if ((horizontalTileWidth = frameTiles.getTileWidth(2, 0)) > 0) {
         cellX = marginLeft[i] + leftCornerWidth;
         cellY = clipTop;
         int endX = Platform.getScreenWidth() - marginRight[i] - leftCornerWidth - rightCornerWidth;

         // The end bound has one tile width added, so the row continues one tile past `endX`.
         for(int x = cellX; x < endX + horizontalTileWidth; x += horizontalTileWidth) {
            frameTiles.drawCell(g, 2, 0, frameColor, x, cellY, 0);
         }
      }

      leftCornerWidth = frameTiles.getTileWidth(6, 0);
      rightCornerWidth = frameTiles.getTileWidth(8, 0);
      if ((horizontalTileWidth = frameTiles.getTileWidth(7, 0)) > 0) {
         cellX = marginLeft[i] + leftCornerWidth;
         cellY = Platform.getScreenHeight() - clipBottom;
         int endX = Platform.getScreenWidth() - marginRight[i] - leftCornerWidth - rightCornerWidth;

         for(int x = cellX; x < endX + horizontalTileWidth; x += horizontalTileWidth) {
            frameTiles.drawCell(g, 7, 0, frameColor, x, cellY, 0);
         }
      }

      int topCornerHeight = frameTiles.getTileHeight(1, 0);
      int bottomCornerHeight = frameTiles.getTileHeight(6, 0);
      int verticalTileHeight;
      if ((verticalTileHeight = frameTiles.getTileHeight(4, 0)) > 0) {
         cellX = marginLeft[i];
         cellY = clipTop + topCornerHeight;
         int endY = Platform.getScreenHeight() - clipBottom - topCornerHeight - bottomCornerHeight;

         for(int y = cellY; y < endY + verticalTileHeight; y += verticalTileHeight) {
            frameTiles.drawCell(g, 4, 0, frameColor, cellX, y, 0);
         }
      }

      topCornerHeight = frameTiles.getTileHeight(3, 0);
      bottomCornerHeight = frameTiles.getTileHeight(8, 0);
      if ((verticalTileHeight = frameTiles.getTileHeight(5, 0)) > 0) {
         cellX = Platform.getScreenWidth() - marginRight[i];
         cellY = clipTop + topCornerHeight;
         int endY = Platform.getScreenHeight() - clipBottom - topCornerHeight - bottomCornerHeight;

         for(int y = cellY; y < endY + verticalTileHeight; y += verticalTileHeight) {
            frameTiles.drawCell(g, 5, 0, frameColor, cellX, y, 0);
         }
      }

   }

   /**
    * Covers the frame interior with tile row 9 in a grid, clipped to the panel so the last row and
    * column are cut at the edges.
    */
   private static void drawFill(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      int cellX = marginLeft[i];
      int cellY = clipTop;
      g.setClip(cellX, cellY, Platform.getScreenWidth() - marginLeft[i] - marginRight[i], Platform.getScreenHeight() - clipBottom - clipTop);
      int tileWidth = frameTiles.getTileWidth(9, 0);
      int tileHeight = frameTiles.getTileHeight(9, 0);

      for(int y = cellY; y < Platform.getScreenHeight() - clipBottom; y += tileHeight) {
         for(int x = cellX; x < Platform.getScreenWidth() - marginRight[i]; x += tileWidth) {
            frameTiles.drawCell(g, 9, 0, colorIndex, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   /**
    * Draws one row-9 tile at the panel centre; margins of 10 and 30 on a 240 px screen put it at x
    * = 10 + (200 >> 1) = 110.
    */
   private static void drawCenter(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int cellX = marginLeft[i] + (Platform.getScreenWidth() - marginLeft[i] - marginRight[i] >> 1);
      int cellY = clipTop + (Platform.getScreenHeight() - clipTop - clipBottom >> 1);
      frameTiles.drawCell(g, 9, 0, colorIndex, cellX, cellY, 0);
   }

   /**
    * Fill style 1 draws a centred tile, 2 tiles the whole panel, and any other value draws no
    * fill.
    */
   private static void drawMenuFill(Graphics g, Scene scene, boolean paused) {
      switch(menuFill[paused ? 1 : 0]) {
      case 1:
         drawCenter(g, paused);
         break;
      case 2:
         drawFill(g, paused);
      }

   }

   /**
    * Border style 1 draws top and bottom edges, 2 the sides, 3 the full frame; other values draw
    * none.
    */
   private static void drawMenuBorder(Graphics g, Scene scene, boolean paused) {
      switch(menuBorder[paused ? 1 : 0]) {
      case 1:
         drawTopAndBottomEdges(g, paused);
         break;
      case 2:
         drawSideEdges(g, paused);
         break;
      case 3:
         drawFrame(g, paused);
      }

   }

   /**
    * Centres the caption box vertically when `centered` is set and the content fits. With a 320 px
    * screen, insets of 20, pads of 5 and a 60 px first row, the total is 70 and the space 270, so
    * contentY = 20 + (135 - 35) = 120 and contentBottom = 20 + (200 >> 1) = 120.
    */
   private static void layoutRow(int firstRowHeight) {
      if (centered) {
         int totalHeight = firstRowHeight + topPad + bottomPad;
         int availableHeight = Platform.getScreenHeight() - areaTop - areaBottom - topPad - bottomPad;
         if (totalHeight >= availableHeight) {
            contentY = areaTop;
            contentBottom = areaBottom;
         } else {
            contentY = areaTop + (availableHeight / 2 - totalHeight / 2);
            contentBottom = areaBottom + (availableHeight - totalHeight >> 1);
         }
      } else {
         contentY = areaTop;
         contentBottom = areaBottom;
      }

   }

   /**
    * Caption version of the side edges, using `clipLeft`/`clipRight` from `configurePanel` and the
    * vertical bounds from `layoutRow`.
    */
   private static void drawCaptionSideEdges(Graphics g) {
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(0, contentY, Platform.getScreenWidth(), Platform.getScreenHeight() - contentY - contentBottom);
      int leftHeight = frameTiles.getTileHeight(4, 0);
      if (leftHeight > 0) {
         int x = clipLeft;

         for(int y = contentY; y < Platform.getScreenHeight() - contentBottom + leftHeight; y += leftHeight) {
            frameTiles.drawCell(g, 4, 0, frameColor, x, y, 0);
         }
      }

      int rightHeight = frameTiles.getTileHeight(5, 0);
      if (rightHeight > 0) {
         int x = Platform.getScreenWidth() - clipRight;

         for(int y = contentY; y < Platform.getScreenHeight() - contentBottom + rightHeight; y += rightHeight) {
            frameTiles.drawCell(g, 5, 0, frameColor, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   /**
    * Caption version of the top and bottom edges; each edge is skipped when its tile row is empty
    * or has zero width.
    */
   private static void drawCaptionTopAndBottomEdges(Graphics g) {
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(clipLeft, 0, Platform.getScreenWidth() - clipRight - clipLeft, Platform.getScreenHeight());
      int tileWidth;
      if (frameTiles.getRowLength(2) > 0 && (tileWidth = frameTiles.getTileWidth(2, 0)) > 0) {
         int x = clipLeft;

         for(int y = contentY; x < Platform.getScreenWidth() - clipRight + tileWidth; x += tileWidth) {
            frameTiles.drawCell(g, 2, 0, frameColor, x, y, 0);
         }
      }

      if (frameTiles.getRowLength(7) > 0 && (tileWidth = frameTiles.getTileWidth(7, 0)) > 0) {
         int x = clipLeft;

         for(int y = Platform.getScreenHeight() - contentBottom; x < Platform.getScreenWidth() - clipRight + tileWidth; x += tileWidth) {
            frameTiles.drawCell(g, 7, 0, frameColor, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   /**
    * Caption version of the full frame: corners first, then the four edges with the same tile rows
    * as the list frame, bounded by the caption insets.
    */
   private static void drawCaptionFrame(Graphics g) {
      int x = clipLeft;
      int y = contentY;
      frameTiles.drawCell(g, 1, 0, frameColor, x, y, 0);
      x = Platform.getScreenWidth() - clipRight;
      y = contentY;
      frameTiles.drawCell(g, 3, 0, frameColor, x, y, 0);
      x = clipLeft;
      y = Platform.getScreenHeight() - contentBottom;
      frameTiles.drawCell(g, 6, 0, frameColor, x, y, 0);
      x = Platform.getScreenWidth() - clipRight;
      y = Platform.getScreenHeight() - contentBottom;
      frameTiles.drawCell(g, 8, 0, frameColor, x, y, 0);
      int startCorner = frameTiles.getTileWidth(1, 0);
      int endCorner = frameTiles.getTileWidth(3, 0);
      int tileWidth;
      if ((tileWidth = frameTiles.getTileWidth(2, 0)) > 0) {
         x = clipLeft + startCorner;
         y = contentY;
         int edgeLength = Platform.getScreenWidth() - clipRight - startCorner - endCorner;

         for(int tileX = x; tileX < edgeLength + tileWidth; tileX += tileWidth) {
            frameTiles.drawCell(g, 2, 0, frameColor, tileX, y, 0);
         }
      }

      startCorner = frameTiles.getTileWidth(6, 0);
      endCorner = frameTiles.getTileWidth(8, 0);
      if ((tileWidth = frameTiles.getTileWidth(7, 0)) > 0) {
         x = clipLeft + startCorner;
         y = Platform.getScreenHeight() - contentBottom;
         int edgeLength = Platform.getScreenWidth() - clipRight - startCorner - endCorner;

         for(int tileX = x; tileX < edgeLength + tileWidth; tileX += tileWidth) {
            frameTiles.drawCell(g, 7, 0, frameColor, tileX, y, 0);
         }
      }

      startCorner = frameTiles.getTileHeight(1, 0);
      endCorner = frameTiles.getTileHeight(6, 0);
      int tileHeight;
      if ((tileHeight = frameTiles.getTileHeight(4, 0)) > 0) {
         x = clipLeft;
         y = contentY + startCorner;
         int edgeLength = Platform.getScreenHeight() - contentBottom - startCorner - endCorner;

         for(int tileY = y; tileY < edgeLength + tileHeight; tileY += tileHeight) {
            frameTiles.drawCell(g, 4, 0, frameColor, x, tileY, 0);
         }
      }

      startCorner = frameTiles.getTileHeight(3, 0);
      endCorner = frameTiles.getTileHeight(8, 0);
      if ((tileHeight = frameTiles.getTileHeight(5, 0)) > 0) {
         x = Platform.getScreenWidth() - clipRight;
         y = contentY + startCorner;
         int edgeLength = Platform.getScreenHeight() - contentBottom - startCorner - endCorner;

         for(int tileY = y; tileY < edgeLength + tileHeight; tileY += tileHeight) {
            frameTiles.drawCell(g, 5, 0, frameColor, x, tileY, 0);
         }
      }

   }

   /**
    * Tiles row 17 over the caption area, clipped to it; an empty row 17 draws nothing.
    */
   private static void drawCaptionTiles(Graphics g) {
      if (frameTiles.getRowLength(17) != 0) {
         int savedClipX = g.getClipX();
         int savedClipY = g.getClipY();
         int savedClipWidth = g.getClipWidth();
         int savedClipHeight = g.getClipHeight();
         int cellX = clipLeft;
         int cellY = contentY;
         g.setClip(cellX, cellY, Platform.getScreenWidth() - clipLeft - clipRight, Platform.getScreenHeight() - contentBottom - contentY);
         int tileWidth = frameTiles.getTileWidth(17, 0);
         int tileHeight = frameTiles.getTileHeight(17, 0);

         for(int y = cellY; y < Platform.getScreenHeight() - contentBottom; y += tileHeight) {
            for(int x = cellX; x < Platform.getScreenWidth() - clipRight; x += tileWidth) {
               frameTiles.drawCell(g, 17, 0, colorIndex, x, y, 0);
            }
         }

         g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      }
   }

   /**
    * Puts one row-17 tile at the caption's centre; its vertical centre comes from `areaTop` and
    * `areaBottom`, not from `layoutRow`'s values.
    */
   private static void drawCaptionCenter(Graphics g) {
      int cellX = clipLeft + (Platform.getScreenWidth() - clipLeft - clipRight >> 1);
      int cellY = areaTop + (Platform.getScreenHeight() - areaTop - areaBottom >> 1);
      frameTiles.drawCell(g, 17, 0, colorIndex, cellX, cellY, 0);
   }

   /**
    * Caption fill style 1 centres a tile and 2 tiles the area, matching the list fill styles.
    */
   private static void drawCaptionFill(Graphics g, Scene scene) {
      switch(captionFill) {
      case 1:
         drawCaptionCenter(g);
         break;
      case 2:
         drawCaptionTiles(g);
      }

   }

   /**
    * Caption border styles follow the list numbering: 1 for top and bottom, 2 for sides, 3 for the
    * full frame.
    */
   private static void drawCaptionBorder(Graphics g, Scene scene) {
      switch(captionBorder) {
      case 1:
         drawCaptionTopAndBottomEdges(g);
         break;
      case 2:
         drawCaptionSideEdges(g);
         break;
      case 3:
         drawCaptionFrame(g);
      }

   }

   /**
    * Draws animated arrow tiles 12 and 13 at the horizontal centre of the panel, on the top and
    * bottom frame edges, when the list reports more content in that direction.
    */
   private static void drawMarkers(Graphics g, boolean topActive, boolean bottomActive, boolean paused) {
      int i = paused ? 1 : 0;
      if (topActive) {
         frameTiles.drawCell(g, 12, animFrame, frameColor, marginLeft[i] + (Platform.getScreenWidth() - marginRight[i] - marginLeft[i] >> 1), clipTop, 0);
      }

      if (bottomActive) {
         frameTiles.drawCell(g, 13, animFrame, frameColor, marginLeft[i] + (Platform.getScreenWidth() - marginRight[i] - marginLeft[i] >> 1), Platform.getScreenHeight() - clipBottom, 0);
      }

   }

   /**
    * Same markers for a caption, shown according to whether the caption text can scroll each way.
    */
   private static void drawCaptionMarkers(Graphics g, Scene scene) {
      if (scene.caption.canScrollUp()) {
         frameTiles.drawCell(g, 12, animFrame, frameColor, clipLeft + (Platform.getScreenWidth() - clipRight - clipLeft >> 1), contentY, 0);
      }

      if (scene.caption.canScrollDown()) {
         frameTiles.drawCell(g, 13, animFrame, frameColor, clipLeft + (Platform.getScreenWidth() - clipRight - clipLeft >> 1), Platform.getScreenHeight() - contentBottom, 0);
      }

   }

   /**
    * Executes one command record whose first value is the operation and whose later values are
    * arguments. Nothing runs in STATE_NOTICE, and while the game is running unpaused the record
    * goes to the game controller instead.
    */
   private static void runCommand(Scene scene, int[] entry) {
      if (state != STATE_NOTICE) {
         if (state == STATE_GAME && !paused) {
            level.dispatchCommand(scene, entry);
         } else {
            switch(entry[0]) {
            // Operation 0 jumps to section entry[1] and plays its entry events; keys are cleared
            // first so the press does not carry into the new section.
            case 0:
               Platform.clearKeys();
               scene.selectSection(entry[1]);
               playEvents(scene);
               break;
            // Operations 1 and 2 scroll the caption by 5 and replay the section events.
            case 1:
               scene.caption.scrollUp(5);
               playEvents(scene);
               break;
            case 2:
               scene.caption.scrollDown(5);
               playEvents(scene);
               break;
            // Operations 3 to 6 move the selection; 4 to 6 play the selection events only when the
            // section reports that the selection changed.
            case 3:
               scene.currentSection.setSelection(entry[1]);
               playLateEvents(scene);
               break;
            case 4:
               if (scene.currentSection.selectNext()) {
                  playLateEvents(scene);
                  break;
               }
               break;
            case 5:
               if (scene.currentSection.selectPrevious()) {
                  playLateEvents(scene);
                  break;
               }
               break;
            case 6:
               if (scene.currentSection.stepBack()) {
                  playLateEvents(scene);
                  break;
               }
               break;
            // Operation 7 builds a selection list: it replaces the section's cells with one cell
            // per string entry, each showing that entry's text.
            case 7:
               scene.fillTexts();
               scene.currentSection.clearCells();

               for(int i = 0; i < scene.strings.getCount(); ++i) {
                  LayerGroups cell = new LayerGroups();
                  cell.sceneText = true;
                  cell.textId = i;
                  int[] languageCommand;
                  (languageCommand = Scene.makeRecord(8, 1))[1] = i;
                  int[] sectionCommand;
                  // A negative target makes the cell pop the state through operation 19; otherwise
                  // it selects that section through operation 0.
                  if (entry[1] < 0) {
                     sectionCommand = Scene.makeRecord(19, 1);
                  } else {
                     sectionCommand = Scene.makeRecord(0, 1);
                  }

                  sectionCommand[1] = entry[1];
                  // Operation 21 with no arguments saves the settings, so the choice made in the
                  // list persists.
                  int[] saveCommand = Scene.makeRecord(21, 0);
                  // The same three records go into groups 6 and 0, which `tickScene` reaches
                  // through key bits 16 and 64, so either key runs the language change, the
                  // navigation and the save in that order.
                  cell.addEntry(6, languageCommand);
                  cell.addEntry(6, sectionCommand);
                  cell.addEntry(6, saveCommand);
                  cell.addEntry(0, languageCommand);
                  cell.addEntry(0, sectionCommand);
                  cell.addEntry(0, saveCommand);
                  scene.currentSection.addCell(cell);
               }

               scene.currentSection.setSelection(0);
               break;
            // Operation 8 switches the text page and refreshes the dependent labels.
            case 8:
               language = entry[1];
               loadLanguage();
               break;
            // Operations 9 to 11 move the menu to section 8 before starting, continuing or
            // returning to the game.
            case 9:
               scene.selectSection(8);
               startNewGame();
               break;
            case 10:
               scene.selectSection(8);
               continueGame();
               break;
            case 11:
               scene.selectSection(8);
               returnToGame();
               break;
            // Operation 12 stops sound and ends the round as a success, which saves the game.
            case 12:
               Platform.stopSound();
               finishRound(true);
               break;
            // Volume changes rewrite text slot 11 so the label matches the new level.
            case 13:
               Platform.volumeUp();
               scene.setText(buildVolumeLabel(), 11);
               break;
            case 14:
               Platform.volumeDown();
               scene.setText(buildVolumeLabel(), 11);
               break;
            // Toggles vibration, refreshes slot 12 and applies the new setting on the device.
            case 15:
               Platform.setVibrationOn(!Platform.isVibrationOn());
               scene.setText(buildVibrationLabel(), 12);
               Platform.applyVibrationSetting();
               break;
            // Operation 16 turns the section into a caption: the caption is placed inside the
            // panel insets and padding, shows text entry[1] with entry[2] as a flag, and the
            // section becomes kind 1 with input style 1.
            case 16:
               scene.caption.resetScroll();
               scene.caption.originX = clipLeft + leftPad;
               scene.caption.originY = areaTop + topPad;
               scene.caption.width = Platform.getScreenWidth() - clipLeft - clipRight - leftPad - rightPad;
               scene.caption.height = Platform.getScreenHeight() - areaTop - areaBottom - topPad - bottomPad;
               scene.caption.alignFlags = Graphics.HCENTER | Graphics.VCENTER;
               scene.showCaption(entry[1], entry[2] != 0);
               scene.currentSection.kind = 1;
               scene.currentSection.style = 1;
               break;
            case 17:
               scene.caption.showScrollBar = true;
               break;
            case 18:
               scene.caption.showScrollBar = false;
               break;
            // Operation 19 pushes the state given in entry[1], or pops back when it is negative.
            case 19:
               if (entry[1] < 0) {
                  popState();
               } else {
                  pushState(entry[1]);
               }
               break;
            case 20:
               readSettings();
               break;
            case 21:
               saveSettings();
               break;
            // Operation 22 and any unknown operation do nothing.
            case 22:
            default:
               break;
            // Operation 23 sets sound off for 0; for any other value it raises the volume to
            // maximum only when it is at zero, keeping a non-zero level. It then saves, pops the
            // state and clears keys.
            case 23:
               if (entry[1] == 0) {
                  Platform.setVolume(0);
               } else if (Platform.getVolume() == 0) {
                  Platform.setVolume(Platform.getMaxVolume());
               }

               scene.setText(buildVolumeLabel(), 11);
               saveSettings();
               popState();
               Platform.clearKeys();
               break;
            case 24:
               Platform.musicOn = false;
               break;
            case 25:
               showNotice();
               break;
            // Operation 26 only stores the style choices; font, background and frame sets take
            // effect when loading steps 11 to 13 read them.
            case 26:
               fontIndex = entry[1];
               textColor = entry[2];
               selectedTextColor = entry[3];
               frameSet = entry[4];
               frameColor = entry[5];
               backgroundSet = entry[6];
               colorIndex = entry[7];
               backgroundTile = entry[8];
               break;
            // Operations 27 and 28 set the same 25 layout values, for layout index 0 and the
            // paused layout index 1 respectively.
            case 27:
               configureMargins(entry[1], entry[2], entry[3], entry[4], entry[5], entry[6], entry[7], entry[8], entry[9], entry[10], entry[11], entry[12], entry[13], entry[14], entry[15], entry[16], entry[17], entry[18], entry[19], entry[20], entry[21], entry[22], entry[23], entry[24], entry[25], false);
               break;
            case 28:
               configureMargins(entry[1], entry[2], entry[3], entry[4], entry[5], entry[6], entry[7], entry[8], entry[9], entry[10], entry[11], entry[12], entry[13], entry[14], entry[15], entry[16], entry[17], entry[18], entry[19], entry[20], entry[21], entry[22], entry[23], entry[24], entry[25], true);
               break;
            case 29:
               configurePanel(entry[1], entry[2], entry[3], entry[4], entry[5], entry[6], entry[7], entry[8], entry[9], entry[10], entry[11], entry[12], entry[13], entry[14], entry[15]);
               break;
            case 30:
               configureHud(entry[1], entry[2], entry[3], entry[4], entry[5], entry[6], entry[7], entry[8], entry[9], entry[10], entry[11], entry[12], entry[13], entry[14], entry[15], entry[16], entry[17], entry[18], entry[19], entry[20], entry[21], entry[22], entry[23], entry[24], entry[25], entry[26], entry[27], entry[28], entry[29], entry[30], entry[31]);
               break;
            case 31:
               setImagePosition(entry[1], entry[2], entry[3], entry[4]);
               break;
            // Operation 32 plays a sound: entry[3] of -1 stops playback, and a non-positive
            // entry[4] leaves a sound that is already playing alone.
            case 32:
               if (entry[3] == -1) {
                  Platform.stopSound();
                  break;
               }

               if (entry[4] <= 0 && Platform.isSoundPlaying()) {
                  break;
               }

               // The name is entry[1], a dot and an extension chosen by entry[2]: 3 and 2 give
               // "3.mp3". An unlisted type leaves "3." with no extension.
               String[] files = new String[1];
               files[0] = "" + entry[1] + '.';
               switch(entry[2]) {
               case 1:
                  files[0] = files[0] + "mid";
                  break;
               case 2:
                  files[0] = files[0] + "mp3";
                  break;
               case 3:
                  files[0] = files[0] + "wav";
                  break;
               case 4:
                  files[0] = files[0] + "amr";
               }

               int[] types = new int[1];
               types[0] = entry[2];
               Platform.loadSounds(files, types);
               Platform.playSound(0, entry[3] != 0);
               break;
            // Operation 33 clears the background for a negative id; otherwise it loads "/<id>.png"
            // only when no image is loaded yet, so a second image needs a clear first. A failed
            // load leaves no image.
            case 33:
               if (entry[1] < 0) {
                  background = null;
               } else if (background == null) {
                  imageAnchor = Widget.makeAnchor(entry[2], entry[3]);

                  try {
                     InputStream in = Midlet.getMidlet().getClass().getResourceAsStream("/" + entry[1] + ".png");
                     background = Image.createImage(in);
                     in.close();
                  } catch (Exception e) {
                     background = null;
                  }
               }
               break;
            // Operations 34 and 35 turn the full-screen fill colour behind the menu on and off.
            case 34:
               fillColor = ResourceUtil.packRgb(entry[1], entry[2], entry[3]);
               fillEnabled = true;
               break;
            case 35:
               fillEnabled = false;
               break;
            // Operation 36 branches on scene flag entry[1], jumping to section entry[2] when set
            // and entry[3] otherwise, then plays that section's events.
            case 36:
               Platform.clearKeys();
               if (scene.isFlag(entry[1])) {
                  scene.selectSection(entry[2]);
               } else {
                  scene.selectSection(entry[3]);
               }

               playEvents(scene);
            }

         }
      }
   }

   //Control
   private static void showNotice() {
      // Pushes the notice state; `update` pops it after the next input event.
      pushState(STATE_NOTICE);
   }

   /**
    * Builds text 10, ": " and text 12 when vibration is on or text 11 when off.
    */
   private static String buildVibrationLabel() {
      return menu.strings.getText(10) + ": " + (Platform.isVibrationOn() ? menu.strings.getText(12) : menu.strings.getText(11));
   }

   /**
    * Builds the volume label: text 11 at or below the minimum, text 14 (muted) or 12 at or above
    * the maximum, otherwise the step number.
    */
   private static String buildVolumeLabel() {
      String label = menu.strings.getText(9);
      StringBuffer sb = new StringBuffer();
      sb.append(label).append(": ");
      String result;
      if (Platform.getVolume() <= Platform.getMinVolume()) {
         result = String.valueOf(sb.append(menu.strings.getText(11)));
      } else if (Platform.getVolume() >= Platform.getMaxVolume()) {
         result = String.valueOf(sb.append(menu.strings.getText(Platform.isMuted() ? 14 : 12)));
      } else {
         // The step is the volume divided by the step size; a maximum of 100 with 5 steps gives a
         // size of 20, so volume 60 shows 3.
         result = String.valueOf(sb.append(Platform.getVolume() / (Platform.getMaxVolume() / Platform.getVolumeSteps())));
      }

      return result;
   }

   //Pause system
   public static void pause() {
      // Resets `pendingPause` so the pause menu events play again on the next paused game update.
      pendingPause = false;
      paused = true;
   }

   public static boolean isPaused() {
      return paused;
   }

   /**
    * Outside the game, any paused update resumes at once. In the game it resumes when results are
    * pending; otherwise the first update plays the menu events and later updates run the menu.
    */
   private static void handleInput(int deltaTime) {
      switch(state) {
      case 0:
      case STATE_STEP:
      case STATE_ANIM:
      case STATE_MENU:
      case STATE_SUBMENU:
      case STATE_NOTICE:
         resume();
         break;
      case STATE_GAME:
         if (level.isResultsPending()) {
            resume();
         } else if (!pendingPause) {
            pendingPause = true;
            playEvents(menu);
         } else {
            tickScene(deltaTime, menu);
         }
         break;
      // A pushed custom state resumes only when a key is down.
      default:
         if (Platform.getKeyState() != 0) {
            resume();
         }
      }

   }

   /**
    * Clears keys before unpausing so the press that resumed is not also read as input.
    */
   private static void resume() {
      Platform.clearKeys();
      paused = false;
   }

   /**
    * Resumes, enters the game, drops the menu background image and resumes saved play.
    */
   private static void continueGame() {
      resume();
      pushState(STATE_GAME);
      background = null;
      level.resumeGame();
   }

   /**
    * Same as continuing but starts a fresh game; it does not call `resume` itself.
    */
   private static void startNewGame() {
      pushState(STATE_GAME);
      background = null;
      level.startGame();
   }

   /**
    * Returns to a paused game without dropping the background image.
    */
   private static void returnToGame() {
      resume();
      pushState(STATE_GAME);
      level.activate();
   }

   /**
    * Saves only on success, releases the game's images, shows the continue entry only after a
    * success, and returns to menu section 0 with STATE_GAME as the previous state.
    */
   public static void finishRound(boolean success) {
      if (success) {
         level.saveGame();
      }
      level.clearImages();
      setContinueShown(success);
      resume();
      menu.selectSection(0);
      pushState(STATE_MENU);
      playEvents(menu);
   }

   //UI configuration
   private static void configureHud(int x, int xUnit, int y, int yUnit, int hAlign, int vAlign, int width, int widthUnit, int height, int heightUnit, int filled, int fillR, int fillG, int fillB, int bordered, int borderR, int borderG, int borderB, int fromR, int fromG, int fromB, int toR, int toG, int toB, int plain, int backR, int backG, int backB, int logoXValue, int logoUnit, int logoYValue) {

      // Sets the loading bar's geometry and colours. Unit 0 multiplies a value by
      // `Platform.getUnitSize`, so 3 with a unit size of 2 gives 6; any other unit passes the
      // value and the screen size to `percentOf`.
      switch(xUnit) {
      case 0:
         progressX = x * Platform.getUnitSize();
         break;
      default:
         progressX = ResourceUtil.percentOf(x, Platform.getScreenWidth());
      }

      switch(yUnit) {
      case 0:
         progressY = y * Platform.getUnitSize();
         break;
      default:
         progressY = ResourceUtil.percentOf(y, Platform.getScreenHeight());
      }

      switch(widthUnit) {
      case 0:
         progressWidth = width * Platform.getUnitSize();
         break;
      default:
         progressWidth = ResourceUtil.percentOf(width, Platform.getScreenWidth());
      }

      switch(heightUnit) {
      case 0:
         progressHeight = height * Platform.getUnitSize();
         break;
      default:
         progressHeight = ResourceUtil.percentOf(height, Platform.getScreenHeight());
      }

      // The anchor starts empty and gains one horizontal and one vertical bit; codes other than 0
      // to 2 add no bit for that axis.
      progressAnchor = 0;
      switch(hAlign) {
      case 0:
         progressAnchor |= Graphics.HCENTER;
         break;
      case 1:
         progressAnchor |= Graphics.LEFT;
         break;
      case 2:
         progressAnchor |= Graphics.RIGHT;
      }

      switch(vAlign) {
      case 0:
         progressAnchor |= Graphics.VCENTER;
         break;
      case 1:
         progressAnchor |= Graphics.TOP;
         break;
      case 2:
         progressAnchor |= Graphics.BOTTOM;
      }

      progressFilled = filled != 0;
      progressFillColor = ResourceUtil.packRgb(fillR, fillG, fillB);
      progressBordered = bordered != 0;
      progressBorderColor = ResourceUtil.packRgb(borderR, borderG, borderB);
      // A plain value of 0 sets `progressPlain`; the other flags are set by non-zero values.
      progressPlain = plain == 0;
      progressColorFrom = ResourceUtil.packRgb(fromR, fromG, fromB);
      progressColorTo = ResourceUtil.packRgb(toR, toG, toB);
      loadingBackColor = ResourceUtil.packRgb(backR, backG, backB);
      // One unit code governs both the logo's x and its y.
      switch(logoUnit) {
      case 0:
         logoX = logoXValue * Platform.getUnitSize();
         break;
      default:
         logoX = ResourceUtil.percentOf(logoXValue, Platform.getScreenWidth());
      }

      switch(logoUnit) {
      case 0:
         logoY = logoYValue * Platform.getUnitSize();
         break;
      default:
         logoY = ResourceUtil.percentOf(logoYValue, Platform.getScreenHeight());
      }

   }

   /**
    * Clears to the background colour and draws progress as the integer percentage `loadProgress` ×
    * 100 / `loadTotal`; 12 of 40 gives 30.
    */
   private static void drawHud(Graphics g) {
      g.setColor(loadingBackColor);
      g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
      int percent = loadProgress * 100 / loadTotal;
      if (logoVisible) {
         if (logo != null) {
            logoX = progressX;
            logoY = progressY;
            logo.drawCell(g, 0, 0, 0, logoX, logoY, 0);
            // The bar's left edge is the logo position plus the frame's x offset and its tile's
            // minimum x; clipping from there to the scaled width reveals only the loaded part of
            // cell 1.
            short frameId = logo.frameImageIds[1][0];
            short offsetX = logo.frameOffsetX[1][0];
            short frameLeft = logo.tileMinX[frameId];
            int barWidth = ResourceUtil.percentOf(percent, logo.getTileWidth(1, 0));
            // Reveal only the loaded part of the bar frame
            g.setClip(logoX + offsetX + frameLeft, 0, barWidth, Platform.getScreenHeight());
            logo.drawCell(g, 1, 0, 0, progressX, progressY, 0);
            g.setClip(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
         }
      } else {
         // Turns the anchored position into the top-left corner: a centred bar of width 100 at x
         // 120 starts at 70.
         int x = progressX;
         if ((progressAnchor & Graphics.HCENTER) != 0) {
            x -= progressWidth >> 1;
         } else if ((progressAnchor & Graphics.RIGHT) != 0) {
            x -= progressWidth;
         }
         int y = progressY;
         if ((progressAnchor & Graphics.VCENTER) != 0) {
            y -= progressHeight >> 1;
         } else if ((progressAnchor & Graphics.BOTTOM) != 0) {
            y -= progressHeight;
         }
         if (progressFilled) {
            g.setColor(progressFillColor);
            g.fillRect(x, y, progressWidth, progressHeight);
         }
         // The gradient is drawn over the fill and before the border, so the border stays visible.
         ResourceUtil.fillGradientPercent(g, x, y, progressWidth, progressHeight, progressColorFrom, progressColorTo, percent, 8);
         if (progressBordered) {
            g.setColor(progressBorderColor);
            g.drawRect(x, y, progressWidth, progressHeight);
         }
      }
   }

   /**
    * Sets the caption panel's insets, padding and styles; insets use the unit-or-percent rule,
    * while padding is always in units.
    */
   private static void configurePanel(int left, int leftUnit, int right, int rightUnit, int top, int topUnit, int bottom, int bottomUnit, int padLeftValue, int padRightValue, int padTopValue, int padBottomValue, int borderStyle, int fillStyle, int centerContent) {
      if (leftUnit == 0) {
         clipLeft = left * Platform.getUnitSize();
      } else {
         clipLeft = ResourceUtil.percentOf(left, Platform.getScreenWidth());
      }

      if (rightUnit == 0) {
         clipRight = right * Platform.getUnitSize();
      } else {
         clipRight = ResourceUtil.percentOf(right, Platform.getScreenWidth());
      }

      if (topUnit == 0) {
         areaTop = top * Platform.getUnitSize();
      } else {
         areaTop = ResourceUtil.percentOf(top, Platform.getScreenHeight());
      }

      if (bottomUnit == 0) {
         areaBottom = bottom * Platform.getUnitSize();
      } else {
         areaBottom = ResourceUtil.percentOf(bottom, Platform.getScreenHeight());
      }

      // Padding values are multiplied by the unit size and have no percent option.
      leftPad = padLeftValue * Platform.getUnitSize();
      rightPad = padRightValue * Platform.getUnitSize();
      topPad = padTopValue * Platform.getUnitSize();
      bottomPad = padBottomValue * Platform.getUnitSize();
      captionBorder = borderStyle;
      captionFill = fillStyle;
      centered = centerContent != 0;
   }

   /**
    * Sets where the background image and tiles are drawn, with the same unit-or-percent rule per
    * axis.
    */
   private static void setImagePosition(int x, int xUnit, int y, int yUnit) {
      if (xUnit == 0) {
         imageX = x * Platform.getUnitSize();
      } else {
         imageX = ResourceUtil.percentOf(x, Platform.getScreenWidth());
      }

      if (yUnit == 0) {
         imageY = y * Platform.getUnitSize();
      } else {
         imageY = ResourceUtil.percentOf(y, Platform.getScreenHeight());
      }

   }

   /**
    * Stores the list layout for one mode: index 0 normally, or index 1 when `paused`. Margins and
    * icon position use the unit-or-percent rule; padding, clip width and row height are in units.
    */
   private static void configureMargins(int left, int leftUnit, int right, int rightUnit, int top, int topUnit, int bottom, int bottomUnit, int padLeftValue, int padRightValue, int padTopValue, int padBottomValue, int hAlign, int vAlign, int borderStyle, int fillStyle, int center, int iconXValue, int iconXUnit, int iconYValue, int iconYUnit, int iconGroup, int repeatMode, int rowHeightValue, int clipWidthValue, boolean paused) {
      int mode = paused ? 1 : 0;
      if (leftUnit == 0) {
         marginLeft[mode] = left * Platform.getUnitSize();
      } else {
         marginLeft[mode] = ResourceUtil.percentOf(left, Platform.getScreenWidth());
      }

      if (rightUnit == 0) {
         marginRight[mode] = right * Platform.getUnitSize();
      } else {
         marginRight[mode] = ResourceUtil.percentOf(right, Platform.getScreenWidth());
      }

      if (topUnit == 0) {
         marginTop[mode] = top * Platform.getUnitSize();
      } else {
         marginTop[mode] = ResourceUtil.percentOf(top, Platform.getScreenHeight());
      }

      if (bottomUnit == 0) {
         marginBottom[mode] = bottom * Platform.getUnitSize();
      } else {
         marginBottom[mode] = ResourceUtil.percentOf(bottom, Platform.getScreenHeight());
      }

      padLeft[mode] = padLeftValue * Platform.getUnitSize();
      padRight[mode] = padRightValue * Platform.getUnitSize();
      padTop[mode] = padTopValue * Platform.getUnitSize();
      padBottom[mode] = padBottomValue * Platform.getUnitSize();
      menuAlign[mode] = 0;
      switch(hAlign) {
      case 0:
         menuAlign[mode] |= Graphics.HCENTER;
         break;
      case 1:
         menuAlign[mode] |= Graphics.LEFT;
         break;
      case 2:
         menuAlign[mode] |= Graphics.RIGHT;
      }

      switch(vAlign) {
      case 0:
         menuAlign[mode] |= Graphics.VCENTER;
         break;
      case 1:
         menuAlign[mode] |= Graphics.TOP;
         break;
      case 2:
         menuAlign[mode] |= Graphics.BOTTOM;
      }

      menuBorder[mode] = borderStyle;
      menuFill[mode] = fillStyle;
      centerRows[mode] = center != 0;
      clipWidth[mode] = clipWidthValue * Platform.getUnitSize();
      if (iconXUnit == 0) {
         iconX[mode] = iconXValue * Platform.getUnitSize();
      } else {
         iconX[mode] = ResourceUtil.percentOf(iconXValue, Platform.getScreenWidth());
      }

      if (iconYUnit == 0) {
         iconY[mode] = iconYValue * Platform.getUnitSize();
      } else {
         iconY[mode] = ResourceUtil.percentOf(iconYValue, Platform.getScreenHeight());
      }

      iconTile[mode] = iconGroup;
      rowTileMode[mode] = repeatMode;
      // A negative row height stores 0 and flags the row height to be read from tile row 14 when
      // drawing.
      if (rowHeightValue >= 0) {
         rowHeightFromTile[mode] = false;
         rowHeight[mode] = rowHeightValue * Platform.getUnitSize();
      } else {
         rowHeightFromTile[mode] = true;
         rowHeight[mode] = 0;
      }

   }

   /**
    * Sets the volume just above the middle step: with a maximum of 100 and 5 steps, 20 × (2 + 1) =
    * 60. Vibration starts on.
    */
   private static void applyDefaultSettings() {
      Platform.setVolume(Platform.getMaxVolume() / Platform.getVolumeSteps() * (Platform.getVolumeSteps() / 2 + 1));
      Platform.setVibrationOn(true);
   }

   /**
    * Reads volume, vibration and language in the order `saveSettings` writes them. Any failure,
    * including a null stream from `openRecord`, marks a first run and returns false.
    */
   private static boolean readSettings() {
      DataInputStream in = Platform.openRecord("Settings");

      try {
         Platform.setVolume(in.readByte());
         Platform.setVibrationOn(in.readBoolean());
         language = in.readByte();
         firstRun = false;
         return true;
      } catch (Exception e) {
         // A partial read may already have changed volume or vibration before the failure.
         firstRun = true;
         return false;
      } finally {
         if (in != null) {
            try {
               Platform.closeStore();
               in.close();
            } catch (Exception ignored) {
            }
         }

      }
   }

   /**
    * Writes volume as a byte, vibration as a boolean and language as a byte, then stores the bytes
    * under "Settings"; errors are silently dropped.
    */
   private static void saveSettings() {
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(data);

      try {
         // `writeByte` keeps only the low 8 bits, so `readSettings` gets back what fits in a
         // signed byte.
         out.writeByte(Platform.getVolume());
         out.writeBoolean(Platform.isVibrationOn());
         out.writeByte(language);
         Platform.saveRecord("Settings", data);
      } catch (Exception ignored) {
      } finally {
         try {
            out.close();
         } catch (Exception ignored) {
         }

      }

   }

   //Getters
    public static int getLanguage() {
        // Index of the text page last loaded or chosen.
        return language;
    }

    /**
     * Milliseconds passed to the latest `update`, for code outside this class.
     */
    public static int getFrameTime() {
        return frameTime;
    }

   /**
    * Replaces "/a" with the MIDlet name, "/b" with the vendor and "/v" with the version; other
    * pairs after "/" are dropped along with the slash. "v/v" becomes "v" followed by the version.
    */
   private static String expandMidletInfo(String template) {
      String expanded = "";
      int length = template.length();

      for(int i = 0; i < length; ++i) {
         if (template.charAt(i) == '/') {
            // A "/" as the last character is dropped with nothing appended.
            if (i + 1 < length) {
               switch(template.charAt(i + 1)) {
               case 'a':
                  expanded += midletName;
                  break;
               case 'b':
                  expanded += midletVendor;
                  break;
               case 'v':
                  expanded += midletVersion;
               }

               ++i;
            }
         } else {
            expanded += template.charAt(i);
         }
      }

      return expanded;
   }
}

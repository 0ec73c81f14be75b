import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameController2 {
   private static MIDlet midlet;
   private static GameController2 instance;
   private static final String midletVersion = Platform.getMidletVersion();
   private static final String midletName = Platform.getMidletName();
   private static final String midletVendor = Platform.getMidletVendor();
   private static int state = 0;
   private static int previousState = 0;
   private static boolean paused = false;
   private static boolean firstRun = true;
   private static int frameTime;
   private static int savedLevel = 0;
   private static int stepIndex = 0;
   private static int fileIndex = 0;
   private static int mapIndex = 0;
   private static int frameIndex = 0;
   private static int frameTimer = 0;
   private static int frameWait = 0;
   private static final int STATE_STEP = 1;
   private static final int STATE_ANIM = 2;
   private static final int STATE_MENU = 3;
   private static final int STATE_GAME = 4;
   private static final int STATE_SUBMENU = 5;
   private static final int STATE_NOTICE = 6;

    // Scenes
    public static Scene2 scene = null;
    public static Scene actor = new Scene();
    public static Input input = new Input();
    public static StatusFile story = null;

    // Maps
    public static TileMap tileA = null;
    public static TileMap tileB = null;
    public static TileMap animMap = null;
    public static TileMap animMapNext = null;

    // Level
    public static GameController level;
    public static MapLoader maps = null;

    // Additional Game Maps
    public static TileMap tileE = null;
    public static TileMap tileF = null;

    public static int layoutId = 0;
    public static int tileOffset = 0;
    public static int slotF = 0;
    public static int layerMode = 0;
    public static int rowSpan = 0;
    public static int colorIndex = 0;
    public static int slotE = 0;
    public static int gridCols = 0;
    public static int imageX = 0;
    public static int imageY = 0;
    public static Image background = null;
    public static int imageAnchor = 0;
    public static int fillColor;
    public static boolean fillEnabled;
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
    public static int[] modeB = new int[2];
    public static int[] modeA = new int[2];
    public static int[] flagsArr = new int[2];
    public static boolean[] centerRows = new boolean[2];
    public static int[] fillMode = new int[2];
    public static int[] iconX = new int[2];
    public static int[] iconY = new int[2];
    public static int[] frameGroup = new int[2];
    public static int[] fixedSize = new int[2];
    public static int[] spacing = new int[2];
    public static boolean[] fixedFlag = new boolean[2];

    public static int clipTop;
    public static int clipBottom;
    public static int clipLeft;
    public static int clipRight;
    public static int areaTop;
    public static int areaBottom;
    public static int leftPad;
    public static int rightPad;
    public static int topPad;
    public static int bottomPad;
    public static int panelMode;
    public static int panelKind;
    public static boolean centered;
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
    public static int loadProgress;
    public static int loadTotal;

    private GameController2() {}

    private static void pushState(int newState) {
        previousState = state;
        state = newState;
    }

    private static void popState() {
        state = previousState;
    }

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
                tickActor(deltaTime, actor);
                break;
            case STATE_GAME:
                level.update(deltaTime);
                break;
            case STATE_SUBMENU:
                scene.handleKeys(deltaTime);
                break;
            case STATE_NOTICE:
                if (Input.consumeEvent()) {
                    popState();
                }
            }
        } else {
            handleInput(deltaTime);
        }
    }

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
                drawActor(g, actor);
                break;
            case STATE_GAME:
                level.paint(g);
                break;
            case STATE_SUBMENU:
                scene.paint(g);
            }
        } else {
            switch (state) {
            case STATE_GAME:
                level.paint(g);
                drawActor(g, actor);
            }
        }
    }

    public static GameController2 getInstance(MIDlet app) {
        if (instance == null) {
            instance = new GameController2();
            midlet = app;
            ResourceUtil.seedRandom((int)System.currentTimeMillis());
            state = 0;
        }
        return instance;
    }

    private static void startLoading() {
        stepIndex ^= stepIndex;
        pushState(STATE_STEP);
    }

   private static void runStep(int deltaTime) {
      switch(stepIndex) {
      case 0:
         startIntroAnim();
         break;
      case 1:
         actor = new Scene();
         actor.load(midlet, "m.smi");
         break;
      case 2:
         actor.selectSection(12);
         playEvents(actor);
         break;
      case 3:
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
         loadTotal = maps.layerTotal + 10;
         animIntro = true;
         showIntro = true;
         break;
      case 5:
         level = new GameController(midlet);
         level.initialize(maps);
         setOption(GameController.hasSavedGame());
         break;
      case 6:
         level.update(deltaTime);
         if (!GameController.isStarted()) {
            --stepIndex;
         }
         break;
      case 7:
         tileB = new TileMap(midlet, "s.sai", "s.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         break;
      case 8:
         story = new StatusFile(midlet, "t.sts");
         actor.strings = story;
         actor.createCaption();
         break;
      case 9:
         readSettings();
         if (firstRun) {
            applyDefaultSettings();
         }
         break;
      case 10:
         if (!maps.loadNext()) {
            --stepIndex;
         }
         break;
      case 11:
         if (layoutId >= 0) {
            tileA = maps.getFontLayer(layoutId);
         } else {
            tileA = new TileMap(midlet, "f.sai", "f.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         }

         story.glyphs = tileA;
         break;
      case 12:
         if (slotE >= 0) {
            tileE = maps.getBackgroundLayer(slotE);
         } else {
            tileE = new TileMap(midlet, "mbg.sai", "mbg.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         }
         break;
      case 13:
         if (slotF >= 0) {
            tileF = maps.getFrameLayer(slotF);
         } else {
            tileF = new TileMap(midlet, "mgu.sai", "mgu.sgs", Platform.getScreenWidth(), Platform.getScreenHeight(), null, null, Screen.isHighRes());
         }
         break;
      case 14:
         logo = null;
         break;
      case 15:
         if (firstRun) {
            if (story.getCount() > 1) {
               showIntro = false;
               actor.selectSection(5);
               pushState(STATE_MENU);
               playEvents(actor);
               break;
            }

            savedLevel = 0;
            loadStory();
         } else {
            loadStory();
         }
         break;
      case 16:
         showIntro = false;
         if (Platform.canPlaySound()) {
            actor.selectSection(7);
            playEvents(actor);
            pushState(STATE_MENU);
         }
         break;
      case 17:
         updateMenuFlags();
         actor.selectSection(0);
         break;
      default:
         pushState(STATE_MENU);
         playEvents(actor);
      }

      ++stepIndex;
      ++loadProgress;
   }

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

   private static void loadStory() {
      story.loadPage(midlet, "t.sts", savedLevel);
      setupMenu();
   }

   private static void startIntroAnim() {
      fileIndex ^= fileIndex;
      mapIndex ^= mapIndex;
      frameIndex ^= frameIndex;
      frameWait ^= frameWait;
      frameTimer = 2000;
      frameTimer ^= frameTimer;
      animMap = null;
      animMapNext = null;
      pushState(STATE_ANIM);
   }

   private static void updateAnim(int deltaTime) {
      if (animMap != null && (frameTimer < 2000 || frameIndex < animMap.getRowLength(mapIndex) - 1)) {
         frameTimer += deltaTime;
         if (frameIndex < animMap.getRowLength(mapIndex) - 1) {
            if (frameWait > 100) {
               frameWait ^= frameWait;
               frameIndex = animMap.nextIndex(mapIndex, frameIndex, 1);
            } else {
               frameWait += deltaTime;
            }
         }
      } else {
         frameTimer ^= frameTimer;
         frameIndex ^= frameIndex;
         frameWait ^= frameWait;
         if (animMap != null && mapIndex < animMap.getRowCount() - 1) {
            ++mapIndex;
         } else {
            String filename = String.valueOf(new StringBuffer("ss").append(fileIndex));
            ++fileIndex;
            if (!ResourceUtil.resourceExists(String.valueOf(new StringBuffer().append(filename).append(".sai")))
               || !ResourceUtil.resourceExists(String.valueOf(new StringBuffer().append(filename).append(".sgs")))) {
               animMapNext = null;
               animMap = null;
               Platform.endIntro();
               popState();
               return;
            }

            animMapNext = new TileMap(midlet, String.valueOf(new StringBuffer().append(filename).append(".sai")), String.valueOf(new StringBuffer().append(filename).append(".sgs")),
                    Platform.getScreenWidth(), Platform.getScreenHeight(), 0, null, Screen.isHighRes());
            animMap = animMapNext;
            mapIndex ^= mapIndex;
         }
      }
   }

   private static void drawAnim(Graphics g) {
      if (animMap != null) {
         g.setColor(0);
         g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
         animMap.drawCell(g, mapIndex, frameIndex, Platform.getScreenWidth() >> 1, Platform.getScreenHeight() >> 1, 0);
      }
   }

   public static void drawSoftKeyIcons(Graphics g, int leftIcon, int rightIcon) {
      if (leftIcon != -1) {
         tileB.drawCell(g, leftIcon, animFrame, 0, Platform.getScreenHeight() - 0, 0);
      }

      if (rightIcon != -1) {
         tileB.drawCell(g, rightIcon, animFrame, Platform.getScreenWidth() - 0, Platform.getScreenHeight() - 0, 0);
      }

   }

   private static void setupMenu() {
      actor.setText(expandMidletInfo(actor.strings.getText(17)), 10);
      actor.setText(buildVolumeLabel(), 11);
      actor.setText(buildFlagLabel(), 12);
   }

   private static void updateMenuFlags() {
      actor.setFlag(0, Platform.canPlaySound());
      actor.setFlag(1, Platform.canVibrate());
      actor.setFlag(3, Platform.canVibrate() || Platform.canPlaySound());
      actor.setFlag(2, story.getCount() > 1);
   }

   public static void setOption(boolean value) {
      actor.setFlag(4, value);
   }

   public static boolean getOption() {
      return actor.isFlag(4);
   }

   //Actor update
   public static void tickActor(int deltaTime, Scene actor) {
      animTimer += deltaTime;
      if (animTimer > 100) {
         ++animFrame;
         animTimer ^= animTimer;
      }
      if (Platform.getKeyState() == 1024) {
         Platform.clearKeys();
      }
      if (Platform.getKeyState() == 0) {
         Section.enable();
      } else {
         if (actor.currentSection.style == 0) {
            if (!Section.isEnabled()) {
               return;
            }
         } else {
            if (actor.currentSection.style == 1) {
               if (!Platform.isAnyKeyHeld() && (Platform.isKeyDown(16) || Platform.isKeyDown(64) || Platform.isKeyDown(128))) {
                  return;
               }
            } else if (actor.currentSection.style == 2) {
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

         if (actor.currentSection.style == 0) {
            Section.disable();
         }

         int sectionCommands;
         if ((sectionCommands = actor.countCells(cmd)) > 0) {
            Vector entries = actor.getEntries(cmd);

            for(int i = 0; i < entries.size(); ++i) {
               runCommand(actor, (int[])((int[])entries.elementAt(i)));
            }
         }

      }
   }

   //Events
   public static void playEvents(Scene actor) {
      if (actor.getFixedCount() > 0) {
         Vector entries = actor.getFixedEntries(7);

         for(int i = 0; i < entries.size(); ++i) {
            runCommand(actor, (int[])((int[])entries.elementAt(i)));
         }
      }

   }

   public static void playLateEvents(Scene actor) {
      if (actor.getVariableCount() > 0) {
         Vector entries = actor.getVariableEntries(7);

         for(int i = 0; i < entries.size(); ++i) {
            runCommand(actor, (int[])((int[])entries.elementAt(i)));
         }
      }

   }

   //draw
   private static void drawActor(Graphics g, Scene actor) {
      if (actor != null) {
         if (state == 6) {
            actor.paint(g);
         } else {
            if (!paused) {
               GameController2.actor.align = flagsArr[0];
               GameController2.actor.originX = marginLeft[0] + padLeft[0];
               GameController2.actor.originY = marginTop[0] + padTop[0];
               GameController2.actor.width = Platform.getScreenWidth() - marginRight[0] - padRight[0] - marginLeft[0] - padLeft[0];
               GameController2.actor.height = Platform.getScreenHeight() - marginBottom[0] - padBottom[0] - marginTop[0] - padTop[0];
               GameController2.actor.clipWidth = spacing[0];
               if (fixedFlag[0]) {
                  GameController2.actor.rowHeight = tileF.getTileHeight(14, 0);
               } else {
                  GameController2.actor.rowHeight = fixedSize[0];
               }

               if (fillEnabled) {
                  g.setColor(fillColor);
                  g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
               }

               if (background != null) {
                  g.drawImage(background, imageX, imageY, imageAnchor);
               }

               if (tileE != null) {
                  tileE.drawCell(g, gridCols, animFrame, colorIndex, imageX, imageY, 0);
               }

               if (frameGroup[0] >= 0 && tileF.getRowLength(frameGroup[0]) > 0) {
                  tileF.drawCell(g, frameGroup[0], 0, iconX[0], iconY[0], 0);
               }
            } else {
               GameController2.actor.align = flagsArr[1];
               GameController2.actor.originX = marginLeft[1] + padLeft[1];
               GameController2.actor.originY = marginTop[1] + padTop[1];
               GameController2.actor.width = Platform.getScreenWidth() - marginRight[1] - padRight[1] - marginLeft[1] - padLeft[1];
               GameController2.actor.height = Platform.getScreenHeight() - marginBottom[1] - padBottom[1] - marginTop[1] - padTop[1];
               GameController2.actor.clipWidth = spacing[1];
               if (fixedFlag[1]) {
                  GameController2.actor.rowHeight = tileF.getTileHeight(14, 1);
               } else {
                  GameController2.actor.rowHeight = fixedSize[1];
               }

               if (frameGroup[1] >= 0 && tileF.getRowLength(frameGroup[1]) > 0) {
                  tileF.drawCell(g, frameGroup[1], 0, iconX[1], iconY[1], 0);
               }
            }

            if (actor.currentSection.kind == 1) {
               actor.caption.setTextColor(layerMode);
               layoutRow(actor.caption.contentHeight);
               drawTileFill(g, actor);
               drawPanelB(g, actor);
               actor.paint(g);
               drawSideMarkers(g, actor);
            } else {
               computeLayout(actor, paused);
               drawMode1(g, actor, paused);
               actor.paint(g);
               drawMode2(g, actor, paused);
               drawMarkers(g, actor.scrollable, actor.overflowing, paused);
            }

            drawSoftKeyIcons(g, actor.currentSection.leftIcon, actor.currentSection.rightIcon);
         }
      }
   }

   public static void drawRepeatedTiles(Graphics g, int col, int row, int rowLen, boolean selected, boolean paused) {
      int i = paused ? 1 : 0;
      if (fillMode[i] != 0) {
         int savedClipX = g.getClipX();
         int savedClipY = g.getClipY();
         int savedClipWidth = g.getClipWidth();
         int savedClipHeight = g.getClipHeight();
         g.setClip(marginLeft[i], clipTop, Platform.getScreenWidth() - marginLeft[i] - marginRight[i], Platform.getScreenHeight() - clipTop - clipBottom);
         if (selected) {
            if (tileF.getRowLength(14) > 0) {
               switch(fillMode[i]) {
               case 1:
                  for(int x = marginLeft[i]; x <= Platform.getScreenWidth() - marginRight[i]; x += tileF.getTileWidth(14, 0)) {
                     tileF.drawCell(g, 14, 0, 0, x, row, 0);
                  }
                  break;
               case 2:
                  tileF.drawCell(g, 14, 0, 0, marginLeft[i], row, 0);
                  break;
               case 3:
                  tileF.drawCell(g, 14, 0, 0, Platform.getScreenWidth() - marginRight[i], row, 0);
                  break;
               case 4:
                  tileF.drawCell(g, 14, 0, 0, col, row, 0);
                  break;
               case 5:
                  tileF.drawCell(g, 14, 0, 0, col + rowLen, row, 0);
               }
            }
         } else if (tileF.getRowLength(15) > 0) {
            switch(fillMode[i]) {
            case 1:
               for(int x = marginLeft[i]; x <= Platform.getScreenWidth() - marginRight[i]; x += tileF.getTileWidth(15, 0)) {
                  tileF.drawCell(g, 15, 0, 0, x, row, 0);
               }
               break;
            case 2:
               tileF.drawCell(g, 15, 0, 0, marginLeft[i], row, 0);
               break;
            case 3:
               tileF.drawCell(g, 15, 0, 0, Platform.getScreenWidth() - marginRight[i], row, 0);
               break;
            case 4:
               tileF.drawCell(g, 15, 0, 0, col, row, 0);
               break;
            case 5:
               tileF.drawCell(g, 15, 0, 0, col + rowLen, row, 0);
            }
         }

         g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      }

   }

   private static void drawTopLayer(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(0, clipTop, Platform.getScreenWidth(), Platform.getScreenHeight() - clipTop - clipBottom);
      int w = tileF.getTileHeight(4, 0);
      if (w > 0) {
         int x = marginLeft[i];

         for(int y = clipTop; y < Platform.getScreenHeight() - clipBottom + w; y += w) {
            tileF.drawCell(g, 4, 0, tileOffset, x, y, 0);
         }
      }

      int w2 = tileF.getTileHeight(5, 0);
      if (w2 > 0) {
         int x = Platform.getScreenWidth() - marginRight[i];

         for(int y = clipTop; y < Platform.getScreenHeight() - clipBottom + w2; y += w2) {
            tileF.drawCell(g, 5, 0, tileOffset, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   private static void drawBottomLayer(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(marginLeft[i], 0, Platform.getScreenWidth() - marginRight[i] - marginLeft[i], Platform.getScreenHeight());
      int w = tileF.getTileWidth(2, 0);
      if (w > 0) {
         int x = marginLeft[i];

         for(int y = clipTop; x < Platform.getScreenWidth() - marginRight[i] + w; x += w) {
            tileF.drawCell(g, 2, 0, tileOffset, x, y, 0);
         }
      }

      int w2 = tileF.getTileWidth(7, 0);
      if (w2 > 0) {
         int x = marginLeft[i];

         for(int y = Platform.getScreenHeight() - clipBottom; x < Platform.getScreenWidth() - marginRight[i] + w2; x += w2) {
            tileF.drawCell(g, 7, 0, tileOffset, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   private static void computeLayout(Scene actor, boolean paused) {
      int i = paused ? 1 : 0;
      if (centerRows[i]) {
         int visibleCells = 0;

         for(int j = 0; j < actor.currentSection.cellCount(); ++j) {
            if (actor.currentSection.getCell(j).matchesFilter(actor)) {
               ++visibleCells;
            }
         }

         int requiredHeight;
         int halfOverflow = (requiredHeight = actor.rowHeight * visibleCells) - (Platform.getScreenHeight() - marginBottom[i] - marginTop[i]) >> 1;
         clipTop = marginTop[i] - halfOverflow - padTop[i];
         clipBottom = marginBottom[i] - halfOverflow - padBottom[i];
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

   private static void drawFrame(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int cellX = marginLeft[i];
      int cellY = clipTop;
      tileF.drawCell(g, 1, 0, tileOffset, cellX, cellY, 0);
      cellX = Platform.getScreenWidth() - marginRight[i];
      cellY = clipTop;
      tileF.drawCell(g, 3, 0, tileOffset, cellX, cellY, 0);
      cellX = marginLeft[i];
      cellY = Platform.getScreenHeight() - clipBottom;
      tileF.drawCell(g, 6, 0, tileOffset, cellX, cellY, 0);
      cellX = Platform.getScreenWidth() - marginRight[i];
      cellY = Platform.getScreenHeight() - clipBottom;
      tileF.drawCell(g, 8, 0, tileOffset, cellX, cellY, 0);
      int leftCornerWidth = tileF.getTileWidth(1, 0);
      int rightCornerWidth = tileF.getTileWidth(3, 0);
      int horizontalTileWidth;
      if ((horizontalTileWidth = tileF.getTileWidth(2, 0)) > 0) {
         cellX = marginLeft[i] + leftCornerWidth;
         cellY = clipTop;
         int endX = Platform.getScreenWidth() - marginRight[i] - leftCornerWidth - rightCornerWidth;

         for(int x = cellX; x < endX + horizontalTileWidth; x += horizontalTileWidth) {
            tileF.drawCell(g, 2, 0, tileOffset, x, cellY, 0);
         }
      }

      leftCornerWidth = tileF.getTileWidth(6, 0);
      rightCornerWidth = tileF.getTileWidth(8, 0);
      if ((horizontalTileWidth = tileF.getTileWidth(7, 0)) > 0) {
         cellX = marginLeft[i] + leftCornerWidth;
         cellY = Platform.getScreenHeight() - clipBottom;
         int endX = Platform.getScreenWidth() - marginRight[i] - leftCornerWidth - rightCornerWidth;

         for(int x = cellX; x < endX + horizontalTileWidth; x += horizontalTileWidth) {
            tileF.drawCell(g, 7, 0, tileOffset, x, cellY, 0);
         }
      }

      int topCornerHeight = tileF.getTileHeight(1, 0);
      int bottomCornerHeight = tileF.getTileHeight(6, 0);
      int verticalTileHeight;
      if ((verticalTileHeight = tileF.getTileHeight(4, 0)) > 0) {
         cellX = marginLeft[i];
         cellY = clipTop + topCornerHeight;
         int endY = Platform.getScreenHeight() - clipBottom - topCornerHeight - bottomCornerHeight;

         for(int y = cellY; y < endY + verticalTileHeight; y += verticalTileHeight) {
            tileF.drawCell(g, 4, 0, tileOffset, cellX, y, 0);
         }
      }

      topCornerHeight = tileF.getTileHeight(3, 0);
      bottomCornerHeight = tileF.getTileHeight(8, 0);
      if ((verticalTileHeight = tileF.getTileHeight(5, 0)) > 0) {
         cellX = Platform.getScreenWidth() - marginRight[i];
         cellY = clipTop + topCornerHeight;
         int endY = Platform.getScreenHeight() - clipBottom - topCornerHeight - bottomCornerHeight;

         for(int y = cellY; y < endY + verticalTileHeight; y += verticalTileHeight) {
            tileF.drawCell(g, 5, 0, tileOffset, cellX, y, 0);
         }
      }

   }

   private static void drawFill(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      int cellX = marginLeft[i];
      int cellY = clipTop;
      g.setClip(cellX, cellY, Platform.getScreenWidth() - marginLeft[i] - marginRight[i], Platform.getScreenHeight() - clipBottom - clipTop);
      int tileWidth = tileF.getTileWidth(9, 0);
      int tileHeight = tileF.getTileHeight(9, 0);

      for(int y = cellY; y < Platform.getScreenHeight() - clipBottom; y += tileHeight) {
         for(int x = cellX; x < Platform.getScreenWidth() - marginRight[i]; x += tileWidth) {
            tileF.drawCell(g, 9, 0, colorIndex, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   private static void drawCenter(Graphics g, boolean paused) {
      int i = paused ? 1 : 0;
      int cellX = marginLeft[i] + (Platform.getScreenWidth() - marginLeft[i] - marginRight[i] >> 1);
      int cellY = clipTop + (Platform.getScreenHeight() - clipTop - clipBottom >> 1);
      tileF.drawCell(g, 9, 0, colorIndex, cellX, cellY, 0);
   }

   private static void drawMode1(Graphics g, Scene actor, boolean paused) {
      switch(modeA[paused ? 1 : 0]) {
      case 1:
         drawCenter(g, paused);
         break;
      case 2:
         drawFill(g, paused);
      }

   }

   private static void drawMode2(Graphics g, Scene actor, boolean paused) {
      switch(modeB[paused ? 1 : 0]) {
      case 1:
         drawBottomLayer(g, paused);
         break;
      case 2:
         drawTopLayer(g, paused);
         break;
      case 3:
         drawFrame(g, paused);
      }

   }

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

   private static void drawRightStrip(Graphics g) {
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(0, contentY, Platform.getScreenWidth(), Platform.getScreenHeight() - contentY - contentBottom);
      int w = tileF.getTileHeight(4, 0);
      if (w > 0) {
         int x = clipLeft;

         for(int y = contentY; y < Platform.getScreenHeight() - contentBottom + w; y += w) {
            tileF.drawCell(g, 4, 0, tileOffset, x, y, 0);
         }
      }

      int w2 = tileF.getTileHeight(5, 0);
      if (w2 > 0) {
         int x = Platform.getScreenWidth() - clipRight;

         for(int y = contentY; y < Platform.getScreenHeight() - contentBottom + w2; y += w2) {
            tileF.drawCell(g, 5, 0, tileOffset, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   private static void drawBottomStrip(Graphics g) {
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.setClip(clipLeft, 0, Platform.getScreenWidth() - clipRight - clipLeft, Platform.getScreenHeight());
      int w;
      if (tileF.getRowLength(2) > 0 && (w = tileF.getTileWidth(2, 0)) > 0) {
         int x = clipLeft;

         for(int y = contentY; x < Platform.getScreenWidth() - clipRight + w; x += w) {
            tileF.drawCell(g, 2, 0, tileOffset, x, y, 0);
         }
      }

      if (tileF.getRowLength(7) > 0 && (w = tileF.getTileWidth(7, 0)) > 0) {
         int x = clipLeft;

         for(int y = Platform.getScreenHeight() - contentBottom; x < Platform.getScreenWidth() - clipRight + w; x += w) {
            tileF.drawCell(g, 7, 0, tileOffset, x, y, 0);
         }
      }

      g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   private static void drawFrameBottom(Graphics g) {
      int x = clipLeft;
      int y = contentY;
      tileF.drawCell(g, 1, 0, tileOffset, x, y, 0);
      x = Platform.getScreenWidth() - clipRight;
      y = contentY;
      tileF.drawCell(g, 3, 0, tileOffset, x, y, 0);
      x = clipLeft;
      y = Platform.getScreenHeight() - contentBottom;
      tileF.drawCell(g, 6, 0, tileOffset, x, y, 0);
      x = Platform.getScreenWidth() - clipRight;
      y = Platform.getScreenHeight() - contentBottom;
      tileF.drawCell(g, 8, 0, tileOffset, x, y, 0);
      int w = tileF.getTileWidth(1, 0);
      int w2 = tileF.getTileWidth(3, 0);
      int w3;
      if ((w3 = tileF.getTileWidth(2, 0)) > 0) {
         x = clipLeft + w;
         y = contentY;
         int w1 = Platform.getScreenWidth() - clipRight - w - w2;

         for(int x1 = x; x1 < w1 + w3; x1 += w3) {
            tileF.drawCell(g, 2, 0, tileOffset, x1, y, 0);
         }
      }

      w = tileF.getTileWidth(6, 0);
      w2 = tileF.getTileWidth(8, 0);
      if ((w3 = tileF.getTileWidth(7, 0)) > 0) {
         x = clipLeft + w;
         y = Platform.getScreenHeight() - contentBottom;
         int w4 = Platform.getScreenWidth() - clipRight - w - w2;

         for(int x2 = x; x2 < w4 + w3; x2 += w3) {
            tileF.drawCell(g, 7, 0, tileOffset, x2, y, 0);
         }
      }

      w = tileF.getTileHeight(1, 0);
      w2 = tileF.getTileHeight(6, 0);
      int w6;
      if ((w6 = tileF.getTileHeight(4, 0)) > 0) {
         x = clipLeft;
         y = contentY + w;
         int w5 = Platform.getScreenHeight() - contentBottom - w - w2;

         for(int y1 = y; y1 < w5 + w6; y1 += w6) {
            tileF.drawCell(g, 4, 0, tileOffset, x, y1, 0);
         }
      }

      w = tileF.getTileHeight(3, 0);
      w2 = tileF.getTileHeight(8, 0);
      if ((w6 = tileF.getTileHeight(5, 0)) > 0) {
         x = Platform.getScreenWidth() - clipRight;
         y = contentY + w;
         int w7 = Platform.getScreenHeight() - contentBottom - w - w2;

         for(int y2 = y; y2 < w7 + w6; y2 += w6) {
            tileF.drawCell(g, 5, 0, tileOffset, x, y2, 0);
         }
      }

   }

   private static void drawBorderTiles(Graphics g) {
      if (tileF.getRowLength(17) != 0) {
         int savedClipX = g.getClipX();
         int savedClipY = g.getClipY();
         int savedClipWidth = g.getClipWidth();
         int savedClipHeight = g.getClipHeight();
         int cellX = clipLeft;
         int cellY = contentY;
         g.setClip(cellX, cellY, Platform.getScreenWidth() - clipLeft - clipRight, Platform.getScreenHeight() - contentBottom - contentY);
         int tileWidth = tileF.getTileWidth(17, 0);
         int tileHeight = tileF.getTileHeight(17, 0);

         for(int y = cellY; y < Platform.getScreenHeight() - contentBottom; y += tileHeight) {
            for(int x = cellX; x < Platform.getScreenWidth() - clipRight; x += tileWidth) {
               tileF.drawCell(g, 17, 0, colorIndex, x, y, 0);
            }
         }

         g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      }
   }

   private static void drawCenterIcon(Graphics g) {
      int cellX = clipLeft + (Platform.getScreenWidth() - clipLeft - clipRight >> 1);
      int cellY = areaTop + (Platform.getScreenHeight() - areaTop - areaBottom >> 1);
      tileF.drawCell(g, 17, 0, colorIndex, cellX, cellY, 0);
   }

   private static void drawTileFill(Graphics g, Scene actor) {
      switch(panelKind) {
      case 1:
         drawCenterIcon(g);
         break;
      case 2:
         drawBorderTiles(g);
      }

   }

   private static void drawPanelB(Graphics g, Scene actor) {
      switch(panelMode) {
      case 1:
         drawBottomStrip(g);
         break;
      case 2:
         drawRightStrip(g);
         break;
      case 3:
         drawFrameBottom(g);
      }

   }

   private static void drawMarkers(Graphics g, boolean topActive, boolean bottomActive, boolean paused) {
      int i = paused ? 1 : 0;
      if (topActive) {
         tileF.drawCell(g, 12, animFrame, tileOffset, marginLeft[i] + (Platform.getScreenWidth() - marginRight[i] - marginLeft[i] >> 1), clipTop, 0);
      }

      if (bottomActive) {
         tileF.drawCell(g, 13, animFrame, tileOffset, marginLeft[i] + (Platform.getScreenWidth() - marginRight[i] - marginLeft[i] >> 1), Platform.getScreenHeight() - clipBottom, 0);
      }

   }

   private static void drawSideMarkers(Graphics g, Scene actor) {
      if (actor.caption.canScrollUp()) {
         tileF.drawCell(g, 12, animFrame, tileOffset, clipLeft + (Platform.getScreenWidth() - clipRight - clipLeft >> 1), contentY, 0);
      }

      if (actor.caption.canScrollDown()) {
         tileF.drawCell(g, 13, animFrame, tileOffset, clipLeft + (Platform.getScreenWidth() - clipRight - clipLeft >> 1), Platform.getScreenHeight() - contentBottom, 0);
      }

   }

   private static void runCommand(Scene actor, int[] entry) {
      if (state != 6) {
         if (state == 4 && !paused) {
            level.dispatchCommand(actor, entry);
         } else {
            switch(entry[0]) {
            case 0:
               Platform.clearKeys();
               actor.selectSection(entry[1]);
               playEvents(actor);
               break;
            case 1:
               actor.caption.scrollUp(5);
               playEvents(actor);
               break;
            case 2:
               actor.caption.scrollDown(5);
               playEvents(actor);
               break;
            case 3:
               actor.currentSection.setSelection(entry[1]);
               playLateEvents(actor);
               break;
            case 4:
               if (actor.currentSection.selectNext()) {
                  playLateEvents(actor);
                  break;
               }
               break;
            case 5:
               if (actor.currentSection.selectPrevious()) {
                  playLateEvents(actor);
                  break;
               }
               break;
            case 6:
               if (actor.currentSection.stepBack()) {
                  playLateEvents(actor);
                  break;
               }
               break;
            case 7:
               actor.fillTexts();
               actor.currentSection.clearCells();

               for(int i = 0; i < actor.strings.getCount(); ++i) {
                  LayerGroups cell = new LayerGroups();
                  cell.sceneText = true;
                  cell.textId = i;
                  int[] setSection;
                  (setSection = Scene.makeRecord(8, 1))[1] = i;
                  int[] selectLevel;
                  if (entry[1] < 0) {
                     selectLevel = Scene.makeRecord(19, 1);
                  } else {
                     selectLevel = Scene.makeRecord(0, 1);
                  }

                  selectLevel[1] = entry[1];
                  int[] pause = Scene.makeRecord(21, 0);
                  cell.addEntry(6, setSection);
                  cell.addEntry(6, selectLevel);
                  cell.addEntry(6, pause);
                  cell.addEntry(0, setSection);
                  cell.addEntry(0, selectLevel);
                  cell.addEntry(0, pause);
                  actor.currentSection.addCell(cell);
               }

               actor.currentSection.setSelection(0);
               break;
            case 8:
               savedLevel = entry[1];
               loadStory();
               break;
            case 9:
               actor.selectSection(8);
               advanceLevel();
               break;
            case 10:
               actor.selectSection(8);
               resetLevel();
               break;
            case 11:
               actor.selectSection(8);
               returnToLevel();
               break;
            case 12:
               Platform.stopSound();
               finishRound(true);
               break;
            case 13:
               Platform.volumeUp();
               actor.setText(buildVolumeLabel(), 11);
               break;
            case 14:
               Platform.volumeDown();
               actor.setText(buildVolumeLabel(), 11);
               break;
            case 15:
               Platform.setVibrationOn(!Platform.isVibrationOn());
               actor.setText(buildFlagLabel(), 12);
               Platform.applyVibrationSetting();
               break;
            case 16:
               actor.caption.resetScroll();
               actor.caption.originX = clipLeft + leftPad;
               actor.caption.originY = areaTop + topPad;
               actor.caption.width = Platform.getScreenWidth() - clipLeft - clipRight - leftPad - rightPad;
               actor.caption.height = Platform.getScreenHeight() - areaTop - areaBottom - topPad - bottomPad;
               actor.caption.alignFlags = 3;
               actor.showCaption(entry[1], entry[2] != 0);
               actor.currentSection.kind = 1;
               actor.currentSection.style = 1;
               break;
            case 17:
               actor.caption.showScrollBar = true;
               break;
            case 18:
               actor.caption.showScrollBar = false;
               break;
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
            case 22:
            default:
               break;
            case 23:
               if (entry[1] == 0) {
                  Platform.setVolume(0);
               } else if (Platform.getVolume() == 0) {
                  Platform.setVolume(Platform.getMaxVolume());
               }

               actor.setText(buildVolumeLabel(), 11);
               saveSettings();
               popState();
               Platform.clearKeys();
               break;
            case 24:
               Platform.musicOn = false;
               break;
            case 25:
               pauseGame();
               break;
            case 26:
               layoutId = entry[1];
               layerMode = entry[2];
               rowSpan = entry[3];
               slotF = entry[4];
               tileOffset = entry[5];
               slotE = entry[6];
               colorIndex = entry[7];
               gridCols = entry[8];
               break;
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
               setImageBounds(entry[1], entry[2], entry[3], entry[4]);
               break;
            case 32:
               String fileName;
               if (entry[3] == -1) {
                  Platform.stopSound();
                  break;
               }

               if (entry[4] <= 0 && Platform.isSoundPlaying()) {
                  break;
               }

               fileName = "";
               String[] files = new String[1];
               files[0] = String.valueOf(new StringBuffer(fileName).append(entry[1])) + '.';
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
            case 33:
               String resource;
               if (entry[1] < 0) {
                  background = null;
               } else if (background == null) {
                  imageAnchor = Widget.makeAnchor(entry[2], entry[3]);

                  try {
                     resource = "/" + entry[1] + ".png";
                     InputStream in = ((Object) Midlet.getMidlet()).getClass().getResourceAsStream(resource);
                     background = Image.createImage(in);
                     in.close();
                  } catch (Exception e) {
                     background = null;
                  }
               }
               break;
            case 34:
               fillColor = ResourceUtil.packRgb(entry[1], entry[2], entry[3]);
               fillEnabled = true;
               break;
            case 35:
               fillEnabled = false;
               break;
            case 36:
               Platform.clearKeys();
               if (actor.isFlag(entry[1])) {
                  actor.selectSection(entry[2]);
               } else {
                  actor.selectSection(entry[3]);
               }

               playEvents(actor);
            }

         }
      }
   }

   //Control
   private static void pauseGame() {
      pushState(STATE_NOTICE);
   }

   private static String buildFlagLabel() {
      return String.valueOf(new StringBuffer().append(actor.strings.getText(10)).append(": ").append(Platform.isVibrationOn() ? actor.strings.getText(12) : actor.strings.getText(11)));
   }

   private static String buildVolumeLabel() {
      String label = actor.strings.getText(9);
      StringBuffer sb = new StringBuffer();
      sb.append(label).append(": ");
      String result;
      if (Platform.getVolume() <= Platform.getMinVolume()) {
         result = String.valueOf(sb.append(actor.strings.getText(11)));
      } else if (Platform.getVolume() >= Platform.getMaxVolume()) {
         result = String.valueOf(sb.append(actor.strings.getText(Platform.isMuted() ? 14 : 12)));
      } else {
         result = String.valueOf(sb.append(Platform.getVolume() / (Platform.getMaxVolume() / Platform.getVolumeSteps())));
      }

      return result;
   }

   //Pause system
   public static void pause() {
      pendingPause = false;
      paused = true;
   }

   public static boolean isPaused() {
      return paused;
   }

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
            playEvents(actor);
         } else {
            tickActor(deltaTime, actor);
         }
         break;
      default:
         if (Platform.getKeyState() != 0) {
            resume();
         }
      }

   }

   private static void resume() {
      Platform.clearKeys();
      paused = false;
   }

   private static void resetLevel() {
      resume();
      pushState(STATE_GAME);
      background = null;
      level.resumeGame();
   }

   private static void advanceLevel() {
      pushState(STATE_GAME);
      background = null;
      level.startGame();
   }

   private static void returnToLevel() {
      resume();
      pushState(STATE_GAME);
      level.activate();
   }

   public static void finishRound(boolean success) {
      if (success) {
         level.saveGame();
      }
      level.tickAnimations();
      setOption(success);
      resume();
      actor.selectSection(0);
      pushState(STATE_MENU);
      playEvents(actor);
   }

   //UI configuration
   private static void configureHud(int x, int xUnit, int y, int yUnit, int hAlign, int vAlign, int width, int widthUnit, int height, int heightUnit, int filled, int fillR, int fillG, int fillB, int bordered, int borderR, int borderG, int borderB, int fromR, int fromG, int fromB, int toR, int toG, int toB, int plain, int backR, int backG, int backB, int logoXValue, int logoUnit, int logoYValue) {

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

      progressAnchor = 0;
      switch(hAlign) {
      case 0:
         progressAnchor |= 1;
         break;
      case 1:
         progressAnchor |= 4;
         break;
      case 2:
         progressAnchor |= 8;
      }

      switch(vAlign) {
      case 0:
         progressAnchor |= 2;
         break;
      case 1:
         progressAnchor |= 16;
         break;
      case 2:
         progressAnchor |= 32;
      }

      progressFilled = filled != 0;
      progressFillColor = ResourceUtil.packRgb(fillR, fillG, fillB);
      progressBordered = bordered != 0;
      progressBorderColor = ResourceUtil.packRgb(borderR, borderG, borderB);
      progressPlain = plain == 0;
      progressColorFrom = ResourceUtil.packRgb(fromR, fromG, fromB);
      progressColorTo = ResourceUtil.packRgb(toR, toG, toB);
      loadingBackColor = ResourceUtil.packRgb(backR, backG, backB);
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

   private static void drawHud(Graphics g) {
      g.setColor(loadingBackColor);
      g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
      int percent = loadProgress * 100 / loadTotal;
      if (logoVisible) {
         if (logo != null) {
            logoX = progressX;
            logoY = progressY;
            logo.drawCell(g, 0, 0, 0, logoX, logoY, 0);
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
         int x = progressX;
         if ((progressAnchor & 1) != 0) {
            x -= progressWidth >> 1;
         } else if ((progressAnchor & 8) != 0) {
            x -= progressWidth;
         }
         int y = progressY;
         if ((progressAnchor & 2) != 0) {
            y -= progressHeight >> 1;
         } else if ((progressAnchor & 0x20) != 0) {
            y -= progressHeight;
         }
         if (progressFilled) {
            g.setColor(progressFillColor);
            g.fillRect(x, y, progressWidth, progressHeight);
         }
         if (progressPlain) {}
         ResourceUtil.fillGradientPercent(g, x, y, progressWidth, progressHeight, progressColorFrom, progressColorTo, percent, 8);
         if (progressBordered) {
            g.setColor(progressBorderColor);
            g.drawRect(x, y, progressWidth, progressHeight);
         }
      }
   }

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

      leftPad = padLeftValue * Platform.getUnitSize();
      rightPad = padRightValue * Platform.getUnitSize();
      topPad = padTopValue * Platform.getUnitSize();
      bottomPad = padBottomValue * Platform.getUnitSize();
      panelMode = borderStyle;
      panelKind = fillStyle;
      centered = centerContent != 0;
   }

   private static void setImageBounds(int x, int xUnit, int y, int yUnit) {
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

   private static void configureMargins(int left, int leftUnit, int right, int rightUnit, int top, int topUnit, int bottom, int bottomUnit, int padLeftValue, int padRightValue, int padTopValue, int padBottomValue, int hAlign, int vAlign, int borderStyle, int fillStyle, int center, int iconXValue, int iconXUnit, int iconYValue, int iconYUnit, int iconGroup, int repeatMode, int rowHeightValue, int spacingValue, boolean paused) {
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
      flagsArr[mode] = 0;
      switch(hAlign) {
      case 0:
         flagsArr[mode] |= 1;
         break;
      case 1:
         flagsArr[mode] |= 4;
         break;
      case 2:
         flagsArr[mode] |= 8;
      }

      switch(vAlign) {
      case 0:
         flagsArr[mode] |= 2;
         break;
      case 1:
         flagsArr[mode] |= 16;
         break;
      case 2:
         flagsArr[mode] |= 32;
      }

      modeB[mode] = borderStyle;
      modeA[mode] = fillStyle;
      centerRows[mode] = center != 0;
      spacing[mode] = spacingValue * Platform.getUnitSize();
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

      frameGroup[mode] = iconGroup;
      fillMode[mode] = repeatMode;
      if (rowHeightValue >= 0) {
         fixedFlag[mode] = false;
         fixedSize[mode] = rowHeightValue * Platform.getUnitSize();
      } else {
         fixedFlag[mode] = true;
         fixedSize[mode] = 0;
      }

   }

   private static void applyDefaultSettings() {
      Platform.setVolume(Platform.getMaxVolume() / Platform.getVolumeSteps() * (Platform.getVolumeSteps() / 2 + 1));
      Platform.setVibrationOn(true);
   }

   private static boolean readSettings() {
      DataInputStream in = Platform.openRecord("Settings");

      try {
         Platform.setVolume(in.readByte());
         Platform.setVibrationOn(in.readBoolean());
         savedLevel = in.readByte();
         firstRun = false;
         return true;
      } catch (Exception e) {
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

   private static void saveSettings() {
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(data);

      try {
         out.writeByte(Platform.getVolume());
         out.writeBoolean(Platform.isVibrationOn());
         out.writeByte(savedLevel);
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
    public static int getSavedLevel() {
        return savedLevel;
    }

    public static int getFrameTime() {
        return frameTime;
    }

   private static String expandMidletInfo(String template) {
      String expanded = "";
      int length = template.length();

      for(int i = 0; i < length; ++i) {
         if (template.charAt(i) == '/') {
            if (i + 1 < length) {
               switch(template.charAt(i + 1)) {
               case 'a':
                  expanded = String.valueOf(new StringBuffer().append(expanded).append(midletName));
                  break;
               case 'b':
                  expanded = String.valueOf(new StringBuffer().append(expanded).append(midletVendor));
                  break;
               case 'v':
                  expanded = String.valueOf(new StringBuffer().append(expanded).append(midletVersion));
               }

               ++i;
            }
         } else {
            expanded = String.valueOf(new StringBuffer().append(expanded).append(template.charAt(i)));
         }
      }

      return expanded;
   }
}

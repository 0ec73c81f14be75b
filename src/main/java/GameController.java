/*
 * Runs a page-based game script as a state machine that update advances and paint draws. After
 * loading two Scene files, scene events send integer command arrays to dispatchCommand. In state 2
 * these commands build widgets, and in state 3 they change pages, edit stored values and countdown
 * timers, play sounds, or start SMS and HTTP results requests. Values and timers live in parallel
 * static Vectors. Most page changes call saveGame, and restoreGame must read that record back in
 * the same order. Call initialize before update; startGame or resumeGame then replays the loading
 * scene to create widgets before running the main scene.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameController
{
  /**
   * Set by the constructor and passed to Scene.load when the two scene files are read.
   */
  public static MIDlet midlet;
  /**
   * Becomes true only once loadNextResource has loaded the main scene; the constructor clears it
   * again.
   */
  private static boolean started;
  /**
   * Step counter for loadNextResource: 0 loads the loading scene, 1 loads the main scene, and
   * later values do nothing until initialize resets it.
   */
  private static int loadStep = 0;
  /**
   * Collects dt until it reaches 100, then maps.tick runs and the total drops to 0, so any
   * remainder is lost: dt of 60 then 60 gives 120, one tick, and the extra 20 is discarded.
   */
  private int ticksAccum = 0;
  /**
   * Controller state: 0 loading scene files, 1 loading maps, 2 building widgets from loading-scene
   * commands, 3 running, 4 waiting for an SMS result, 5 waiting for a results request.
   */
  private int state;
  /**
   * True while resumeGame replays the first section, so that page-change commands do not overwrite
   * the saved record before restoreGame reads it.
   */
  private boolean suppressSave = false;
  /**
   * Remembered background track set by command 24; while soundPending is true, handleKey reloads
   * and loops it whenever nothing is playing and the volume is above minimum.
   */
  private int soundType;
  private String soundName;
  private boolean soundPending = false;
  /**
   * Set by command 43, stored in the save record, and checked before the pause key is honoured.
   */
  private boolean pauseEnabled = true;
  /**
   * Holds the values of the application properties Q_WAP_0 to Q_WAP_9, filled by loadWapProperties
   * and inserted into text by /w0 to /w9.
   */
  private static int propertyCount = 10;
  private static String[] wapProperties = new String[propertyCount];
  private MapLoader maps = null;
  private Scene scene = null;
  /**
   * Scene whose events run in state 2, so the commands it sends go to createWidget.
   */
  private Scene loadingScene = null;
  /**
   * Widgets in creation order; raw positions are used by commands 27 to 29, per-type positions by
   * the typed getters, and this order is also the widget order of the save record.
   */
  private Vector widgets;
  public int backgroundColor;
  public boolean hasBackground;
  private Screen screen;
  /**
   * intValues and flagValues always grow together in addFlagEntry, so index i names one stored
   * number and its answer flag; both are static and shared by all instances.
   */
  private static Vector intValues;
  private static Vector flagValues;
  /**
   * delays, timerPages and enabledFlags grow together in addTimer; index i is a countdown, the
   * page it jumps to, and whether it is counting.
   */
  private static Vector delays;
  private static Vector timerPages;
  private static Vector enabledFlags;
  /**
   * Section that was current before the most recent jump; command 44 goes back to it, and a
   * negative value makes command 44 do nothing.
   */
  private int lastPageId = 0;
  /**
   * Set by widget command 6; it turns saveGame into a no-op and makes restoreGame return true
   * without reading anything.
   */
  private boolean persistDisabled = false;
  /**
   * Pages chosen when a pending SMS is sent (nextPage) or fails (errorPage).
   */
  private int nextPage;
  private int errorPage;
  public String wmaNumber;
  public String wmaText;
  private static SmsSession smsSession;
  private ResultsRequest resultsRequest = null;
  /**
   * Pages chosen by resolveResult when the results request reports success (winPage) or failure
   * (losePage).
   */
  private int winPage;
  private int losePage;

  /**
   * Only stores the MIDlet and clears started; collections and state are set up later by
   * initialize.
   */
  public GameController(MIDlet mid)
  {
    midlet = mid;
    started = false;
  }

  /**
   * Recreates every collection and rereads the WAP properties; state 0 makes the next update calls
   * load the scene files through loadNextResource.
   */
  public final void initialize(MapLoader maps)
  {
    this.maps = maps;
    widgets = new Vector();
    screen = new Screen();
    intValues = new Vector();
    flagValues = new Vector();
    delays = new Vector();
    timerPages = new Vector();
    enabledFlags = new Vector();
    loadWapProperties();
    loadStep = 0;
    state = 0;
  }

  public static boolean isStarted()
  {
    return started;
  }

  /**
   * Only state 3 draws widgets; state 5 blanks the screen with black while a results request is
   * pending, and every other state draws nothing.
   */
  public final void paint(Graphics g)
  {
    switch (state)
    {
    case 0:
      break;
    case 3:
      paintWidgets(g);
      break;
    case 1:
      break;
    case 2:
    case 4:
    default:
      break;
    case 5:
      g.setColor(0);
      g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
    }
  }

  /**
   * Widgets are painted in creation order, so later widgets draw over earlier ones. Soft-key icons
   * are added only when the game is not paused and a section is selected.
   */
  private void paintWidgets(Graphics g)
  {
    if (hasBackground)
    {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, Platform.getScreenWidth(), Platform.getScreenHeight());
    }
    if (GameController2.isPaused())
    {
      for (int i = 0; i < widgets.size(); i++)
        ((Widget)widgets.elementAt(i)).paintContent(g, screen, maps);
    }
    else
    {
      for (int i = 0; i < widgets.size(); i++)
        ((Widget)widgets.elementAt(i)).paintContent(g, screen, maps);
      if (scene.currentSection != null)
        GameController2.drawSoftKeyIcons(g, scene.currentSection.leftIcon, scene.currentSection.rightIcon);
    }
  }

  /**
   * Starts a new game. The loading scene is replayed in state 2 so its commands create the
   * widgets, clearWidgets first preventing duplicates. State 3 then makes the main scene's
   * commands run. Values, timers and visited flags are cleared for a fresh game.
   */
  public final void startGame()
  {
    maps.setLanguage(GameController2.getLanguage());
    state = 2;
    clearWidgets();
    loadingScene.selectSection(0);
    GameController2.playEvents(loadingScene);
    state = 3;
    screen.reset();
    clearValues();
    clearTimers();
    scene.clearVisited();
    GameController2.setContinueShown(true);
    scene.selectSection(0);
    GameController2.playEvents(scene);
  }

  /**
   * Like startGame, but keeps visited flags and calls restoreGame after the first section's
   * events. restoreGame reads one entry for each existing widget, value and timer, so that replay
   * must rebuild the same counts that were present at save time.
   */
  public final void resumeGame()
  {
    maps.setLanguage(GameController2.getLanguage());
    state = 2;
    clearWidgets();
    loadingScene.selectSection(0);
    GameController2.playEvents(loadingScene);
    state = 3;
    screen.reset();
    clearValues();
    clearTimers();
    scene.selectSection(0);
    suppressSave = true;
    GameController2.playEvents(scene);
    restoreGame();
    suppressSave = false;
  }

  public final void activate()
  {
    state = 3;
    suppressSave = false;
  }

  /**
   * Called when loading ends; plays the current section's events with commands already applied,
   * because state is 3.
   */
  private void showMainScene()
  {
    state = 3;
    GameController2.playEvents(scene);
  }

  /**
   * Map ticks advance every 100 accumulated units of dt regardless of state; the per-state work
   * follows.
   */
  public final void update(int dt)
  {
    ticksAccum += dt;
    if (ticksAccum >= 100)
    {
      ticksAccum = 0;
      if (maps != null)
        maps.tick();
    }
    switch (state)
    {
    case 0:
      if (loadNextResource())
        showMainScene();
      break;
    case 1:
      if (maps.loadNext())
        showMainScene();
      break;
    case 3:
      handleKey(dt);
      break;
    case 4:
      resolveSmsSession();
      break;
    case 5:
      resolveResult();
      break;
    case 2:
    default:
      break;
    }
  }

  /**
   * Counts down every enabled timer by dt and disables each one that reaches zero or below. It
   * returns the page of the first expired timer in index order, or -1 if none expired; pages of
   * other timers expiring in the same call are lost. Example: enabled timers at 150 and 80 with dt
   * 100 become 50 and -20, so only the second is disabled and its page is returned.
   */
  private static int fireExpiredTimer(int dt)
  {
    int result = -1;
    for (int i = 0; i < enabledFlags.size(); i++)
    {
      if (!isTimerEnabled(i))
        continue;
      int remaining = decrementTimer(i, dt);
      if (remaining > 0)
        continue;
      disableTimer(i);
      if (result < 0)
        result = getTimerPage(i);
    }
    return result;
  }

  /**
   * Integer division truncates toward zero. Level 14 gives 100 + 72/3 = 124, level 11 gives 100,
   * and level 10 gives 100 - 24/3 = 92. An invalid level index reads as -1, which gives 4. An
   * invalid target index is ignored.
   */
  private static void setPercentFromLevel(int levelIdx, int targetIdx)
  {
    int level = getIntValue(levelIdx);
    int pct = 100 + 24 * (level - 11) / 3;
    setIntValue(targetIdx, pct);
  }

  /**
   * Level 25 gives 100 + 60/5 = 112, while level 22 gives 100 + 24/5 = 104 because the remainder
   * is dropped.
   */
  private static void setStepFromLevel(int levelIdx, int targetIdx)
  {
    int level = getIntValue(levelIdx);
    int step = 100 + 12 * (level - 20) / 5;
    setIntValue(targetIdx, step);
  }

  /**
   * Level 5 gives 3 × 20 = 60.
   */
  private static void setBoostFromLevel(int levelIdx, int targetIdx)
  {
    int level = getIntValue(levelIdx);
    setIntValue(targetIdx, 3 * (level + 15));
  }

  /**
   * Per-tick input for state 3, in this order: restart a pending background track, let an expired
   * timer change page, let widgets take input and finish result entries, then either pause or tick
   * the scene. It always returns true.
   */
  private boolean handleKey(int dt)
  {
    if ((soundPending) && (!Platform.isSoundPlaying()) && (Platform.getVolume() > Platform.getMinVolume()))
    {
      String[] tracks = new String[1];
      tracks[0] = soundName;
      int[] types = new int[1]; types[0] = soundType; Platform.loadSounds(tracks, types);
      Platform.playSound(0, true);
    }
    int link;
    // A timer jump takes priority and returns before any widget sees input this tick.
    if ((link = fireExpiredTimer(dt)) >= 0)
    {
      lastPageId = scene.currentIndex();
      scene.selectSection(link);
      screen.section = scene.currentSection;
      if (!suppressSave)
        saveGame();
      resetWidgets();
      GameController2.playEvents(scene);
      // When the new section has cells, the first cell is selected and the late events are played.
      if (scene.currentSection.cellCount() > 0)
      {
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
      }
      return true;
    }
    boolean handled = false;
    // Every widget gets handleInput. A result widget (type 6) that is both active and finished is
    // then hidden and routes the game, and the early return means widgets after it get no input
    // this tick.
    for (int i = 0; i < widgets.size(); i++)
    {
      if (((Widget)widgets.elementAt(i)).handleInput(dt, screen))
        handled = true;
      if ((((Widget)widgets.elementAt(i)).getType() != 6) ||
        (!((ResultWidget)widgets.elementAt(i)).active) ||
        (!((ResultWidget)widgets.elementAt(i)).finished))
        continue;
      ((ResultWidget)widgets.elementAt(i)).hide();
      if (((ResultWidget)widgets.elementAt(i)).accepted)
      {
        // Only the length of the shared input text is checked against minLength. For example, with
        // minLength 3, "ab" goes to failPage and "abc" goes to successPage.
        if (ResultWidget.getInputText().length() >= ((ResultWidget)widgets.elementAt(i)).minLength)
          scene.selectSection(((ResultWidget)widgets.elementAt(i)).successPage);
        else
          scene.selectSection(((ResultWidget)widgets.elementAt(i)).failPage);
      }
      else if (((ResultWidget)widgets.elementAt(i)).cancelPage >= 0)
      {
        scene.selectSection(((ResultWidget)widgets.elementAt(i)).cancelPage);
      }
      Platform.clearKeys();
      lastPageId = scene.currentIndex();
      screen.section = scene.currentSection;
      // Unlike the timer path, this save ignores suppressSave.
      saveGame();
      GameController2.playEvents(scene);
      if (scene.currentSection.cellCount() <= 0)
        return true;
      scene.currentSection.setSelection(0);
      GameController2.playLateEvents(scene);
      return true;
    }
    if (!handled)
    {
      // Key 128 pauses only when no widget handled input and command 43 has not disabled pausing;
      // otherwise the scene is ticked.
      if ((Platform.isKeyDown(128)) && (pauseEnabled))
      {
        Platform.clearKeys();
        GameController2.pause();
      }
      else
      {
        GameController2.tickScene(dt, scene);
      }
    }
    else
    {
      Platform.clearKeys();
    }
    return true;
  }

  /**
   * Needs two calls. The first loads the loading scene, and the second loads the main scene, sets
   * started, and returns true so update calls showMainScene. Later calls return false until
   * initialize resets loadStep.
   */
  private boolean loadNextResource()
  {
    switch (loadStep++)
    {
    case 0:
      loadingScene = new Scene();
      loadingScene.load(midlet, "ql.smi");
      break;
    case 1:
      scene = new Scene();
      scene.load(midlet, "qf.smi");
      started = true;
      return true;
    default:
      break;
    }
    return false;
  }

  /**
   * Starts a slide on every type-3 widget toward the given value; commands 2 and 3 choose true or
   * false.
   */
  private void updateSwitches(boolean value)
  {
    for (int i = 0; i < widgets.size(); i++)
    {
      if (((Widget)widgets.elementAt(i)).getType() == 3)
        ((SwitchWidget)widgets.elementAt(i)).startSlide(value, screen);
    }
  }

  /**
   * Releases images held by type-1 and type-5 widgets; command 12 calls it before finishRound.
   */
  public final void clearImages()
  {
    for (int i = 0; i < widgets.size(); i++)
    {
      if (((Widget)widgets.elementAt(i)).getType() == 1)
        ((ImageElement)widgets.elementAt(i)).clearImage();
      if (((Widget)widgets.elementAt(i)).getType() != 5)
        continue;
      ((TextWidget)widgets.elementAt(i)).unloadImage();
    }
  }

  /**
   * Builds an SMS text of the form game|entry|v0|v1|... ending with "|". The entry is included
   * only when a widget index is given, and every stored value is included whether or not its flag
   * is set. Example: game "Q", entry "ann", values 3 and 7 give "Q|ann|3|7|". Sending requires
   * game text, at least one true flag, SMS support, and an entry when widgetIdx is used.
   */
  private void queueWmaRequest(int widgetIdx, int textIdx, int failPage, int okPage)
  {
    nextPage = okPage;
    errorPage = failPage;
    wmaNumber = "";
    wmaText = "";
    boolean haveData = false;
    String entry = "";
    String game = "";
    if (textIdx >= 0)
      game = maps.statusStore.getText(textIdx);
    if (widgetIdx >= 0)
    {
      // The widget lookup only checks that the widget exists; the text itself comes from the
      // static ResultWidget.getInputText.
      ResultWidget target = getResultWidget(widgetIdx);
      if (target != null)
        entry = ResultWidget.getInputText();
    }
    int answers = 0;
    for (int i = 0; i < flagValues.size(); i++)
      if (getFlagValue(i))
        answers++;
    if (((entry.length() > 0) || (widgetIdx < 0)) && (game.length() > 0) && (answers > 0) && (SmsSession.isSupported())) try
      {
        // getAppProperty returns null for a missing property, which throws on length() and is
        // caught, so a missing number counts as no data.
        wmaNumber = Midlet.getMidlet().getAppProperty("Q_WMA_HS");
        String payload = game + "|";
        if (widgetIdx >= 0)
          payload = payload + entry + "|";
        for (int i = 0; i < flagValues.size(); i++)
          payload = payload + getIntValue(i) + "|";
        wmaText = payload;
        if ((wmaNumber.length() > 0) && (wmaText.length() > 0))
          haveData = true;
      }
      catch (Exception e)
      {
        haveData = false;
      }
    // On success, state 4 makes update poll the SMS session. Otherwise the game jumps straight to
    // errorPage and saves.
    if (haveData)
    {
      smsSession = SmsSession.sendSms(wmaNumber, 0, wmaText);
      state = 4;
    }
    else
    {
      Platform.clearKeys();
      lastPageId = scene.currentIndex();
      scene.selectSection(errorPage);
      screen.section = scene.currentSection;
      saveGame();
      GameController2.playEvents(scene);
      if (scene.currentSection.cellCount() > 0)
      {
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
      }
    }
  }

  /**
   * Sends only the values whose flag is true. Example: flags true, false, true with values 5, 9, 2
   * give items {"5", "2"}. textIdx and widgetIdx are used without a negative check. Missing entry,
   * game text or flagged values go straight to losePage.
   */
  private void startResultsRequest(int widgetIdx, int textIdx, int lose, int win)
  {
    winPage = win;
    losePage = lose;
    String entry = "";
    String game = maps.statusStore.getText(textIdx);
    ResultWidget target = getResultWidget(widgetIdx);
    if (target != null)
      entry = ResultWidget.getInputText();
    int answers = 0;
    for (int i = 0; i < flagValues.size(); i++)
      if (getFlagValue(i))
        answers++;
    if ((entry.length() > 0) && (game.length() > 0) && (answers > 0))
    {
      String[] items = new String[answers];
      for (int i = 0, n = 0; i < flagValues.size(); i++)
        if (getFlagValue(i))
          items[n++] = ("" + getIntValue(i));
      // State 5 blanks the screen and makes update call resolveResult until the request reports an
      // outcome.
      state = 5; resultsRequest = new ResultsRequest("http://results.example:7878/gamesresults/", entry, game, items);
    }
    else
    {
      Platform.clearKeys();
      lastPageId = scene.currentIndex();
      scene.selectSection(losePage);
      screen.section = scene.currentSection;
      saveGame();
      GameController2.playEvents(scene);
      if (scene.currentSection.cellCount() > 0)
      {
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
      }
    }
  }

  public final boolean isResultsPending()
  {
    return state == 5;
  }

  /**
   * cmd[0] picks the widget type and the fixed positions that follow hold its layout fields. Each
   * widget is appended, so creation order sets the indices later commands use and the order of the
   * save record. Code 6 creates no widget and turns persistence off instead.
   */
  private void createWidget(int[] cmd)
  {
    switch (cmd[0])
    {
    case 0:
      TextWidget text = new TextWidget();
      text.setX(cmd[1], Widget.toHorizontalMode(cmd[2]));
      text.setY(cmd[3], Widget.toVerticalMode(cmd[4]));
      text.setWidth(cmd[5], Widget.flagFromBool(cmd[6]));
      text.setHeight(cmd[7], Widget.flagFromBool(cmd[8]));
      text.anchor = Widget.makeAnchor(cmd[9], cmd[10]);
      addWidget(text);
      break;
    case 1:
      ImageElement image = new ImageElement();
      image.setX(cmd[1], Widget.toHorizontalMode(cmd[2]));
      image.setY(cmd[3], Widget.toVerticalMode(cmd[4]));
      image.setWidth(cmd[5], Widget.flagFromBool(cmd[6]));
      image.setHeight(cmd[7], Widget.flagFromBool(cmd[8]));
      image.anchor = Widget.makeAnchor(cmd[9], cmd[10]);
      image.enabled = (cmd[11] != 0);
      addWidget(image);
      break;
    case 2:
      MediaWidget media = new MediaWidget();
      media.setX(cmd[1], Widget.toHorizontalMode(cmd[2]));
      media.setY(cmd[3], Widget.toVerticalMode(cmd[4]));
      media.setWidth(cmd[5], Widget.flagFromBool(cmd[6]));
      media.setHeight(cmd[7], Widget.flagFromBool(cmd[8]));
      media.anchor = Widget.makeAnchor(cmd[9], cmd[10]);
      media.marginLeft = cmd[11];
      media.marginRight = cmd[12];
      media.marginTop = cmd[13];
      media.marginBottom = cmd[14];
      media.textAlign = Widget.makeAnchor(cmd[15], cmd[16]);
      media.renderMode = cmd[17];
      media.borderMode = cmd[18];
      media.fontIndex = cmd[19];
      media.fontColor = cmd[20];
      media.frameSet = cmd[21];
      media.frameColor = cmd[22];
      media.enabled = (cmd[23] != 0);
      media.layout();
      addWidget(media);
      break;
    case 3:
      SwitchWidget button = new SwitchWidget();
      button.setX(cmd[1], Widget.toHorizontalMode(cmd[2]));
      button.setY(cmd[3], Widget.toVerticalMode(cmd[4]));
      button.setWidth(cmd[5], Widget.flagFromBool(cmd[6]));
      button.setHeight(cmd[7], Widget.flagFromBool(cmd[8]));
      button.anchor = Widget.makeAnchor(cmd[9], cmd[10]);
      button.paddingLeft = cmd[11];
      button.paddingRight = cmd[12];
      button.paddingTop = cmd[13];
      button.paddingBottom = cmd[14];
      button.textAlign = Widget.makeAnchor(cmd[15], cmd[16]);
      button.renderMode = cmd[17];
      button.borderMode = cmd[18];
      button.fontIndex = cmd[19];
      button.fontColor = cmd[20];
      button.frameSet = cmd[21];
      button.frameColor = cmd[22];
      button.enabled = (cmd[23] != 0);
      button.layout();
      addWidget(button);
      break;
    case 4:
      ScrollList list = new ScrollList();
      list.setX(cmd[1], Widget.toHorizontalMode(cmd[2]));
      list.setY(cmd[3], Widget.toVerticalMode(cmd[4]));
      list.setWidth(cmd[5], Widget.flagFromBool(cmd[6]));
      list.setHeight(cmd[7], Widget.flagFromBool(cmd[8]));
      list.anchor = Widget.makeAnchor(cmd[9], cmd[10]);
      list.paddingLeft = cmd[11];
      list.paddingRight = cmd[12];
      list.paddingTop = cmd[13];
      list.paddingBottom = cmd[14];
      list.titleAlign = Widget.makeAnchor(cmd[15], 0);
      list.itemAlign = Widget.makeAnchor(cmd[16], 0);
      list.renderMode = cmd[17];
      list.borderMode = cmd[18];
      list.fontIndex = cmd[19];
      list.fontColor = cmd[20];
      list.frameSet = cmd[21];
      list.frameColor = cmd[22];
      list.enabled = (cmd[23] != 0);
      list.leftInset = cmd[24];
      list.rightInset = cmd[25];
      list.unselectedColor = cmd[26];
      list.selectedColor = cmd[27];
      list.setBorder(cmd[28] != 0, cmd[29], cmd[30], cmd[31]);
      list.setHighlight(cmd[32], cmd[33], cmd[34], cmd[35], cmd[36], cmd[37], cmd[38]);
      list.resetModel();
      addWidget(list);
      break;
    case 5:
      ResultWidget result = new ResultWidget();
      result.setX(cmd[1], Widget.toHorizontalMode(cmd[2]));
      result.setY(cmd[3], Widget.toVerticalMode(cmd[4]));
      result.setWidth(cmd[5], Widget.flagFromBool(cmd[6]));
      result.setHeight(cmd[7], Widget.flagFromBool(cmd[8]));
      result.anchor = Widget.makeAnchor(cmd[9], cmd[10]);
      result.renderMode = cmd[11];
      result.borderMode = cmd[12];
      result.fontIndex = cmd[13];
      result.fontColor = cmd[14];
      result.frameSet = cmd[15];
      result.frameColor = cmd[16];
      result.enabled = (cmd[17] != 0);
      result.marginLeft = cmd[18];
      result.marginRight = cmd[19];
      result.marginTop = cmd[20];
      result.marginBottom = cmd[21];
      result.align = Widget.makeAnchor(cmd[22], cmd[23]);
      result.inputMode = cmd[24];
      result.maxLength = cmd[25];
      // Layout runs before createInput, so the input is created after the widget's size has been
      // computed.
      result.layout();
      result.createInput(maps);
      addWidget(result);
      break;
    case 6:
      persistDisabled = true;
    }
  }

  /**
   * cmd[0] is the opcode and the remaining entries are its arguments. lastPageId always records
   * the main scene's index, even when activeScene is a different scene.
   */
  private void applySceneCommand(Scene activeScene, int[] cmd)
  {
    switch (cmd[0])
    {
    case 0:
      lastPageId = scene.currentIndex();
      activeScene.selectSection(cmd[1]);
      screen.section = activeScene.currentSection;
      if (!suppressSave)
        saveGame();
      // Code 0 is a plain jump; it resets widgets after the section change, which the conditional
      // and random jumps below do not do.
      resetWidgets();
      GameController2.playEvents(activeScene);
      if (activeScene.currentSection.cellCount() > 0)
      {
        activeScene.currentSection.setSelection(0);
        GameController2.playLateEvents(activeScene);
      }
      break;
    case 1:
      // Selects a given cell in the current section and replays the late events.
      activeScene.currentSection.setSelection(cmd[1]);
      GameController2.playLateEvents(activeScene);
      break;
    case 2:
      updateSwitches(true);
      break;
    case 3:
      updateSwitches(false);
      break;
    default:
      break;
    case 5:
      TextWidget text = getTextWidget(cmd[1]);
      if (text != null)
      {
        text.bankId = cmd[2];
        text.setTile(cmd[3]);
        text.bankColor = cmd[4];
      }
      break;
    case 6:
      // Changes the screen index and resets widgets so they pick up the change.
      screen.index = cmd[1];
      resetWidgets();
      break;
    case 7:
      ImageElement image = getImageElement(cmd[1]);
      if (image != null)
      {
        image.setTile(cmd[2]);
        image.atlasId = cmd[3];
        image.atlasColor = cmd[4];
      }
      break;
    case 8:
      // Adds a value slot starting at 0; its flag marks whether that value counts as an answer for
      // the SMS and results requests.
      addFlagEntry(cmd[1] != 0);
      break;
    case 9:
      setIntValue(cmd[1], cmd[2]);
      break;
    case 10:
      addToIntValue(cmd[1], cmd[2]);
      break;
    case 11:
      // Conditional jump without saving: op 0 tests less than, 1 equal, 2 greater, and any other
      // op takes the false page cmd[5]. Example: value 4, cmd {11, i, 5, 0, 10, 20} goes to page
      // 10.
      lastPageId = scene.currentIndex();
      if (compareIntValue(cmd[1], cmd[2], cmd[3]))
        activeScene.selectSection(cmd[4]);
      else
        activeScene.selectSection(cmd[5]);
      screen.section = activeScene.currentSection;
      GameController2.playEvents(activeScene);
      if (activeScene.currentSection.cellCount() > 0)
      {
        activeScene.currentSection.setSelection(0);
        GameController2.playLateEvents(activeScene);
      }
      break;
    case 12:
      // Ends the round. Saving after setContinueShown(false) writes false as the record's first
      // boolean, so hasSavedGame then reports no saved game.
      Platform.stopSound();
      GameController2.setContinueShown(false);
      saveGame();
      clearImages();
      GameController2.finishRound(false);
      break;
    case 13:
      // cmd[1] is the sound number, cmd[2] the format (1 to 4 add mid, mp3, wav or amr), and
      // cmd[3] the loop flag; -1 in either stops sound. Example: {13, 7, 2, 0} plays "7.mp3" once.
      // Any other format leaves the name as "7.".
      if ((cmd[1] != -1) && (cmd[3] != -1))
      {
        String[] files = new String[1];
        files[0] = "" + cmd[1] + '.';
        switch (cmd[2])
        {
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
          break;
        default:
          break;
        }
        int[] types = new int[1];
        types[0] = cmd[2];
        Platform.loadSounds(files, types);
        Platform.playSound(0, cmd[3] != 0);
      }
      else
      {
        Platform.stopSound();
      }
      break;
    case 14:
      sendWmaMessage(cmd[1], cmd[2], cmd[3]);
      break;
    case 15:
      handleWapLink(cmd[1], cmd[2]);
      break;
    case 16:
      configureResultWidget(cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6]);
      Platform.clearKeys();
      break;
    case 17:
      // cmd[3] is not passed on; cmd[4] is the lose page and cmd[5] the win page.
      startResultsRequest(cmd[1], cmd[2], cmd[4], cmd[5]);
      break;
    case 18:
      lastPageId = scene.currentIndex();
      // Random jump; it saves unless resuming but does not reset widgets.
      activeScene.selectSection(ResourceUtil.randomInRange(cmd[1], cmd[2]));
      screen.section = activeScene.currentSection;
      if (!suppressSave)
        saveGame();
      GameController2.playEvents(activeScene);
      if (activeScene.currentSection.cellCount() > 0)
      {
        activeScene.currentSection.setSelection(0);
        GameController2.playLateEvents(activeScene);
      }
      break;
    case 19:
      ImageElement image2 = getImageElement(cmd[1]);
      if (image2 != null)
      {
        image2.setTile(ResourceUtil.randomInRange(cmd[2], cmd[3]));
        image2.atlasId = cmd[4];
        image2.atlasColor = cmd[5];
      }
      break;
    case 20:
      TextWidget text2 = getTextWidget(cmd[1]);
      if (text2 != null)
      {
        text2.setTile(ResourceUtil.randomInRange(cmd[2], cmd[3]));
        text2.bankId = cmd[4];
        text2.bankColor = cmd[5];
      }
      break;
    case 21:
      queueWmaRequest(cmd[1], cmd[2], cmd[4], cmd[5]);
      break;
    case 22:
    {
      // Pick random pages until one that has not been visited yet comes up; once every page of
      // the range was visited, the first pick stands.
      boolean found = true;
      // found starts true and is ANDed over cmd[1]..cmd[2] inclusive, so it stays true only when
      // every section in that range is already visited; an empty range also leaves it true.
      for (int i = cmd[1]; i <= cmd[2]; i++)
        found = found && activeScene.getSection(i).visited;
      int page = ResourceUtil.randomInRange(cmd[1], cmd[2]);
      while (!found)
      {
        page = ResourceUtil.randomInRange(cmd[1], cmd[2]);
        if (!activeScene.getSection(page).visited)
          found = true;
      }
      lastPageId = scene.currentIndex();
      activeScene.selectSection(page);
      screen.section = activeScene.currentSection;
      if (!suppressSave)
        saveGame();
      GameController2.playEvents(activeScene);
      if (activeScene.currentSection.cellCount() > 0)
      {
        activeScene.currentSection.setSelection(0);
        GameController2.playLateEvents(activeScene);
      }
      break;
    }
    case 23:
      if (cmd[1] <= 0)
        Platform.stopVibrate();
      else
        Platform.vibrate(cmd[1]);
      break;
    case 24:
      // A negative track number cancels the pending background track. Otherwise the track is
      // remembered so handleKey can restart it, and it starts now only if nothing is playing.
      if (cmd[1] < 0)
      {
        soundPending = false;
        Platform.stopSound();
      }
      else
      {
        String[] files = new String[1];
        soundName = files[0] = "" + cmd[1] + '.';
        switch (cmd[2])
        {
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
          break;
        default:
          break;
        }
        // soundName ends up as the full file name with its extension, replacing the bare number
        // assigned above.
        soundName = files[0];
        int[] types = new int[1];
        soundType = types[0] = cmd[2];
        soundPending = true;
        if (!Platform.isSoundPlaying())
        {
          Platform.loadSounds(files, types);
          Platform.playSound(0, true);
        }
      }
      break;
    case 25:
      ImageElement image3 = getImageElement(cmd[1]);
      if (image3 != null)
        image3.loadImage(cmd[2], Widget.makeAnchor(cmd[3], cmd[4]));
      break;
    case 26:
      TextWidget text3 = getTextWidget(cmd[1]);
      if (text3 != null)
        text3.loadImage(cmd[2], Widget.makeAnchor(cmd[3], cmd[4]));
      break;
    case 27:
      setWidgetPosY(cmd[1], cmd[2], cmd[3]);
      break;
    case 28:
      setWidgetHeight(cmd[1], cmd[2], cmd[3]);
      break;
    case 29:
      setWidgetBounds(cmd[1], cmd[2], cmd[3], cmd[4], cmd[5]);
      break;
    case 30:
      // Adds a disabled timer whose countdown is cmd[1] scaled by 1000; command 31 must enable it
      // before fireExpiredTimer counts it down.
      addTimer(cmd[1] * 1000, cmd[2]);
      break;
    case 31:
      enableTimer(cmd[1]);
      break;
    case 32:
      disableTimer(cmd[1]);
      break;
    case 33:
      // Resets a timer's remaining time, also scaled by 1000, without changing whether it is
      // enabled.
      setTimerDelay(cmd[1], cmd[2] * 1000);
      break;
    case 34:
      setStepFromLevel(cmd[1], cmd[2]);
      break;
    case 35:
      setBoostFromLevel(cmd[1], cmd[2]);
      break;
    case 36:
      MediaWidget mw = getMediaWidget(cmd[1]);
      if (mw != null)
        mw.textIndex = cmd[2];
      break;
    case 37:
      hasBackground = true;
      backgroundColor = ResourceUtil.packRgb(cmd[1], cmd[2], cmd[3]);
      break;
    case 38:
      hasBackground = false;
      break;
    case 39:
      ImageElement image4 = getImageElement(cmd[1]);
      if (image4 != null)
        image4.loadImage(ResourceUtil.randomInRange(cmd[2], cmd[3]), Widget.makeAnchor(cmd[4], cmd[5]));
      break;
    case 40:
      TextWidget text4 = getTextWidget(cmd[1]);
      if (text4 != null)
        text4.loadImage(ResourceUtil.randomInRange(cmd[2], cmd[3]), Widget.makeAnchor(cmd[4], cmd[5]));
      break;
    case 41:
      setPercentFromLevel(cmd[1], cmd[2]);
      break;
    case 42:
      Platform.stopSound();
      saveGame();
      Platform.active = false;
      break;
    case 43:
      pauseEnabled = (cmd[1] != 0);
      break;
    case 44:
      // Back navigation swaps pages, so lastPageId becomes the page being left. From page 4
      // reached from page 2, command 44 goes to 2 and a second command 44 returns to 4.
      if (lastPageId < 0)
        return;
      int backPage = lastPageId;
      lastPageId = scene.currentIndex();
      activeScene.selectSection(backPage);
      screen.section = activeScene.currentSection;
      if (!suppressSave)
        saveGame();
      resetWidgets();
      GameController2.playEvents(activeScene);
      if (activeScene.currentSection.cellCount() <= 0)
        return;
      activeScene.currentSection.setSelection(0);
      GameController2.playLateEvents(activeScene);
    }
  }

  /**
   * Commands arriving in any state other than 2 or 3 are dropped.
   */
  public final void dispatchCommand(Scene activeScene, int[] cmd)
  {
    switch (state)
    {
    case 2:
      createWidget(cmd);
      break;
    case 3:
      applySceneCommand(activeScene, cmd);
    }
  }

  /**
   * index must name an existing result widget. The title text is expanded with expandTemplate, and
   * a negative title index gives an empty title.
   */
  private void configureResultWidget(int index, int successPage, int cancelPage, int title, int minLength, int failPage)
  {
    ResultWidget widget = getResultWidget(index);
    widget.successPage = successPage;
    widget.cancelPage = cancelPage;
    if (title >= 0)
    {
      widget.title = expandTemplate(maps.statusStore.getText(title));
    }
    else
    {
      widget.title = "";
    }
    widget.minLength = minLength;
    widget.failPage = failPage;
    widget.show();
  }

  /**
   * index counts only type-1 widgets in creation order and returns null when there are fewer.
   * Example: widgets image, text, image with index 1 return the third widget. The next three
   * getters work the same for types 2, 5 and 6.
   */
  private ImageElement getImageElement(int index)
  {
    int found = 0;
    for (int i = 0; i < widgets.size(); i++)
    {
      if (((Widget)widgets.elementAt(i)).getType() != 1)
        continue;
      if (found == index)
        return (ImageElement)widgets.elementAt(i);
      found++;
    }
    return null;
  }

  private MediaWidget getMediaWidget(int index)
  {
    int found = 0;
    for (int i = 0; i < widgets.size(); i++)
    {
      if (((Widget)widgets.elementAt(i)).getType() != 2)
        continue;
      if (found == index)
        return (MediaWidget)widgets.elementAt(i);
      found++;
    }
    return null;
  }

  private TextWidget getTextWidget(int index)
  {
    int found = 0;
    for (int i = 0; i < widgets.size(); i++)
    {
      if (((Widget)widgets.elementAt(i)).getType() != 5)
        continue;
      if (found == index)
        return (TextWidget)widgets.elementAt(i);
      found++;
    }
    return null;
  }

  private ResultWidget getResultWidget(int index)
  {
    int found = 0;
    for (int i = 0; i < widgets.size(); i++)
    {
      if (((Widget)widgets.elementAt(i)).getType() != 6)
        continue;
      if (found == index)
        return (ResultWidget)widgets.elementAt(i);
      found++;
    }
    return null;
  }

  private int addWidget(Widget widget)
  {
    widgets.addElement(widget);
    return widgets.size();
  }

  private void resetWidgets()
  {
    for (int i = 0; i < widgets.size(); i++)
      ((Widget)widgets.elementAt(i)).reset();
  }

  private void clearWidgets()
  {
    widgets.removeAllElements();
  }

  /**
   * index is a raw position in widgets across all types; an out-of-range index throws and is
   * silently ignored.
   */
  private void setWidgetPosY(int index, int y, int unit)
  {
    try
    {
      int mode = Widget.toVerticalMode(unit);
      ((Widget)widgets.elementAt(index)).setY(y, mode);
    }
    catch (Exception e)
    {
    }
  }

  private void setWidgetHeight(int index, int height, int unit)
  {
    try
    {
      int mode = Widget.flagFromBool(unit);
      ((Widget)widgets.elementAt(index)).setHeight(height, mode);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Sets the widget's top, then sizes it to fill down to a bottom margin. Example: screen 320,
   * unit 16, bottom 2 in the default mode gives baseY 32; with posY 48, available is 240 and rows
   * is 15. Mode 3 measures from the top instead, giving baseY 320 - 32 = 288.
   */
  private void setWidgetBounds(int index, int y, int yUnit, int bottom, int bottomUnit)
  {
    int baseY = 0;
    switch (Widget.toVerticalMode(bottomUnit))
    {
    case 4:
      baseY = ResourceUtil.percentOf(bottom, Platform.getScreenHeight());
      break;
    case 3:
      baseY = Platform.getScreenHeight() - bottom * Platform.getUnitSize();
      break;
    case 1:
    case 2:
    default:
      baseY = bottom * Platform.getUnitSize();
    }
    try {
      int mode = Widget.toVerticalMode(yUnit);
      ((Widget)widgets.elementAt(index)).setY(y, mode);
      int available = Platform.getScreenHeight() - ((Widget)widgets.elementAt(index)).posY - baseY;
      // Integer division drops partial rows, and a negative available height gives a negative row
      // count.
      int rows = available / Platform.getUnitSize();
      ((Widget)widgets.elementAt(index)).setHeight(rows, 0);
    }
    catch (Exception e)
    {
    }
  }

  private static void addFlagEntry(boolean value)
  {
    intValues.addElement(new Integer(0));
    flagValues.addElement(new Boolean(value));
  }

  private static void clearValues()
  {
    intValues.removeAllElements();
    flagValues.removeAllElements();
  }

  /**
   * Returns -1 for an invalid index, which cannot be told apart from a stored -1.
   */
  private static int getIntValue(int idx)
  {
    if ((idx < 0) || (idx >= intValues.size()))
      return -1;
    return ((Integer)intValues.elementAt(idx)).intValue();
  }

  private static boolean getFlagValue(int idx)
  {
    // The bound is checked against intValues, which works because addFlagEntry keeps both Vectors
    // the same length.
    if ((idx < 0) || (idx >= intValues.size()))
      return false;
    return ((Boolean)flagValues.elementAt(idx)).booleanValue();
  }

  private static void addToIntValue(int idx, int addend)
  {
    if ((idx < 0) || (idx >= intValues.size()))
      return;
    int current = ((Integer)intValues.elementAt(idx)).intValue();
    current += addend;
    intValues.setElementAt(new Integer(current), idx);
  }

  private static void setIntValue(int idx, int value)
  {
    if ((idx < 0) || (idx >= intValues.size()))
      return;
    intValues.setElementAt(new Integer(value), idx);
  }

  private static boolean compareIntValue(int idx, int value, int op)
  {
    switch (op)
    {
    case 0:
      return getIntValue(idx) < value;
    case 1:
      return getIntValue(idx) == value;
    case 2:
      return getIntValue(idx) > value;
    }
    return false;
  }

  private static void addTimer(int time, int page)
  {
    delays.addElement(new Integer(time));
    timerPages.addElement(new Integer(page));
    enabledFlags.addElement(new Boolean(false));
  }

  private static void enableTimer(int idx)
  {
    if ((idx < 0) || (idx >= enabledFlags.size()))
      return;
    enabledFlags.setElementAt(new Boolean(true), idx);
  }

  private static void disableTimer(int idx)
  {
    if ((idx < 0) || (idx >= enabledFlags.size()))
      return;
    enabledFlags.setElementAt(new Boolean(false), idx);
  }

  private static void setTimerDelay(int idx, int time)
  {
    if ((idx < 0) || (idx >= delays.size()))
      return;
    delays.setElementAt(new Integer(time), idx);
  }

  private static int getTimerDelay(int idx)
  {
    if ((idx < 0) || (idx >= enabledFlags.size()))
      return -1;
    return ((Integer)delays.elementAt(idx)).intValue();
  }

  private static boolean isTimerEnabled(int idx)
  {
    if ((idx < 0) || (idx >= enabledFlags.size()))
      return false;
    return ((Boolean)enabledFlags.elementAt(idx)).booleanValue();
  }

  private static int getTimerPage(int idx)
  {
    if ((idx < 0) || (idx >= timerPages.size()))
      return -1;
    return ((Integer)timerPages.elementAt(idx)).intValue();
  }

  /**
   * Returns 0 for an invalid index; otherwise it stores and returns the reduced delay, which may
   * go below zero.
   */
  private static int decrementTimer(int idx, int dt)
  {
    int value = 0;
    if ((idx < 0) || (idx >= timerPages.size()))
      return 0;
    value = ((Integer)delays.elementAt(idx)).intValue();
    value -= dt;
    delays.setElementAt(new Integer(value), idx);
    return value;
  }

  private static void clearTimers()
  {
    delays.removeAllElements();
    timerPages.removeAllElements();
    enabledFlags.removeAllElements();
  }

  // Replaces /sN (stored value), /tN (timer) and /wN (WAP property) placeholders.
  public static String expandTemplate(String input)
  {
    // Each placeholder is / plus a letter plus one digit, so only indices 0 to 9 exist, and all
    // three characters are consumed. Example: values [12, 5] turn "Score /s1 of /s9!" into "Score
    // 5 of !". A / followed by any other letter is copied and scanning continues with that letter,
    // and a / at the very end is dropped.
    String result = "";
    int length = input.length();
    for (int i = 0; i < length; i++)
    {
      if (input.charAt(i) != '/')
      {
        result = result + input.charAt(i);
      }
      else if (i + 1 < length)
      {
        switch (input.charAt(i + 1))
        {
        case 's':
          // When the input ends right after "/s", continue moves on without adding the slash, so
          // the "s" is then copied as an ordinary character.
          if (length <= i + 2)
            continue;
          switch (input.charAt(i + 2))
          {
          case '0':
            if (intValues.size() > 0)
              result = result + getIntValue(0);
            break;
          case '1':
            if (intValues.size() > 1)
              result = result + getIntValue(1);
            break;
          case '2':
            if (intValues.size() > 2)
              result = result + getIntValue(2);
            break;
          case '3':
            if (intValues.size() > 3)
              result = result + getIntValue(3);
            break;
          case '4':
            if (intValues.size() > 4)
              result = result + getIntValue(4);
            break;
          case '5':
            if (intValues.size() > 5)
              result = result + getIntValue(5);
            break;
          case '6':
            if (intValues.size() > 6)
              result = result + getIntValue(6);
            break;
          case '7':
            if (intValues.size() > 7)
              result = result + getIntValue(7);
            break;
          case '8':
            if (intValues.size() > 8)
              result = result + getIntValue(8);
            break;
          case '9':
            if (intValues.size() > 9)
              result = result + getIntValue(9);
            break;
          default:
            break;
          }
          i += 2;
          break;
        case 't':
          if (length <= i + 2)
            continue;
          switch (input.charAt(i + 2))
          {
          case '0':
            if (delays.size() > 0)
              result = result + ResourceUtil.formatTime(getTimerDelay(0));
            break;
          case '1':
            if (delays.size() > 1)
              result = result + ResourceUtil.formatTime(getTimerDelay(1));
            break;
          case '2':
            if (delays.size() > 2)
              result = result + ResourceUtil.formatTime(getTimerDelay(2));
            break;
          case '3':
            if (delays.size() > 3)
              result = result + ResourceUtil.formatTime(getTimerDelay(3));
            break;
          case '4':
            if (delays.size() > 4)
              result = result + ResourceUtil.formatTime(getTimerDelay(4));
            break;
          case '5':
            if (delays.size() > 5)
              result = result + ResourceUtil.formatTime(getTimerDelay(5));
            break;
          case '6':
            if (delays.size() > 6)
              result = result + ResourceUtil.formatTime(getTimerDelay(6));
            break;
          case '7':
            if (delays.size() > 7)
              result = result + ResourceUtil.formatTime(getTimerDelay(7));
            break;
          case '8':
            if (delays.size() > 8)
              result = result + ResourceUtil.formatTime(getTimerDelay(8));
            break;
          case '9':
            if (delays.size() > 9)
              result = result + ResourceUtil.formatTime(getTimerDelay(9));
            break;
          default:
            break;
          }
          i += 2;
          break;
        case 'w':
          if (length <= i + 2)
            continue;
          switch (input.charAt(i + 2))
          {
          case '0':
            // A null or empty property adds nothing, so the placeholder disappears from the text.
            if ((wapProperties[0] != null) && (wapProperties[0].length() > 0))
              result = result + wapProperties[0];
            break;
          case '1':
            if ((wapProperties[1] != null) && (wapProperties[1].length() > 0))
              result = result + wapProperties[1];
            break;
          case '2':
            if ((wapProperties[2] != null) && (wapProperties[2].length() > 0))
              result = result + wapProperties[2];
            break;
          case '3':
            if ((wapProperties[3] != null) && (wapProperties[3].length() > 0))
              result = result + wapProperties[3];
            break;
          case '4':
            if ((wapProperties[4] != null) && (wapProperties[4].length() > 0))
              result = result + wapProperties[4];
            break;
          case '5':
            if ((wapProperties[5] != null) && (wapProperties[5].length() > 0))
              result = result + wapProperties[5];
            break;
          case '6':
            if ((wapProperties[6] != null) && (wapProperties[6].length() > 0))
              result = result + wapProperties[6];
            break;
          case '7':
            if ((wapProperties[7] != null) && (wapProperties[7].length() > 0))
              result = result + wapProperties[7];
            break;
          case '8':
            if ((wapProperties[8] != null) && (wapProperties[8].length() > 0))
              result = result + wapProperties[8];
            break;
          case '9':
            if ((wapProperties[9] != null) && (wapProperties[9].length() > 0))
              result = result + wapProperties[9];
            break;
          default:
            break;
          }
          i += 2;
          break;
        case 'u':
        case 'v':
        default:
          result = result + input.charAt(i);
        }
      }
    }
    return result;
  }

  /**
   * Clears the array first, so a property that throws, and every index after it, stays null.
   */
  private static void loadWapProperties()
  {
    for (int i = 0; i < propertyCount; i++)
      wapProperties[i] = null;
    try
    {
      for (int i = 0; i < propertyCount; i++)
        wapProperties[i] = Midlet.getMidlet().getAppProperty("Q_WAP_" + i);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Reads the property again instead of using the cached array. A non-empty link is opened and
   * Platform.active is cleared; a missing or empty one jumps to the fallback page without saving.
   */
  private void handleWapLink(int idx, int fallback)
  {
    boolean ok = false;
    String link = null;
    try
    {
      link = Midlet.getMidlet().getAppProperty("Q_WAP_" + idx);
      if (link.length() > 0)
        ok = true;
    }
    catch (Exception e)
    {
      ok = false;
    }
    if (ok)
    {
      Platform.openUrl(link);
      Platform.active = false;
    }
    else
    {
      lastPageId = scene.currentIndex();
      scene.selectSection(fallback);
      screen.section = scene.currentSection;
      GameController2.playEvents(scene);
      if (scene.currentSection.cellCount() > 0)
      {
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
      }
    }
  }

  /**
   * Number and text come from the application properties Q_WMA_NO_n and Q_WMA_TXT_n. Both must be
   * non-empty and SMS must be supported, or the game goes straight to failPage without saving.
   */
  private void sendWmaMessage(int messageId, int okPage, int failPage)
  {
    nextPage = okPage;
    errorPage = failPage;
    wmaNumber = "";
    wmaText = "";
    boolean ok = false;
    if (SmsSession.isSupported()) try
      {
        wmaNumber = Midlet.getMidlet().getAppProperty("Q_WMA_NO_" + messageId);
        wmaText = Midlet.getMidlet().getAppProperty("Q_WMA_TXT_" + messageId);
        if ((wmaNumber.length() > 0) && (wmaText.length() > 0))
          ok = true;
      }
      catch (Exception e)
      {
        ok = false;
      }
    if (ok)
    {
      smsSession = SmsSession.sendSms(wmaNumber, 0, wmaText);
      state = 4;
    }
    else
    {
      lastPageId = scene.currentIndex();
      scene.selectSection(errorPage);
      screen.section = scene.currentSection;
      GameController2.playEvents(scene);
      if (scene.currentSection.cellCount() > 0)
      {
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
      }
    }
  }

  /**
   * Status 0 keeps waiting, 3 goes to winPage and 1 to losePage, and any other status also leaves
   * state 5 so polling continues. A null request counts as a loss.
   */
  private void resolveResult()
  {
    if (resultsRequest != null)
      switch (resultsRequest.status)
      {
      case 0:
        break;
      case 3:
        Platform.clearKeys();
        state = 3;
        lastPageId = scene.currentIndex();
        scene.selectSection(winPage);
        screen.section = scene.currentSection;
        saveGame();
        GameController2.playEvents(scene);
        if (scene.currentSection.cellCount() <= 0)
          break;
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
        break;
      case 1:
        Platform.clearKeys();
        state = 3;
        lastPageId = scene.currentIndex();
        scene.selectSection(losePage);
        screen.section = scene.currentSection;
        saveGame();
        GameController2.playEvents(scene);
        if (scene.currentSection.cellCount() <= 0)
          break;
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
      }
    else
    {
      Platform.clearKeys();
      state = 3;
      lastPageId = scene.currentIndex();
      scene.selectSection(losePage);
      screen.section = scene.currentSection;
      saveGame();
      GameController2.playEvents(scene);
      if (scene.currentSection.cellCount() > 0)
      {
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
      }
    }
  }

  /**
   * Network, argument and permission errors go to errorPage, and a sent message goes to nextPage
   * and drops the session. STATUS_STARTING and any other status keep state 4. None of these paths
   * saves.
   */
  private void resolveSmsSession()
  {
    if (smsSession != null)
      switch (smsSession.getStatus())
      {
      case SmsSession.STATUS_NETWORK_UNAVAILABLE:
        state = 3;
        lastPageId = scene.currentIndex();
        scene.selectSection(errorPage);
        screen.section = scene.currentSection;
        GameController2.playEvents(scene);
        if (scene.currentSection.cellCount() <= 0)
          break;
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
        break;
      case SmsSession.STATUS_ILLEGAL_ARGUMENT:
      case SmsSession.STATUS_PERMISSION_DENIED:
        state = 3;
        lastPageId = scene.currentIndex();
        scene.selectSection(errorPage);
        screen.section = scene.currentSection;
        GameController2.playEvents(scene);
        if (scene.currentSection.cellCount() <= 0)
          break;
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
        break;
      case SmsSession.STATUS_SENT:
        smsSession = null;
        state = 3;
        lastPageId = scene.currentIndex();
        scene.selectSection(nextPage);
        screen.section = scene.currentSection;
        GameController2.playEvents(scene);
        if (scene.currentSection.cellCount() <= 0)
          break;
        scene.currentSection.setSelection(0);
        GameController2.playLateEvents(scene);
        break;
      case SmsSession.STATUS_STARTING:
      }
  }

  /**
   * Reports the record's first boolean, which saveGame writes from isContinueShown. A missing
   * record or read error counts as no saved game.
   */
  public static boolean hasSavedGame()
  {
    boolean ok = false;
    try
    {
      DataInputStream stream = Platform.openRecord("game");
      ok = stream.readBoolean();
      stream.close();
    }
    catch (Exception e)
    {
      ok = false;
     }
    return ok;
  }

  /**
   * Reads fields in exactly the order saveGame writes them. Loop counts come from the current
   * widgets, values and timers, not from the record, so these must match what existed at save
   * time. An exception part way leaves a partial restore and returns false.
   */
  private boolean restoreGame()
  {
    boolean ok = false;
    if (persistDisabled) {
      return true;
    }
    DataInputStream stream = Platform.openRecord("game");
    try
    {
      GameController2.setContinueShown(stream.readBoolean());
      hasBackground = stream.readBoolean();
      backgroundColor = stream.readInt();
      pauseEnabled = stream.readBoolean();
      lastPageId = stream.readInt();
      for (int i = 0; i < widgets.size(); i++)
        ((Widget)widgets.elementAt(i)).loadState(stream);
      for (int i = 0; i < intValues.size(); i++)
        setIntValue(i, stream.readInt());
      for (int i = 0; i < delays.size(); i++)
      {
        setTimerDelay(i, stream.readInt());
        if (stream.readBoolean())
          enableTimer(i);
        else
          disableTimer(i);
      }
      int sectionIdx = stream.readInt();
      scene.selectSection(sectionIdx);
      screen.section = scene.currentSection;
      screen.index = stream.readInt();
      int count = stream.readInt();
      // The visited count is read from the record, so every index below it must be a valid
      // section.
      for (int i = 0; i < count; i++)
        scene.getSection(i).visited = stream.readBoolean();
      stream.close();
      ok = true;
    }
    catch (Exception e)
    {
      ok = false;
    }
    finally
    {
      if (stream != null)
        try
        {
          Platform.closeStore();
          stream.close();
        }
        catch (Exception e)
        {
        }
    }
    return ok;
  }

  /**
   * Record layout: continue flag, hasBackground, backgroundColor, pauseEnabled, lastPageId, each
   * widget's state, each value, each timer's delay and enabled flag, section index, screen index,
   * section count, then visited flags. Value flags and timer pages are not written; resumeGame
   * rebuilds them by replaying the first section before restoreGame.
   */
  public final void saveGame()
  {
    if (persistDisabled)
      return;
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream(); DataOutputStream stream = new DataOutputStream(byteOut);

    try
    {
      stream.writeBoolean(GameController2.isContinueShown());
      stream.writeBoolean(hasBackground);
      stream.writeInt(backgroundColor);
      stream.writeBoolean(pauseEnabled);
      stream.writeInt(lastPageId);
      for (int i = 0; i < widgets.size(); i++)
        ((Widget)widgets.elementAt(i)).saveState(stream);
      for (int i = 0; i < intValues.size(); i++)
        stream.writeInt(getIntValue(i));
      for (int i = 0; i < delays.size(); i++)
      {
        stream.writeInt(getTimerDelay(i));
        stream.writeBoolean(isTimerEnabled(i));
      }
      stream.writeInt(scene.currentIndex());
      stream.writeInt(screen.index);
      stream.writeInt(scene.sectionCount());
      for (int i = 0; i < scene.sectionCount(); i++)
        stream.writeBoolean(scene.getSection(i).visited);
      // The record is stored before the streams close; any exception drops this save without
      // reporting it.
      Platform.saveRecord("game", byteOut);
      stream.close();
      byteOut.close();
    }
    catch (Exception e)
    {
      try
      {
        stream.close();
      }
      catch (Exception closeError)
      {
      }
      try
      {
        byteOut.close();
      }
      catch (Exception closeError)
      {
      }
    }
    finally
    {
      try
      {
        stream.close();
      }
      catch (Exception closeError)
      {
      }
      try
      {
        byteOut.close();
      }
      catch (Exception closeError)
      {
      }
    }
  }
}

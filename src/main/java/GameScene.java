/*
 * Runs the map part of the game as a mode machine: handleKey sends each key to the handler for the
 * current mode, and tick redraws the map, NPCs and whatever overlay that mode needs, so most
 * handlers act by changing mode. Free walking (mode 0) can start an event run (mode 1), which
 * reads MapEvent.events in order and branches into dialog, text-page fades, scene changes, the
 * shop or a battle. Menus, items, skills, equipment, refining, trading and saving share the static
 * selection fields and player, while sceneData holds the loaded map. charCounter serves as both
 * the typewriter position and the fade step counter, with -2 and -1 as opening stages.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Fields used here but not declared in this class, such as mode, items, selection, index, label,
 * images and graphics, are inherited, and most of them are shared across every mode below.
 */
public final class GameScene extends GameRenderer {
   /**
    * Lines that drawCredits scrolls up the screen. loadCredits fills them when the credits event
    * runs.
    */
   private String[] creditLines;
   /**
    * drawCredits sets this once the last line has scrolled far enough. Until then tick keeps
    * drawing the lines and handleCreditsKey ignores keys.
    */
   private boolean creditsDone = false;
   public boolean startIntro;
   /**
    * Sprite sheet of 11-pixel sparkle frames that enterScene picks per scene. A scene id outside
    * its lists leaves the previous sheet in place, and the field stays null until a listed scene
    * is entered.
    */
   public Image effectImage = null;
   /**
    * End-cap image drawn on the selected row of the system and sound menus. init drops the
    * reference along with the other images.
    */
   public Image buttonImage;
   public Image panelImage;
   public Image frameImage;
   public Image iconImage;
   public Image ornamentImage;
   public Image bgImage;
   public Image overlayImage;
   public Image headerImage;
   /**
    * Depth keys that drawScene writes and sorts each frame. The field starts null, so it must hold
    * an array at least as long as map.npcs before drawScene runs in mode 0.
    */
   public static int[] sortKeys = null;
   /**
    * Characters per subtitle line within a 220-pixel budget, using integer division. Example: a
    * charWidth of 12 gives 220 / 12 = 18 characters.
    */
   public static final int lineWidth = 220 / GameData.charWidth;
   /**
    * Left margin that centres one full line on the 240-pixel screen. With charWidth 12: (240 - 18
    * * 12) / 2 = 12.
    */
   public static final int textLeft = (240 - lineWidth * GameData.charWidth) / 2;
   /**
    * Top of the first text line in the bottom box; the second line sits charWidth + 3 below it.
    * With charWidth 12: 307 - 24 = 283, then 298.
    */
   public static final int textTop = 307 - GameData.charWidth * 2;
   /**
    * Compared in checkEncounter against encounterChance and reset to 0 when a battle starts.
    */
   public static byte stepCount = 0;
   /**
    * Steps between random battles, drawn again on every attach. The starting -1 must be replaced
    * before checkEncounter runs.
    */
   public static byte encounterChance = -1;
   /**
    * The event whose loadEvents filled MapEvent.events for the current run; resetScene clears it.
    */
   public static MapEvent eventManager = null;
   /**
    * Entry of dialogLines shown by drawSubtitle and drawDialogBox. handleDialogKey moves it on and
    * resets it to 0 after the last entry.
    */
   public static byte dialogIndex = 0;
   /**
    * Doubles as typewriter position and fade step. -2 and -1 are the two opening frames of a box,
    * and 0 up counts revealed characters or fade steps. Every handler that leaves a box or fade
    * sets it back to -2.
    */
   public static short charCounter = -2;
   /**
    * True when drawSubtitle has filled a two-line page or reached the end of the text.
    * handleDialogKey only responds while it is true.
    */
   public static boolean lineFinished;
   /**
    * Text for the current event. For dialogs, entry [i][0] is the speaker shown in the name plate
    * and [i][1] the body text. For text pages, [page] holds the lines shown together. resetScene
    * sets it to null.
    */
   public static String[][] dialogLines = null;
   /**
    * Index into map.npcs of the NPC whose event starts when the player is blocked in mode 0.
    */
   public static byte blockingNpc;
   /**
    * Row of GameData.shopItems offered when the shop's buy entry is chosen.
    */
   public static byte shopIndex;
   /**
    * When true, the next scrollCamera rebuilds visibleIndices from scratch. Otherwise it only
    * shifts them by one row or column. enterMap sets it on every scene entry.
    */
   public static boolean viewDirty = true;
   /**
    * Map, visible tile list and battle odds of the current scene, replaced by each GameScene
    * constructor.
    */
   public static GameScene.SceneState sceneData;
   public static PlayerCharacter player = new PlayerCharacter();
   public static boolean keepWalking = false;
   /**
    * Cursor shared by the main menu (0-6), the system menu (0-2) and the sound menu (0-1).
    * Handlers moving between these menus set it so the right row shows as selected.
    */
   public static byte selectedIndex = 0;
   /**
    * Save slot 0-2 chosen in mode 7. saveRecord stores it as record slot + 1.
    */
   public byte saveSlot = 0;
   /**
    * Six sparkles created by enterScene, drawn only on the maps drawScene lists.
    */
   public GameScene.Sparkle[] sparkles = null;
   /**
    * One 240 x 2 strip of the fade colour (480 ints), drawn 160 times down the screen so it covers
    * all 320 rows.
    */
   public int[] fadePixels = null;
   /**
    * ARGB value copied into fadePixels. Only its alpha byte changes between steps, in multiples of
    * 0x0F000000 or 0x1F000000.
    */
   public int fadeColor;
   /**
    * Set by a key on a text page. drawFadeIn then darkens that page and moves to the next one.
    */
   public boolean fadingOut;
   /**
    * Index into dialogLines of the text page drawFadeIn shows. It returns to 0 after the last
    * page.
    */
   public int dialogPage;
   /**
    * Which party member a panel or action targets: 0 the player, 1 the companion. The status and
    * tab screens use it to switch between the two.
    */
   public static byte subMode = 0;
   /**
    * Equipment tab 0-3 in mode 17. It picks the filter used for the list and the slot passed to
    * equipItem.
    */
   public static byte subIndex = 0;
   /**
    * Position in the refine list saved when a refine target is chosen, restored when backing out
    * of the material list.
    */
   public short savedIndex;
   /**
    * Text returned by player.enhanceItem, shown as a banner in mode 22.
    */
   public String pendingText = null;

   /**
    * Starts in free-walking mode with the same archive list that buildSceneItems makes for scenes
    * 0 and 78: one scene-specific entry followed by the five shared entries at fixed offsets.
    */
   public GameScene() {
      this.items = new Vector();
      this.items.addElement(new ArchiveEntry(0L, "/6.h"));
      this.items.addElement(new ArchiveEntry(0L, "/18.h"));
      this.items.addElement(new ArchiveEntry(658L, "/18.h"));
      this.items.addElement(new ArchiveEntry(302L, "/18.h"));
      this.items.addElement(new ArchiveEntry(481L, "/18.h"));
      this.items.addElement(new ArchiveEntry(183L, "/18.h"));
      GameRenderer.message = new StringBuffer();
      sceneData = new GameScene.SceneState();
      this.mode = 0;
      this.sceneKind = 0;
   }

   /**
    * Modes with no case here (1, 5, 6, 14, 15 and 16) ignore keys entirely, so event runs and
    * fades can't be interrupted from the keypad.
    */
   public final void handleKey(int keyCode) {
      switch(this.mode) {
      case 0:
         this.handleMapKey(keyCode);
         return;
      case 2:
         this.handleMenuKey(keyCode);
         return;
      case 3:
         this.handleCancelKey(keyCode);
         return;
      case 4:
         this.handleDialogKey(keyCode);
         return;
      case 7:
         this.handleSaveKey(keyCode);
         return;
      case 8:
         this.handleStatusKey(keyCode);
         return;
      case 9:
         this.handleItemKey(keyCode);
         return;
      case 10:
         this.handleSkillKey(keyCode);
         return;
      case 11:
         this.handleCreditsKey(keyCode);
         return;
      case 12:
         this.handleDialogBarKey(keyCode);
         return;
      case 13:
         this.handleTextPageKey(keyCode);
         return;
      case 17:
         this.handleTabKey(keyCode);
         return;
      case 18:
         this.handleListKey(keyCode);
         return;
      case 19:
         this.handleRefineListKey(keyCode);
         return;
      case 20:
         this.handleRefineTargetKey(keyCode);
         return;
      case 21:
         this.handleRefineConfirmKey(keyCode);
         return;
      case 22:
         this.handleRefineResultKey(keyCode);
         return;
      case 23:
         this.handleShopKey(keyCode);
         return;
      case 24:
         this.handleBuyKey(keyCode);
         return;
      case 25:
         this.handleSellKey(keyCode);
         return;
      case 26:
         this.handleSellConfirmKey(keyCode);
         return;
      case 27:
         this.handleQuestLogKey(keyCode);
         return;
      case 28:
         this.handleSystemKey(keyCode);
         return;
      case 29:
         this.handleItemTargetKey(keyCode);
         return;
      case 30:
         this.handleSkillTargetKey(keyCode);
         return;
      case 31:
         this.handleSoundKey(keyCode);
         break;
      default:
         break;
      }
   }

   /**
    * Called once per frame. Almost every mode first scrolls and draws the map and NPCs
    * (updateScene, drawScene) and then paints its own overlay on top, so the order of these calls
    * decides what covers what.
    */
   public final void tick() {
      switch(this.mode) {
      case 0:
         updateScene();
         // Blocked directions are cleared before movePlayer works them out again from the current
         // tile. updateMovement then runs with only this frame's blocks.
         player.clearBlockedDirections();
         movePlayer();
         player.updateMovement();
         this.drawScene();
         // startIntro starts the event of NPC 0 and blacks out the frame just drawn.
         if(this.startIntro) {
            this.startEvent(sceneData.map.npcs[0]);
            this.startIntro = false;
            GameRenderer.game.graphics.setColor(0);
            GameRenderer.game.graphics.setClip(0, 0, 240, 320);
            GameRenderer.game.graphics.fillRect(0, 0, 240, 320);
         }

         // A blocked player triggers the event of npcs[blockingNpc].
         if(player.blocked) {
            this.startEvent(sceneData.map.npcs[blockingNpc]);
         }

         this.checkEncounter();
         return;
      case 1:
         // index is reset on every event tick, so whatever reads it starts from 0 when a later
         // mode takes over.
         System.out.println("meetNpc");
         index = 0;
         // eventsFinished is set once the last event has been passed (a kind 16 page run can pass it
         // too). This tick clears the event state and returns to free movement.
         if(MapEvent.eventsFinished || MapEvent.currentEvent >= MapEvent.events.length) {
            this.mode = 0;
            resetScene();
            return;
         }

         try {
            // tickEvent runs before the switch, so the type read below belongs to the event
            // current after it has been processed.
            MapEvent.tickEvent();
            // type decides what the current event does. Types 4, 8 and 16 act only while
            // player.storyProgress lies in [rangeMin, rangeMax], both ends included.
            switch(MapEvent.events[MapEvent.currentEvent].type) {
            case 0:
               if(dialogLines != null) {
                  this.mode = 4;
               }
               break;
            case 4:
               if(player.storyProgress >= MapEvent.events[MapEvent.currentEvent].rangeMin && player.storyProgress <= MapEvent.events[MapEvent.currentEvent].rangeMax) {
                  // Story battles use slot 1. startBattle uses slot 0 for random encounters.
                  BattleScreen.slotIndex = 1;
                  player.state = 5;
                  player.companion.state = 5;
                  // Mode 6 hands over to the battle screen on the next tick.
                  this.mode = 6;
               }
               break;
            case 8:
               if(player.storyProgress >= MapEvent.events[MapEvent.currentEvent].rangeMin && player.storyProgress <= MapEvent.events[MapEvent.currentEvent].rangeMax) {
                  // Scene change. A negative param means facing 0; otherwise param is the
                  // facing. This case advances currentEvent itself and returns early, so the
                  // done and end-of-list checks below are skipped this tick.
                  short target = MapEvent.events[MapEvent.currentEvent].target;
                  this.enterScene(MapEvent.events[MapEvent.currentEvent].sceneId);
                  if(MapEvent.events[MapEvent.currentEvent].param < 0) {
                     player.moveTo(target, (byte)0);
                  } else {
                     player.moveTo(target, MapEvent.events[MapEvent.currentEvent].param);
                  }

                  player.blocked = false;
                  ++MapEvent.currentEvent;
                  // Mode 16 is passed to the transition here. finishTransition in mode 16 later
                  // lightens the overlay from opaque (0xFF000000) and picks up the remaining
                  // events.
                  GameRenderer.game.transition.changeSceneWithMode(this, GameRenderer.game.gameScene, (byte)16);
                  if(this.fadePixels == null) {
                     this.fadePixels = new int[480];
                  }

                  this.fadeColor = -16777216;

                  for(int i = 0; i < this.fadePixels.length; ++i) {
                     this.fadePixels[i] = this.fadeColor;
                  }

                  return;
               }
               break;
            case 10:
               if(dialogLines != null) {
                  this.mode = 12;
               }
               break;
            case 11:
               // Credits replace the map entirely. index is reset because drawCredits uses it as
               // the scroll position.
               this.loadCredits();
               index = 0;
               this.mode = 11;
               return;
            case 16:
               if(player.storyProgress >= MapEvent.events[MapEvent.currentEvent].rangeMin && player.storyProgress <= MapEvent.events[MapEvent.currentEvent].rangeMax && dialogLines != null) {
                  // storyProgress 0 goes straight to the text pages on a cleared screen. Any other
                  // value first darkens the scene in mode 14, starting from alpha 0x0F.
                  if(player.storyProgress == 0) {
                     this.mode = 13;
                     if(this.fadePixels == null) {
                        this.fadePixels = new int[480];
                     }

                     this.fadeColor = -16777216;

                     for(int i = 0; i < this.fadePixels.length; ++i) {
                        this.fadePixels[i] = this.fadeColor;
                     }

                     ++MapEvent.currentEvent;
                     GameRenderer.game.graphics.setColor(0);
                     GameRenderer.game.graphics.setClip(0, 0, 240, 320);
                     GameRenderer.game.graphics.fillRect(0, 0, 240, 320);
                     return;
                  }

                  this.mode = 14;
                  if(this.fadePixels == null) {
                     this.fadePixels = new int[480];
                  }

                  this.fadeColor = 251658240;

                  for(int i = 0; i < this.fadePixels.length; ++i) {
                     this.fadePixels[i] = this.fadeColor;
                  }

                  ++MapEvent.currentEvent;
               }
               break;
            case 18:
               // Shop events open the buy/sell box. Its handler returns to mode 0, not to the
               // event run.
               this.mode = 23;
               break;
            default:
               break;
            }

            // Events flagged done move the index on as soon as they have been handled here.
            if(MapEvent.currentEvent < MapEvent.events.length && MapEvent.events[MapEvent.currentEvent].done) {
               ++MapEvent.currentEvent;
            }

            // Past the last event. eventsFinished makes the next tick leave mode 1 and clear the event
            // state.
            if(MapEvent.currentEvent >= MapEvent.events.length) {
               MapEvent.eventsFinished = true;
            }
         } catch (Exception e) {
            Exception cause = e;
            e.printStackTrace();
         }

         // The map keeps moving and drawing while events run, in a slightly different order from
         // mode 0: NPCs and scroll are updated after the player's blocked directions are worked
         // out.
         player.clearBlockedDirections();
         movePlayer();
         updateScene();
         player.updateMovement();
         this.drawScene();
         return;
      case 2:
         updateScene();
         this.drawScene();
         // Main menu: the map stays visible under the bottom bar, which shows the entry chosen by
         // selectedIndex.
         drawBottomBar(GameRenderer.game);
         return;
      case 3:
         updateScene();
         this.drawScene();
         return;
      case 4:
         updateScene();
         this.drawScene();
         drawSubtitle();
         return;
      case 5:
         // Draws the message once, then moves straight to mode 6 on the next tick.
         drawMessage(centerX, height / 5);
         this.mode = 6;
         index = 0;
         return;
      case 6:
         updateScene();
         this.drawScene();
         graphics.setClip(0, 0, 240, 320);
         // The clip is widened to the full screen first, so the transition captures the whole
         // frame and not a leftover menu clip.
         GameRenderer.game.transition.changeScene(this, GameRenderer.game.battleScreen);
         return;
      case 7:
         updateScene();
         this.drawScene();
         drawSaveSlots();
         return;
      case 8:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)2);
         return;
      case 9:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)4);
         return;
      case 10:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)3);
         return;
      case 11:
         if(!this.creditsDone) {
            this.drawCredits();
         } else {
            // Once the credits are done, the prompt switches colour on every tick, giving a blink
            // against the black screen.
            if(index % 2 == 0) {
               GameRenderer.game.graphics.setColor(16777215);
            } else {
               GameRenderer.game.graphics.setColor(0);
            }

            GameRenderer.game.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            GameRenderer.game.graphics.drawString("按任意鍵返回...", centerX, 190, Graphics.HCENTER | Graphics.TOP);
         }

         ++index;
         break;
      case 12:
         updateScene();
         this.drawScene();
         drawDialogBox();
         return;
      case 13:
         // Text pages are drawn on black with no map underneath.
         this.drawFadeIn();
         return;
      case 14:
         updateScene();
         this.drawScene();
         // Darkens the map toward the text pages; fadeInStep moves on to mode 13 when it is done.
         this.fadeInStep();
         return;
      case 15:
         updateScene();
         this.drawScene();
         this.fadeOutStep();
         return;
      case 16:
         updateScene();
         this.drawScene();
         // Lightens the overlay after a scene change; finishTransition decides whether events
         // resume.
         this.finishTransition();
         return;
      case 17:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)6);
         return;
      case 18:
      case 19:
         updateScene();
         this.drawScene();
         // Modes 18-20 all draw menu layout 1; only their key handlers differ.
         drawMenu(GameRenderer.game, (byte)1);
         return;
      case 20:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)1);
         return;
      case 21:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)7);
         // Refine confirmation banner over the material list.
         drawBanner("確定嵌入嗎？");
         return;
      case 22:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)7);
         // Shows the result text of the last enhanceItem call.
         drawBanner(this.pendingText);
         return;
      case 23:
         updateScene();
         this.drawScene();
         // The shop box has its own two-frame opening animation driven by charCounter.
         this.drawShopBox();
         return;
      case 24:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)8);
         return;
      case 25:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)9);
         return;
      case 26:
         updateScene();
         this.drawScene();
         drawMenu(GameRenderer.game, (byte)9);
         drawBanner("確認出售嗎？");
         return;
      case 27:
         updateScene();
         this.drawScene();
         // label is the quest text picked by selectLabel for the current storyProgress.
         drawBanner(label);
         return;
      case 28:
         updateScene();
         this.drawScene();
         this.drawSystemMenu();
         return;
      case 29:
      case 30:
         updateScene();
         this.drawScene();
         // Both the item target and the skill target choose between the player and the companion,
         // so they share one panel.
         drawPanel(10);
         return;
      case 31:
         updateScene();
         this.drawScene();
         this.drawSoundMenu();
         return;
      default:
         break;
      }
   }

   /**
    * Releases are only acted on during free walking, where they stop the walk.
    */
   public final void handleAction(int keyCode) {
      if(this.mode == 0) {
         this.handleMapKeyRelease(keyCode);
      }

   }

   public final void attach(Game owner) {
      GameRenderer.game = owner;
      GameRenderer.graphics = GameRenderer.game.graphics;
      // Drawn between encounterMin and encounterMax (10 and 20 as enterMap sets them). It stays
      // fixed until the next attach.
      encounterChance = (byte)Game.randomRange(sceneData.encounterMin, sceneData.encounterMax);
   }

   public final void init() {
      // Drops every reference to scene images and NPC sprites so they can be loaded again. Any
      // code that draws them afterwards needs them reloaded first.
      GameRenderer.game.clearImages();
      player.sprite = null;
      player.effectSprite = null;
      this.buttonImage = null;
      this.panelImage = null;
      this.frameImage = null;
      this.iconImage = null;
      this.ornamentImage = null;
      this.bgImage = null;
      this.overlayImage = null;
      this.headerImage = null;

      for(int i = 0; i < MapEvent.sprites.length; ++i) {
         MapEvent.sprites[i] = null;
      }

   }

   public final void enterScene(short sceneId) {
      // map is cleared first because enterMap only builds a new TileMap when map is null.
      sceneData.map = null;
      sceneData.enterMap(sceneId);
      player.state = 0;
      // The archive list is rebuilt before the effect image loads, so a failed image load still
      // leaves the scene's items in place.
      this.buildSceneItems(sceneId);

      try {
         // The three id groups here are the same ids drawScene draws sparkles for. Any other id
         // keeps whatever effectImage was loaded before.
         switch(sceneId) {
         case 1:
         case 5:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
            this.effectImage = Image.createImage("/yellow.png");
            break;
         case 15:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 77:
            this.effectImage = Image.createImage("/red.png");
            break;
         case 16:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
            System.out.println("ID: 65");
            this.effectImage = Image.createImage("/purple.png");
            break;
         default:
            break;
         }
      } catch (IOException e) {
         IOException cause = e;
         e.printStackTrace();
      }

      // The array is made once and reused, but every sparkle is rebuilt on each scene entry at a
      // random spot within the new map's pixel size.
      if(this.sparkles == null) {
         this.sparkles = new GameScene.Sparkle[6];
      }

      for(int i = 0; i < this.sparkles.length; ++i) {
         this.sparkles[i] = new GameScene.Sparkle();
         this.sparkles[i].posX = (short)Game.randomRange(0, sceneData.map.pixelWidth);
         this.sparkles[i].posY = (short)Game.randomRange(0, sceneData.map.pixelHeight);
         // posY is at least 0, so posY % 11 gives a frame between 0 and 10 and the sparkles start
         // out of step. Example: posY 47 gives frame 3.
         this.sparkles[i].frame = (byte)(this.sparkles[i].posY % 11);
      }

   }

   /**
    * Rebuilds the archive list for a scene: at most one entry chosen by the scene's group, then
    * the same five /18.h entries at fixed offsets. An id not listed gets only the five shared
    * entries.
    */
   private void buildSceneItems(short sceneId) {
      this.items.removeAllElements();
      switch(sceneId) {
      case 0:
      case 78:
         this.items.addElement(new ArchiveEntry(0L, "/6.h"));
         break;
      case 1:
      case 5:
      case 9:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 43:
         this.items.addElement(new ArchiveEntry(0L, "/7.h"));
         break;
      case 2:
      case 10:
         this.items.addElement(new ArchiveEntry(0L, "/12.h"));
         break;
      case 3:
      case 4:
      case 11:
      case 12:
         this.items.addElement(new ArchiveEntry(0L, "/8.h"));
         break;
      case 6:
         this.items.addElement(new ArchiveEntry(0L, "/14.h"));
         break;
      case 7:
         this.items.addElement(new ArchiveEntry(0L, "/15.h"));
         break;
      case 8:
         this.items.addElement(new ArchiveEntry(0L, "/16.h"));
         break;
      case 13:
         this.items.addElement(new ArchiveEntry(0L, "/13.h"));
         break;
      case 14:
      case 15:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
      case 57:
      case 58:
      case 59:
      case 60:
      case 61:
      case 62:
      case 63:
      case 77:
         this.items.addElement(new ArchiveEntry(0L, "/10.h"));
         break;
      case 16:
      case 65:
      case 66:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
      case 73:
      case 74:
      case 75:
      case 76:
         this.items.addElement(new ArchiveEntry(0L, "/9.h"));
         break;
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
         this.items.addElement(new ArchiveEntry(0L, "/11.h"));
         break;
      case 64:
         this.items.addElement(new ArchiveEntry(0L, "/17.h"));
         break;
      default:
         break;
      }

      // These five entries are appended for every scene, after the scene-specific one, so their
      // positions in items depend on whether a scene entry was added.
      this.items.addElement(new ArchiveEntry(0L, "/18.h"));
      this.items.addElement(new ArchiveEntry(658L, "/18.h"));
      this.items.addElement(new ArchiveEntry(302L, "/18.h"));
      this.items.addElement(new ArchiveEntry(481L, "/18.h"));
      this.items.addElement(new ArchiveEntry(183L, "/18.h"));
   }

   /**
    * Keys -1, -2, -3 and -4 set directions 0, 2, 3 and 1, which movePlayer treats as up, down,
    * left and right in the tile grid. -7 opens the main menu at entry 0.
    */
   private void handleMapKey(int keyCode) {
      switch(keyCode) {
      case -7:
         selectedIndex = 0;
         this.mode = 2;
         return;
      case -6:
         return;
      case -4:
         // A new step only starts when player.frame is 3; presses at any other frame are dropped.
         if(player.frame == 3) {
            player.direction = 1;
            player.startMoving();
         }
         break;
      case -3:
         if(player.frame == 3) {
            player.direction = 3;
            player.startMoving();
            return;
         }
         break;
      case -2:
         if(player.frame == 3) {
            player.direction = 2;
            player.startMoving();
            return;
         }
         break;
      case -1:
         if(player.frame == 3) {
            player.direction = 0;
            player.startMoving();
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Any direction release stops the walk, whichever direction is being walked.
    */
   private void handleMapKeyRelease(int keyCode) {
      switch(this.mode) {
      case 0:
         switch(keyCode) {
         case -4:
         case -3:
         case -2:
         case -1:
            PlayerCharacter.stopMoving();
            return;
         default:
            return;
         }
      default:
         break;
      }
   }

   private static void movePlayer() {
      // Tiles are stored row by row with rowCount tiles per row, so ±rowCount reaches the
      // neighbours above and below and ±1 those left and right. blockDirection is reached only when the
      // step would leave the map or the neighbour's field 3 is 1.
      switch(player.direction) {
      case 0:
         if(player.tileIndex >= sceneData.map.rowCount && sceneData.map.tiles[player.tileIndex - sceneData.map.rowCount][3] != 1) {
            break;
         }

         player.blockDirection((byte)0);
         return;
      case 1:
         // The right edge is found from the column: tileIndex % rowCount equal to rowCount - 1
         // means the last column. Example: rowCount 20, tile 39 gives 39 % 20 = 19, so the step is
         // blocked.
         if(player.tileIndex % sceneData.map.rowCount != sceneData.map.rowCount - 1 && sceneData.map.tiles[player.tileIndex + 1][3] != 1) {
            break;
         }

         player.blockDirection((byte)1);
         break;
      case 2:
         // The bottom edge is a plain index bound. Example: colCount 15 and rowCount 20 give (15 -
         // 1) * 20 = 280, so tiles 280 to 299 form the last row and can't step down.
         if(player.tileIndex < (sceneData.map.colCount - 1) * sceneData.map.rowCount && sceneData.map.tiles[player.tileIndex + sceneData.map.rowCount][3] != 1) {
            break;
         }

         player.blockDirection((byte)2);
         return;
      case 3:
         if(player.tileIndex % sceneData.map.rowCount != 0 && sceneData.map.tiles[player.tileIndex - 1][3] != 1) {
            break;
         }

         player.blockDirection((byte)3);
         return;
      default:
         break;
      }

   }

   /**
    * Keeps visibleIndices, the tiles to draw, matched to a window of the map at (clipX, clipY)
    * sized viewWidth by viewHeight. The window moves in 24-pixel tile steps as the camera pushes
    * past its edges.
    */
   public static void scrollCamera() {
      short count;
      int i;
      if(viewDirty) {
         count = 0;

         for(i = 0; i < sceneData.map.tiles.length; ++i) {
            // Fields 1 and 2 of a tile are compared as its pixel x and y. The test keeps every
            // 24-pixel tile that overlaps the window. Example: with clipX 48, a tile at x 30
            // passes because 30 + 24 = 54 > 48.
            if(sceneData.map.tiles[i][1] + 24 > PlayerCharacter.clipX && sceneData.map.tiles[i][1] < PlayerCharacter.clipX + PlayerCharacter.viewWidth && sceneData.map.tiles[i][2] + 24 > PlayerCharacter.clipY && sceneData.map.tiles[i][2] < PlayerCharacter.clipY + PlayerCharacter.viewHeight) {
               // Only the first count slots are written; count must not exceed the 180 slots of
               // visibleIndices.
               sceneData.visibleIndices[count] = (short)i;
               ++count;
            }
         }

         // Moving the window up by one tile row shifts every index back by rowCount, then clipY
         // follows by 24 pixels, stopping at 0.
         if(PlayerCharacter.cameraY < PlayerCharacter.clipY) {
            for(i = 0; i < sceneData.visibleIndices.length; ++i) {
               sceneData.visibleIndices[i] = (short)(sceneData.visibleIndices[i] - sceneData.map.rowCount);
            }

            PlayerCharacter.clipY -= 24;
            if(PlayerCharacter.clipY < 0) {
               PlayerCharacter.clipY = 0;
            }
         }

         // 320 is the screen height: when the bottom of the screen passes the bottom of the
         // window, every index moves one row down and the window follows, capped at the map's
         // pixel height.
         if(PlayerCharacter.cameraY + 320 > PlayerCharacter.clipY + PlayerCharacter.viewHeight) {
            for(i = 0; i < sceneData.visibleIndices.length; ++i) {
               sceneData.visibleIndices[i] = (short)(sceneData.visibleIndices[i] + sceneData.map.rowCount);
            }

            PlayerCharacter.clipY += 24;
            if(PlayerCharacter.clipY + PlayerCharacter.viewHeight > sceneData.map.pixelHeight) {
               PlayerCharacter.clipY = (short)(sceneData.map.pixelHeight - PlayerCharacter.viewHeight);
            }
         }

         // Horizontal moves shift indices by one column, since neighbouring tiles in a row differ
         // by 1.
         if(PlayerCharacter.cameraX < PlayerCharacter.clipX) {
            for(i = 0; i < sceneData.visibleIndices.length; ++i) {
               --sceneData.visibleIndices[i];
            }

            PlayerCharacter.clipX -= 24;
            if(PlayerCharacter.clipX < 0) {
               PlayerCharacter.clipX = 0;
            }
         }

         // 240 is the screen width: the window moves right when the screen's right edge passes it,
         // capped at the map's pixel width.
         if(PlayerCharacter.cameraX + 240 > PlayerCharacter.clipX + PlayerCharacter.viewWidth) {
            for(i = 0; i < sceneData.visibleIndices.length; ++i) {
               ++sceneData.visibleIndices[i];
            }

            PlayerCharacter.clipX += 24;
            if(PlayerCharacter.clipX + PlayerCharacter.viewWidth > sceneData.map.pixelWidth) {
               PlayerCharacter.clipX = (short)(sceneData.map.pixelWidth - PlayerCharacter.viewWidth);
            }
         }

         // After one full rebuild, later frames take the cheaper branch below, which only checks
         // the edge in the current facing.
         viewDirty = false;
      } else {
         // Only the facing direction is checked, so the window follows by at most one tile per
         // frame and on one axis.
         switch(PlayerCharacter.facing) {
         case 0:
            if(PlayerCharacter.cameraY < PlayerCharacter.clipY) {
               for(i = 0; i < sceneData.visibleIndices.length; ++i) {
                  sceneData.visibleIndices[i] = (short)(sceneData.visibleIndices[i] - sceneData.map.rowCount);
               }

               PlayerCharacter.clipY -= 24;
               if(PlayerCharacter.clipY < 0) {
                  PlayerCharacter.clipY = 0;
               }
            }
            break;
         case 1:
            if(PlayerCharacter.cameraX + 240 > PlayerCharacter.clipX + PlayerCharacter.viewWidth) {
               for(i = 0; i < sceneData.visibleIndices.length; ++i) {
                  ++sceneData.visibleIndices[i];
               }

               PlayerCharacter.clipX += 24;
               if(PlayerCharacter.clipX + PlayerCharacter.viewWidth > sceneData.map.pixelWidth) {
                  PlayerCharacter.clipX = (short)(sceneData.map.pixelWidth - PlayerCharacter.viewWidth);
               }
            }
            break;
         case 2:
            if(PlayerCharacter.cameraY + 320 > PlayerCharacter.clipY + PlayerCharacter.viewHeight) {
               for(i = 0; i < sceneData.visibleIndices.length; ++i) {
                  sceneData.visibleIndices[i] = (short)(sceneData.visibleIndices[i] + sceneData.map.rowCount);
               }

               PlayerCharacter.clipY += 24;
               if(PlayerCharacter.clipY + PlayerCharacter.viewHeight > sceneData.map.pixelHeight) {
                  PlayerCharacter.clipY = (short)(sceneData.map.pixelHeight - PlayerCharacter.viewHeight);
               }
            }
            break;
         case 3:
            if(PlayerCharacter.cameraX < PlayerCharacter.clipX) {
               for(i = 0; i < sceneData.visibleIndices.length; ++i) {
                  --sceneData.visibleIndices[i];
               }

               PlayerCharacter.clipX -= 24;
               if(PlayerCharacter.clipX < 0) {
                  PlayerCharacter.clipX = 0;
               }
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Scrolls, draws the map tiles and steps the moving NPCs. NPC positions change after the tiles
    * are drawn, so drawScene paints them at the new position.
    */
   private static void updateScene() {
      scrollCamera();
      sceneData.drawTiles();
      // A map with npcCount 0 skips the loop, even if npcs holds entries.
      if(sceneData.map.npcCount != 0) {
         for(int i = 0; i < sceneData.map.npcs.length; ++i) {
            if(sceneData.map.npcs[i] != null && sceneData.map.npcs[i].moving) {
               sceneData.map.npcs[i].updateMovement();
            }
         }
      }

   }

   private void drawScene() {
      // Map 17 draws no NPCs, no player and no sparkles; drawTiles already blacks out that map.
      if(sceneData.mapId != 17) {
         int counter = 0;
         int playerDrawn = 0;

         int i;
         int j;
         for(i = 0; i < sceneData.map.npcs.length; ++i) {
            if(sceneData.map.npcs[i] != null) {
               // The index is kept in the lowest two decimal digits and recovered with % 100, so
               // it only works with fewer than 100 NPCs. Example: NPC 3 at (40, 120) gets 3 + 4000
               // + 1200000 = 1204003, and 1204003 % 100 = 3.
               sortKeys[i] = i + sceneData.map.npcs[i].pixelX * 100 + sceneData.map.npcs[i].pixelY * 10000;
            } else {
               sortKeys[i] = 0;
            }
         }

         // Exchange sort into ascending order: any smaller key found later is swapped forward.
         // Null NPCs got key 0 and so come first.
         for(i = 0; i < sortKeys.length; ++i) {
            for(j = i + 1; j < sortKeys.length; ++j) {
               if(sortKeys[i] > sortKeys[j]) {
                  int swap = sortKeys[i];
                  sortKeys[i] = sortKeys[j];
                  sortKeys[j] = swap;
               }
            }
         }

         // draw NPCs ordered by depth, inserting the player once before the first NPC below it
         for(i = 0; i < sceneData.map.npcs.length; ++i) {
            // An NPC is drawn only while MapEvent.activeFlags at its pointIndex is true, so events
            // can hide an NPC without removing it.
            if(sceneData.map.npcs[sortKeys[i] % 100] != null && MapEvent.activeFlags[sceneData.map.npcs[sortKeys[i] % 100].pointIndex]) {
               if(playerDrawn == 0 && player.posY < sceneData.map.npcs[sortKeys[i] % 100].pixelY) {
                  player.draw(GameRenderer.game);
                  playerDrawn = 1;
               }

               sceneData.map.npcs[sortKeys[i] % 100].drawSprite(GameRenderer.game);
            }
         }

         // If no visible NPC stands lower than the player, the player is drawn last, on top of all
         // of them.
         if(playerDrawn == 0) {
            player.draw(GameRenderer.game);
         }

         // This id list matches the three sparkle groups in enterScene, so effectImage has been
         // loaded for each id that reaches updateSparkles.
         switch(sceneData.mapId) {
         case 1:
         case 5:
         case 15:
         case 16:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         case 27:
         case 28:
         case 29:
         case 54:
         case 55:
         case 56:
         case 57:
         case 58:
         case 59:
         case 60:
         case 61:
         case 62:
         case 63:
         case 65:
         case 66:
         case 67:
         case 68:
         case 69:
         case 70:
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
         case 77:
            this.updateSparkles();
            break;
         default:
            break;
         }
      }
   }

   /**
    * Each sparkle drifts left one pixel per frame and down one pixel every other frame. Its
    * animation also steps every other frame through frames 0 to 10.
    */
   private void updateSparkles() {
      for(int i = 0; i < this.sparkles.length; ++i) {
         --this.sparkles[i].posX;
         if(GameRenderer.game.frameCount % 2 == 0) {
            ++this.sparkles[i].posY;
         }

         if(GameRenderer.game.frameCount % 2 == 0) {
            ++this.sparkles[i].frame;
            if(this.sparkles[i].frame >= 11) {
               this.sparkles[i].frame = 0;
            }
         }

         this.sparkles[i].draw();
         // Checked after drawing, so a sparkle is shown once at its last position and then moved
         // back in at a map edge by reset.
         if(this.sparkles[i].posX < 0 || this.sparkles[i].posY > sceneData.map.pixelHeight) {
            this.sparkles[i].reset();
         }
      }

   }

   /**
    * Events are loaded from the given NPC only when none are loaded. If MapEvent.events is already
    * set, the run continues with those events and this NPC's own are not read.
    */
   private void startEvent(MapEvent event) {
      player.state = 0;
      System.out.println("here");
      if(MapEvent.events == null) {
         event.loadEvents();
         eventManager = event;
      }

      this.mode = 1;
   }

   /**
    * Draws the one-line bar used by mode 12: two frames of delay while charCounter climbs from -2
    * to 0, then a 150 x 25 strip with end caps images[22] and images[23], bands of colour, and the
    * speaker string of dialogLines[dialogIndex] centred at x 120.
    */
   private static void drawDialogBox() {
      if(charCounter < -1) {
         ++charCounter;
      } else if(charCounter < 0) {
         ++charCounter;
      } else {
         graphics.setClip(45, 147, 150, 25);
         graphics.drawImage(images[22], 45, 147, 0);
         graphics.drawImage(images[23], 184, 147, 0);
         graphics.setColor(526344);
         graphics.fillRect(56, 147, 128, 1);
         graphics.setColor(11843252);
         graphics.fillRect(56, 148, 128, 1);
         graphics.setColor(4671304);
         graphics.fillRect(56, 149, 128, 1);
         graphics.setColor(3035984);
         graphics.fillRect(56, 150, 128, 10);
         graphics.setColor(1784633);
         graphics.fillRect(56, 160, 128, 9);
         graphics.setColor(1315860);
         graphics.fillRect(56, 169, 128, 1);
         graphics.setColor(3355443);
         graphics.fillRect(56, 170, 128, 1);
         graphics.setColor(131586);
         graphics.fillRect(56, 171, 128, 1);
         graphics.setFont(Game.smallFont);
         // Centres the text in the 25-pixel bar using a wide glyph's width as the text height.
         // Example: a glyph width of 12 gives (25 - 12) / 2 = 6.
         int offset = (25 - Game.smallFont.charWidth('正')) / 2;
         graphics.setColor(16777215);
         graphics.drawString(dialogLines[dialogIndex][0], 120, 147 + offset, Graphics.HCENTER | Graphics.TOP);
      }

   }

   /**
    * Three rows at y 240, 265 and 290 (265 + 25 * (i - 1)), each from end caps, banded fills and a
    * centred name from GameData.menuNames. The selected row swaps the caps for buttonImage and
    * uses different fill colours in its middle bands.
    */
   private void drawSystemMenu() {
      for(int i = 0; i < 3; ++i) {
         if(selectedIndex == i) {
            // buttonImage is drawn at x 222 with a clip starting at 231, so only its right 9
            // pixels show there, while at x 158 its left 9 pixels show.
            graphics.setClip(158, 265 + 25 * (i - 1), 9, 25);
            graphics.drawImage(this.buttonImage, 158, 265 + 25 * (i - 1), 0);
            graphics.setClip(231, 265 + 25 * (i - 1), 9, 25);
            graphics.drawImage(this.buttonImage, 222, 265 + 25 * (i - 1), 0);
         } else {
            graphics.setClip(158, 265 + 25 * (i - 1), 11, 25);
            graphics.drawImage(images[22], 158, 265 + 25 * (i - 1), 0);
            graphics.setClip(229, 265 + 25 * (i - 1), 11, 25);
            graphics.drawImage(images[23], 229, 265 + 25 * (i - 1), 0);
         }

         graphics.setClip(167, 265 + 25 * (i - 1), 64, 25);
         graphics.setColor(526344);
         graphics.fillRect(167, 265 + 25 * (i - 1), 64, 1);
         graphics.setColor(11843252);
         graphics.fillRect(167, 266 + 25 * (i - 1), 64, 1);
         graphics.setColor(4671304);
         graphics.fillRect(167, 267 + 25 * (i - 1), 64, 1);
         if(selectedIndex == i) {
            graphics.setColor(7539456);
         } else {
            graphics.setColor(3035984);
         }

         graphics.fillRect(167, 268 + 25 * (i - 1), 64, 10);
         if(selectedIndex == i) {
            graphics.setColor(5703936);
         } else {
            graphics.setColor(1784633);
         }

         graphics.fillRect(167, 278 + 25 * (i - 1), 64, 9);
         graphics.setColor(1315860);
         graphics.fillRect(167, 287 + 25 * (i - 1), 64, 1);
         graphics.setColor(3355443);
         graphics.fillRect(167, 288 + 25 * (i - 1), 64, 1);
         graphics.setColor(131586);
         graphics.fillRect(167, 289 + 25 * (i - 1), 64, 1);
         graphics.setFont(Game.smallFont);
         graphics.setColor(16777215);
         // Text sits at x 199, the centre of the 64-pixel band from 167, and is lowered by half
         // the gap between the row height and a glyph width.
         graphics.drawString(GameData.menuNames[i], 199, 265 + (25 - Game.smallFont.charWidth('正')) / 2 + 25 * (i - 1), Graphics.HCENTER | Graphics.TOP);
      }

   }

   private void drawSoundMenu() {
      // Same row drawing as drawSystemMenu, with two rows at 265 and 290.
      for(int i = 0; i < 2; ++i) {
         if(selectedIndex == i) {
            graphics.setClip(158, 265 + 25 * i, 9, 25);
            graphics.drawImage(this.buttonImage, 158, 265 + 25 * i, 0);
            graphics.setClip(231, 265 + 25 * i, 9, 25);
            graphics.drawImage(this.buttonImage, 222, 265 + 25 * i, 0);
         } else {
            graphics.setClip(158, 265 + 25 * i, 11, 25);
            graphics.drawImage(images[22], 158, 265 + 25 * i, 0);
            graphics.setClip(229, 265 + 25 * i, 11, 25);
            graphics.drawImage(images[23], 229, 265 + 25 * i, 0);
         }

         graphics.setClip(167, 265 + 25 * i, 64, 25);
         graphics.setColor(526344);
         graphics.fillRect(167, 265 + 25 * i, 64, 1);
         graphics.setColor(11843252);
         graphics.fillRect(167, 266 + 25 * i, 64, 1);
         graphics.setColor(4671304);
         graphics.fillRect(167, 267 + 25 * i, 64, 1);
         if(selectedIndex == i) {
            graphics.setColor(7539456);
         } else {
            graphics.setColor(3035984);
         }

         graphics.fillRect(167, 268 + 25 * i, 64, 10);
         if(selectedIndex == i) {
            graphics.setColor(5703936);
         } else {
            graphics.setColor(1784633);
         }

         graphics.fillRect(167, 278 + 25 * i, 64, 9);
         graphics.setColor(1315860);
         graphics.fillRect(167, 287 + 25 * i, 64, 1);
         graphics.setColor(3355443);
         graphics.fillRect(167, 288 + 25 * i, 64, 1);
         graphics.setColor(131586);
         graphics.fillRect(167, 289 + 25 * i, 64, 1);
         graphics.setFont(Game.smallFont);
         graphics.setColor(16777215);
         // Row 0 is the entry handleSoundKey uses to turn sound on, row 1 the one that turns it
         // off.
         graphics.drawString(i == 0?"開啟":"關閉", 199, 265 + (25 - Game.smallFont.charWidth('正')) / 2 + 25 * i, Graphics.HCENTER | Graphics.TOP);
      }

   }

   /**
    * Any non-zero key closes the bar, resets the typewriter for the next box and returns to the
    * event run.
    */
   private void handleDialogBarKey(int keyCode) {
      if(keyCode != 0) {
         charCounter = -2;
         dialogIndex = 0;
         this.mode = 1;
      }

   }

   /**
    * Opens in two frames, first a small box and then a wider one while charCounter goes from -2 to
    * 0. After that it draws the full-width bottom box with the two GameData.tradeLabels entries
    * and a frame around the one picked by selection.
    */
   private void drawShopBox() {
      if(charCounter < -1) {
         ++charCounter;
         graphics.setColor(0);
         graphics.setClip(80, 290, 80, 15);
         graphics.fillRect(80, 290, 80, 15);
         graphics.setColor(16777215);
         graphics.fillRect(81, 291, 78, 13);
         graphics.setColor(11843252);
         graphics.fillRect(82, 292, 76, 11);
         graphics.setColor(4671304);
         graphics.fillRect(83, 293, 74, 9);
         graphics.setColor(1784633);
         graphics.fillRect(84, 294, 72, 7);
      } else if(charCounter < 0) {
         ++charCounter;
         graphics.setClip(40, 290, 160, 30);
         graphics.fillRect(40, 290, 160, 30);
         graphics.setColor(16777215);
         graphics.fillRect(41, 291, 158, 28);
         graphics.setColor(11843252);
         graphics.fillRect(42, 292, 156, 26);
         graphics.setColor(4671304);
         graphics.fillRect(43, 293, 154, 24);
         graphics.setColor(1784633);
         graphics.fillRect(44, 294, 152, 22);
      } else {
         // The box height is two text lines plus 22 pixels, so it grows with charWidth and always
         // ends at the bottom of the screen.
         graphics.setClip(0, 320 - (GameData.charWidth * 2 + 22), 240, GameData.charWidth * 2 + 22);
         graphics.setColor(0);
         graphics.fillRect(0, 320 - (GameData.charWidth * 2 + 22), 240, GameData.charWidth * 2 + 22);
         graphics.setColor(16777215);
         graphics.fillRect(1, 320 - (GameData.charWidth * 2 + 21), 238, GameData.charWidth * 2 + 20);
         graphics.setColor(11843252);
         graphics.fillRect(2, 320 - (GameData.charWidth * 2 + 20), 236, GameData.charWidth * 2 + 18);
         graphics.setColor(4671304);
         graphics.fillRect(3, 320 - (GameData.charWidth * 2 + 19), 234, GameData.charWidth * 2 + 16);
         graphics.setColor(1784633);
         graphics.fillRect(4, 320 - (GameData.charWidth * 2 + 18), 232, GameData.charWidth * 2 + 14);
         graphics.setColor(16777215);
         graphics.setFont(Game.smallFont);
         graphics.drawString(GameData.tradeLabels[0], textLeft, textTop, 0);
         graphics.drawString(GameData.tradeLabels[1], textLeft, textTop + GameData.charWidth + 3, 0);
         if(selection == 0) {
            // The frame is 244 - 2 * textLeft wide, centred on the screen. Example: textLeft 12
            // gives 220 pixels starting at x 9.
            graphics.drawRect(textLeft - 3, textTop, 244 - 2 * textLeft, GameData.charWidth + 2);
         } else {
            graphics.drawRect(textLeft - 3, textTop + GameData.charWidth + 3, 244 - 2 * textLeft, GameData.charWidth + 2);
         }
      }

   }

   /**
    * Typewriter subtitle for mode 4. Two opening frames grow the box, then each frame shows one
    * more character of dialogLines[dialogIndex][1] on a page of two lines. The speaker string is
    * drawn in a name plate above the box, with a portrait when it matches a known speaker.
    */
   private static void drawSubtitle() {
      if(charCounter < -1) {
         ++charCounter;
         graphics.setColor(0);
         graphics.setClip(80, 290, 80, 15);
         graphics.fillRect(80, 290, 80, 15);
         graphics.setColor(16777215);
         graphics.fillRect(81, 291, 78, 13);
         graphics.setColor(11843252);
         graphics.fillRect(82, 292, 76, 11);
         graphics.setColor(4671304);
         graphics.fillRect(83, 293, 74, 9);
         graphics.setColor(1784633);
         graphics.fillRect(84, 294, 72, 7);
      } else {
         if(charCounter < 0) {
            ++charCounter;
            graphics.setClip(40, 290, 160, 30);
            graphics.fillRect(40, 290, 160, 30);
            graphics.setColor(16777215);
            graphics.fillRect(41, 291, 158, 28);
            graphics.setColor(11843252);
            graphics.fillRect(42, 292, 156, 26);
            graphics.setColor(4671304);
            graphics.fillRect(43, 293, 154, 24);
            graphics.setColor(1784633);
            graphics.fillRect(44, 294, 152, 22);
            return;
         }

         // reveal one more character until a two-line page is full or the text ends
         if(charCounter == 0 || charCounter % (2 * lineWidth) != 0 && charCounter < dialogLines[dialogIndex][1].length()) {
            ++charCounter;
         }

         if(dialogIndex == -1) {
            dialogIndex = 0;
         }

         // The name plate is sized for three characters plus padding and sits at the right edge
         // above the text box.
         graphics.setClip(240 - (GameData.charWidth * 3 + 21), 320 - (GameData.charWidth * 3 + 29), GameData.charWidth * 3 + 20, GameData.charWidth + 7);
         graphics.setColor(4994357);
         graphics.fillRect(240 - (GameData.charWidth * 3 + 21), 320 - (GameData.charWidth * 3 + 28), GameData.charWidth * 3 + 20, GameData.charWidth + 7);
         graphics.setColor(16316389);
         graphics.fillRect(240 - (GameData.charWidth * 3 + 20), 320 - (GameData.charWidth * 3 + 27), GameData.charWidth * 3 + 18, GameData.charWidth + 5);
         graphics.setColor(14398611);
         graphics.fillRect(240 - (GameData.charWidth * 3 + 19), 320 - (GameData.charWidth * 3 + 26), GameData.charWidth * 3 + 16, GameData.charWidth + 3);
         graphics.setFont(Game.smallFont);
         graphics.setColor(7432785);
         // The name is drawn four times in the outline colour at one-pixel offsets left, right,
         // below and above, then once in the fill colour on top.
         graphics.drawString(dialogLines[dialogIndex][0], 240 - (GameData.charWidth * 3 + 21) / 2 - 1, 320 - (GameData.charWidth * 3 + 25), Graphics.HCENTER | Graphics.TOP);
         graphics.drawString(dialogLines[dialogIndex][0], 240 - (GameData.charWidth * 3 + 21) / 2 + 1, 320 - (GameData.charWidth * 3 + 25), Graphics.HCENTER | Graphics.TOP);
         graphics.drawString(dialogLines[dialogIndex][0], 240 - (GameData.charWidth * 3 + 21) / 2, 320 - (GameData.charWidth * 3 + 24), Graphics.HCENTER | Graphics.TOP);
         graphics.drawString(dialogLines[dialogIndex][0], 240 - (GameData.charWidth * 3 + 21) / 2, 320 - (GameData.charWidth * 3 + 26), Graphics.HCENTER | Graphics.TOP);
         graphics.setColor(15981343);
         graphics.drawString(dialogLines[dialogIndex][0], 240 - (GameData.charWidth * 3 + 21) / 2, 320 - (GameData.charWidth * 3 + 25), Graphics.HCENTER | Graphics.TOP);
         graphics.setClip(0, 320 - (GameData.charWidth * 2 + 22), 240, GameData.charWidth * 2 + 22);
         graphics.setColor(0);
         graphics.fillRect(0, 320 - (GameData.charWidth * 2 + 22), 240, GameData.charWidth * 2 + 22);
         graphics.setColor(16777215);
         graphics.fillRect(1, 320 - (GameData.charWidth * 2 + 21), 238, GameData.charWidth * 2 + 20);
         graphics.setColor(11843252);
         graphics.fillRect(2, 320 - (GameData.charWidth * 2 + 20), 236, GameData.charWidth * 2 + 18);
         graphics.setColor(4671304);
         graphics.fillRect(3, 320 - (GameData.charWidth * 2 + 19), 234, GameData.charWidth * 2 + 16);
         graphics.setColor(1784633);
         graphics.fillRect(4, 320 - (GameData.charWidth * 2 + 18), 232, GameData.charWidth * 2 + 14);
         graphics.setClip(0, 320 - (GameData.charWidth * 2 + 22), 240, GameData.charWidth * 2 + 22);
         graphics.setFont(Game.smallFont);
         graphics.setClip(0, 0, 240, 320);
         // The speaker string picks one of Game.portraits[0] to [7] drawn at the left edge. Any
         // other name gets no portrait.
         if(dialogLines[dialogIndex][0].equals("趙雲")) {
            graphics.drawImage(Game.portraits[0], 0, 210 - 2 * GameData.charWidth, 0);
         } else if(dialogLines[dialogIndex][0].equals("單容")) {
            graphics.drawImage(Game.portraits[1], 0, 210 - 2 * GameData.charWidth, 0);
         } else if(dialogLines[dialogIndex][0].equals("童淵")) {
            graphics.drawImage(Game.portraits[2], 0, 210 - 2 * GameData.charWidth, 0);
         } else if(dialogLines[dialogIndex][0].equals("公孫瓚")) {
            graphics.drawImage(Game.portraits[3], 0, 210 - 2 * GameData.charWidth, 0);
         } else if(dialogLines[dialogIndex][0].equals("劉備")) {
            graphics.drawImage(Game.portraits[4], 0, 210 - 2 * GameData.charWidth, 0);
         } else if(dialogLines[dialogIndex][0].equals("關羽")) {
            graphics.drawImage(Game.portraits[5], 0, 210 - 2 * GameData.charWidth, 0);
         } else if(dialogLines[dialogIndex][0].equals("張飛")) {
            graphics.drawImage(Game.portraits[6], 0, 210 - 2 * GameData.charWidth, 0);
         } else if(dialogLines[dialogIndex][0].equals("曹操")) {
            graphics.drawImage(Game.portraits[7], 0, 210 - 2 * GameData.charWidth, 0);
         } else {
            graphics.setColor(16759815);
         }

         graphics.setColor(16777215);
         // The page start is (charCounter - 1) rounded down to a multiple of 2 * lineWidth.
         // Example with lineWidth 18: charCounter 10 shows 10 characters on line one; charCounter
         // 20 shows characters 0-17 on line one and, below, characters 18-19.
         if((charCounter - 1) % (2 * lineWidth) < lineWidth) {
            graphics.drawSubstring(dialogLines[dialogIndex][1], (charCounter - 1) / (2 * lineWidth) * (2 * lineWidth), (charCounter - 1) % (2 * lineWidth) + 1, textLeft, textTop, 0);
         } else {
            graphics.drawSubstring(dialogLines[dialogIndex][1], (charCounter - 1) / (2 * lineWidth) * (2 * lineWidth), lineWidth, textLeft, textTop, 0);
         }

         if((charCounter - 1) % (2 * lineWidth) >= lineWidth) {
            graphics.drawSubstring(dialogLines[dialogIndex][1], (charCounter - 1) / (2 * lineWidth) * (2 * lineWidth) + lineWidth, (charCounter - 1) % (2 * lineWidth) + 1 - lineWidth, textLeft, textTop + GameData.charWidth + 3, 0);
         }

         graphics.setClip(0, 0, width, height);
         // The typewriter stops at every page boundary or at the end of the text. Example: with
         // lineWidth 18 it waits at 36 until handleDialogKey steps to 37, which starts the next
         // page.
         if(charCounter % (2 * lineWidth) != 0 && charCounter != dialogLines[dialogIndex][1].length()) {
            lineFinished = false;
         } else {
            lineFinished = true;
         }

      }
   }

   /**
    * Text pages over black for mode 13. While not fadingOut, the overlay loses alpha each frame up
    * to charCounter 14, uncovering the lines. Once a key sets fadingOut, it gains alpha down to
    * charCounter 0 and then moves to the next page.
    */
   private void drawFadeIn() {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(0);
      int i;
      if(!this.fadingOut) {
         // After fadeInStep hands over at opaque with charCounter -2, sixteen steps of 0x0F000000
         // bring the overlay down to 0x0F000000. Later pages start from charCounter 0 and take
         // fourteen steps.
         if(charCounter < 14) {
            ++charCounter;
            this.fadeColor -= 251658240;

            for(i = 0; i < this.fadePixels.length; ++i) {
               this.fadePixels[i] = this.fadeColor;
            }
         }

         graphics.setColor(16777215);
         graphics.setFont(Game.smallFont);

         for(i = 0; i < dialogLines[this.dialogPage].length; ++i) {
            // The lines are centred vertically around y 160. Example: charWidth 12 and three lines
            // give 160 - 6 - 7 * 2 = 140, then 154 and 168, so the middle line spans 154 to 166.
            graphics.drawString(dialogLines[this.dialogPage][i], 120, 160 - GameData.charWidth / 2 - (GameData.charWidth + 2) / 2 * (dialogLines[this.dialogPage].length - 1) + i * (GameData.charWidth + 2), Graphics.HCENTER | Graphics.TOP);
         }

         for(i = 0; i < 160; ++i) {
            graphics.drawRGB(this.fadePixels, 0, 240, 0, i * 2, 240, 2, true);
         }
      } else if(charCounter > 0) {
         --charCounter;
         this.fadeColor += 251658240;

         for(i = 0; i < this.fadePixels.length; ++i) {
            this.fadePixels[i] = this.fadeColor;
         }

         graphics.setColor(16777215);
         graphics.setFont(Game.smallFont);

         for(i = 0; i < dialogLines[this.dialogPage].length; ++i) {
            graphics.drawString(dialogLines[this.dialogPage][i], 120, 160 - GameData.charWidth / 2 - (GameData.charWidth + 2) / 2 * (dialogLines[this.dialogPage].length - 1) + i * (GameData.charWidth + 2), Graphics.HCENTER | Graphics.TOP);
         }

         for(i = 0; i < 160; ++i) {
            graphics.drawRGB(this.fadePixels, 0, 240, 0, i * 2, 240, 2, true);
         }
      } else {
         // A finished page moves to the next. After the last page the overlay is reset to opaque
         // and mode 15 lightens it back onto the map.
         this.fadingOut = false;
         ++this.dialogPage;
         if(this.dialogPage >= dialogLines.length) {
            this.fadeColor = -16777216;
            this.dialogPage = 0;
            charCounter = -2;
            this.mode = 15;
         }
      }

   }

   /**
    * Darkens the map for mode 14. From 0x0F000000 at charCounter -2, sixteen steps of 0x0F000000
    * reach opaque 0xFF000000, and mode 13 then shows the text pages.
    */
   private void fadeInStep() {
      if(charCounter < 14) {
         ++charCounter;
         this.fadeColor += 251658240;

         for(int i = 0; i < this.fadePixels.length; ++i) {
            this.fadePixels[i] = this.fadeColor;
         }

         graphics.setClip(0, 0, 240, 320);

         for(int row = 0; row < 160; ++row) {
            graphics.drawRGB(this.fadePixels, 0, 240, 0, row * 2, 240, 2, true);
         }
      } else {
         charCounter = -2;
         this.mode = 13;
      }

   }

   /**
    * Lightens the overlay in mode 15. From opaque with charCounter -2, sixteen steps take the
    * alpha down to 0x0F, and then the event run resumes in mode 1.
    */
   private void fadeOutStep() {
      if(charCounter < 14) {
         ++charCounter;
         this.fadeColor -= 251658240;

         for(int i = 0; i < this.fadePixels.length; ++i) {
            this.fadePixels[i] = this.fadeColor;
         }

         graphics.setClip(0, 0, 240, 320);

         for(int row = 0; row < 160; ++row) {
            graphics.drawRGB(this.fadePixels, 0, 240, 0, row * 2, 240, 2, true);
         }
      } else {
         charCounter = -2;
         this.mode = 1;
      }

   }

   /**
    * Lightens the overlay after a scene change by 0x1F000000 per step. From opaque at charCounter
    * -2, eight steps reach alpha 0x07 (0xFF - 8 * 0x1F).
    */
   private void finishTransition() {
      if(charCounter < 6) {
         ++charCounter;
         this.fadeColor -= 520093696;

         for(int i = 0; i < this.fadePixels.length; ++i) {
            this.fadePixels[i] = this.fadeColor;
         }

         graphics.setClip(0, 0, 240, 320);

         for(int row = 0; row < 160; ++row) {
            graphics.drawRGB(this.fadePixels, 0, 240, 0, row * 2, 240, 2, true);
         }
      } else {
         charCounter = -2;
         // With events still pending the run goes on in mode 1. If all have been passed, or none
         // are loaded, the game returns to free walking, and the event state is cleared only in
         // the first case.
         if(MapEvent.events != null) {
            if(MapEvent.currentEvent < MapEvent.events.length) {
               this.mode = 1;
               return;
            }

            MapEvent.eventsFinished = true;
            resetScene();
         }

         this.mode = 0;
      }

   }

   /**
    * Keys only count once the current page is full or the text has ended, so a press can't skip
    * the typewriter.
    */
   private void handleDialogKey(int keyCode) {
      if(lineFinished && keyCode != 0) {
         // Text beyond the current page: one extra step takes charCounter past the page boundary,
         // and drawSubtitle then types the next page.
         if(charCounter < dialogLines[dialogIndex][1].length()) {
            ++charCounter;
            return;
         }

         // Next speaker entry: charCounter goes back to -2, so the box replays its two opening
         // frames for each entry.
         ++dialogIndex;
         if(dialogIndex >= dialogLines.length) {
            charCounter = -2;
            dialogIndex = 0;
            this.mode = 1;
         } else {
            charCounter = -2;
         }

         lineFinished = false;
      }

   }

   /**
    * Entry 0 opens the list built from GameData.shopItems[shopIndex] (mode 24). Entry 1 opens
    * the player's own items (mode 25).
    */
   private void handleShopKey(int keyCode) {
      switch(keyCode) {
      case -7:
         charCounter = -2;
         selection = 0;
         this.mode = 0;
         return;
      case -6:
      case -5:
         if(selection == 0) {
            player.filteredItems = null;
            player.filteredItems = new Vector();

            // The buy list is rebuilt from scratch, and the shop row must hold at least one item,
            // since entry 0 is read straight away.
            for(int i = 0; i < GameData.shopItems[shopIndex].length; ++i) {
               player.addFilteredItem(GameData.shopItems[shopIndex][i]);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(0);
            this.mode = 24;
         } else {
            if(player.items.size() > 0) {
               player.currentItem = (Card)player.items.elementAt(0);
            } else {
               player.currentItem = null;
            }

            this.mode = 25;
         }

         charCounter = -2;
         selection = 0;
         return;
      case -2:
      case -1:
         // Up and down both toggle between the two entries, since there are only two.
         selection = (short)(selection + 1);
         selection = (short)(selection % 2);
         break;
      default:
         break;
      }
   }

   private void handleTextPageKey(int keyCode) {
      if(keyCode != 0) {
         this.fadingOut = true;
      }

   }

   private void checkEncounter() {
      // encounterChance starts at -1, so attach must set it before this runs, or the modulus is by
      // zero. A battle starts whenever stepCount % (encounterChance + 1) == encounterChance.
      // Example: encounterChance 12 fires at stepCount 12, and the count is then reset to 0.
      if(sceneData.map.hasEncounters && stepCount % (encounterChance + 1) == encounterChance) {
         this.startBattle();
         this.mode = 6;
         stepCount = 0;
      }

   }

   /**
    * Sets up a random battle. The number of enemies comes from the odds in sceneData, and each
    * enemy gets a monster id from the current map. The player and companion are then put into
    * state 5 with fleeing allowed.
    */
   private void startBattle() {
      BattleScreen.slotIndex = 0;
      index = 0;
      int roll = Game.randomRange(0, 99);
      System.out.println(new StringBuffer("randNum:").append(roll).toString());
      // With thresholds 33/33/33, a roll of 0-32 gives one enemy, 33-65 two, and 66 or more three.
      // If threeEnemyOdds is -1 and the roll is 66 or more, monsterNum keeps its previous value.
      if(roll < sceneData.oneEnemyOdds) {
         sceneData.monsterNum = 1;
      } else if(roll >= sceneData.oneEnemyOdds && roll < sceneData.oneEnemyOdds + sceneData.twoEnemyOdds) {
         sceneData.monsterNum = 2;
      } else if(sceneData.threeEnemyOdds != -1 && roll >= sceneData.oneEnemyOdds + sceneData.twoEnemyOdds) {
         sceneData.monsterNum = 3;
      }

      System.out.println(new StringBuffer("s_currentScene.m_byt_monsterNum:").append(sceneData.monsterNum).toString());
      // A new array sized by monsterNum is built each time, so BattleScreen sees only this
      // battle's enemies.
      BattleScreen.enemies = new Enemy[sceneData.monsterNum];

      for(int i = 0; i < BattleScreen.enemies.length; ++i) {
         BattleScreen.enemies[i] = new Enemy();
         // Each enemy id is picked at random from map.monsterIds, and the same id can appear more
         // than once.
         int pick = Game.randomRange(0, sceneData.map.monsterIds.length - 1);
         BattleScreen.enemies[i].setMonsterId(sceneData.map.monsterIds[pick]);
         BattleScreen.enemies[i].unitSlot = (byte)i;
         // A lone enemy is placed in slot 1. With two or three, each keeps its order in the array
         // as its slot: 0, 1 and 2.
         if(sceneData.monsterNum == 1) {
            BattleScreen.enemies[i].unitSlot = 1;
         }
      }

      player.state = 5;
      player.companion.state = 5;
      BattleScreen.canFlee = true;
   }

   /**
    * Seven entries wrapping at both ends. Confirm opens, in order: status (8), equipment tabs
    * (17), skills (10), items (9), refine list (19), quest log (27) and the system menu (28).
    */
   private void handleMenuKey(int keyCode) {
      switch(keyCode) {
      case -7:
         index = 0;
         this.mode = 0;
         return;
      case -6:
      case -5:
         switch(selectedIndex) {
         case 0:
            this.mode = 8;
            return;
         case 1:
            this.mode = 17;
            return;
         case 2:
            selection = 0;
            this.mode = 10;
            return;
         case 3:
            selection = 0;
            // Entries that show a list set currentItem to the first entry, or to null when the
            // list is empty, and the list handlers rely on this to tell whether there is anything
            // to move through.
            if(!player.items.isEmpty()) {
               player.currentItem = (Card)player.items.elementAt(0);
            } else {
               player.currentItem = null;
            }

            this.mode = 9;
            return;
         case 4:
            selection = 0;
            player.filterEquipment();
            if(!player.filteredItems.isEmpty()) {
               player.currentItem = (Card)player.filteredItems.elementAt(0);
            } else {
               player.currentItem = null;
            }

            this.mode = 19;
            return;
         case 5:
            selectLabel(player.storyProgress);
            this.mode = 27;
            return;
         case 6:
            selectedIndex = 0;
            this.mode = 28;
            return;
         default:
            return;
         }
      case -4:
         selectedIndex = (byte)(selectedIndex + 1);
         selectedIndex = (byte)(selectedIndex % 7);
         break;
      case -3:
         // Adding 6 modulo 7 steps back one entry without going negative. Example: 0 + 6 = 6, the
         // last entry.
         selectedIndex = (byte)(selectedIndex + 6);
         selectedIndex = (byte)(selectedIndex % 7);
         return;
      default:
         break;
      }
   }

   /**
    * Three slots that wrap in either direction. Confirm writes the chosen slot and returns
    * straight to the map.
    */
   private void handleSaveKey(int keyCode) {
      switch(keyCode) {
      case -7:
         index = 0;
         this.mode = 0;
         return;
      case -6:
      case -5:
         saveRecord(this.saveSlot);
         this.mode = 0;
         return;
      case -2:
         ++this.saveSlot;
         if(this.saveSlot > 2) {
            this.saveSlot = 0;
         }
         break;
      case -1:
         --this.saveSlot;
         if(this.saveSlot < 0) {
            this.saveSlot = 2;
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Moves through player.items one entry at a time with wrap-around, or seven at a time, where
    * overshooting either end jumps to the other end instead of stopping. Example: 10 items,
    * selection 5, down gives 12, so it goes to 0.
    */
   private void handleItemKey(int keyCode) {
      switch(keyCode) {
      case -7:
         selection = 0;
         this.mode = 2;
         return;
      case -6:
      case -5:
         // Only items of category 10 go on to the target choice; confirm does nothing for any
         // other item.
         if(player.currentItem != null && player.currentItem.category == 10) {
            this.mode = 29;
            return;
         }
         break;
      case -4:
         if(player.currentItem != null) {
            selection = (short)(selection + 1);
            if(selection > player.items.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.items.elementAt(selection);
         }

         return;
      case -3:
         if(player.currentItem != null) {
            selection = (short)(selection - 1);
            if(selection < 0) {
               selection = (short)(player.items.size() - 1);
            }

            player.currentItem = (Card)player.items.elementAt(selection);
         }

         return;
      case -2:
         if(player.currentItem != null) {
            selection = (short)(selection + 7);
            if(selection > player.items.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.items.elementAt(selection);
         }

         break;
      case -1:
         if(player.currentItem != null) {
            selection = (short)(selection - 7);
            if(selection < 0) {
               selection = (short)(player.items.size() - 1);
            }

            player.currentItem = (Card)player.items.elementAt(selection);
         }

         return;
      default:
         break;
      }

   }

   /**
    * Applies the chosen item to the player (subMode 0) or the companion (1) and returns to the
    * item list.
    */
   private void handleItemTargetKey(int keyCode) {
      switch(keyCode) {
      case -7:
         subMode = 0;
         this.mode = 9;
         return;
      case -6:
      case -5:
         if(subMode == 0) {
            player.applyConsumable(player, selection);
         } else {
            player.applyConsumable(player.companion, selection);
         }

         if(!player.items.isEmpty()) {
            // Using an item can shrink the list. If selection now equals the size it steps back
            // one, and an empty list leaves currentItem null.
            if(player.items.size() != selection) {
               player.currentItem = (Card)player.items.elementAt(selection);
            } else {
               selection = (short)(selection - 1);
               player.currentItem = (Card)player.items.elementAt(selection);
            }
         } else {
            player.currentItem = null;
         }

         this.mode = 9;
         return;
      case -2:
      case -1:
         subMode = (byte)(subMode + 1);
         subMode = (byte)(subMode % 2);
         break;
      default:
         break;
      }
   }

   /**
    * Casts the chosen skill on the player or the companion, then returns to the skill screen with
    * the companion panel active again.
    */
   private void handleSkillTargetKey(int keyCode) {
      switch(keyCode) {
      case -7:
         subMode = 1;
         this.mode = 10;
         return;
      case -6:
      case -5:
         if(subMode == 0) {
            player.castHeal(player, selection);
         } else {
            player.castHeal(player.companion, selection);
         }

         subMode = 1;
         this.mode = 10;
         return;
      case -2:
      case -1:
         subMode = (byte)(subMode + 1);
         subMode = (byte)(subMode % 2);
         break;
      default:
         break;
      }
   }

   /**
    * Two panels of up to three skills: subMode 0 is the player, 1 the companion. skillCount is the
    * owner's skill count, the same count saveRecord writes. Moving past either end hands focus to
    * entry 0 of the other panel.
    */
   private void handleSkillKey(int keyCode) {
      switch(keyCode) {
      case -7:
         subMode = 0;
         selection = 0;
         this.mode = 2;
         return;
      case -6:
      case -5:
         // Only the companion panel can confirm, and only on entries 0 and 2 when its mp covers
         // that skill's mpCost. subMode then becomes 0, where the target screen means the player.
         if(subMode == 1 && (selection == 0 || selection == 2) && player.companion.mp >= player.companion.skills[selection].mpCost) {
            subMode = 0;
            this.mode = 30;
         }

         return;
      case -4:
         if(subMode == 0) {
            ++selection;
            // Stepping past the owner's last skill, or past entry 2, moves focus to entry 0 of the
            // other panel.
            if(selection == player.skillCount || selection == 3) {
               selection = 0;
               subMode = 1;
            }
         } else {
            ++selection;
            if(selection == player.companion.skillCount || selection == 3) {
               selection = 0;
               subMode = 0;
            }
         }

         return;
      case -3:
         if(subMode == 0) {
            --selection;
            // Stepping back from entry 0, or landing on entry 2, also moves focus to entry 0 of
            // the other panel.
            if(selection < 0 || selection == 2) {
               selection = 0;
               subMode = 1;
            }
         } else {
            --selection;
            if(selection < 0 || selection == 2) {
               selection = 0;
               subMode = 0;
            }
         }

         return;
      case -2:
         if(subMode == 0) {
            // Adding 3 always gives 3 or more, so any owner with three or fewer skills moves focus
            // to the companion panel.
            selection = (short)(selection + 3);
            if(selection > player.skillCount - 1) {
               if(selection < 3 && player.skillCount > 3) {
                  selection = (short)(player.skillCount - 1);
                  return;
               }

               selection = 0;
               subMode = 1;
               return;
            }

            return;
         } else {
            selection = (short)(selection + 3);
            if(selection > player.companion.skillCount - 1) {
               if(selection < 3 && player.companion.skillCount > 3) {
                  selection = (short)(player.companion.skillCount - 1);
                  return;
               }
               // The companion panel falls through to the shared reset below, which sends focus to
               // entry 0 of the player panel.
               break;
            }

            return;
         }
      case -1:
         if(subMode == 0) {
            selection = (short)(selection - 3);
            if(selection < 0) {
               selection = 0;
               subMode = 1;
               return;
            }

            return;
         } else {
            selection = (short)(selection - 3);
            if(selection < 0) {
               break;
            }

            return;
         }
      default:
         return;
      }

      selection = 0;
      subMode = 0;
   }

   /**
    * Left and right switch the status screen between the player and the companion; -7 returns to
    * the main menu.
    */
   private void handleStatusKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.mode = 2;
         subMode = 0;
         return;
      case -4:
      case -3:
         subMode = (byte)(subMode + 1);
         subMode = (byte)(subMode % 2);
         break;
      default:
         break;
      }
   }

   /**
    * Up and down choose one of four tabs, left and right switch owner. Only key -6 opens the list,
    * built by the tab's filter; key -5 does nothing here.
    */
   private void handleTabKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.mode = 2;
         subMode = 0;
         return;
      case -6:
         switch(subIndex) {
         case 0:
            player.filterCharacterCards();
            break;
         case 1:
            player.filterBuffCards();
            break;
         case 2:
            player.filterAccessoryCards();
            break;
         case 3:
            player.filterChargeCards();
            break;
         default:
            break;
         }

         if(!player.filteredItems.isEmpty()) {
            player.currentItem = (Card)player.filteredItems.elementAt(0);
         } else {
            player.currentItem = null;
         }

         this.mode = 18;
         return;
      case -4:
      case -3:
         subMode = (byte)(subMode + 1);
         subMode = (byte)(subMode % 2);
         return;
      case -2:
         // Both directions wrap over four tabs. Adding 3 modulo 4 steps back one: 0 becomes 3.
         subIndex = (byte)(subIndex + 1);
         subIndex = (byte)(subIndex % 4);
         break;
      case -1:
         subIndex = (byte)(subIndex + 3);
         subIndex = (byte)(subIndex % 4);
         return;
      default:
         break;
      }
   }

   /**
    * Moves through filteredItems like the item list. Confirm equips the entry at selection on the
    * owner given by subMode, in the slot given by subIndex.
    */
   private void handleListKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.mode = 17;
         selection = 0;
         return;
      case -6:
      case -5:
         if(subMode == 0) {
            player.equipItem(player, selection, subIndex);
            return;
         }

         player.equipItem(player.companion, selection, subIndex);
         return;
      case -4:
         if(player.currentItem != null) {
            selection = (short)(selection + 1);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -3:
         if(player.currentItem != null) {
            selection = (short)(selection - 1);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -2:
         if(player.currentItem != null) {
            selection = (short)(selection + 7);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
         }
         break;
      case -1:
         if(player.currentItem != null) {
            selection = (short)(selection - 7);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Buying from the list built by handleShopKey. Backing out empties filteredItems and returns to
    * the shop box.
    */
   private void handleBuyKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.mode = 23;
         player.filteredItems = null;
         player.filteredItems = new Vector();
         selection = 0;
         return;
      case -6:
      case -5:
         // money must be strictly greater than the price; an equal amount is not enough.
         if(player.money > player.currentItem.price) {
            player.buyItem(player.currentItem.typeId);
         }

         // currentItem is read again from the list at selection after the purchase, so it keeps
         // pointing at the shop entry under the cursor.
         player.currentItem = (Card)player.filteredItems.elementAt(selection);
         return;
      case -4:
         if(player.currentItem != null) {
            selection = (short)(selection + 1);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -3:
         if(player.currentItem != null) {
            selection = (short)(selection - 1);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -2:
         if(player.currentItem != null) {
            selection = (short)(selection + 7);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
         }
         break;
      case -1:
         if(player.currentItem != null) {
            selection = (short)(selection - 7);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Selling from player.items. Backing out returns to the shop box with selection 1, so the sell
    * entry stays framed.
    */
   private void handleSellKey(int keyCode) {
      switch(keyCode) {
      case -7:
         selection = 1;
         this.mode = 23;
         return;
      case -6:
      case -5:
         if(player.currentItem != null) {
            // Items with typeId above 25 are sold at once; all others go through the confirmation
            // in mode 26 first.
            if(player.currentItem.typeId > 25) {
               player.sellItem(selection);
               if(player.items.size() > 0) {
                  // sellItem can shrink the list. selection steps back when it equals the new size,
                  // and currentItem becomes null once the list is empty.
                  if(selection == player.items.size()) {
                     --selection;
                  }

                  player.currentItem = (Card)player.items.elementAt(selection);
                  return;
               }

               player.currentItem = null;
               return;
            }

            this.mode = 26;
            return;
         }
         break;
      case -4:
         if(player.currentItem != null) {
            selection = (short)(selection + 1);
            if(selection > player.items.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.items.elementAt(selection);
            return;
         }
         break;
      case -3:
         if(player.currentItem != null) {
            selection = (short)(selection - 1);
            if(selection < 0) {
               selection = (short)(player.items.size() - 1);
            }

            player.currentItem = (Card)player.items.elementAt(selection);
            return;
         }
         break;
      case -2:
         if(player.currentItem != null) {
            selection = (short)(selection + 7);
            if(selection > player.items.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.items.elementAt(selection);
         }
         break;
      case -1:
         if(player.currentItem != null) {
            selection = (short)(selection - 7);
            if(selection < 0) {
               selection = (short)(player.items.size() - 1);
            }

            player.currentItem = (Card)player.items.elementAt(selection);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Confirming sells the entry at selection and keeps the cursor within the shrunken list. Either
    * key path returns to the sell list.
    */
   private void handleSellConfirmKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.mode = 25;
         break;
      case -6:
      case -5:
         player.sellItem(selection);
         if(player.items.size() > 0) {
            if(selection == player.items.size()) {
               --selection;
            }

            player.currentItem = (Card)player.items.elementAt(selection);
         } else {
            player.currentItem = null;
         }

         this.mode = 25;
         return;
      default:
         break;
      }

   }

   /**
    * Choosing the item to refine. The chosen item is kept as targetItem and the list is replaced
    * by the materials that suit it, so the two lists share selection.
    */
   private void handleRefineListKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.mode = 2;
         selection = 0;
         return;
      case -6:
      case -5:
         if(player.currentItem == null) {
            break;
         }

         player.targetItem = player.currentItem;
         this.savedIndex = selection;
         // The target list depends on itemId: below 8, below 16, below 22, and from 22 up on the
         // ChargeCard's element 0-4. An item with id 22 or more must be a ChargeCard, since
         // it is cast to one.
         if(player.currentItem.typeId < 8) {
            player.filterCharacterMaterials();
         } else if(player.currentItem.typeId < 16) {
            player.filterBuffMaterials();
         } else if(player.currentItem.typeId < 22) {
            player.filterAccessoryMaterials();
         } else if(((ChargeCard)player.targetItem).element == 0) {
            player.filterChargeCardMaterials();
         } else if(((ChargeCard)player.targetItem).element == 1) {
            player.filterSunMaterials();
         } else if(((ChargeCard)player.targetItem).element == 2) {
            player.filterMoonMaterials();
         } else if(((ChargeCard)player.targetItem).element == 3) {
            player.filterStarMaterials();
         } else if(((ChargeCard)player.targetItem).element == 4) {
            player.filterCloudMaterials();
         }

         if(!player.filteredItems.isEmpty()) {
            player.currentItem = (Card)player.filteredItems.elementAt(0);
         } else {
            player.currentItem = null;
         }

         selection = 0;
         this.mode = 20;
         return;
      case -4:
         if(player.currentItem != null) {
            selection = (short)(selection + 1);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -3:
         if(player.currentItem != null) {
            selection = (short)(selection - 1);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -2:
         if(player.currentItem != null) {
            selection = (short)(selection + 7);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
         }
         break;
      case -1:
         if(player.currentItem != null) {
            selection = (short)(selection - 7);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Choosing the material for targetItem. Backing out rebuilds the refine list and puts the
    * cursor back where it was.
    */
   private void handleRefineTargetKey(int keyCode) {
      switch(keyCode) {
      case -7:
         player.filterEquipment();
         if(!player.filteredItems.isEmpty()) {
            // filterEquipment rebuilds filteredItems. The saved position is then restored and must still
            // fall inside the rebuilt list.
            player.currentItem = (Card)player.filteredItems.elementAt(this.savedIndex);
         } else {
            player.currentItem = null;
         }

         this.mode = 19;
         selection = this.savedIndex;
         return;
      case -6:
      case -5:
         // Confirm needs a material under the cursor; with an empty material list it does nothing.
         if(player.currentItem != null) {
            this.mode = 21;
            return;
         }
         break;
      case -4:
         if(player.currentItem != null) {
            selection = (short)(selection + 1);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -3:
         if(player.currentItem != null) {
            selection = (short)(selection - 1);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      case -2:
         if(player.currentItem != null) {
            selection = (short)(selection + 7);
            if(selection > player.filteredItems.size() - 1) {
               selection = 0;
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
         }
         break;
      case -1:
         if(player.currentItem != null) {
            selection = (short)(selection - 7);
            if(selection < 0) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            player.currentItem = (Card)player.filteredItems.elementAt(selection);
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Confirming refines targetItem with the current material, keeps the result text for the
    * banner, and rebuilds the material list for the same target, since using a material can remove
    * it.
    */
   private void handleRefineConfirmKey(int keyCode) {
      switch(keyCode) {
      case -7:
         this.mode = 20;
         break;
      case -6:
      case -5:
         this.pendingText = player.enhanceItem();
         System.out.println(new StringBuffer("ID:").append(player.currentItem.typeId).toString());
         if(player.targetItem.typeId < 8) {
            player.filterCharacterMaterials();
         } else if(player.targetItem.typeId < 16) {
            player.filterBuffMaterials();
         } else if(player.targetItem.typeId < 22) {
            player.filterAccessoryMaterials();
         } else if(((ChargeCard)player.targetItem).element == 0) {
            player.filterChargeCardMaterials();
         } else if(((ChargeCard)player.targetItem).element == 1) {
            player.filterSunMaterials();
         } else if(((ChargeCard)player.targetItem).element == 2) {
            player.filterMoonMaterials();
         } else if(((ChargeCard)player.targetItem).element == 3) {
            player.filterStarMaterials();
         } else if(((ChargeCard)player.targetItem).element == 4) {
            player.filterCloudMaterials();
         }

         if(player.filteredItems.isEmpty()) {
            selection = 0;
            player.currentItem = null;
         } else {
            // The cursor stays where it was unless the list has become shorter, in which case it
            // moves to the new last entry.
            if(selection >= player.filteredItems.size()) {
               selection = (short)(player.filteredItems.size() - 1);
            }

            if(player.filteredItems.size() != selection) {
               player.currentItem = (Card)player.filteredItems.elementAt(selection);
            } else {
               selection = (short)(selection - 1);
               player.currentItem = (Card)player.filteredItems.elementAt(selection);
            }
         }

         this.mode = 22;
         return;
      default:
         break;
      }
   }

   /**
    * Any of the three keys closes the result banner and goes back to the material list.
    */
   private void handleRefineResultKey(int keyCode) {
      switch(keyCode) {
      case -7:
      case -6:
      case -5:
         this.mode = 20;
         break;
      default:
         break;
      }
   }

   /**
    * The quest log only closes; any of the three keys returns to the main menu.
    */
   private void handleQuestLogKey(int keyCode) {
      switch(keyCode) {
      case -7:
      case -6:
      case -5:
         this.mode = 2;
         break;
      default:
         break;
      }
   }

   /**
    * Three entries wrapping both ways: sound settings, save, and return to the title menu.
    */
   private void handleSystemKey(int keyCode) {
      switch(keyCode) {
      case -7:
         // Back restores selectedIndex 6, the system entry, so the main menu shows it still
         // selected.
         selectedIndex = 6;
         this.mode = 2;
         return;
      case -6:
      case -5:
         if(selectedIndex == 0) {
            selectedIndex = 0;
            this.mode = 31;
            return;
         }

         if(selectedIndex == 1) {
            // Save slots are read through MenuScene before mode 7 shows them.
            MenuScene.initRecords();
            this.saveSlot = 0;
            this.mode = 7;
            return;
         }

         if(selectedIndex == 2) {
            // Quitting clears both the event state and the player's progress before changing
            // scene, so a new game starts from a blank state.
            resetScene();
            resetGameData();
            GameRenderer.game.transition.changeSceneWithMode(this, GameRenderer.game.menuScene, (byte)3);
            return;
         }
         break;
      case -2:
         selectedIndex = (byte)(selectedIndex + 1);
         selectedIndex = (byte)(selectedIndex % 3);
         break;
      case -1:
         selectedIndex = (byte)(selectedIndex + 2);
         selectedIndex = (byte)(selectedIndex % 3);
         return;
      default:
         break;
      }
   }

   /**
    * Row 0 turns sound on and plays sound 5, but only when it was off. Row 1 turns it off and
    * stops all sounds.
    */
   private void handleSoundKey(int keyCode) {
      switch(keyCode) {
      case -7:
         selectedIndex = 0;
         this.mode = 28;
         return;
      case -6:
      case -5:
         if(selectedIndex == 0) {
            if(!GameRenderer.soundOn) {
               GameRenderer.soundOn = true;
               playSound(5);
               return;
            }
            break;
         }

         GameRenderer.soundOn = false;
         GameRenderer.stopAll();
         return;
      case -2:
      case -1:
         selectedIndex = (byte)(selectedIndex + 1);
         selectedIndex = (byte)(selectedIndex % 2);
         break;
      default:
         break;
      }
   }

   /**
    * In mode 3 only key -6 acts: it moves to the menu scene and drops the player object.
    */
   private void handleCancelKey(int keyCode) {
      switch(keyCode) {
      case -6:
         GameRenderer.game.transition.changeSceneWithMode(this, GameRenderer.game.menuScene, (byte)3);
         player = null;
         break;
      default:
         break;
      }
   }

   /**
    * Reads a count byte and that many UTF strings from a resource, then sets creditLines to three
    * fixed lines. Any exception ends loading silently, leaving creditLines as last assigned.
    */
   private void loadCredits() {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/over.bin"));

      try {
         this.creditLines = new String[in.readByte()];

         for(int i = 0; i < this.creditLines.length; ++i) {
            this.creditLines[i] = in.readUTF();
         }

         in.close();
         this.creditLines = new String[3];
         this.creditLines[0] = "\u8b1d\u8b1d\u652f\u6301";
         this.creditLines[1] = "\u656c\u8acb\u671f\u5f85";
         this.creditLines[2] = "\u4e09\u570b\u660a\u5929\u9304\u7684\u7e8c\u4f5c\uff01";
      } catch (Exception e) {
      }
   }

   /**
    * Redraws all credit lines each tick on black, starting 4 pixels below the screen and rising 2
    * pixels per tick as index grows. Example: at index 100 the first line is at 320 - 200 + 4 =
    * 124.
    */
   private void drawCredits() {
      GameRenderer.game.graphics.setColor(0);
      GameRenderer.game.graphics.fillRect(0, 0, 240, 320);
      GameRenderer.game.graphics.setColor(16777215);
      GameRenderer.game.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      for(int i = 0; i < this.creditLines.length; ++i) {
         GameRenderer.game.graphics.drawString(this.creditLines[i], 120, 320 - index * 2 + i * Game.smallFont.getHeight() + 4, Graphics.HCENTER | Graphics.TOP);
      }

      // The credits end when the scroll base passes -177. Example: index 249 gives 320 - 498 =
      // -178, so creditsDone turns true on that tick.
      if(320 - index * 2 < -177) {
         this.creditsDone = true;
         return;
      }

      this.creditsDone = false;
   }

   /**
    * Keys are ignored until the credits have finished scrolling; after that any key returns to the
    * menu scene.
    */
   private void handleCreditsKey(int keyCode) {
      if(keyCode != 0 && this.creditsDone) {
         GameRenderer.game.transition.changeSceneWithMode(this, GameRenderer.game.menuScene, (byte)3);
      }

   }

   /**
    * Writes the whole game state to one record: progress and position, player stats, skill kinds,
    * every item with the extra fields of its category, companion stats and skills, then all event
    * flags and saved positions. A second record holds only the newest session number.
    */
   private static void saveRecord(int slot) {
      System.out.println("saveRecord");
      byte[] record = (byte[])null;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      try {
         // writeByte keeps only the low 8 bits, so storyProgress, direction and mapId are stored only
         // within the byte range.
         out.writeByte(player.storyProgress);
         // The slot gets the count from before the increment, while the record and the header
         // store the new one. Example: sessionCount 5 leaves 5 in slotValues and writes 6 to both
         // records.
         MenuScene.slotValues[slot] = MenuScene.sessionCount;
         out.writeInt(++MenuScene.sessionCount);
         out.writeShort(player.tileIndex);
         out.writeByte(player.direction);
         out.writeByte(sceneData.mapId);
         out.writeShort(player.hp);
         out.writeShort(player.mp);
         out.writeShort(player.maxHp);
         out.writeShort(player.maxMp);
         out.writeShort(player.attack);
         out.writeShort(player.defense);
         out.writeShort(player.magicAttack);
         out.writeShort(player.magicDefense);
         out.writeByte(player.critRate);
         out.writeByte(player.level);
         out.writeInt(player.exp);
         out.writeInt(player.nextExp);
         out.writeByte(player.element);
         out.writeByte(player.evadeRate);
         out.writeInt(player.money);
         out.writeByte(player.skillCount);
         System.out.println(new StringBuffer("GameScene.m_girl.m_byt_magicNum").append(player.skillCount).toString());

         int i;
         // One byte per skill, skillCount of them. A reader needs skillCount first to know how
         // many follow.
         for(i = 0; i < player.skillCount; ++i) {
            out.writeByte(player.skills[i].kind);
         }

         short itemCount = (short)player.items.size();
         out.writeShort(itemCount);

         for(i = 0; i < itemCount; ++i) {
            Card card = (Card)player.items.elementAt(i);
            // Each item starts with the same four fields. Categories 0 to 7 then add two shorts
            // and six bytes of their own, while other categories add nothing, so the reader must
            // switch on the category the same way.
            out.writeByte(card.category);
            out.writeByte(card.typeId);
            out.writeByte(card.count);
            out.writeBoolean(card.equipped);
            System.out.println(new StringBuffer("m_byte_itemType:").append(card.category).toString());
            System.out.println(new StringBuffer("m_byte_itemID:").append(card.typeId).toString());
            System.out.println(new StringBuffer("m_byte_itemCount:").append(card.count).toString());
            switch(card.category) {
            case 0:
            case 1:
               Character character = (Character)player.items.elementAt(i);
               out.writeShort(character.attack);
               out.writeShort(character.magicAttack);
               out.writeByte(character.usedSlots);
               out.writeByte(character.slotCapacity);
               out.writeByte(character.usedSockets);
               out.writeByte(character.socketCapacity);
               out.writeByte(character.level);
               out.writeByte(character.maxLevel);
               break;
            case 2:
            case 3:
               Buff buff = (Buff)player.items.elementAt(i);
               out.writeShort(buff.defense);
               out.writeShort(buff.magicDefense);
               out.writeByte(buff.usedSlots);
               out.writeByte(buff.slotCapacity);
               out.writeByte(buff.usedSockets);
               out.writeByte(buff.socketCapacity);
               out.writeByte(buff.level);
               out.writeByte(buff.maxLevel);
               break;
            case 4:
            case 5:
               Accessory skill = (Accessory)player.items.elementAt(i);
               out.writeShort(skill.defense);
               out.writeShort(skill.critRate);
               out.writeByte(skill.usedSlots);
               out.writeByte(skill.slotCapacity);
               out.writeByte(skill.usedSockets);
               out.writeByte(skill.socketCapacity);
               out.writeByte(skill.level);
               out.writeByte(skill.maxLevel);
               break;
            case 6:
            case 7:
               ChargeCard charge = (ChargeCard)player.items.elementAt(i);
               out.writeShort(charge.element);
               out.writeShort(charge.evadeRate);
               out.writeByte(charge.usedSlots);
               out.writeByte(charge.slotCapacity);
               out.writeByte(charge.usedSockets);
               out.writeByte(charge.socketCapacity);
               out.writeByte(charge.level);
               out.writeByte(charge.maxLevel);
               break;
            default:
               break;
            }
         }

         out.writeShort(player.companion.hp);
         out.writeShort(player.companion.mp);
         out.writeShort(player.companion.maxHp);
         out.writeShort(player.companion.maxMp);
         out.writeShort(player.companion.attack);
         out.writeShort(player.companion.defense);
         out.writeShort(player.companion.magicAttack);
         out.writeShort(player.companion.magicDefense);
         out.writeByte(player.companion.critRate);
         out.writeByte(player.companion.level);
         out.writeInt(player.companion.exp);
         out.writeInt(player.companion.nextExp);
         out.writeByte(player.companion.element);
         out.writeByte(player.companion.evadeRate);
         out.writeByte(player.companion.skillCount);
         System.out.println(new StringBuffer("GameScene.m_girl.m_pet.m_byt_magicNum").append(player.companion.skillCount).toString());

         for(i = 0; i < player.companion.skillCount; ++i) {
            out.writeByte(player.companion.skills[i].kind);
         }

         // One boolean per flag, then one short per saved position. resetGameData writes 400 entries
         // of each.
         for(i = 0; i < MapEvent.activeFlags.length; ++i) {
            out.writeBoolean(MapEvent.activeFlags[i]);
         }

         for(i = 0; i < MapEvent.savedPositions.length; ++i) {
            out.writeShort(MapEvent.savedPositions[i]);
         }

         // The byte array is taken before the streams are closed, since ByteArrayOutputStream
         // keeps its content in memory.
         record = buffer.toByteArray();
         out.close();
         buffer.close();
      } catch (Exception e) {
      }

      ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
      DataOutputStream headerOut = new DataOutputStream(headerBuffer);

      try {
         // The header record holds only the new sessionCount.
         headerOut.writeInt(MenuScene.sessionCount);
         byte[] header = headerBuffer.toByteArray();
         headerBuffer.close();
         headerOut.close();
         RecordStore store;
         (store = RecordStore.openRecordStore("DR_DEVILDOM_RMS_GR", true)).setRecord(slot + 1, record, 0, record.length);
         store.setRecord(4, header, 0, header.length);
         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Ends an event run: clears blocking, the event list, dialog data and the event owner, so the
    * next startEvent loads events again.
    */
   public static void resetScene() {
      player.blocked = false;
      MapEvent.currentEvent = 0;
      MapEvent.eventsFinished = false;
      MapEvent.dialogs = null;
      MapEvent.events = null;
      dialogLines = null;
      eventManager = null;
   }

   /**
    * Returns the player and companion to a new-game state: no progress, money, equipment or items,
    * no pending battle rewards, every event flag active and every saved position -1.
    */
   public static void resetGameData() {
      player.storyProgress = 0;
      player.equipment = null;
      player.buff = null;
      player.accessory = null;
      player.chargeCard = null;
      player.companion.equipment = null;
      player.companion.buff = null;
      player.companion.accessory = null;
      player.companion.chargeCard = null;
      player.money = 0;
      player.filteredItems = null;
      player.filteredItems = new Vector();
      player.items = null;
      player.items = new Vector();
      Enemy.pendingDrops = null;
      Enemy.pendingExp = 0;
      Enemy.pendingMoney = 0;

      // activeFlags and savedPositions must hold at least 400 entries.
      for(int i = 0; i < 400; ++i) {
         MapEvent.activeFlags[i] = true;
         MapEvent.savedPositions[i] = -1;
      }

   }

   /**
    * A single drifting sparkle in map pixels. draw subtracts the camera offset, so sparkles move
    * with the map rather than the screen.
    */
   public class Sparkle {
      public short posX;
      public short posY;
      public byte frame;

      /**
       * Frame parity picks the entry edge: even frames bring the sparkle in at the right edge at a
       * random height, odd frames at the top at a random x. The new frame is taken from the random
       * coordinate so restarts stay out of step.
       */
      public final void reset() {
         if(GameRenderer.game.frameCount % 2 == 0) {
            this.posX = GameScene.sceneData.map.pixelWidth;
            this.posY = (short)Game.randomRange(0, GameScene.sceneData.map.pixelHeight);
            this.frame = (byte)(this.posY % 11);
            return;
         }

         this.posX = (short)Game.randomRange(0, GameScene.sceneData.map.pixelWidth);
         this.posY = 0;
         this.frame = (byte)(this.posX % 11);
      }

      /**
       * Shows one 11 x 11 cell of effectImage through a clip at the sparkle's screen position,
       * shifting the image left by the cell's column times 11.
       */
      public final void draw() {
         GameRenderer.game.graphics.setClip(this.posX - PlayerCharacter.cameraX, this.posY - PlayerCharacter.cameraY, 11, 11);
         // Frames 0-7 use columns 0-7; frames 8, 9 and 10 use columns 3, 2 and 1, so the animation
         // plays forward and then back. Example: frame 9 shifts by (11 - 9) * 11 = 22, column 2.
         if(this.frame < 8) {
            GameRenderer.game.graphics.drawImage(GameScene.this.effectImage, this.posX - PlayerCharacter.cameraX - this.frame * 11, this.posY - PlayerCharacter.cameraY, 0);
            return;
         }

         GameRenderer.game.graphics.drawImage(GameScene.this.effectImage, this.posX - PlayerCharacter.cameraX - (11 - this.frame) * 11, this.posY - PlayerCharacter.cameraY, 0);
      }
   }

   /**
    * Per-scene data: which map is loaded, the tiles in view, and the ranges and odds random
    * battles draw from.
    */
   public static class SceneState {
      public short mapId;
      public TileMap map = null;
      /**
       * Room for 180 visible tile indices, the most scrollCamera may collect in one rebuild.
       */
      public short[] visibleIndices = new short[180];
      public byte encounterMin;
      public byte encounterMax;
      public byte oneEnemyOdds;
      public byte twoEnemyOdds;
      public byte threeEnemyOdds;
      public byte monsterNum;

      /**
       * Loads the map for a scene and resets the encounter settings. viewDirty makes the next
       * scrollCamera rebuild the visible tiles from scratch.
       */
      public final void enterMap(short sceneId) {
         GameScene.viewDirty = true;
         this.mapId = sceneId;
         // The map file is only read when map is null, which enterScene ensures. Example: scene 5
         // reads "/map/5.tmx.ff".
         if(this.map == null) {
            this.map = new TileMap("/map/" + sceneId + ".tmx.ff", this.mapId);
            // A player still at tile 0 is placed at tile 107 facing 1 on the first map load.
            if(GameScene.player.tileIndex == 0) {
               GameScene.player.moveTo((short)107, (byte)1);
            }
         }

         // Every scene uses the same values: a step count of 10 to 20 between battles and 33 for
         // each enemy-count threshold. attach draws encounterChance from this range.
         this.encounterMin = 10;
         this.encounterMax = 20;
         this.oneEnemyOdds = 33;
         this.twoEnemyOdds = 33;
         this.threeEnemyOdds = 33;
      }

      /**
       * Listed maps are one image drawn at the camera offset through drawSprite, not tile by tile.
       * Map 17 is plain black. Other maps draw every entry of visibleIndices.
       */
      public final void drawTiles() {
         switch(this.mapId) {
         case 0:
         case 2:
         case 6:
         case 7:
         case 8:
         case 10:
         case 13:
         case 64:
         case 78:
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            GameRenderer.game.drawSprite(0, 0, 240, 320, PlayerCharacter.cameraX, PlayerCharacter.cameraY, GameRenderer.game.images[0]);
            return;
         case 17:
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
            return;
         default:
            // Each entry of visibleIndices is drawn, including slots past the last tile found by
            // the latest rebuild, which keep earlier values.
            for(int i = 0; i < this.visibleIndices.length; ++i) {
               this.map.draw(GameRenderer.game, GameRenderer.game.images[0], this.visibleIndices[i]);
            }
         }
      }
   }
}

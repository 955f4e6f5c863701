/*
 * Runs a vertically scrolling shooter on a 176 x 208 full-screen canvas: a thread calls update
 * about 18 times a second, and update advances a state machine keyed on state, then repaints and
 * waits for paint to finish. Game objects live in three fixed pools of int records (enemies,
 * playerShots, bullets) that spawnSprite fills and the update methods step, with positions in
 * thousandths of a pixel. The map is scrolled by scroll, which redraws only the newly exposed tile
 * row or column into a back buffer and spawns the map objects of each new top row. Screen changes
 * go through a closing and opening black-bar transition; levels, images and music are loaded at
 * the moment the bars meet. The chosen language, the score table and a saved game persist in a
 * three-record store read by the constructor and written by saveRecords.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Extends the vendor full-screen canvas, so KEY_SOFTKEY1 and KEY_SOFTKEY2 arrive as key codes; run
 * is the loop body a thread executes while gameThread points at it.
 */
class GameCanvas extends FullCanvas implements Runnable {
   /**
    * Image slots indexed by the [3] field of pool records; loadSprites fills the fixed slots and
    * loadLevelSprites swaps the per-stage ones, nulling those a stage does not use.
    */
   static Image[] sprites;
   /**
    * Tile sheet of the current stage, 16 px cells side by side; drawScreenEdge shows tile t by
    * clipping to one cell and drawing the sheet shifted left by t * 16.
    */
   static Image icons;
   /**
    * Strip of 8 px wide digit cells for '0' to '9', read by drawNumber.
    */
   static Image numberFont;
   /**
    * 192 x 224 map buffer, one tile wider and taller than the 176 x 208 screen, so paint can blit
    * it at a 0 to -15 pixel offset without a gap; scroll redraws only its newly exposed edges.
    */
   static Image backBuffer;
   static Graphics backGraphics;
   static DirectGraphics directBuffer;
   /**
    * Last key code and its game action. keyReleased clears both, so while a key is held they stay
    * set and gameplay reads them every frame, whereas menu branches clear gameAction themselves to
    * act once per press.
    */
   static int lastKey;
   static int gameAction;
   /**
    * Target frames per second; run turns it into a per-frame time budget.
    */
   static int frameRate = 18;
   /**
    * Horizontally mirrored copy of icons; with 40 cells per row, tile t sits at column 39 - t
    * there, which is how drawScreenEdge indexes it for cells whose object byte is negative.
    */
   Image flippedTileSheet;
   static AIMS midlet;
   /**
    * Loop counter shared by drawScreenEdge and drawNumber.
    */
   static int drawOffset = 0;
   /**
    * Slot of the player in enemies. initLevel spawns it from the end of the freshly cleared pool,
    * so it is the last slot, which the smart bomb and the missile target searches leave out.
    */
   static int playerIndex;
   /**
    * Frames left before the next automatic volley; reset to 6 after firing, giving one volley
    * every 7 frames.
    */
   static int fireCooldown = 3;
   /**
    * Scratch values shared by update, paint and the helpers. Their meaning depends on the state
    * (language row, splash brightness, name column, text scroll position), and paint,
    * drawPlayerRing and objectAt overwrite them between updates.
    */
   static int tempX;
   static int tempY;
   static int tempWidth;
   static int tempCount;
   /**
    * Cycles 0 to 6 while a target is marked and holds the 1 to 6 bonus number shown in state 201.
    */
   static int blinkCounter;
   /**
    * Mode that update and paint switch on: 0 language list, 1 splash fade, 10 title menu, 198
    * loading, 199 fly-in, 200 scrolling play, 201 target reached, 202 after a death, 203 boss
    * fight, 204 level cleared, 399 name entry, 400 score table, 500 and 800 text pages, 1000
    * ending.
    */
   public static int state = 0;
   /**
    * Title menu entry 0 to 7 in paint's order: play or new game, continue, sound, music, scores,
    * mission, controls, quit.
    */
   public static int menuCursor = 0;
   /**
    * Spin angle of the rings, advanced by paint.
    */
   static int rotation = 0;
   static int score = 0;
   /**
    * -1 means no game in progress and no saved game; it is also the game-over value state 202
    * tests, and saveRecords writes a saved game only above it.
    */
   static int lives = -1;
   /**
    * Pool of 40 records of 14 ints holding the player, enemies, pickups, boss parts, wrecks and
    * explosions: [0] phase (0 = free slot), [1]/[2] x/y in thousandths of a pixel, [3] sprites
    * index, [4] timer, [5] DirectGraphics transform, [6] anchor, [7] type code choosing the update
    * branch, [8] to [13] per-type data, with [9] usually health and [12] the points awarded (0
    * once destroyed).
    */
   static int[][] enemies;
   /**
    * The player's shots, missiles and their explosions; checkHitEnemies reads this pool to damage
    * enemies.
    */
   static int[][] playerShots;
   /**
    * Enemy projectiles in the same record layout: type 201 aimed shots, 215 straight drops and 11
    * homing missiles, each with [11] as damage to the player.
    */
   static int[][] bullets;
   /**
    * Tile index per map cell, row-major with levelWidth cells per row.
    */
   static byte[] levelTiles;
   /**
    * Object code per map cell, read through getObject and objectAt; a negative byte also makes
    * drawScreenEdge use the mirrored sheet.
    */
   static byte[] levelObjects;
   /**
    * Map size in 16 px cells, set by loadLevel.
    */
   static int levelWidth = 0;
   static int levelHeight = 0;
   /**
    * Level 0 to 8; map file "map" + levelIndex, image stage levelIndex / 3 + 1.
    */
   static int levelIndex = 0;
   /**
    * Map cell at the top-left of the back buffer, derived from the camera by scroll.
    */
   static int tileOffsetX = 0;
   static int tileOffsetY = 0;
   /**
    * Tile offsets seen by the previous scroll call; a difference triggers drawing one new edge.
    */
   static int prevTileX = 0;
   static int prevTileY = 0;
   /**
    * Top-left of the view in map coordinates, in thousandths of a pixel like every sprite
    * position.
    */
   static int cameraX;
   static int cameraY;
   /**
    * Sub-tile shift, 0 to -15 px, at which paint blits the back buffer.
    */
   static int pixelOffsetX;
   static int pixelOffsetY;
   /**
    * Results of computeDirection, passed through fields rather than returned; dirX/dirY have their
    * longer axis at ±1000.
    */
   static int dirX = 0;
   static int dirY = 0;
   static int dirCode = 0;
   static int dirIndex = 0;
   static int dirAngle = 0;
   static int spareCount = 3;
   static boolean musicOn = true;
   static boolean sfxOn = true;
   /**
    * Arrow offset on the title menu, 0 to 8.
    */
   static int blinkOffset = 0;
   static int explosionTimer = 2;
   public static Thread gameThread;
   /**
    * Smart bomb centre in screen pixels and its radius; radius 0 means none is active.
    */
   static int explosionX;
   static int explosionY;
   static int explosionRadius;
   /**
    * Camera climb per frame, raised, lowered and stopped by update, updatePlayer and
    * spawnEntities.
    */
   static int scrollSpeed = 1000;
   static Font font;
   static int missileLifetime = 50;
   /**
    * Top-left of the marked target area in thousandths of a pixel, and whether a target is
    * currently marked.
    */
   static int targetX = 0;
   static int targetY = 0;
   static boolean targetMarked = false;
   static Random random;
   /**
    * transitionOffset is the height in pixels of each black bar, transitionStep its change per
    * frame (positive closing, negative opening, 0 idle), and nextState the state entered when the
    * bars meet.
    */
   static int transitionOffset;
   static int nextState;
   static int transitionStep;
   /**
    * Parallel lists of names and scores, highest first, kept to at most six entries.
    */
   static Vector highScoreNames;
   static Vector highScores;
   /**
    * Eight-letter name edited in state 399.
    */
   static StringBuffer nameBuffer;
   /**
    * Language names shown in state 0; set to null once a language is chosen.
    */
   static String[] menuItems;
   /**
    * Holds record 1 language byte, record 2 score table and record 3 saved game.
    */
   RecordStore recordStore;
   /**
    * Number of forward shots per volley, 1 to 3.
    */
   static byte weaponLevel = 1;
   /**
    * Missile and smart bomb stocks shown on the HUD.
    */
   static byte missileCount;
   static byte bombCount;
   /**
    * Texts filled by loadLanguage in file order; null until a language is loaded.
    */
   static String loadingText;
   static String levelPrefix;
   static String levelHint;
   static String bonusTitle;
   static String bonusLine;
   static String bonusSuffix;
   static String footerText;
   static String retryText;
   static String gameOverLine1;
   static String gameOverLine2;
   static String scoreLabel;
   static String levelClearLine1;
   static String levelClearLine2;
   static String scoreCaption;
   static String playLabel;
   static String continueLabel;
   static String soundLabel;
   static String musicLabel;
   static String onText;
   static String offText;
   static String hiscoreLabel;
   static String missionLabel;
   static String controlsLabel;
   static String quitLabel;
   static String nameEntryTitle;
   static String enterNameLabel;
   static String hiscoreTitle;
   static String missionTitle;
   static String controlsTitle;
   static String creditsFooter;
   static String hintFooter;
   static String targetMessage;
   static String savedGameBanner;
   static String newGameLabel;
   /**
    * Letters the name entry cycles through with UP and DOWN.
    */
   static String charset;
   /**
    * Multi-line texts whose lines each end with '%'.
    */
   static String missionText;
   static String controlsText;
   static String endingText;
   /**
    * Looping MIDI players created in the constructor; currentMusic points at the stage tune picked
    * by loadLevelSprites.
    */
   static Player titleMusic;
   static Player currentMusic;
   static Player bossMusic;
   static Player stage1Music;
   static Player stage2Music;
   static Player stage3Music;

   /**
    * Builds the buffers, pools and font, then either prepares the language list (empty store) or
    * restores language, scores and any saved game, and finally creates the music players. Every
    * failure is caught and leaves the affected data at its defaults.
    */
   public GameCanvas(AIMS aims) {
      highScoreNames = new Vector();
      highScores = new Vector();
      nameBuffer = new StringBuffer("AAAAAAAA");
      // Must run before state 1 starts, since the splash draws sprites[0].
      this.loadSprites();
      backBuffer = Image.createImage(192, 224);
      backGraphics = backBuffer.getGraphics();
      directBuffer = DirectUtils.getDirectGraphics(backGraphics);
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      backGraphics.setFont(font);
      // Fixed pools of 40, 30 and 40 records; spawnSprite fails when a pool has no free slot.
      enemies = new int[40][14];
      playerShots = new int[30][14];
      bullets = new int[40][14];
      midlet = aims;
      random = new Random();

      try {
         // The store is created if absent; its three records are added in order when the language
         // is first chosen in state 0.
         this.recordStore = RecordStore.openRecordStore("AIMS", true);
         // No records means first start: the language list of state 0 is shown, state's initial
         // value.
         if (this.recordStore.getNumRecords() < 1) {
            Vector languages = new Vector();

            try {
               int index = 0;

               // reads the name of every language file until one is missing
               while(true) {
                  DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/LANG" + index + ".JUTF"));
                  languages.addElement(stream.readUTF());
                  stream.close();
                  ++index;
               }
            } catch (Exception e) {
               // Reaching here is the normal end of the loop, since the first missing file throws.
               // Names go into the list in file order, so a row's index is the language number
               // passed to loadLanguage.
               menuItems = new String[languages.size()];

               for(int i = 0; i < languages.size(); ++i) {
                  menuItems[i] = (String)languages.elementAt(i);
               }

               languages.removeAllElements();
               // tempX is first the size of the placeholder score table, six entries of "..." and
               // 0, then reset to 0 as the highlighted row of the language list.
               tempX = 6;

               for(int i = 0; i < tempX; ++i) {
                  highScoreNames.addElement("...");
                  highScores.addElement(new Integer(0));
               }

               tempX = 0;
            }
         } else {
            // Record 1 holds the chosen language as one byte.
            byte[] record = this.recordStore.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            this.loadLanguage(stream.readByte());
            stream.close();
            // Goes straight to the splash, starting at brightness 255.
            state = 1;
            tempX = 255;
            // An empty record reads back as null, so an empty score table or absent saved game
            // skips its block.
            if ((record = this.recordStore.getRecord(2)) != null) {
               stream = new DataInputStream(new ByteArrayInputStream(record));

               try {
                  // Name and score pairs are read until the stream runs out; the exception from
                  // the end of data closes the loop.
                  while(true) {
                     highScoreNames.addElement(stream.readUTF());
                     highScores.addElement(new Integer(stream.readInt()));
                  }
               } catch (Exception e) {
                  stream.close();
               }
            }

            if ((record = this.recordStore.getRecord(3)) != null) {
               stream = new DataInputStream(new ByteArrayInputStream(record));
               // Same field order as saveRecords writes; a saved game starts the title menu on
               // continue.
               levelIndex = stream.readInt();
               lives = stream.readInt();
               score = stream.readInt();
               weaponLevel = stream.readByte();
               missileCount = stream.readByte();
               bombCount = stream.readByte();
               menuCursor = 1;
            }
         }
      } catch (Exception e) {
      }

      try {
         // Each tune is realized up front, loops without end (-1) and plays at volume 50; if one
         // fails, the players after it stay null.
         titleMusic = Manager.createPlayer(this.getClass().getResourceAsStream("aims-titel.MID"), "audio/midi");
         titleMusic.realize();
         titleMusic.setLoopCount(-1);
         ((VolumeControl)titleMusic.getControl("VolumeControl")).setLevel(50);
         bossMusic = Manager.createPlayer(this.getClass().getResourceAsStream("aims-endboss.MID"), "audio/midi");
         bossMusic.realize();
         bossMusic.setLoopCount(-1);
         ((VolumeControl)bossMusic.getControl("VolumeControl")).setLevel(50);
         stage1Music = Manager.createPlayer(this.getClass().getResourceAsStream("1.MID"), "audio/midi");
         stage1Music.realize();
         stage1Music.setLoopCount(-1);
         ((VolumeControl)stage1Music.getControl("VolumeControl")).setLevel(50);
         stage2Music = Manager.createPlayer(this.getClass().getResourceAsStream("2.MID"), "audio/midi");
         stage2Music.realize();
         stage2Music.setLoopCount(-1);
         ((VolumeControl)stage2Music.getControl("VolumeControl")).setLevel(50);
         stage3Music = Manager.createPlayer(this.getClass().getResourceAsStream("3.MID"), "audio/midi");
         stage3Music.realize();
         stage3Music.setLoopCount(-1);
         ((VolumeControl)stage3Music.getControl("VolumeControl")).setLevel(50);
         // The stage 1 tune is preselected as the current music.
         currentMusic = stage1Music;
      } catch (Exception e) {
      }
   }

   /**
    * Only the latest key is tracked: a second key pressed while one is held replaces it, and
    * releasing either key clears both.
    */
   protected void keyPressed(int keyCode) {
      // both soft keys count as fire
      if (keyCode != KEY_SOFTKEY1 && keyCode != KEY_SOFTKEY2) {
         gameAction = this.getGameAction(keyCode);
      } else {
         gameAction = FIRE;
      }

      lastKey = keyCode;
   }

   protected void keyReleased(int keyCode) {
      gameAction = lastKey = 0;
   }

   /**
    * Each pass runs one update, which also repaints, then sleeps for the rest of the frame.
    * Setting gameThread to any other value ends the loop after the current frame.
    */
   public void run() {
      Thread current = Thread.currentThread();
      // 1000 / 18 = 55 ms per frame.
      int frameTime = 1000 / frameRate;

      while(gameThread == current) {
         long start = System.currentTimeMillis();

         // An exception inside one update is dropped so the loop keeps running.
         try {
            this.update();
         } catch (Exception e) {
         }

         this.frameDelay(current, start, frameTime);
      }

   }

   /**
    * Writes records 2 and 3, then closes the store, so it must be the last store operation; record
    * 1 is left as is. Any failure aborts the remaining writes silently.
    */
   public void saveRecords() {
      try {
         byte[] data;
         // An empty table is stored as an empty record, which the constructor reads back as null.
         if (highScoreNames.size() != 0) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            for(int i = 0; i < highScoreNames.size(); ++i) {
               out.writeUTF((String)highScoreNames.elementAt(i));
               out.writeInt(((Integer)highScores.elementAt(i)).intValue());
            }

            out.close();
            data = bytes.toByteArray();
            this.recordStore.setRecord(2, data, 0, data.length);
            bytes.close();
         } else {
            this.recordStore.setRecord(2, null, 0, 0);
         }

         // A game is saved only while lives is 0 or more; at -1 the saved game record is emptied.
         if (lives > -1) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(levelIndex);
            out.writeInt(lives);
            out.writeInt(score);
            out.writeByte(weaponLevel);
            out.writeByte(missileCount);
            out.writeByte(bombCount);
            out.close();
            data = bytes.toByteArray();
            this.recordStore.setRecord(3, data, 0, data.length);
            bytes.close();
         } else {
            this.recordStore.setRecord(3, null, 0, 0);
         }

         this.recordStore.closeRecordStore();
      } catch (Exception e) {
      }

   }

   /**
    * Reads the language file's strings in a fixed order into the static texts. The first string is
    * the language name listed in state 0 and is skipped here. A short or missing file leaves the
    * texts after the failure point unchanged.
    */
   void loadLanguage(int language) {
      try {
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/LANG" + language + ".JUTF"));
         stream.readUTF();
         loadingText = stream.readUTF();
         levelPrefix = stream.readUTF();
         levelHint = stream.readUTF();
         bonusTitle = stream.readUTF();
         bonusLine = stream.readUTF();
         bonusSuffix = stream.readUTF();
         footerText = stream.readUTF();
         retryText = stream.readUTF();
         gameOverLine1 = stream.readUTF();
         gameOverLine2 = stream.readUTF();
         scoreLabel = stream.readUTF();
         levelClearLine1 = stream.readUTF();
         levelClearLine2 = stream.readUTF();
         scoreCaption = stream.readUTF();
         playLabel = stream.readUTF();
         continueLabel = stream.readUTF();
         soundLabel = stream.readUTF();
         musicLabel = stream.readUTF();
         onText = stream.readUTF();
         offText = stream.readUTF();
         hiscoreLabel = stream.readUTF();
         missionLabel = stream.readUTF();
         controlsLabel = stream.readUTF();
         quitLabel = stream.readUTF();
         nameEntryTitle = stream.readUTF();
         enterNameLabel = stream.readUTF();
         hiscoreTitle = stream.readUTF();
         missionTitle = stream.readUTF();
         controlsTitle = stream.readUTF();
         hintFooter = stream.readUTF();
         creditsFooter = stream.readUTF();
         targetMessage = stream.readUTF();
         savedGameBanner = stream.readUTF();
         newGameLabel = stream.readUTF();
         charset = stream.readUTF();
         missionText = stream.readUTF();
         controlsText = stream.readUTF();
         endingText = stream.readUTF();
         stream.close();
      } catch (Exception e) {
      }

   }

   /**
    * One frame of logic. While a transition runs only the bars move, and the setup for the next
    * screen happens once, on the frame the bars meet. Otherwise the current state handles input
    * and steps the pools. The method ends by repainting and waiting for paint, so paint always
    * sees this frame's values.
    */
   public void update() {
      // Closing phase: bars grow by transitionStep, 7 px per frame, until they reach 104, half the
      // 208 px height, which takes 15 frames.
      if (transitionStep != 0) {
         if (transitionStep > 0) {
            transitionOffset += transitionStep;
            if (transitionOffset > 104) {
               transitionOffset = 104;
               switch(nextState) {
               case 10:
                  this.playMusic(titleMusic, true);
                  break;
               case 199:
                  // From the menu the map is already loaded, so only the stage images load, under
                  // a loading screen painted at once by repaint and serviceRepaints.
                  if (state == 10) {
                     state = 198;
                     this.repaint();
                     this.serviceRepaints();
                     this.loadLevelSprites(levelIndex / 3 + 1);
                  } else if (state == 204) {
                     state = 198;
                     this.repaint();
                     this.serviceRepaints();
                     this.loadLevel("map" + levelIndex + ".NOK");
                     if (levelIndex % 3 == 0) {
                        this.loadLevelSprites(levelIndex / 3 + 1);
                     }
                  } else if (state == 202) {
                     this.playMusic(currentMusic, true);
                  }

                  // Every path into state 199 rebuilds the pools and camera from the map here.
                  this.resetLevel();
                  break;
               case 200:
                  this.playMusic(currentMusic, true);
                  break;
               case 203:
                  this.playMusic(bossMusic, false);
                  break;
               case 399:
                  tempX = 0;
                  // The charset index starts at the letter in the first column, so up and down
                  // step from it.
                  tempY = charset.indexOf(nameBuffer.charAt(0));
                  menuCursor = 0;
                  break;
               case 500:
               case 800:
                  // Text pages start with the first line at y 25 and the end-of-text marker at the
                  // bottom edge; paint moves tempY afterwards.
                  tempX = 25;
                  tempY = 208;
                  break;
               case 9999:
                  // Leaves without touching state or repainting.
                  midlet.destroyApp(false);
                  return;
               default:
                  break;
               }

               // The state switches behind the closed bars and the step is negated, so the
               // following frames open them.
               state = nextState;
               transitionStep = -transitionStep;
            }
         } else {
            // Opening phase: the bars shrink until gone, ending the transition.
            transitionOffset += transitionStep;
            if (transitionOffset <= 0) {
               state = nextState;
               transitionStep = 0;
            }
         }

         // Input arriving during a transition is dropped.
         gameAction = 0;
      } else {
         switch(state) {
         // Language list: UP and DOWN wrap over the rows; FIRE loads that language and adds the
         // three records with the chosen index in record 1, so later starts skip this screen.
         case 0:
            switch(gameAction) {
            case UP:
               --tempX;
               if (tempX < 0) {
                  tempX = menuItems.length - 1;
               }
               break;
            case DOWN:
               ++tempX;
               if (tempX >= menuItems.length) {
                  tempX = 0;
               }
               break;
            case FIRE:
               this.loadLanguage(tempX);

               try {
                  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                  DataOutputStream out = new DataOutputStream(bytes);
                  out.writeByte(tempX);
                  out.close();
                  byte[] data = bytes.toByteArray();
                  this.recordStore.addRecord(data, 0, data.length);
                  // Empty records 2 and 3 reserve the ids that saveRecords overwrites with
                  // setRecord.
                  this.recordStore.addRecord(null, 0, 0);
                  this.recordStore.addRecord(null, 0, 0);
               } catch (Exception e) {
               }
               state = 1;
               tempX = 255;
               menuItems = null;
               break;
            default:
               break;
            }

            // Clearing both makes a held key act once.
            gameAction = lastKey = 0;
            break;
         case 1:
            // Splash in four phases of 11 frames each, phase in tempY and frame count in
            // tempWidth: 0 fades a full-screen fill from 255 down by 25 per frame to 5, 1 draws
            // sprites[0] centred on a square brightening from 0 to 250, 2 holds, 3 fades it back
            // down. Drawing goes into backBuffer, which paint shows in state 1.
            switch(tempY) {
            case 0:
               backGraphics.setColor(tempX, tempX, tempX);
               backGraphics.fillRect(0, 0, 176, 208);
               tempX -= 25;
               ++tempWidth;
               if (tempWidth == 11) {
                  tempWidth = 0;
                  tempX = 0;
                  tempY = 1;
               }
               break;
            case 1:
               backGraphics.setColor(tempX, tempX, tempX);
               backGraphics.fillRect((176 - sprites[0].getWidth()) / 2, (208 - sprites[0].getHeight()) / 2, sprites[0].getWidth(), sprites[0].getHeight());
               backGraphics.drawImage(sprites[0], (176 - sprites[0].getWidth()) / 2, (208 - sprites[0].getHeight()) / 2, 20);
               ++tempWidth;
               tempX += 25;
               if (tempWidth == 11) {
                  tempWidth = 0;
                  tempX = 255;
                  tempY = 2;
               }
               break;
            case 2:
               ++tempWidth;
               if (tempWidth == 11) {
                  tempY = 3;
                  tempWidth = 0;
               }
               break;
            case 3:
               backGraphics.setColor(tempX, tempX, tempX);
               backGraphics.fillRect((176 - sprites[0].getWidth()) / 2, (208 - sprites[0].getHeight()) / 2, sprites[0].getWidth(), sprites[0].getHeight());
               backGraphics.drawImage(sprites[0], (176 - sprites[0].getWidth()) / 2, (208 - sprites[0].getHeight()) / 2, 20);
               ++tempWidth;
               tempX -= 25;
               if (tempWidth == 11) {
                  tempWidth = 0;
                  tempX = 255;
                  tempY = 2;

                  try {
                     sprites[0] = null;
                     // Slot 0 is reloaded with the image that paint tiles in 32 px steps behind
                     // the name, score and text pages.
                     sprites[0] = Image.createImage("/kachel.png");
                  } catch (Exception e) {
                  }

                  state = 10;
                  this.playMusic(titleMusic, true);
               }
               break;
            default:
               break;
            }
            break;
         case 10:
            // FIRE acts on the entry under menuCursor, mostly by starting a transition to its
            // screen; LEFT and RIGHT are handled after this switch.
            switch(menuCursor) {
            case 0:
               if (gameAction == FIRE) {
                  nextState = 199;
                  // New game: fresh lives, score and weapons, and the first map is read now so the
                  // state 199 setup only has to load images.
                  levelIndex = 0;
                  lives = 3;
                  missileCount = bombCount = 0;
                  weaponLevel = 1;
                  transitionStep = 7;
                  score = 0;
                  gameAction = 0;
                  this.loadLevel("map" + levelIndex + ".NOK");
               }
               break;
            case 1:
               if (gameAction == FIRE) {
                  // levelTiles is non-null once a map has been loaded this session, for example
                  // after pausing back to the menu, and the game resumes in place; after a cold
                  // start the saved levelIndex map is loaded and the level restarts from the
                  // fly-in.
                  if (levelTiles != null) {
                     nextState = 200;
                     // A boss still in the pool means its fight goes on in state 203.
                     for(int i = 0; i < enemies.length; ++i) {
                        if (enemies[i][0] != 0 && enemies[i][7] >= 1000) {
                           nextState = 203;
                        }
                     }

                     transitionStep = 7;
                     gameAction = 0;
                  } else {
                     nextState = 199;
                     transitionStep = 7;
                     gameAction = 0;
                     this.loadLevel("map" + levelIndex + ".NOK");
                  }
               }
               break;
            case 2:
               if (gameAction == FIRE) {
                  sfxOn = !sfxOn;
                  gameAction = 0;
               }
               break;
            case 3:
               if (gameAction == FIRE) {
                  // Music off stops and frees the title tune at once; on restarts it through
                  // playMusic.
                  musicOn = !musicOn;
                  if (!musicOn) {
                     try {
                        titleMusic.stop();
                        titleMusic.deallocate();
                     } catch (Exception e) {
                     }
                  } else {
                     this.playMusic(titleMusic, true);
                  }

                  gameAction = 0;
               }
               break;
            case 4:
               if (gameAction == FIRE) {
                  nextState = 400;
                  transitionStep = 7;
                  gameAction = 0;
               }
               break;
            case 5:
               if (gameAction == FIRE) {
                  nextState = 500;
                  gameAction = 0;
                  transitionStep = 7;
               }
               break;
            case 6:
               if (gameAction == FIRE) {
                  nextState = 800;
                  gameAction = 0;
                  transitionStep = 7;
               }
               break;
            case 7:
               if (gameAction == FIRE) {
                  gameAction = 0;
                  nextState = 9999;
                  transitionStep = 7;
               }
               break;
            default:
               break;
            }

            // The offset runs 0 to 8 and snaps back to 0, so the two arrows beside the label creep
            // inward and jump back.
            if (blinkOffset <= 8) {
               if (blinkOffset == 8) {
                  blinkOffset = 0;
               } else {
                  ++blinkOffset;
               }
            }

            // entry 1 (continue) is skipped without a saved game, entry 2 is always skipped
            if (gameAction == RIGHT) {
               if (menuCursor == 7) {
                  menuCursor = 0;
               } else {
                  ++menuCursor;
               }

               if (menuCursor == 1 && lives < 0) {
                  ++menuCursor;
               }

               if (menuCursor == 2) {
                  ++menuCursor;
               }

               gameAction = 0;
            }

            if (gameAction == LEFT) {
               if (menuCursor == 0) {
                  menuCursor = 7;
               } else {
                  --menuCursor;
               }

               if (menuCursor == 2) {
                  --menuCursor;
               }

               if (menuCursor == 1 && lives < 0) {
                  --menuCursor;
               }

               gameAction = 0;
            }
            break;
         case 199:
            this.scroll(1, scrollSpeed);
            // Fly-in: the player starts 224 px below the top of the view (see initLevel) and
            // climbs 5 px per frame while the camera climbs scrollSpeed, until it is within 156 px
            // of the top.
            if (enemies[playerIndex][2] - 156000 > cameraY) {
               enemies[playerIndex][2] -= 5000;
            } else {
               state = 200;
            }

            // Enemies, shots and bullets keep moving during the fly-in, but the player neither
            // steers nor fires.
            this.updateEnemies();
            this.updatePlayerShots();
            this.updateBullets();
            break;
         case 200:
            // Soft key 2 returns to the menu with the cursor on continue; the level stays in
            // memory, so continue resumes here.
            if (lastKey == KEY_SOFTKEY2) {
               nextState = 10;
               transitionStep = 7;
               menuCursor = 1;
               gameAction = 0;
               lastKey = 0;
            }

            this.scroll(1, scrollSpeed);
            this.updatePlayer();
            this.updateEnemies();
            this.updatePlayerShots();
            this.updateBullets();
            // Without a marked target the speed recovers by 4 per frame toward 1000: after
            // updatePlayer drops it to 500 this same frame makes it 504, and 124 more frames bring
            // it back to 1000. With a target marked it brakes by 4 per frame, 250 frames from full
            // speed to a stop, then the mark is cleared and the camera speeds up again.
            if (!targetMarked) {
               // scrollSpeed is in thousandths of a pixel per frame: 1000 is one pixel per frame.
               if (scrollSpeed < 1000) {
                  scrollSpeed += 4;
               } else {
                  scrollSpeed = 1000;
               }
            } else {
               // blinkCounter cycles 0 to 6; paint alternates the target text and the corner marks
               // on it.
               if (++blinkCounter > 6) {
                  blinkCounter = 0;
               }

               if (scrollSpeed > 0) {
                  scrollSpeed -= 4;
               } else {
                  scrollSpeed = 0;
                  targetMarked = false;
               }
            }
            break;
         case 201:
            // Shown after a target is reached: the player is held at full health (20) and does not
            // move, FIRE returns to play and soft key 2 to the menu.
            if (lastKey == KEY_SOFTKEY2) {
               nextState = 10;
               transitionStep = 7;
               menuCursor = 1;
               gameAction = 0;
               lastKey = 0;
            }

            if (gameAction == FIRE) {
               state = 200;
               lastKey = 0;
               gameAction = 0;
            }

            enemies[playerIndex][9] = 20;
            this.updateEnemies();
            this.updatePlayerShots();
            this.updateBullets();
            break;
         // After a death the camera keeps drifting while slowing by 7 per frame. FIRE either
         // retries the level with basic weapons (lives 0 or more) or ends the game: name entry if
         // the table has fewer than 6 entries and the score is positive, or if the score beats the
         // lowest entry, otherwise the menu.
         case 202:
            this.scroll(1, scrollSpeed);
            if (gameAction == FIRE) {
               if (lives < 0) {
                  if (highScores.size() < 6 && score > 0) {
                     nextState = 399;
                  } else if (((Integer)highScores.elementAt(highScores.size() - 1)).intValue() >= score || score <= 0) {
                     nextState = 10;
                  } else {
                     nextState = 399;
                     tempX = 0;
                  }

                  transitionStep = 7;
                  menuCursor = 0;
                  scrollSpeed = 1000;
               } else {
                  bombCount = missileCount = 0;
                  weaponLevel = 1;
                  scrollSpeed = 1000;
                  nextState = 199;
                  transitionStep = 7;
               }

               lastKey = 0;
               gameAction = 0;
            } else {
               this.updateEnemies();
               this.updatePlayerShots();
               this.updateBullets();
               if (scrollSpeed > 0) {
                  scrollSpeed -= 7;
               }
            }
            break;
         // Boss fight: no scrolling, since spawnEntities set scrollSpeed to 0; the boss code in
         // updateEnemies ends the fight by setting state 204.
         case 203:
            if (lastKey == KEY_SOFTKEY2) {
               nextState = 10;
               transitionStep = 7;
               menuCursor = 1;
               gameAction = 0;
               lastKey = 0;
            }

            this.updatePlayer();
            this.updateEnemies();
            this.updatePlayerShots();
            this.updateBullets();
            break;
         // Level cleared: enemies are frozen while the player can still move and fire. FIRE
         // advances levelIndex, and the clear that makes it 9 leads to the ending.
         case 204:
            if (gameAction == FIRE) {
               if (++levelIndex < 9) {
                  nextState = 199;
               } else {
                  nextState = 1000;
               }

               transitionStep = 7;
               gameAction = 0;
            } else {
               // Other input is discarded each frame so only FIRE counts.
               gameAction = 0;
               lastKey = 0;
            }

            this.updatePlayer();
            this.updatePlayerShots();
            this.updateBullets();
            break;
         case 399:
            // tempX is the column in nameBuffer and tempY the index of that column's letter in
            // charset; UP and DOWN cycle the letter with wrap-around, LEFT and RIGHT move the
            // column and look up the index of the letter already there.
            switch(gameAction) {
            case UP:
               --tempY;
               if (tempY < 0) {
                  tempY = charset.length() - 1;
               }

               nameBuffer.setCharAt(tempX, charset.charAt(tempY));
               break;
            case LEFT:
               --tempX;
               if (tempX < 0) {
                  tempX = nameBuffer.length() - 1;
               }

               // If that letter is not in charset, tempY keeps its previous value.
               tempCount = nameBuffer.charAt(tempX);

               for(int i = 0; i < charset.length(); ++i) {
                  if (charset.charAt(i) == tempCount) {
                     tempY = i;
                     break;
                  }
               }
               break;
            case RIGHT:
               ++tempX;
               if (tempX >= nameBuffer.length()) {
                  tempX = 0;
               }

               tempCount = nameBuffer.charAt(tempX);

               for(int i = 0; i < charset.length(); ++i) {
                  if (charset.charAt(i) == tempCount) {
                     tempY = i;
                     break;
                  }
               }
               break;
            case DOWN:
               ++tempY;
               if (tempY >= charset.length()) {
                  tempY = 0;
               }

               nameBuffer.setCharAt(tempX, charset.charAt(tempY));
               break;
            case FIRE:
               // Counts the entries scoring at least as much, so the new name goes below equal
               // scores. Example: table 500, 300, 300, 100, 50, 0 with score 300 gives position 3,
               // and the seventh entry (0) is then dropped.
               tempCount = 0;
               if (highScores.size() != 0) {
                  for(int i = 0; i < highScores.size() && ((Integer)highScores.elementAt(i)).intValue() >= score; ++i) {
                     ++tempCount;
                  }

                  highScoreNames.insertElementAt(nameBuffer.toString(), tempCount);
                  highScores.insertElementAt(new Integer(score), tempCount);
                  if (highScoreNames.size() == 7) {
                     highScoreNames.removeElementAt(6);
                     highScores.removeElementAt(6);
                  }
               } else {
                  highScoreNames.addElement(nameBuffer.toString());
                  highScores.addElement(new Integer(score));
               }

               score = 0;
               nextState = 400;
               transitionStep = 7;
               gameAction = 0;
               break;
            default:
               break;
            }
            break;
         case 400:
            // Score table: FIRE returns to the menu.
            if (gameAction == FIRE) {
               nextState = 10;
               transitionStep = 7;
               gameAction = 0;
            }
            break;
         case 500:
         case 800:
            // tempX is the y of the first text line and tempY, written by paint, the y just below
            // the last line drawn. UP scrolls back one line while the text sits above y 25; DOWN
            // scrolls on while the last line still ends below the screen.
            switch(gameAction) {
            case UP:
               if (tempX < 25) {
                  tempX += font.getHeight();
               }
               break;
            case DOWN:
               if (tempY + font.getHeight() > 208) {
                  tempX -= font.getHeight();
               }
               break;
            case FIRE:
               nextState = 10;
               gameAction = 0;
               transitionStep = 7;
               break;
            default:
               break;
            }
            break;
         case 1000:
            // Any key leaves the ending for name entry, and lives -1 marks the game finished, so
            // saveRecords empties the saved game.
            if (lastKey != 0) {
               nextState = 399;
               lives = -1;
               transitionStep = 7;
            }
            break;
         default:
            break;
         }
      }

      this.repaint();
      // serviceRepaints returns only after paint has run, keeping drawing in step with this
      // thread.
      this.serviceRepaints();
   }

   /**
    * Draws the current state. The map comes from backBuffer blitted at the sub-tile offset,
    * sprites from the pools and texts from the loaded language. During a transition drawing is
    * clipped to the band between the bars, and the bars are drawn last.
    */
   public void paint(Graphics g) {
      g.setClip(0, 0, 176, 208);
      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      // 45 degrees per paint, a full turn every 8 frames.
      rotation += 45;
      rotation %= 360;
      if (transitionStep != 0) {
         // Example: offset 30 leaves rows 30 to 177 visible.
         g.setClip(0, transitionOffset, 176, 208 - transitionOffset * 2);
      }

      switch(state) {
      case 0: {
         g.setFont(font);
         int lineHeight = font.getHeight();
         // Centres the list vertically; the highlighted row is red (0xFF0000), the others black.
         int top = (208 - lineHeight * menuItems.length) / 2;

         for(int i = 0; i < menuItems.length; ++i) {
            if (tempX == i) {
               g.setColor(16711680);
            } else {
               g.setColor(0);
            }

            g.drawString(menuItems[i], 88, top + i * lineHeight, 17);
         }
         break;
      }
      case 1:
         g.drawImage(backBuffer, pixelOffsetX, pixelOffsetY, 20);
         break;
      case 10: {
         g.drawImage(sprites[1], 0, 0, 20);
         // Only the logo is drawn while the bars move.
         if (transitionStep != 0) {
            break;
         }

         g.setFont(font);
         // A running or saved game adds a banner and relabels entry 0 as a new game.
         if (lives >= 0) {
            g.setColor(16777215);
            g.drawString(savedGameBanner, 88, 144, 17);
         }

         String label = null;
         switch(menuCursor) {
         case 0:
            if (lives >= 0) {
               label = newGameLabel;
            } else {
               label = playLabel;
            }
            break;
         case 1:
            label = continueLabel;
            break;
         case 2:
            if (!sfxOn) {
               label = soundLabel + offText;
            } else {
               label = soundLabel + onText;
            }
            break;
         case 3:
            if (!musicOn) {
               label = musicLabel + offText;
            } else {
               label = musicLabel + onText;
            }
            break;
         case 4:
            label = hiscoreLabel;
            break;
         case 5:
            label = missionLabel;
            break;
         case 6:
            label = controlsLabel;
            break;
         case 7:
            label = quitLabel;
            break;
         default:
            break;
         }

         // Label centred at y 164 between two arrow images whose x positions follow blinkOffset.
         this.drawOutlinedText(g, label, 88, 164, 17);
         g.drawImage(sprites[53], 8 + blinkOffset, 164 + font.getBaselinePosition() / 2, 3);
         g.drawImage(sprites[52], 168 - blinkOffset, 164 + font.getBaselinePosition() / 2, 3);
         break;
      }
      case 198:
         // Loading screen: the clip is widened to fill the whole screen black, then the transition
         // clip is restored; the closing bar drawing skips this state.
         g.setClip(0, 0, 176, 208);
         g.setColor(0);
         g.fillRect(0, 0, 176, 208);
         g.setColor(16777215);
         g.setFont(font);
         g.drawString(loadingText, 88, 188, 17);
         g.setClip(0, transitionOffset, 176, 208 - transitionOffset * 2);
         break;
      case 199:
         g.drawImage(backBuffer, pixelOffsetX, pixelOffsetY, 20);
         this.drawSprites(dg, g);
         this.drawPlayerRing(g);
         if (transitionStep != 0) {
            break;
         }

         this.drawHud(g);
         g.setFont(font);
         // Level number shown 1-based; anchor 33 puts its bottom at y 102, just above the hint
         // whose top is at y 107.
         this.drawOutlinedText(g, levelPrefix + (levelIndex + 1), 88, 102, 33);
         this.drawOutlinedText(g, levelHint, 88, 107, 17);
         break;
      case 200:
      case 203:
         g.drawImage(backBuffer, pixelOffsetX, pixelOffsetY, 20);
         this.drawSprites(dg, g);
         this.drawPlayerRing(g);
         // A marked target alternates between the target message (blinkCounter 4 to 6) and four 3
         // px marks at the corners of a 20 px square at the target (0 to 3).
         if (targetMarked) {
            if (blinkCounter > 3) {
               g.setFont(font);
               this.drawOutlinedText(g, targetMessage, 88, 52, 17);
            } else {
               // Subtracting the tile offset in pixels and adding the sub-tile shift equals
               // subtracting cameraX / 1000, turning map pixels into screen pixels.
               tempX = -(tileOffsetX * 16) + pixelOffsetX;
               tempY = -(tileOffsetY * 16) + pixelOffsetY;
               g.setColor(16777215);
               g.fillRect(targetX / 1000 + tempX, targetY / 1000 + tempY, 3, 3);
               g.fillRect(targetX / 1000 + tempX + 20, targetY / 1000 + tempY, 3, 3);
               g.fillRect(targetX / 1000 + tempX + 20, targetY / 1000 + tempY + 20, 3, 3);
               g.fillRect(targetX / 1000 + tempX, targetY / 1000 + tempY + 20, 3, 3);
            }
         }

         if (transitionStep == 0) {
            this.drawHud(g);
         }
         break;
      case 201:
         g.drawImage(backBuffer, pixelOffsetX, pixelOffsetY, 20);
         this.drawSprites(dg, g);
         this.drawPlayerRing(g);
         if (transitionStep == 0) {
            this.drawHud(g);
         }

         g.setFont(font);
         // Lines stack upward from the centre one font height apart; blinkCounter is the bonus
         // number 1 to 6 picked on arrival.
         tempX = font.getHeight();
         this.drawOutlinedText(g, bonusTitle, 88, 104 - 2 * tempX, 17);
         this.drawOutlinedText(g, bonusLine, 88, 104 - tempX, 17);
         this.drawOutlinedText(g, blinkCounter + bonusSuffix, 88, 104, 17);
         this.drawOutlinedText(g, footerText, 88, 208 - 2 * tempX, 17);
         break;
      case 202:
         g.drawImage(backBuffer, pixelOffsetX, pixelOffsetY, 20);
         this.drawSprites(dg, g);
         if (transitionStep != 0) {
            break;
         }

         this.drawHud(g);
         g.setFont(font);
         // Lines stack upward from the centre in steps of font height + 2; the footer sits one and
         // a half steps above the bottom.
         tempX = font.getHeight() + 2;
         if (lives >= 0) {
            this.drawOutlinedText(g, retryText, 88, 104 - tempX, 17);
            this.drawOutlinedText(g, footerText, 88, 208 - tempX - tempX / 2, 17);
         } else {
            this.drawOutlinedText(g, gameOverLine1, 88, 104 - tempX * 3, 17);
            this.drawOutlinedText(g, gameOverLine2, 88, 104 - tempX * 2, 17);
            this.drawOutlinedText(g, scoreLabel + score, 88, 104 - tempX, 17);
            this.drawOutlinedText(g, levelPrefix + (levelIndex + 1), 88, 104, 17);
            this.drawOutlinedText(g, footerText, 88, 208 - tempX - tempX / 2, 17);
         }
         break;
      case 204:
         g.drawImage(backBuffer, pixelOffsetX, pixelOffsetY, 20);
         this.drawSprites(dg, g);
         this.drawPlayerRing(g);
         // Results appear only once the bars have opened.
         if (transitionStep == 0) {
            g.setFont(font);
            tempX = font.getHeight() + 2;
            this.drawOutlinedText(g, levelClearLine1, 88, 104 - tempX * 2, 17);
            this.drawOutlinedText(g, levelClearLine2, 88, 104 - tempX, 17);
            this.drawOutlinedText(g, scoreCaption, 88, 104, 17);
            this.drawOutlinedText(g, "" + score, 88, 104 + tempX, 17);
            this.drawOutlinedText(g, footerText, 88, 188, 17);
         }
         break;
      case 399: {
         // tempCount is the running y of the next line, two font heights apart.
         tempCount = 25;

         // Background: slot 0 tiled in 32 px steps.
         for(int x = 0; x < 176; x += 32) {
            for(int y = 0; y < 208; y += 32) {
               g.drawImage(sprites[0], x, y, 20);
            }
         }

         g.setColor(7048803);
         g.fillRect(0, 4, 176, font.getHeight() + 2);
         g.setFont(font);
         this.drawOutlinedText(g, nameEntryTitle, 88, 6, 17);
         if (transitionStep != 0) {
            break;
         }

         g.setColor(16777215);
         g.drawString(scoreCaption, 88, tempCount, 17);
         tempCount += font.getHeight() * 2;
         g.drawString("" + score, 88, tempCount, 17);
         tempCount += font.getHeight() * 2;
         g.drawString(enterNameLabel, 88, tempCount, 17);
         tempCount += font.getHeight() * 2;
         // Letters sit in fixed cells as wide as 'W', centred as if all eight were W, so the
         // cursor arrows can be placed by column.
         tempWidth = (176 - font.stringWidth("WWWWWWWW")) / 2;
         int length = nameBuffer.length();
         int charWidth = font.charWidth('W');

         for(int i = 0; i < length; ++i) {
            g.drawChar(nameBuffer.charAt(i), tempWidth + charWidth * i, tempCount, 20);
         }

         g.drawString(creditsFooter, 175, 207, Graphics.RIGHT | Graphics.BOTTOM);
         // Arrow images turned by 90 degrees through DirectGraphics, above and below the current
         // column.
         dg.drawImage(sprites[52], tempWidth + font.charWidth('W') * tempX, tempCount - font.getHeight() / 2, 6, 90);
         dg.drawImage(sprites[53], tempWidth + font.charWidth('W') * tempX, tempCount + font.getHeight() + font.getHeight() / 2, 6, 90);
         break;
      }
      case 400: {
         tempCount = 25;

         for(int x = 0; x < 176; x += 32) {
            for(int y = 0; y < 208; y += 32) {
               g.drawImage(sprites[0], x, y, 20);
            }
         }

         g.setColor(7048803);
         g.fillRect(0, 4, 176, font.getHeight() + 2);
         g.setFont(font);
         this.drawOutlinedText(g, hiscoreTitle, 88, 6, 17);
         if (transitionStep != 0) {
            break;
         }

         int rowHeight = font.getHeight() + 4;

         for(int i = 0; i < highScoreNames.size(); ++i) {
            // Numbered rows with the name on the left and the score right-aligned at x 171.
            g.drawString((i + 1) + " " + highScoreNames.elementAt(i), 5, tempCount + i * rowHeight, Graphics.LEFT | Graphics.TOP);
            g.drawString(highScores.elementAt(i).toString(), 171, tempCount + i * rowHeight, Graphics.RIGHT | Graphics.TOP);
         }

         g.drawString(creditsFooter, 175, 207, Graphics.RIGHT | Graphics.BOTTOM);
         break;
      }
      case 500:
      case 800: {
         for(int x = 0; x < 176; x += 32) {
            for(int y = 0; y < 208; y += 32) {
               g.drawImage(sprites[0], x, y, 20);
            }
         }

         g.setColor(7048803);
         g.fillRect(0, 4, 176, font.getHeight() + 2);
         g.setFont(font);
         String title;
         if (state == 500) {
            title = missionTitle;
         } else {
            title = controlsTitle;
         }

         this.drawOutlinedText(g, title, 88, 6, 17);
         if (transitionStep != 0) {
            break;
         }

         String text;
         if (state == 500) {
            text = missionText;
         } else {
            text = controlsText;
         }

         // Text area from y 25 down to just above the footer line.
         g.setClip(0, 25, 176, 183 - font.getHeight() - 1);
         g.setColor(16777215);
         tempCount = text.length();
         int lineStart = 0;
         int lineY = tempX;
         int lineHeight = font.getHeight();

         // '%' separates the lines of the text
         for(int i = 0; i < tempCount; ++i) {
            // Text after the last '%' is never drawn, so every line must end with one. Lines
            // scrolled above y 25 are skipped, drawing stops once a line starts below 208, and
            // tempY keeps the y after the last line for update's scroll limit.
            if (text.charAt(i) == '%') {
               if (lineY + lineHeight > 25) {
                  g.drawSubstring(text, lineStart, i - lineStart, 88, lineY, 17);
               }

               lineY += lineHeight;
               lineStart = i + 1;
               tempY = lineY;
               if (lineY > 208) {
                  break;
               }
            }
         }

         g.setClip(0, 208 - font.getHeight() - 1, 176, font.getHeight() + 1);
         g.drawString(hintFooter, 175, 207, Graphics.RIGHT | Graphics.BOTTOM);
         // Up arrow while scrolled down, down arrow while more text lies below.
         if (tempX < 25) {
            dg.drawImage(sprites[52], 78, 203, 3, 90);
         }

         if (tempY + font.getHeight() > 208) {
            dg.drawImage(sprites[53], 98, 203, 3, 90);
         }
         break;
      }
      case 1000: {
         // Ending image over the whole screen, with '%'-terminated lines from y 10 and no
         // scrolling.
         g.drawImage(sprites[15], 0, 0, 20);
         if (transitionStep != 0) {
            break;
         }

         g.setFont(font);
         g.setColor(16777215);
         tempCount = endingText.length();
         int lineStart = 0;
         int lineY = 10;
         int lineHeight = font.getHeight();

         for(int i = 0; i < tempCount; ++i) {
            if (endingText.charAt(i) == '%') {
               g.drawSubstring(endingText, lineStart, i - lineStart, 88, lineY, 17);
               lineY += lineHeight;
               lineStart = i + 1;
            }
         }

         this.drawOutlinedText(g, footerText, 88, 188, 17);
         break;
      }
      default:
         break;
      }

      // Bars are drawn last, over everything, with the full clip restored; state 198 has already
      // filled the screen black.
      if (transitionStep != 0 && state != 198) {
         g.setClip(0, 0, 176, 208);
         g.setColor(0);
         g.fillRect(0, 0, 176, transitionOffset);
         g.fillRect(0, 208 - transitionOffset, 176, transitionOffset);
      }

   }

   /**
    * Draws the spinning ring around the player: a 120 degree outline arc turning one way and four
    * 25 degree wedges turning the other. Facing left or right ([8] 1 or 2) narrows it to 15 px and
    * shifts it toward that side: left spans x - 12 to x + 3, right x - 3 to x + 12.
    */
   public final void drawPlayerRing(Graphics g) {
      if (enemies[playerIndex][8] != 1 && enemies[playerIndex][8] != 2) {
         tempWidth = 25;
      } else {
         tempWidth = 15;
      }

      if (enemies[playerIndex][8] == 2) {
         tempCount = 3;
      } else {
         tempCount = 12;
      }

      tempX = (enemies[playerIndex][1] - cameraX) / 1000 - tempCount;
      // The ring's 25 px box starts 14 px above the player's centre.
      tempY = (enemies[playerIndex][2] - cameraY) / 1000 - 14;
      g.setColor(14737632);
      g.drawArc(tempX, tempY, tempWidth, 25, -rotation, 120);
      g.fillArc(tempX, tempY, tempWidth, 25, rotation, 25);
      g.fillArc(tempX, tempY, tempWidth, 25, rotation + 90, 25);
      g.fillArc(tempX, tempY, tempWidth, 25, rotation + 180, 25);
      g.fillArc(tempX, tempY, tempWidth, 25, rotation + 270, 25);
   }

   /**
    * White text with black copies one pixel up-left and down-right; leaves the colour set to white
    * for the caller.
    */
   final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
      g.setColor(0);
      g.drawString(text, x - 1, y - 1, anchor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(16777215);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Score right-aligned at x 174, one star per life, missile and bomb counts only when non-zero,
    * and a health bar only while health is 20 or less. The bar is 60 px: 3 px of green per health
    * point and red for the rest; after a death health is 100000, which hides it.
    */
   public final void drawHud(Graphics g) {
      this.drawNumber(g, "" + score, 174, 2, 2);

      for(int i = 0; i < lives; ++i) {
         g.drawImage(sprites[3], 2 + i * 7, 2, 20);
      }

      if (missileCount > 0) {
         this.drawNumber(g, "" + missileCount, 13, 198, 0);
         g.drawImage(sprites[30], 1, 206, 36);
      }

      if (bombCount > 0) {
         this.drawNumber(g, "" + bombCount, 175, 198, 2);
         g.drawImage(sprites[31], 163, 206, 40);
      }

      if (enemies[playerIndex][9] < 21) {
         g.setColor(65280);
         g.fillRect(58, 198, Math.max(enemies[playerIndex][9] * 3, 0), 5);
         g.setColor(16711680);
         g.fillRect(58 + Math.max(enemies[playerIndex][9] * 3, 0), 198, 60 - Math.max(enemies[playerIndex][9] * 3, 0), 5);
         g.setColor(0);
         g.drawRect(58, 198, 60, 5);
      }

   }

   /**
    * Loads the images used in every stage into fixed slots, leaving the stage-specific slots to
    * loadLevelSprites. A failed image ends the list, leaving every later slot null.
    */
   public void loadSprites() {
      sprites = null;
      sprites = new Image[55];

      try {
         sprites[0] = Image.createImage("/iecom.png");
         sprites[1] = Image.createImage("/logo.png");
         sprites[2] = Image.createImage("/s2.png");
         sprites[3] = Image.createImage("/life_star.png");
         sprites[4] = Image.createImage("/bullet.png");
         sprites[9] = Image.createImage("/e11.png");
         sprites[10] = Image.createImage("/e12.png");
         sprites[11] = Image.createImage("/e13.png");
         sprites[12] = Image.createImage("/e21.png");
         sprites[13] = Image.createImage("/e22.png");
         sprites[14] = Image.createImage("/e23.png");
         sprites[15] = Image.createImage("/end_screen.png");
         sprites[16] = Image.createImage("/h1.png");
         sprites[17] = Image.createImage("/h2.png");
         sprites[24] = Image.createImage("/f11.png");
         sprites[25] = Image.createImage("/f12.png");
         sprites[26] = Image.createImage("/f13.png");
         sprites[27] = Image.createImage("/f14.png");
         sprites[28] = Image.createImage("/power_ex.png");
         sprites[29] = Image.createImage("/health_ex.png");
         sprites[30] = Image.createImage("/missile_ex.png");
         sprites[31] = Image.createImage("/sbomb_ex.png");
         sprites[32] = Image.createImage("/m1.png");
         sprites[33] = Image.createImage("/m2.png");
         sprites[34] = Image.createImage("/m3.png");
         sprites[35] = Image.createImage("/m4.png");
         sprites[40] = Image.createImage("/bullet_straight.png");
         sprites[52] = Image.createImage("/rarrow.png");
         sprites[53] = Image.createImage("/larrow.png");
         numberFont = Image.createImage("/number_font.png");
      } catch (Exception e) {
      }

   }

   /**
    * Swaps in the images of stage 1, 2 or 3: each case first nulls the slots that stage does not
    * use, then loads its own, with the boss image in slot 54 and the tile sheet "icons" + stage.
    * It then builds the mirrored sheet, sets the enemy missile lifetime and starts the stage tune.
    */
   final void loadLevelSprites(int stage) {
      icons = null;
      sprites[54] = null;

      try {
         switch(stage) {
         case 1:
            sprites[41] = sprites[42] = sprites[43] = null;
            sprites[5] = Image.createImage("/r11d.png");
            sprites[6] = Image.createImage("/r12d.png");
            sprites[7] = Image.createImage("/r13d.png");
            sprites[8] = Image.createImage("/r14d.png");
            sprites[19] = Image.createImage("/t11d.png");
            sprites[20] = Image.createImage("/t12d.png");
            sprites[21] = Image.createImage("/t13d.png");
            sprites[22] = Image.createImage("/t14d.png");
            sprites[23] = Image.createImage("/t15d.png");
            sprites[36] = Image.createImage("/df1.png");
            sprites[37] = Image.createImage("/df2.png");
            sprites[38] = Image.createImage("/df3.png");
            sprites[39] = Image.createImage("/df4.png");
            sprites[44] = Image.createImage("/ml.png");
            sprites[45] = Image.createImage("/sbd.png");
            sprites[46] = Image.createImage("/cd.png");
            sprites[47] = Image.createImage("/ckd.png");
            sprites[48] = Image.createImage("/jd.png");
            sprites[49] = Image.createImage("/rd.png");
            sprites[50] = Image.createImage("/bbd.png");
            sprites[51] = Image.createImage("/tfd.png");
            sprites[54] = Image.createImage("/dboss.png");
            break;
         case 2:
            sprites[19] = sprites[20] = sprites[21] = null;
            sprites[22] = sprites[23] = sprites[45] = null;
            sprites[47] = sprites[49] = sprites[50] = null;
            sprites[5] = Image.createImage("/r11d.png");
            sprites[6] = Image.createImage("/r12d.png");
            sprites[7] = Image.createImage("/r13d.png");
            sprites[8] = Image.createImage("/r14d.png");
            sprites[36] = Image.createImage("/df1.png");
            sprites[37] = Image.createImage("/df2.png");
            sprites[38] = Image.createImage("/df3.png");
            sprites[39] = Image.createImage("/df4.png");
            sprites[41] = Image.createImage("/smallheli.png");
            sprites[42] = Image.createImage("/bigheli.png");
            sprites[43] = Image.createImage("/boat.png");
            sprites[44] = Image.createImage("/ml.png");
            sprites[46] = Image.createImage("/cd.png");
            sprites[48] = Image.createImage("/jd.png");
            sprites[54] = Image.createImage("/jboss.png");
            break;
         case 3:
            sprites[36] = sprites[37] = sprites[38] = sprites[39] = null;
            sprites[42] = sprites[43] = sprites[48] = null;
            sprites[5] = Image.createImage("/r11s.png");
            sprites[6] = Image.createImage("/r12s.png");
            sprites[7] = Image.createImage("/r13s.png");
            sprites[8] = Image.createImage("/r14s.png");
            sprites[19] = Image.createImage("/t11s.png");
            sprites[20] = Image.createImage("/t12s.png");
            sprites[21] = Image.createImage("/t13s.png");
            sprites[22] = Image.createImage("/t14s.png");
            sprites[23] = Image.createImage("/t15s.png");
            sprites[41] = Image.createImage("/smallheli.png");
            sprites[44] = Image.createImage("/ml.png");
            sprites[45] = Image.createImage("/sbs.png");
            sprites[46] = Image.createImage("/cs.png");
            sprites[47] = Image.createImage("/ckd.png");
            sprites[49] = Image.createImage("/rs.png");
            sprites[50] = Image.createImage("/bbs.png");
            sprites[51] = Image.createImage("/tfs.png");
            sprites[54] = Image.createImage("/sboss.png");
            break;
         default:
            break;
         }

         icons = Image.createImage("/icons" + stage + ".png");
         flippedTileSheet = Image.createImage(icons.getWidth(), icons.getHeight());
         // 8192 is the DirectGraphics horizontal flip; mirroring the sheet once means tile drawing
         // needs no per-tile transform.
         DirectUtils.getDirectGraphics(flippedTileSheet.getGraphics()).drawImage(icons, 0, 0, 20, 8192);
      } catch (Exception e) {
      }

      // Slot 10 of enemy homing missiles, which updateBullets counts down as their lifetime in
      // frames: 50 at the first level, 90 at the ninth.
      missileLifetime = 50 + 5 * levelIndex;
      // Any stage other than 1 or 2 gets the third tune.
      if (stage == 1) {
         currentMusic = stage1Music;
      } else if (stage == 2) {
         currentMusic = stage2Music;
      } else {
         currentMusic = stage3Music;
      }

      this.playMusic(currentMusic, true);
   }

   // Stores the values in the first free slot of the pool (searched from the end if fromEnd is set)
   // and returns the slot index, or -1 if the pool is full.
   public int spawnSprite(int[][] pool, int active, int x, int y, int image, int timer, int transform, int anchor, int type, int data8, int data9, int data10, int data11, int data12, boolean fromEnd) {
      // Searches forward by default; fromEnd takes the highest free slot, which puts the player in
      // the last slot. Only [0] to [12] are written, so [13] keeps the previous occupant's value.
      int end = pool.length;
      int step = 1;
      int found = -1;
      int index = 0;
      if (fromEnd) {
         end = -1;
         step = -1;
         index = pool.length - 1;
      }

      while(index != end) {
         // A zero [0] marks a free slot; any other value counts as occupied, whatever the record's
         // phase.
         if (pool[index][0] == 0) {
            pool[index][0] = active;
            pool[index][1] = x;
            pool[index][2] = y;
            pool[index][3] = image;
            pool[index][4] = timer;
            pool[index][5] = transform;
            pool[index][6] = anchor;
            pool[index][7] = type;
            pool[index][8] = data8;
            pool[index][9] = data9;
            pool[index][10] = data10;
            pool[index][11] = data11;
            pool[index][12] = data12;
            found = index;
            break;
         }

         index += step;
      }

      return found;
   }

   /**
    * Draws enemies, then bullets, then player shots, so shots appear on top, converting map
    * coordinates to screen coordinates with the same offset as the map. Enemies are drawn only
    * while [0] is 1 to 3, so a record at phase 4 or 5 vanishes for that frame, which the boss uses
    * to blink. Type-specific extras follow each enemy's image.
    */
   public void drawSprites(DirectGraphics dg, Graphics g) {
      int index = 0;

      try {
         for(index = 0; index < enemies.length; ++index) {
            if (enemies[index][0] > 0 && enemies[index][0] < 4) {
               dg.drawImage(sprites[enemies[index][3]], enemies[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX, enemies[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY, enemies[index][6], enemies[index][5]);
               switch(enemies[index][7]) {
               // 210 and 211 get a 20 or 30 px spinning ring around the centre, the same pattern
               // as the player's ring.
               case 210:
                  tempX = enemies[index][1] / 1000 - 10 - tileOffsetX * 16 + pixelOffsetX;
                  tempY = enemies[index][2] / 1000 - 10 - tileOffsetY * 16 + pixelOffsetY;
                  g.setColor(14737632);
                  g.drawArc(tempX, tempY, 20, 20, -rotation, 120);
                  g.fillArc(tempX, tempY, 20, 20, rotation, 25);
                  g.fillArc(tempX, tempY, 20, 20, rotation + 90, 25);
                  g.fillArc(tempX, tempY, 20, 20, rotation + 180, 25);
                  g.fillArc(tempX, tempY, 20, 20, rotation + 270, 25);
                  break;
               case 211:
                  tempX = enemies[index][1] / 1000 - 15 - tileOffsetX * 16 + pixelOffsetX;
                  tempY = enemies[index][2] / 1000 - 15 - tileOffsetY * 16 + pixelOffsetY;
                  g.setColor(14737632);
                  g.drawArc(tempX, tempY, 30, 30, -rotation, 120);
                  g.fillArc(tempX, tempY, 30, 30, rotation, 25);
                  g.fillArc(tempX, tempY, 30, 30, rotation + 90, 25);
                  g.fillArc(tempX, tempY, 30, 30, rotation + 180, 25);
                  g.fillArc(tempX, tempY, 30, 30, rotation + 270, 25);
                  break;
               // 704 shows a spinning white 100 degree wedge above the sprite while its health is
               // above 2.
               case 704:
                  if (enemies[index][9] > 2) {
                     g.setColor(16777215);
                     g.fillArc(enemies[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX - 8, enemies[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY - 13, 15, 15, rotation, 100);
                  }
                  break;
               // Boss: the image is drawn once to the right of x (anchor 6) and again mirrored to
               // the left (anchor 10 with the 8192 flip), so one half image forms the whole body.
               // Past frame 50 of its cycle [13] a beam runs down to the bottom of the screen: a 4
               // px white core with two coloured lines on each side.
               case 1000:
                  dg.drawImage(sprites[enemies[index][3]], enemies[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX, enemies[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY, 10, 8192);
                  if (enemies[index][13] > 50) {
                     tempX = enemies[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX;
                     tempY = enemies[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY;
                     g.setColor(16777215);
                     g.fillRect(tempX - 2, tempY, 4, 208 - tempY);
                     g.setColor(16776350);
                     g.drawLine(tempX - 3, tempY, tempX - 3, 208);
                     g.drawLine(tempX + 2, tempY, tempX + 2, 208);
                     g.setColor(16747008);
                     g.drawLine(tempX - 4, tempY, tempX - 4, 208);
                     g.drawLine(tempX + 3, tempY, tempX + 3, 208);
                  }
                  break;
               case 1001:
                  dg.drawImage(sprites[enemies[index][3]], enemies[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX, enemies[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY, 10, 8192);
                  break;
               // 1002 adds two narrower beams 9 px to either side, starting 19 px lower.
               case 1002:
                  dg.drawImage(sprites[enemies[index][3]], enemies[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX, enemies[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY, 10, 8192);
                  if (enemies[index][13] > 50) {
                     tempX = enemies[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX + 1;
                     tempY = enemies[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY - 7;
                     g.setColor(16777215);
                     g.fillRect(tempX - 2, tempY, 4, 208 - tempY);
                     g.setColor(16746375);
                     g.drawLine(tempX - 3, tempY, tempX - 3, 208);
                     g.drawLine(tempX + 2, tempY, tempX + 2, 208);
                     g.setColor(16711680);
                     g.drawLine(tempX - 4, tempY, tempX - 4, 208);
                     g.drawLine(tempX + 3, tempY, tempX + 3, 208);
                     tempX -= 9;
                     tempY += 19;
                     g.setColor(16777215);
                     g.fillRect(tempX - 1, tempY, 2, 208 - tempY);
                     g.setColor(16746375);
                     g.drawLine(tempX - 2, tempY, tempX - 2, 208);
                     g.drawLine(tempX + 1, tempY, tempX + 1, 208);
                     g.setColor(16711680);
                     g.drawLine(tempX - 3, tempY, tempX - 3, 208);
                     g.drawLine(tempX + 2, tempY, tempX + 2, 208);
                     tempX += 18;
                     g.setColor(16777215);
                     g.fillRect(tempX - 1, tempY, 2, 208 - tempY);
                     g.setColor(16746375);
                     g.drawLine(tempX - 2, tempY, tempX - 2, 208);
                     g.drawLine(tempX + 1, tempY, tempX + 1, 208);
                     g.setColor(16711680);
                     g.drawLine(tempX - 3, tempY, tempX - 3, 208);
                     g.drawLine(tempX + 2, tempY, tempX + 2, 208);
                  }
                  break;
               default:
                  break;
               }
            }
         }

         for(index = 0; index < bullets.length; ++index) {
            if (bullets[index][0] != 0) {
               dg.drawImage(sprites[bullets[index][3]], bullets[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX, bullets[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY, bullets[index][6], bullets[index][5]);
            }
         }

         for(index = 0; index < playerShots.length; ++index) {
            if (playerShots[index][0] != 0) {
               dg.drawImage(sprites[playerShots[index][3]], playerShots[index][1] / 1000 - tileOffsetX * 16 + pixelOffsetX, playerShots[index][2] / 1000 - tileOffsetY * 16 + pixelOffsetY, playerShots[index][6], playerShots[index][5]);
            }
         }
      } catch (Exception e) {
         // A failing draw, such as a null image slot, ends all sprite drawing for this frame and
         // prints the index reached.
         System.out.println("Sprite-Error=" + e + " s=" + index);
      }

      // dark frame of the growing smart bomb blast
      if (explosionRadius > 0) {
         // The translucent ARGB colour is set through DirectGraphics; four 20 px bands form a
         // square frame just outside the radius around the bomb centre.
         dg.setARGBColor(-1862271232);
         g.fillRect(explosionX - explosionRadius - 20, explosionY - explosionRadius - 20, explosionRadius * 2 + 40, 20);
         g.fillRect(explosionX + explosionRadius, explosionY - explosionRadius, 20, explosionRadius * 2);
         g.fillRect(explosionX - explosionRadius - 20, explosionY + explosionRadius, explosionRadius * 2 + 40, 20);
         g.fillRect(explosionX - explosionRadius - 20, explosionY - explosionRadius, 20, explosionRadius * 2);
      }

   }

   /**
    * Moves the player from the held key, handles the bomb and missile keys, fires automatically
    * and adjusts the scroll speed. The player's y first drops by scrollSpeed so it keeps its place
    * on screen as the camera climbs.
    */
   public final void updatePlayer() {
      enemies[playerIndex][2] -= scrollSpeed;
      switch(gameAction) {
      // Game action 0 resets the idle image and facing, then falls into default, which handles
      // keys by code: pound, star and the diagonal digits 1, 3, 7 and 9.
      case 0:
         enemies[playerIndex][3] = 16;
         enemies[playerIndex][5] = 0;
         enemies[playerIndex][8] = 0;
      default:
         switch(lastKey) {
         case KEY_POUND:
            // Pound starts a smart bomb at the player's screen position unless one is already
            // expanding or a boss fight is on; updateEnemies grows it and applies the damage.
            if (bombCount > 0 && state != 203 && explosionRadius == 0) {
               explosionX = enemies[playerIndex][1] / 1000 - tileOffsetX * 16 + pixelOffsetX;
               explosionY = enemies[playerIndex][2] / 1000 - tileOffsetY * 16 + pixelOffsetY;
               explosionRadius = 10;
               --bombCount;
            }

            gameAction = lastKey = 0;
            break;
         case KEY_STAR:
            // Star inside the 31 px box that begins at the marked target reaches it. The target
            // cell's object code becomes 5, the player-start code, and initLevel takes the first
            // code 5 in row order, so a later death restarts here when this cell lies above the
            // original start. ((byte) random + 128) runs 0 to 255, and / 50 + 1 gives the bonus 1
            // to 6.
            if (targetMarked && enemies[playerIndex][1] > targetX && enemies[playerIndex][1] < targetX + 16000 + 15000 && enemies[playerIndex][2] > targetY && enemies[playerIndex][2] < targetY + 16000 + 15000) {
               levelObjects[(targetY + 5000) / 1000 / 16 * levelWidth + (targetX + 5000) / 1000 / 16] = 5;
               targetMarked = false;
               state = 201;
               blinkCounter = ((byte)random.nextInt() + 128) / 50 + 1;
            } else if (missileCount > 0) {
               --missileCount;
               // Missiles alternate sides, 6 px left then 7 px right, tracked in the player's
               // [13].
               if (enemies[playerIndex][13] == 0) {
                  tempX = -6000;
                  enemies[playerIndex][13] = 1;
               } else {
                  tempX = 7000;
                  enemies[playerIndex][13] = 0;
               }

               // Player missile: 4 px per frame upward at first, damage 5.
               int missile = this.spawnSprite(playerShots, 1, enemies[playerIndex][1] + tempX, enemies[playerIndex][2], 32, 0, 0, 3, 11, 0, -4000, 0, 5, 0, false);

               // Initial target: the highest-index living enemy with points, skipping the player's
               // last slot; then steering waits 5 frames. With none found the target stays 0 and
               // steering starts at once.
               for(int i = enemies.length - 2; i >= 0; --i) {
                  if (enemies[i][12] > 0 && enemies[i][0] != 0) {
                     playerShots[missile][12] = i;
                     playerShots[missile][4] = 5;
                     break;
                  }
               }
            }

            gameAction = lastKey = 0;
            break;
         case KEY_NUM1:
            // Diagonal digits combine a 4 px sideways move with a 4 px vertical step, using the
            // same bounds as the arrow keys.
            enemies[playerIndex][3] = 17;
            enemies[playerIndex][5] = 8192;
            enemies[playerIndex][8] = 1;
            // Sideways moves stop 14 px from either map edge; [4] counts 2, 1, 0 and wraps while
            // the player moves.
            if (enemies[playerIndex][1] / 1000 >= 14) {
               enemies[playerIndex][1] -= 4000;
               if (enemies[playerIndex][4] > 0) {
                  --enemies[playerIndex][4];
               } else {
                  enemies[playerIndex][4] = 2;
               }
            }

            // The camera follows sideways only while the player is on the near side of the screen
            // centre (88 px), and scroll keeps the view inside the map.
            if (enemies[playerIndex][1] - cameraX <= 88000) {
               this.scroll(4, 4000);
            }

            // Up only while more than 16 px below the top of the view.
            if (cameraY / 1000 < enemies[playerIndex][2] / 1000 - 16) {
               enemies[playerIndex][2] -= 4000;
            }
            break;
         case KEY_NUM3:
            enemies[playerIndex][3] = 17;
            enemies[playerIndex][5] = 0;
            enemies[playerIndex][8] = 2;
            if (enemies[playerIndex][1] / 1000 <= levelWidth * 16 - 14) {
               enemies[playerIndex][1] += 4000;
               if (enemies[playerIndex][4] > 0) {
                  --enemies[playerIndex][4];
               } else {
                  enemies[playerIndex][4] = 2;
               }
            }

            if (enemies[playerIndex][1] - cameraX >= 88000) {
               this.scroll(3, 4000);
            }

            if (cameraY / 1000 < enemies[playerIndex][2] / 1000 - 16) {
               enemies[playerIndex][2] -= 4000;
            }
            break;
         case KEY_NUM7:
            enemies[playerIndex][3] = 17;
            enemies[playerIndex][5] = 8192;
            enemies[playerIndex][8] = 1;
            if (enemies[playerIndex][1] / 1000 >= 14) {
               enemies[playerIndex][1] -= 4000;
               if (enemies[playerIndex][4] > 0) {
                  --enemies[playerIndex][4];
               } else {
                  enemies[playerIndex][4] = 2;
               }
            }

            if (enemies[playerIndex][1] - cameraX <= 88000) {
               this.scroll(4, 4000);
            }

            // Down only while more than 8 px above the bottom of the view.
            if (cameraY / 1000 + 208 > enemies[playerIndex][2] / 1000 + 8) {
               enemies[playerIndex][2] += 4000;
            }
            break;
         case KEY_NUM9:
            enemies[playerIndex][3] = 17;
            enemies[playerIndex][5] = 0;
            enemies[playerIndex][8] = 2;
            if (enemies[playerIndex][1] / 1000 <= levelWidth * 16 - 14) {
               enemies[playerIndex][1] += 4000;
               if (enemies[playerIndex][4] > 0) {
                  --enemies[playerIndex][4];
               } else {
                  enemies[playerIndex][4] = 2;
               }
            }

            if (enemies[playerIndex][1] - cameraX >= 88000) {
               this.scroll(3, 4000);
            }

            if (cameraY / 1000 + 208 > enemies[playerIndex][2] / 1000 + 8) {
               enemies[playerIndex][2] += 4000;
            }
            break;
         default:
            break;
         }
         break;
      case UP:
         if (cameraY / 1000 < enemies[playerIndex][2] / 1000 - 16) {
            enemies[playerIndex][8] = 3;
            enemies[playerIndex][2] -= 4000;
            if (enemies[playerIndex][4] > 0) {
               --enemies[playerIndex][4];
            } else {
               enemies[playerIndex][4] = 2;
            }
         }
         break;
      case LEFT:
         enemies[playerIndex][3] = 17;
         enemies[playerIndex][5] = 8192;
         enemies[playerIndex][8] = 1;
         if (enemies[playerIndex][1] / 1000 >= 14) {
            enemies[playerIndex][1] -= 4000;
            if (enemies[playerIndex][4] > 0) {
               --enemies[playerIndex][4];
            } else {
               enemies[playerIndex][4] = 2;
            }
         }

         if (enemies[playerIndex][1] - cameraX <= 88000) {
            this.scroll(4, 4000);
         }
         break;
      case RIGHT:
         enemies[playerIndex][3] = 17;
         enemies[playerIndex][5] = 0;
         enemies[playerIndex][8] = 2;
         if (enemies[playerIndex][1] / 1000 <= levelWidth * 16 - 14) {
            enemies[playerIndex][1] += 4000;
            if (enemies[playerIndex][4] > 0) {
               --enemies[playerIndex][4];
            } else {
               enemies[playerIndex][4] = 2;
            }
         }

         if (enemies[playerIndex][1] - cameraX >= 88000) {
            this.scroll(3, 4000);
         }
         break;
      case DOWN:
         if (cameraY / 1000 + 208 > enemies[playerIndex][2] / 1000 + 8) {
            enemies[playerIndex][8] = 4;
            enemies[playerIndex][2] += 4000;
            if (enemies[playerIndex][4] > 0) {
               --enemies[playerIndex][4];
            } else {
               enemies[playerIndex][4] = 2;
            }
         }
         break;
      }

      // Fires regardless of input: weapon level 1, 2 or 3 gives one, two (±5 px) or three (0 and
      // ±6 px) shots starting 11 px above the player, each of damage 1.
      if (fireCooldown > 0) {
         --fireCooldown;
      } else {
         switch(weaponLevel) {
         case 1:
            this.spawnSprite(playerShots, 1, enemies[playerIndex][1], enemies[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
            break;
         case 2:
            this.spawnSprite(playerShots, 1, enemies[playerIndex][1] - 5000, enemies[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
            this.spawnSprite(playerShots, 1, enemies[playerIndex][1] + 5000, enemies[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
            break;
         case 3:
            this.spawnSprite(playerShots, 1, enemies[playerIndex][1] - 6000, enemies[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
            this.spawnSprite(playerShots, 1, enemies[playerIndex][1], enemies[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
            this.spawnSprite(playerShots, 1, enemies[playerIndex][1] + 6000, enemies[playerIndex][2] - 11000, 2, 0, 0, 3, 10, 0, 0, 0, 1, 0, false);
            break;
         default:
            break;
         }

         fireCooldown = 6;
      }

      // Only at exactly 1000 or 500, so the ramps in update are left alone: within 30 px of the
      // bottom of the view the camera drops to 500.
      if ((scrollSpeed == 1000 || scrollSpeed == 500) && !targetMarked) {
         if (enemies[playerIndex][2] > cameraY + 208000 - 30000) {
            scrollSpeed = 500;
         } else {
            scrollSpeed = 1000;
         }
      }

   }

   /**
    * Leaves a small explosion in playerShots and a burning wreck in enemies at the player's
    * position, sets health to 100000 so later bullet hits cannot bring it to 0, takes a life and
    * switches to state 202. With lives at 0 this leaves -1, which state 202 treats as game over.
    */
   public final void playerDied() {
      this.spawnSprite(playerShots, 1, enemies[playerIndex][1], enemies[playerIndex][2], 9, 0, 0, 3, 5, 0, 0, 0, 0, 0, false);
      this.spawnSprite(enemies, 1, enemies[playerIndex][1], enemies[playerIndex][2], 24, 2, 0, 3, 300, 0, 0, 0, 0, 0, false);
      enemies[playerIndex][9] = 100000;
      --lives;
      state = 202;
   }

   /**
    * Steps every enemy record by its type [7]: explosions (5), map-steered vehicles (200) and
    * turrets (202), fliers (210, 211), a vertical patroller (212), wrecks (300), pickups (400 to
    * 403), an aiming gun, missile launcher and twin gun (500 to 502), stationary targets (700 to
    * 705) and bosses (1000 to 1002). Most types take damage through checkHitEnemies, award [12]
    * through addScore when [9] reaches 0, and are freed once more than 20 px below the view.
    */
   public void updateEnemies() {
      // Smart bomb: the radius grows 10 px per frame, from 10 to 160 in 15 steps. On reaching 156
      // or more it zeroes the health of every scoring enemy except turrets, whose [9] holds a
      // position, and bosses, skipping the last slot, and the bomb ends.
      if (explosionRadius > 0) {
         if (explosionRadius >= 156) {
            for(int i = 0; i < enemies.length - 1; ++i) {
               if (enemies[i][12] != 0 && enemies[i][7] != 202 && enemies[i][7] < 1000) {
                  enemies[i][9] = 0;
               }
            }

            explosionRadius = 0;
         } else {
            explosionRadius += 10;
         }
      }

      for(int i = 0; i < enemies.length; ++i) {
         if (enemies[i][0] != 0) {
            switch(enemies[i][7]) {
            case 5:
               // explosionTimer is one counter shared by every explosion in all three pools, so each
               // explosion steps its image only when it finds the counter at 0; more explosions
               // play slower.
               if (explosionTimer == 0) {
                  if (enemies[i][3] == 12) {
                     enemies[i][0] = 0;
                  } else {
                     ++enemies[i][3];
                     explosionTimer = 2;
                  }
               } else {
                  --explosionTimer;
               }
               break;
            case 200:
               // While the body lives, its turret is put back at its anchor, [8] minus 7 px and
               // [9], before both move.
               if (enemies[i][9] > 0) {
                  enemies[enemies[i][13]][1] = enemies[enemies[i][13]][8] - 7000;
                  enemies[enemies[i][13]][2] = enemies[enemies[i][13]][9];
               }

               // [8] is the heading read from the map (22-29 by direction, 99 stopped). Each
               // heading moves 0.3 px per frame on each axis it uses and sets a look-ahead offset
               // [10]/[11] in pixels for objectAt.
               switch(enemies[i][8]) {
               case 22:
                  // Headings 22 to 26 use images 19 to 23; 27 to 29 reuse 22, 21 and 20 mirrored,
                  // so heading 27 shows the heading-25 image flipped.
                  enemies[i][3] = enemies[i][8] - 3;
                  enemies[i][5] = 0;
                  enemies[i][1] += 0;
                  enemies[i][2] -= 300;
                  enemies[enemies[i][13]][8] += 0;
                  enemies[enemies[i][13]][9] -= 300;
                  enemies[i][10] = 0;
                  enemies[i][11] = 9;
                  break;
               case 23:
                  enemies[i][3] = enemies[i][8] - 3;
                  enemies[i][5] = 0;
                  enemies[i][1] += 300;
                  enemies[i][2] -= 300;
                  enemies[enemies[i][13]][8] += 300;
                  enemies[enemies[i][13]][9] -= 300;
                  enemies[i][10] = 0;
                  enemies[i][11] = 0;
                  break;
               case 24:
                  enemies[i][3] = enemies[i][8] - 3;
                  enemies[i][5] = 0;
                  enemies[i][1] += 300;
                  enemies[i][2] += 0;
                  enemies[enemies[i][13]][8] += 300;
                  enemies[enemies[i][13]][9] += 0;
                  enemies[i][10] = -8;
                  enemies[i][11] = 0;
                  break;
               case 25:
                  enemies[i][3] = enemies[i][8] - 3;
                  enemies[i][5] = 0;
                  enemies[i][1] += 300;
                  enemies[i][2] += 300;
                  enemies[enemies[i][13]][8] += 300;
                  enemies[enemies[i][13]][9] += 300;
                  enemies[i][10] = 0;
                  enemies[i][11] = 0;
                  break;
               case 26:
                  enemies[i][3] = enemies[i][8] - 3;
                  enemies[i][5] = 0;
                  enemies[i][1] += 0;
                  enemies[i][2] += 300;
                  enemies[enemies[i][13]][8] += 0;
                  enemies[enemies[i][13]][9] += 300;
                  enemies[i][10] = 0;
                  enemies[i][11] = -6;
                  break;
               case 27:
                  enemies[i][3] = enemies[i][8] - 5;
                  enemies[i][5] = 8192;
                  enemies[i][1] -= 300;
                  enemies[i][2] += 300;
                  enemies[enemies[i][13]][8] -= 300;
                  enemies[enemies[i][13]][9] += 300;
                  enemies[i][10] = 0;
                  enemies[i][11] = 0;
                  break;
               case 28:
                  enemies[i][3] = enemies[i][8] - 7;
                  enemies[i][5] = 8192;
                  enemies[i][1] -= 300;
                  enemies[i][2] += 0;
                  enemies[enemies[i][13]][8] -= 300;
                  enemies[enemies[i][13]][9] += 0;
                  enemies[i][10] = 7;
                  enemies[i][11] = 0;
                  break;
               case 29:
                  enemies[i][3] = enemies[i][8] - 9;
                  enemies[i][5] = 8192;
                  enemies[i][1] -= 300;
                  enemies[i][2] -= 300;
                  enemies[enemies[i][13]][8] -= 300;
                  enemies[enemies[i][13]][9] -= 300;
                  enemies[i][10] = 0;
                  enemies[i][11] = 0;
                  break;
               case 99:
                  enemies[i][10] = 0;
                  enemies[i][11] = 0;
                  break;
               default:
                  break;
               }

               if (enemies[i][2] <= cameraY + 208000 + 20000) {
                  if (enemies[i][12] <= 0) {
                     break;
                  }

                  // Map codes under the look-ahead point steer it: 7 stops it, 22 to 29 set a new
                  // heading.
                  tempCount = this.objectAt(enemies[i][1], enemies[i][2], enemies[i][10], enemies[i][11]);
                  if (tempCount == 7) {
                     enemies[i][8] = 99;
                  } else if (tempCount >= 22 && tempCount <= 29) {
                     enemies[i][8] = tempCount;
                  }

                  // Shoots at the player every 31 frames: an aimed bullet 12 px out along the
                  // direction, moving up to 2 px per frame on the longer axis.
                  if (enemies[i][4] == 0) {
                     this.computeDirection(enemies[i], enemies[playerIndex]);
                     this.spawnSprite(bullets, 1, enemies[i][1] + dirX * 12, enemies[i][2] + dirY * 12, 4, 0, 0, 3, 201, dirX * 2, dirY * 2, 0, 1, 0, false);
                     enemies[i][4] = 30;
                  } else {
                     --enemies[i][4];
                  }

                  this.checkHitEnemies(enemies[i]);
                  if (enemies[i][9] <= 0) {
                     this.addScore(enemies[i][12]);
                     // Destroyed: the turret becomes a burning wreck 6 px to the left and the body
                     // stops.
                     enemies[enemies[i][13]][7] = 300;
                     enemies[enemies[i][13]][3] = 24;
                     enemies[enemies[i][13]][4] = 2;
                     enemies[enemies[i][13]][1] -= 6000;
                     enemies[i][8] = 99;
                     enemies[i][12] = 0;
                  }
               } else {
                  // Past the bottom: the body is freed, and a turret that still lives with it.
                  if (enemies[i][12] > 0) {
                     enemies[enemies[i][13]][0] = 0;
                     enemies[enemies[i][13]][12] = 0;
                  }

                  enemies[i][0] = 0;
                  enemies[i][12] = 0;
               }
               break;
            case 202:
               // Aims at the player: dirIndex / 11 picks one of 32 sectors of about 11 degrees.
               // Images 5 to 8 cover two sectors each (sector 0 alone), and rotations 0, 270, 180
               // and 90 (DirectGraphics counter-clockwise degrees) turn them through the four
               // quarters, each rotation with its own shift from the anchor.
               this.computeDirection(enemies[i], enemies[playerIndex]);
               enemies[i][1] = enemies[i][8] - 7000;
               enemies[i][2] = enemies[i][9];
               dirIndex /= 11;
               switch(dirIndex) {
               case 0:
                  enemies[i][3] = 5;
                  enemies[i][5] = 0;
                  break;
               case 1:
               case 2:
                  enemies[i][3] = 6;
                  enemies[i][5] = 0;
                  break;
               case 3:
               case 4:
                  enemies[i][3] = 7;
                  enemies[i][5] = 0;
                  break;
               case 5:
               case 6:
                  enemies[i][3] = 8;
                  enemies[i][5] = 0;
                  break;
               case 7:
               case 8:
                  enemies[i][3] = 5;
                  enemies[i][5] = 270;
                  enemies[i][2] += 6000;
                  break;
               case 9:
               case 10:
                  enemies[i][3] = 6;
                  enemies[i][5] = 270;
                  enemies[i][2] += 6000;
                  break;
               case 11:
               case 12:
                  enemies[i][3] = 7;
                  enemies[i][5] = 270;
                  enemies[i][2] += 6000;
                  break;
               case 13:
               case 14:
                  enemies[i][3] = 8;
                  enemies[i][5] = 270;
                  enemies[i][2] += 6000;
                  break;
               case 15:
               case 16:
                  enemies[i][3] = 5;
                  enemies[i][5] = 180;
                  enemies[i][1] -= 7000;
                  enemies[i][2] += 7000;
                  break;
               case 17:
               case 18:
                  enemies[i][3] = 6;
                  enemies[i][5] = 180;
                  enemies[i][1] -= 6000;
                  enemies[i][2] += 7000;
                  break;
               case 19:
               case 20:
                  enemies[i][3] = 7;
                  enemies[i][5] = 180;
                  enemies[i][1] -= 6000;
                  enemies[i][2] += 7000;
                  break;
               case 21:
               case 22:
                  enemies[i][3] = 8;
                  enemies[i][5] = 180;
                  enemies[i][1] -= 6000;
                  enemies[i][2] += 7000;
                  break;
               case 23:
               case 24:
                  enemies[i][3] = 5;
                  enemies[i][5] = 90;
                  enemies[i][1] -= 7000;
                  enemies[i][2] += 0;
                  break;
               case 25:
               case 26:
                  enemies[i][3] = 6;
                  enemies[i][5] = 90;
                  enemies[i][1] -= 7000;
                  enemies[i][2] += 0;
                  break;
               case 27:
               case 28:
                  enemies[i][3] = 7;
                  enemies[i][5] = 90;
                  enemies[i][1] -= 7000;
                  enemies[i][2] += 0;
                  break;
               case 29:
               case 30:
                  enemies[i][3] = 8;
                  enemies[i][5] = 90;
                  enemies[i][1] -= 7000;
                  enemies[i][2] += 0;
                  break;
               case 31:
                  enemies[i][3] = 5;
                  enemies[i][5] = 0;
                  break;
               default:
                  break;
               }
               break;
            case 203:
               // Removed after [11] more frames.
               if (enemies[i][11] == 0) {
                  enemies[i][0] = 0;
               } else {
                  --enemies[i][11];
               }
               break;
            case 210:
            case 211:
               // Drifts by [10]/[11] per frame (1 and 1.5 px for 210, 0.8 and 1 px for 211); 8
               // values in 256, a (byte) below -120, reverse the sideways drift.
               enemies[i][2] += enemies[i][11];
               enemies[i][1] += enemies[i][10];
               if ((byte)random.nextInt() < -120) {
                  enemies[i][10] = -enemies[i][10];
               }

               // Every 26 frames drops straight shots (type 215, 4 px per frame): one from 210,
               // two 5 px either side of centre from 211.
               if (enemies[i][4] <= 0) {
                  enemies[i][4] = 25;
                  if (enemies[i][7] == 210) {
                     this.spawnSprite(bullets, 1, enemies[i][1], enemies[i][2] + 10000, 40, 0, 0, 3, 215, 0, 4000, 0, 1, 0, false);
                  } else {
                     this.spawnSprite(bullets, 1, enemies[i][1] - 5000, enemies[i][2] + 10000, 40, 0, 0, 3, 215, 0, 4000, 0, 1, 0, false);
                     this.spawnSprite(bullets, 1, enemies[i][1] + 5000, enemies[i][2] + 10000, 40, 0, 0, 3, 215, 0, 4000, 0, 1, 0, false);
                  }
               } else {
                  --enemies[i][4];
               }

               this.checkHitEnemies(enemies[i]);
               // Ramming the player kills it outright, health 0 then playerDied, and turns the
               // flier into an explosion.
               if (enemies[i][1] > enemies[playerIndex][1] - 8000 && enemies[i][1] < enemies[playerIndex][1] + 8000 && enemies[i][2] > enemies[playerIndex][2] - 8000 && enemies[i][2] < enemies[playerIndex][2] + 8000) {
                  enemies[playerIndex][9] = 0;
                  this.playerDied();
                  enemies[i][7] = 5;
                  enemies[i][3] = 9;
               }

               if (enemies[i][9] <= 0) {
                  this.addScore(enemies[i][12]);
                  enemies[i][12] = 0;
                  enemies[i][7] = 5;
                  enemies[i][3] = 9;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
                  enemies[i][12] = 0;
               }
               break;
            case 212:
               enemies[i][2] += enemies[i][11];
               // Moves only vertically, 0.5 px per frame; map code 7 at its position reverses it,
               // flipping the image vertically (16384) while it heads up. It fires every 26 frames
               // in its direction of travel.
               if (this.objectAt(enemies[i][1], enemies[i][2], enemies[i][10], enemies[i][11] / 1000) == 7) {
                  enemies[i][11] = -enemies[i][11];
                  if (enemies[i][11] < 0) {
                     enemies[i][5] = 16384;
                  } else {
                     enemies[i][5] = 0;
                  }
               }

               if (enemies[i][4] <= 0) {
                  enemies[i][4] = 25;
                  if (enemies[i][11] > 0) {
                     this.spawnSprite(bullets, 1, enemies[i][1], enemies[i][2] + 10000, 4, 0, 0, 3, 201, 0, 4000, 0, 1, 0, false);
                  } else {
                     this.spawnSprite(bullets, 1, enemies[i][1], enemies[i][2] - 10000, 4, 0, 0, 3, 201, 0, -4000, 0, 1, 0, false);
                  }
               } else {
                  --enemies[i][4];
               }

               this.checkHitEnemies(enemies[i]);
               if (enemies[i][9] <= 0) {
                  this.addScore(enemies[i][12]);
                  enemies[i][12] = 0;
                  enemies[i][7] = 5;
                  enemies[i][3] = 9;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
                  enemies[i][12] = 0;
               }
               break;
            case 300:
               // Cycles images 24 to 27, stepping once every 3 frames, until it falls 20 px below
               // the view.
               enemies[i][5] = 0;
               if (enemies[i][4] == 0) {
                  if (enemies[i][3] == 27) {
                     enemies[i][3] = 24;
                  } else {
                     ++enemies[i][3];
                     enemies[i][4] = 2;
                  }
               } else {
                  --enemies[i][4];
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 400:
               // Pickups are collected inside an 8 px box around the player: 400 raises the weapon
               // level up to 3, 401 restores health to 20, 402 sets missiles to 6 and 403 sets
               // bombs to 3.
               if (enemies[i][1] > enemies[playerIndex][1] - 8000 && enemies[i][1] < enemies[playerIndex][1] + 8000 && enemies[i][2] > enemies[playerIndex][2] - 8000 && enemies[i][2] < enemies[playerIndex][2] + 8000) {
                  if (weaponLevel < 3) {
                     ++weaponLevel;
                  }

                  enemies[i][0] = 0;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 401:
               if (enemies[i][1] > enemies[playerIndex][1] - 8000 && enemies[i][1] < enemies[playerIndex][1] + 8000 && enemies[i][2] > enemies[playerIndex][2] - 8000 && enemies[i][2] < enemies[playerIndex][2] + 8000) {
                  enemies[playerIndex][9] = 20;
                  enemies[i][0] = 0;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 402:
               if (enemies[i][1] > enemies[playerIndex][1] - 8000 && enemies[i][1] < enemies[playerIndex][1] + 8000 && enemies[i][2] > enemies[playerIndex][2] - 8000 && enemies[i][2] < enemies[playerIndex][2] + 8000) {
                  missileCount = 6;
                  enemies[i][0] = 0;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 403:
               if (enemies[i][1] > enemies[playerIndex][1] - 8000 && enemies[i][1] < enemies[playerIndex][1] + 8000 && enemies[i][2] > enemies[playerIndex][2] - 8000 && enemies[i][2] < enemies[playerIndex][2] + 8000) {
                  bombCount = 3;
                  enemies[i][0] = 0;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 500:
               // Uses the same 32 sectors as turrets but four per image, so images 36 to 39 with
               // flips cover about 44 degrees each; it fires an aimed bullet every 26 frames.
               this.computeDirection(enemies[i], enemies[playerIndex]);
               dirIndex /= 11;
               switch(dirIndex) {
               case 0:
               case 1:
               case 30:
               case 31:
                  enemies[i][3] = 36;
                  enemies[i][5] = 0;
                  break;
               case 2:
               case 3:
               case 4:
               case 5:
                  enemies[i][3] = 37;
                  enemies[i][5] = 0;
                  break;
               case 6:
               case 7:
               case 8:
               case 9:
                  enemies[i][3] = 38;
                  enemies[i][5] = 0;
                  break;
               case 10:
               case 11:
               case 12:
               case 13:
                  enemies[i][3] = 39;
                  enemies[i][5] = 0;
                  break;
               case 14:
               case 15:
               case 16:
               case 17:
                  enemies[i][3] = 36;
                  enemies[i][5] = 16384;
                  break;
               case 18:
               case 19:
               case 20:
               case 21:
                  enemies[i][3] = 39;
                  enemies[i][5] = 8192;
                  break;
               case 22:
               case 23:
               case 24:
               case 25:
                  enemies[i][3] = 38;
                  enemies[i][5] = 8192;
                  break;
               case 26:
               case 27:
               case 28:
               case 29:
                  enemies[i][3] = 37;
                  enemies[i][5] = 8192;
                  break;
               default:
                  break;
               }

               if (enemies[i][4] <= 0) {
                  enemies[i][4] = 25;
                  this.computeDirection(enemies[i], enemies[playerIndex]);
                  this.spawnSprite(bullets, 1, enemies[i][1] + dirX * 12, enemies[i][2] + dirY * 12, 4, 0, 0, 3, 201, dirX * 2, dirY * 2, 0, 1, 0, false);
               } else {
                  --enemies[i][4];
               }

               this.checkHitEnemies(enemies[i]);
               // A destroyed gun becomes a wreck ([7] 300) 5 px higher, keeping its slot.
               if (enemies[i][9] <= 0) {
                  this.addScore(enemies[i][12]);
                  enemies[i][12] = 0;
                  enemies[i][7] = 300;
                  enemies[i][3] = 24;
                  enemies[i][4] = 2;
                  enemies[i][2] -= 5000;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 501:
               this.checkHitEnemies(enemies[i]);
               if (enemies[i][9] <= 0) {
                  this.addScore(enemies[i][12]);
                  enemies[i][12] = 0;
                  enemies[i][7] = 300;
                  enemies[i][3] = 24;
                  enemies[i][4] = 2;
                  enemies[i][2] -= 5000;
               }

               if (enemies[i][4] <= 0) {
                  enemies[i][4] = 30;
                  // Launches a homing missile every 31 frames: 4 px per frame downward at first,
                  // damage 5, living missileLifetime frames and aimed at playerIndex.
                  this.spawnSprite(bullets, 1, enemies[i][1], enemies[i][2], 32, 5, 180, 3, 11, 0, 4000, missileLifetime, 5, playerIndex, false);
               } else {
                  --enemies[i][4];
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 502:
               this.checkHitEnemies(enemies[i]);
               if (enemies[i][9] <= 0) {
                  this.addScore(enemies[i][12]);
                  enemies[i][12] = 0;
                  enemies[i][7] = 300;
                  enemies[i][3] = 24;
                  enemies[i][4] = 2;
                  enemies[i][2] -= 5000;
               }

               if (enemies[i][4] <= 0) {
                  enemies[i][4] = 40;
                  // Two straight shots 3 px either side, 2 px per frame downward, every 41 frames.
                  this.spawnSprite(bullets, 1, enemies[i][1] - 3000, enemies[i][2] + 5000, 4, 0, 0, 3, 201, 0, 2000, 0, 1, 0, false);
                  this.spawnSprite(bullets, 1, enemies[i][1] + 3000, enemies[i][2] + 5000, 4, 0, 0, 3, 201, 0, 2000, 0, 1, 0, false);
               } else {
                  --enemies[i][4];
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 700:
            case 702:
            case 703:
            case 704:
            case 705:
               // Stationary targets only take hits and turn into wrecks.
               this.checkHitEnemies(enemies[i]);
               if (enemies[i][9] <= 0) {
                  this.addScore(enemies[i][12]);
                  enemies[i][12] = 0;
                  enemies[i][7] = 300;
                  enemies[i][3] = 24;
                  enemies[i][4] = 2;
                  enemies[i][2] -= 5000;
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 701:
               // Once destroyed [12] is 0 and the record is no longer hit-tested; it stays until
               // it leaves the view.
               if (enemies[i][12] > 0) {
                  this.checkHitEnemies(enemies[i]);
                  if (enemies[i][9] <= 0) {
                     this.addScore(enemies[i][12]);
                     enemies[i][12] = 0;
                     tempX = this.spawnSprite(enemies, 1, enemies[i][1] - 2000, enemies[i][2] - 5000, 24, 2, 0, 3, 300, 0, 0, 0, 0, 0, false);

                     // moves the new explosion to the first free slot after this one
                     for(int j = i; j < enemies.length; ++j) {
                        if (enemies[j][0] == 0) {
                           for(int k = 0; k < enemies[j].length; ++k) {
                              enemies[j][k] = enemies[tempX][k];
                           }
                           break;
                        }
                     }

                     enemies[tempX][0] = 0;
                  }
               }

               if (enemies[i][2] > cameraY + 208000 + 20000) {
                  enemies[i][0] = 0;
               }
               break;
            case 1000:
            case 1001:
            case 1002:
               // boss: 1 = entering, 2 = fighting, 3/4 = sinking, 5 = hit
               bossState: {
                  // Phases 1 and 5 leave the switch into the shared movement below, 2 jumps there
                  // directly, while 3, 4 and unknown phases skip the rest of this record with
                  // continue.
                  switch(enemies[i][0]) {
                  case 1:
                     // Entering: descends 1 px per frame ([11]) with its riding turrets until 40
                     // px below the top of the view, then starts moving sideways at 1 px per
                     // frame.
                     if (enemies[i][2] - 40000 < cameraY) {
                        enemies[i][2] += enemies[i][11];

                        for(int j = 0; j < enemies.length; ++j) {
                           if (enemies[j][13] > 100) {
                              enemies[j][9] += enemies[i][11];
                           }
                        }
                        break;
                     }

                     enemies[i][0] = 2;
                     enemies[i][10] = 1000;
                     break;
                  case 2:
                     break bossState;
                  case 3:
                  case 4:
                     // Sinking alternates phases 3 and 4; drawSprites skips phase 4, so the boss
                     // blinks while it rises out of the top of the view with its turrets.
                     if (enemies[i][0] == 3) {
                        enemies[i][0] = 4;
                     } else {
                        enemies[i][0] = 3;
                     }

                     if (enemies[i][2] + 35000 > cameraY) {
                        enemies[i][2] -= enemies[i][11];

                        for(int j = 0; j < enemies.length; ++j) {
                           if (enemies[j][13] > 100) {
                              enemies[j][9] -= enemies[i][11];
                           }
                        }

                        // A random explosion every 4 frames within about 18 px sideways and 16 px
                        // vertically: a (byte) of -128 to 127 divided by 7 or by 8.
                        if (--enemies[i][4] < 0) {
                           enemies[i][4] = 3;
                           this.spawnSprite(enemies, 1, enemies[i][1] + (byte)random.nextInt() / 7 * 1000, enemies[i][2] + (byte)random.nextInt() / 8 * 1000, 9, 0, 0, 3, 5, 0, 0, 0, 0, 0, false);
                        }
                        continue;
                     }

                     // Gone above the view: a bonus of 100 per levelIndex (none on the first
                     // level), and the level is cleared.
                     this.addScore(levelIndex * 100);
                     state = 204;
                     continue;
                  case 5:
                     break;
                  default:
                     continue;
                  }

                  // A hit shows for one frame, since phase 5 is not drawn, then fighting resumes.
                  if (enemies[i][0] == 5) {
                     enemies[i][0] = 2;
                  }
               }

               // Riding turrets keep their anchor x in [8] moving with the boss; each fires an
               // aimed shot every 20 frames.
               enemies[i][1] += enemies[i][10];

               // turrets riding on the boss
               for(int j = 0; j < enemies.length; ++j) {
                  if (enemies[j][13] > 100) {
                     enemies[j][8] += enemies[i][10];
                     if (--enemies[j][4] <= 0) {
                        this.computeDirection(enemies[j], enemies[playerIndex]);
                        this.spawnSprite(bullets, 1, enemies[j][1] + dirX * 4, enemies[j][2] + dirY * 4, 4, 0, 0, 3, 201, dirX * 2, dirY * 2, 0, 1, 0, false);
                        enemies[j][4] = 20;
                     }

                     // Riding turrets keep their y anchor in [9], so their health lives in [13] as
                     // 100 + health and is swapped into [9] for the hit test and back. Example:
                     // [13] 105 and one hit of damage 1 leave 104; at 0 the turret explodes and
                     // [13] 0 drops it from the riders.
                     tempX = enemies[j][9];
                     enemies[j][9] = enemies[j][13] - 100;
                     this.checkHitEnemies(enemies[j]);
                     if (enemies[j][9] <= 0) {
                        this.addScore(enemies[j][12]);
                        enemies[j][12] = 0;
                        enemies[j][7] = 5;
                        enemies[j][3] = 9;
                        enemies[j][13] = 0;
                     } else {
                        enemies[j][13] = enemies[j][9] + 100;
                        enemies[j][9] = tempX;
                     }
                  }
               }

               tempX = 0;
               // Bounces 20 px inside the map edges; tempX records the bounce so the random
               // reversal below cannot undo it in the same frame.
               if (enemies[i][1] - 20000 < 0 || enemies[i][1] + 20000 > levelWidth * 16 * 1000) {
                  enemies[i][10] = -enemies[i][10];
                  tempX = 1;
               }

               // After being zeroed, the speed builds back up by 10 per frame to a magnitude of
               // 1000.
               if (Math.abs(enemies[i][10]) < 1000) {
                  if (enemies[i][10] < 0) {
                     enemies[i][10] -= 10;
                  } else {
                     enemies[i][10] += 10;
                  }
               }

               // 18 values in 256 reverse direction at random.
               if ((byte)random.nextInt() < -110 && tempX == 0) {
                  enemies[i][10] = -enemies[i][10];
               }

               // [13] drives the attack cycle: at 40 a fighting boss stops; past 50 types 1000 and
               // 1002 fire their beam, drawn by drawSprites, until 70, then restart at 0; 1001
               // instead launches a homing missile at 51 and restarts.
               ++enemies[i][13];
               if (enemies[i][13] == 40 && enemies[i][0] == 2) {
                  enemies[i][10] = 0;
               } else if (enemies[i][13] > 50) {
                  if (enemies[i][7] != 1001) {
                     if (enemies[i][7] == 1000) {
                        tempX = 7000;
                     } else {
                        tempX = 14000;
                     }

                     // The beam hurts only below the boss, within ±7 px (1000) or ±14 px (1002),
                     // one health point per frame.
                     if (enemies[playerIndex][2] > enemies[i][2] && enemies[playerIndex][1] > enemies[i][1] - tempX && enemies[playerIndex][1] < enemies[i][1] + tempX && --enemies[playerIndex][9] <= 0) {
                        this.playerDied();
                     }

                     if (enemies[i][13] > 70) {
                        enemies[i][13] = 0;
                     }
                  } else {
                     this.spawnSprite(bullets, 1, enemies[i][1], enemies[i][2], 32, 5, 180, 3, 11, 0, 4000, missileLifetime, 5, playerIndex, false);
                     enemies[i][13] = 0;
                  }
               }

               tempX = enemies[i][9];
               // Each hit costs the boss exactly 1 health whatever the shot's damage:
               // checkHitEnemies subtracts the damage, then [9] is set to the old value minus the
               // hit count. Example: 25 health and one missile of damage 5 leaves 24.
               tempY = this.checkHitEnemies(enemies[i]);
               enemies[i][9] = tempX - tempY;
               // The hit flag is set only after entering has finished.
               if (tempY > 0 && enemies[i][0] > 1) {
                  enemies[i][0] = 5;
               }

               // At 0 health it starts sinking and the cycle counter restarts.
               if (enemies[i][9] <= 0) {
                  enemies[i][0] = 3;
                  enemies[i][13] = 0;
               }

               // Touching the body during the fight kills the player: within 22 px sideways and a
               // vertical window from 30 px above the centre to 22 px below it.
               if (state == 203 && enemies[i][1] - 22000 < enemies[playerIndex][1] && enemies[i][1] + 22000 > enemies[playerIndex][1] && enemies[i][2] - 30000 < enemies[playerIndex][2] && enemies[i][2] + 30000 > enemies[playerIndex][2] + 8000) {
                  this.playerDied();
               }
               break;
            default:
               break;
            }
         }
      }

   }

   // Adds points and grants an extra life every 5000 points.
   final void addScore(int points) {
      // Example: 4900 + 200 crosses 5000 (4900 / 5000 = 0, 5100 / 5000 = 1), one extra life. A
      // single call grants at most one life even if it crosses several multiples.
      int before = score / 5000;
      score += points;
      if (score / 5000 > before) {
         ++lives;
      }

   }

   // Sets dirX/dirY to the direction from one sprite to another (scaled to 1000)
   // and dirIndex to its angle in degrees, clockwise from straight up.
   public void computeDirection(int[] from, int[] to) {
      // Works per quadrant of the offset (screen y grows downward) and per octant inside it: the
      // longer axis becomes ±1000 and the other its ratio scaled to 1000, not a unit vector, and
      // the angle within each 45 degree octant grows linearly with that ratio. Example: offset (5
      // px, -10 px) gives dirX 500, dirY -1000 and dirIndex 22, against a true angle of about 27.
      tempX = to[1] - from[1];
      tempY = to[2] - from[2];

      // The divisor is the longer axis in whole pixels, 0 when both offsets are under 1 px; the
      // ArithmeticException is caught and fields not yet assigned keep their previous values.
      try {
         if (tempX >= 0 && tempY <= 0) {
            if (tempX <= tempY * -1) {
               dirX = tempX / (tempY / 1000) * -1;
               dirY = -1000;
               dirCode = 1;
               dirAngle = Math.abs(45 * dirX / 1000);
               dirIndex = dirAngle;
            } else {
               dirX = 1000;
               dirY = tempY / (tempX / 1000);
               dirCode = 2;
               dirAngle = 45 - Math.abs(45 * dirY / 1000);
               dirIndex = dirAngle + 45;
            }
         }

         if (tempX >= 0 && tempY >= 0) {
            if (tempX >= tempY) {
               dirX = 1000;
               dirY = tempY / (tempX / 1000);
               dirCode = 3;
               dirAngle = Math.abs(45 * dirY / 1000);
               dirIndex = dirAngle + 90;
            } else {
               dirX = tempX / (tempY / 1000);
               dirY = 1000;
               dirCode = 4;
               dirAngle = 45 - Math.abs(45 * dirX / 1000);
               dirIndex = dirAngle + 135;
            }
         }

         if (tempX <= 0 && tempY >= 0) {
            if (tempX * -1 <= tempY) {
               dirX = tempX / (tempY / 1000);
               dirY = 1000;
               dirCode = 5;
               dirAngle = Math.abs(45 * dirX / 1000);
               dirIndex = dirAngle + 180;
            } else {
               dirX = -1000;
               dirY = tempY / (tempX / 1000) * -1;
               dirCode = 6;
               dirAngle = 45 - Math.abs(45 * dirY / 1000);
               dirIndex = dirAngle + 225;
            }
         }

         if (tempX <= 0 && tempY <= 0) {
            if (tempX <= tempY) {
               dirX = -1000;
               dirY = tempY / (tempX / 1000) * -1;
               dirCode = 7;
               dirAngle = Math.abs(45 * dirY / 1000);
               dirIndex = dirAngle + 270;
            } else {
               dirX = tempX / (tempY / 1000) * -1;
               dirY = -1000;
               dirCode = 8;
               dirAngle = 45 - Math.abs(45 * dirX / 1000);
               dirIndex = dirAngle + 315;
            }
         }
      } catch (ArithmeticException e) {
      }

   }

   /**
    * Tests every active player shot except explosions ([7] 5) against an 8 px box around the
    * target. Each hit subtracts the shot's damage [11] from the target's [9] and turns the shot
    * into an explosion, so a shot hits once. If [9] is already 0 or less it returns at the first
    * overlapping shot, counting it without consuming it. Returns the number of hits.
    */
   public final int checkHitEnemies(int[] target) {
      int hits = 0;

      for(int i = 0; i < playerShots.length; ++i) {
         if (playerShots[i][0] != 0 && playerShots[i][7] > 5 && playerShots[i][1] > target[1] - 8000 && playerShots[i][1] < target[1] + 8000 && playerShots[i][2] > target[2] - 8000 && playerShots[i][2] < target[2] + 8000) {
            if (target[9] <= 0) {
               ++hits;
               return hits;
            }

            target[9] -= playerShots[i][11];
            playerShots[i][7] = 5;
            playerShots[i][3] = 9;
            ++hits;
         }
      }

      return hits;
   }

   /**
    * Steps the player's pool: explosions (5, images 9 to 12 on the shared timer), straight shots
    * (10, 7 px per frame upward, freed at the top of the view) and homing missiles (11).
    */
   public void updatePlayerShots() {
      for(int i = 0; i < playerShots.length; ++i) {
         if (playerShots[i][0] != 0) {
            switch(playerShots[i][7]) {
            case 5:
               if (explosionTimer == 0) {
                  if (playerShots[i][3] == 12) {
                     playerShots[i][0] = 0;
                  } else {
                     ++playerShots[i][3];
                     explosionTimer = 2;
                  }
               } else {
                  --explosionTimer;
               }
               break;
            case 10:
               playerShots[i][2] -= 7000;
               if (playerShots[i][2] <= cameraY) {
                  playerShots[i][0] = 0;
               }
               break;
            case 11:
               playerShots[i][1] += playerShots[i][8];
               playerShots[i][2] += playerShots[i][9];
               // Missiles steer every 5 frames ([4] counts 4 down to 0): the image follows the 32
               // direction sectors as with turrets, and the velocity becomes the average of the
               // old one and 4 px per frame toward the target. Example: moving up at (0, -4000)
               // with the target straight right becomes (2000, -2000).
               if (playerShots[i][4] == 0) {
                  playerShots[i][4] = 4;
                  // Steers only while the target still has points and is not the player's slot.
                  if (enemies[playerShots[i][12]][12] > 0 && playerShots[i][12] != playerIndex) {
                     this.computeDirection(playerShots[i], enemies[playerShots[i][12]]);
                     dirIndex /= 11;
                     switch(dirIndex) {
                     case 0:
                        playerShots[i][3] = 32;
                        playerShots[i][5] = 0;
                        break;
                     case 1:
                     case 2:
                        playerShots[i][3] = 33;
                        playerShots[i][5] = 0;
                        break;
                     case 3:
                     case 4:
                        playerShots[i][3] = 34;
                        playerShots[i][5] = 0;
                        break;
                     case 5:
                     case 6:
                        playerShots[i][3] = 35;
                        playerShots[i][5] = 0;
                        break;
                     case 7:
                     case 8:
                        playerShots[i][3] = 32;
                        playerShots[i][5] = 270;
                        break;
                     case 9:
                     case 10:
                        playerShots[i][3] = 33;
                        playerShots[i][5] = 270;
                        break;
                     case 11:
                     case 12:
                        playerShots[i][3] = 34;
                        playerShots[i][5] = 270;
                        break;
                     case 13:
                     case 14:
                        playerShots[i][3] = 35;
                        playerShots[i][5] = 270;
                        break;
                     case 15:
                     case 16:
                        playerShots[i][3] = 32;
                        playerShots[i][5] = 180;
                        break;
                     case 17:
                     case 18:
                        playerShots[i][3] = 33;
                        playerShots[i][5] = 180;
                        break;
                     case 19:
                     case 20:
                        playerShots[i][3] = 34;
                        playerShots[i][5] = 180;
                        break;
                     case 21:
                     case 22:
                        playerShots[i][3] = 35;
                        playerShots[i][5] = 180;
                        break;
                     case 23:
                     case 24:
                        playerShots[i][3] = 32;
                        playerShots[i][5] = 90;
                        break;
                     case 25:
                     case 26:
                        playerShots[i][3] = 33;
                        playerShots[i][5] = 90;
                        break;
                     case 27:
                     case 28:
                        playerShots[i][3] = 34;
                        playerShots[i][5] = 90;
                        break;
                     case 29:
                     case 30:
                        playerShots[i][3] = 35;
                        playerShots[i][5] = 90;
                        break;
                     case 31:
                        playerShots[i][3] = 32;
                        playerShots[i][5] = 0;
                        break;
                     default:
                        break;
                     }

                     playerShots[i][8] = (playerShots[i][8] + dirX * 4) / 2;
                     playerShots[i][9] = (playerShots[i][9] + dirY * 4) / 2;
                  } else {
                     // target is gone: pick another living enemy
                     for(int j = enemies.length - 2; j >= 0; --j) {
                        // Without a break the search settles on the lowest such index.
                        if (enemies[j][12] > 0 && enemies[j][0] != 0) {
                           playerShots[i][12] = j;
                        }
                     }
                  }
               } else {
                  --playerShots[i][4];
               }

               // Freed 20 px beyond any edge of the view.
               if (playerShots[i][1] < cameraX - 20000 || playerShots[i][1] > cameraX + 176000 + 20000 || playerShots[i][2] < cameraY - 20000 || playerShots[i][2] > cameraY + 208000 + 20000) {
                  playerShots[i][0] = 0;
               }
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Steps enemy projectiles: explosions (5) end after image 10 rather than 12, homing missiles
    * (11) steer like player missiles and burst when [10] runs out, and aimed shots (201) and drops
    * (215) fly straight. Each checks an 8 px box around the player.
    */
   public void updateBullets() {
      for(int i = 0; i < bullets.length; ++i) {
         if (bullets[i][0] != 0) {
            switch(bullets[i][7]) {
            case 5:
               if (explosionTimer == 0) {
                  if (bullets[i][3] == 10) {
                     bullets[i][0] = 0;
                  } else {
                     ++bullets[i][3];
                     explosionTimer = 2;
                  }
               } else {
                  --explosionTimer;
               }
               break;
            case 11:
               bullets[i][1] += bullets[i][8];
               bullets[i][2] += bullets[i][9];
               if (bullets[i][4] == 0) {
                  bullets[i][4] = 4;
                  this.computeDirection(bullets[i], enemies[bullets[i][12]]);
                  dirIndex /= 11;
                  switch(dirIndex) {
                  case 0:
                     bullets[i][3] = 32;
                     bullets[i][5] = 0;
                     break;
                  case 1:
                  case 2:
                     bullets[i][3] = 33;
                     bullets[i][5] = 0;
                     break;
                  case 3:
                  case 4:
                     bullets[i][3] = 34;
                     bullets[i][5] = 0;
                     break;
                  case 5:
                  case 6:
                     bullets[i][3] = 35;
                     bullets[i][5] = 0;
                     break;
                  case 7:
                  case 8:
                     bullets[i][3] = 32;
                     bullets[i][5] = 270;
                     break;
                  case 9:
                  case 10:
                     bullets[i][3] = 33;
                     bullets[i][5] = 270;
                     break;
                  case 11:
                  case 12:
                     bullets[i][3] = 34;
                     bullets[i][5] = 270;
                     break;
                  case 13:
                  case 14:
                     bullets[i][3] = 35;
                     bullets[i][5] = 270;
                     break;
                  case 15:
                  case 16:
                     bullets[i][3] = 32;
                     bullets[i][5] = 180;
                     break;
                  case 17:
                  case 18:
                     bullets[i][3] = 33;
                     bullets[i][5] = 180;
                     break;
                  case 19:
                  case 20:
                     bullets[i][3] = 34;
                     bullets[i][5] = 180;
                     break;
                  case 21:
                  case 22:
                     bullets[i][3] = 35;
                     bullets[i][5] = 180;
                     break;
                  case 23:
                  case 24:
                     bullets[i][3] = 32;
                     bullets[i][5] = 90;
                     break;
                  case 25:
                  case 26:
                     bullets[i][3] = 33;
                     bullets[i][5] = 90;
                     break;
                  case 27:
                  case 28:
                     bullets[i][3] = 34;
                     bullets[i][5] = 90;
                     break;
                  case 29:
                  case 30:
                     bullets[i][3] = 35;
                     bullets[i][5] = 90;
                     break;
                  case 31:
                     bullets[i][3] = 32;
                     bullets[i][5] = 0;
                     break;
                  default:
                     break;
                  }

                  bullets[i][8] = (bullets[i][8] + dirX * 4) / 2;
                  bullets[i][9] = (bullets[i][9] + dirY * 4) / 2;
               } else {
                  --bullets[i][4];
               }

               // A hit takes [11] from health while health is above 0; only a hit landing at 0 or
               // below kills, so a hit taking health from 1 to 0 leaves the player alive until the
               // next one.
               if (bullets[i][1] > enemies[playerIndex][1] - 8000 && bullets[i][1] < enemies[playerIndex][1] + 8000 && bullets[i][2] > enemies[playerIndex][2] - 8000 && bullets[i][2] < enemies[playerIndex][2] + 8000) {
                  if (enemies[playerIndex][9] > 0) {
                     enemies[playerIndex][9] -= bullets[i][11];
                  } else {
                     this.playerDied();
                  }

                  bullets[i][7] = 5;
                  bullets[i][3] = 9;
               }

               // The lifetime comes from missileLifetime; when it runs out the missile bursts
               // where it is.
               if (--bullets[i][10] <= 0) {
                  bullets[i][7] = 5;
                  bullets[i][3] = 9;
               }
               break;
            case 201:
               bullets[i][1] += bullets[i][8];
               bullets[i][2] += bullets[i][9];
               // Aimed shots are freed 20 px beyond any edge of the view.
               if (bullets[i][1] < cameraX - 20000 || bullets[i][1] > cameraX + 176000 + 20000 || bullets[i][2] < cameraY - 20000 || bullets[i][2] > cameraY + 208000 + 20000) {
                  bullets[i][0] = 0;
               }

               if (bullets[i][1] > enemies[playerIndex][1] - 8000 && bullets[i][1] < enemies[playerIndex][1] + 8000 && bullets[i][2] > enemies[playerIndex][2] - 8000 && bullets[i][2] < enemies[playerIndex][2] + 8000) {
                  if (enemies[playerIndex][9] > 0) {
                     enemies[playerIndex][9] -= bullets[i][11];
                  } else {
                     this.playerDied();
                  }

                  bullets[i][7] = 5;
                  bullets[i][3] = 9;
               }
               break;
            case 215:
               bullets[i][2] += bullets[i][9];
               if (bullets[i][1] > enemies[playerIndex][1] - 8000 && bullets[i][1] < enemies[playerIndex][1] + 8000 && bullets[i][2] > enemies[playerIndex][2] - 8000 && bullets[i][2] < enemies[playerIndex][2] + 8000) {
                  if (enemies[playerIndex][9] > 0) {
                     enemies[playerIndex][9] -= bullets[i][11];
                  } else {
                     this.playerDied();
                  }

                  bullets[i][7] = 5;
                  bullets[i][3] = 9;
               }

               // Drops only fall, so only the bottom edge is checked.
               if (bullets[i][2] > cameraY + 208000 + 20000) {
                  bullets[i][0] = 0;
               }
               break;
            default:
               break;
            }
         }
      }

   }

   // Map file: width byte, height byte, then the tile layer and the object/flag layer.
   public void loadLevel(String name) {
      // Reads the map resource into two width x height byte arrays, looping because read may
      // return fewer bytes than asked. On failure it prints the error and keeps whatever width and
      // height were read. Tile offsets return to 0; initLevel positions the camera later.
      levelTiles = null;
      levelObjects = null;
      int width = 0;
      int height = 0;

      try {
         InputStream stream = this.getClass().getResourceAsStream("/" + name);
         width = stream.read();
         height = stream.read();
         int size = width * height;
         levelTiles = new byte[size];
         levelObjects = new byte[size];
         int offset = 0;
         int read;

         do {
            read = stream.read(levelTiles, offset, levelTiles.length - offset);
            offset += read;
         } while(read != -1 && offset < levelTiles.length);

         offset = 0;

         do {
            read = stream.read(levelObjects, offset, levelObjects.length - offset);
            offset += read;
         } while(read != -1 && offset < levelObjects.length);

         stream.close();
      } catch (Exception e) {
         System.out.println(" > ERROR: PROBLEMS DURING LEVEL LOAD " + name + " E=" + e);
      }

      levelWidth = width;
      levelHeight = height;
      tileOffsetX = 0;
      tileOffsetY = 0;
   }

   // Draws the whole screen (0) or shifts the back buffer and draws the new row/column (1-4).
   public void drawScreenEdge(Graphics g, DirectGraphics dg, int edge) {
      // origin is the map index of the top-left cell. Each tile is drawn by clipping to its 16 px
      // cell and drawing the whole sheet shifted so the wanted tile lands there; a negative object
      // byte selects the mirrored sheet at column 39 - tile.
      int origin = levelWidth * tileOffsetY + tileOffsetX;
      switch(edge) {
      case 0:
         // Fills all 12 x 14 cells of the back buffer.
         for(int row = 0; row < 14; ++row) {
            for(int col = 0; col < 12; ++col) {
               byte tile = levelTiles[origin + (col + levelWidth * row)];
               g.setClip(col * 16, row * 16, 16, 16);
               if (levelObjects[origin + (col + levelWidth * row)] < 0) {
                  g.drawImage(flippedTileSheet, col * 16 - (39 - tile) * 16, row * 16, 20);
               } else {
                  g.drawImage(icons, col * 16 - tile * 16, row * 16, 20);
               }
            }
         }
         break;
      case 1:
         // Moves the buffer down 16 px one band at a time from the bottom up, so each band is
         // copied before the band above it is overwritten, then draws the new top row.
         for(drawOffset = 208; drawOffset > 0; drawOffset -= 16) {
            backGraphics.setClip(0, drawOffset, 192, 16);
            backGraphics.drawImage(backBuffer, 0, 16, 20);
         }

         for(int col = 0; col < 12; ++col) {
            byte tile = levelTiles[levelWidth * tileOffsetY + tileOffsetX + col];
            g.setClip(col * 16, 0, 16, 16);
            if (levelObjects[levelWidth * tileOffsetY + tileOffsetX + col] < 0) {
               g.drawImage(flippedTileSheet, col * 16 - (39 - tile) * 16, 0, 20);
            } else {
               g.drawImage(icons, col * 16 - tile * 16, 0, 20);
            }
         }
         break;
      case 2:
         // Shifts the buffer up 16 px in one draw and fills the bottom row.
         backGraphics.drawImage(backBuffer, 0, -16, 20);

         for(int col = 0; col < 9; ++col) {
            byte tile = levelTiles[levelWidth * (tileOffsetY + 14 - 1) + tileOffsetX + col];
            g.setClip(col * 16, 208, 16, 16);
            if (levelObjects[levelWidth * (tileOffsetY + 14 - 1) + tileOffsetX + col] < 0) {
               g.drawImage(flippedTileSheet, col * 16 - (39 - tile) * 16, 208, 20);
            } else {
               g.drawImage(icons, col * 16 - tile * 16, 208, 20);
            }
         }
         break;
      case 3:
         // Shifts the buffer left 16 px and fills the column at x 176.
         backGraphics.drawImage(backBuffer, -16, 0, 20);

         for(int row = 0; row < 14; ++row) {
            byte tile = levelTiles[levelWidth * tileOffsetY + (tileOffsetX + 12 - 1) + levelWidth * row];
            g.setClip(176, row * 16, 16, 16);
            if (levelObjects[levelWidth * tileOffsetY + (tileOffsetX + 12 - 1) + levelWidth * row] < 0) {
               g.drawImage(flippedTileSheet, 176 - (39 - tile) * 16, row * 16, 20);
            } else {
               g.drawImage(icons, 176 - tile * 16, row * 16, 20);
            }
         }
         break;
      case 4:
         // Shifts right one 16 px column at a time from the right edge leftward, as case 1 does
         // downward, then fills the left column.
         for(drawOffset = 176; drawOffset > 0; drawOffset -= 16) {
            backGraphics.setClip(drawOffset, 0, 16, 224);
            backGraphics.drawImage(backBuffer, 16, 0, 20);
         }

         for(int row = 0; row < 14; ++row) {
            byte tile = levelTiles[levelWidth * (row + tileOffsetY) + tileOffsetX];
            g.setClip(0, row * 16, 16, 16);
            if (levelObjects[levelWidth * (row + tileOffsetY) + tileOffsetX] < 0) {
               g.drawImage(flippedTileSheet, 0 - (39 - tile) * 16, row * 16, 20);
            } else {
               g.drawImage(icons, 0 - tile * 16, row * 16, 20);
            }
         }
         break;
      default:
         break;
      }

      // Restores the full clip for later users of backGraphics.
      backGraphics.setClip(0, 0, 192, 224);
   }

   // Draws digits from the bitmap font; align 1 = centered, 2 = right-aligned.
   public void drawNumber(Graphics g, String text, int x, int y, int align) {
      // Example: "120" right-aligned at x 174 starts at 174 - 24 = 150. Each character clips an 8
      // x 8 cell and draws the strip shifted left by digit * 8, so only digits are expected.
      if (align == 1) {
         x -= text.length() * 8 / 2;
      } else if (align == 2) {
         x -= text.length() * 8;
      }

      for(drawOffset = 0; drawOffset < text.length(); ++drawOffset) {
         int digit = text.charAt(drawOffset) - 48;
         g.setClip(x + drawOffset * 8, y, 8, 8);
         g.drawImage(numberFont, x + drawOffset * 8 - digit * 8, y, 20);
      }

      // Leaves the clip at the full screen.
      g.setClip(0, 0, 176, 208);
   }

   /**
    * Finds the player start, places the player and camera around it, spawns the objects of the
    * first four map rows of the view, then moves the player 224 px below the top of the view for
    * the fly-in.
    */
   public void initLevel() {
      int index = 0;

      // the player start is marked with object code 5
      while(index < levelWidth * levelHeight) {
         if (this.getObject(index) != 5) {
            ++index;
            continue;
         }

         playerIndex = this.spawnSprite(enemies, 1, 0, 0, 16, 2, 0, 3, 0, 0, 20, 1, 0, 0, true);
         int row = index / levelWidth;
         int col = index - levelWidth * row;
         // Aims to put the start cell 5 columns from the left and 6 rows from the top of the view,
         // then clamps the view inside the map.
         tileOffsetX = col - 5;
         tileOffsetY = row - 6;
         if (tileOffsetX + 11 + 1 > levelWidth) {
            tileOffsetX = levelWidth - 13;
         }

         if (tileOffsetX < 0) {
            tileOffsetX = 0;
         }

         if (tileOffsetY + 14 > levelHeight) {
            tileOffsetY = levelHeight - 14;
         }

         prevTileX = tileOffsetX;
         prevTileY = tileOffsetY;
         cameraX = tileOffsetX * 16 * 1000;
         cameraY = tileOffsetY * 16 * 1000;
         enemies[playerIndex][1] = col * 16 * 1000 + 8000;
         enemies[playerIndex][2] = row * 16 * 1000 - 8000;
         break;
      }

      // spawnEntities reads tileOffsetY, so it is stepped through each of these rows and restored
      // from prevTileY afterwards.
      tempCount = Math.min(tileOffsetY + 4, levelHeight - 1);

      for(int row = tileOffsetY; row < tempCount; ++row) {
         tileOffsetY = row;
         this.spawnEntities();
      }

      tileOffsetY = prevTileY;
      // The start y set above is replaced; only the start column remains, and state 199 flies the
      // player up into view.
      enemies[playerIndex][2] = cameraY + 224000;
   }

   // direction: 1 = up, 2 = down, 3 = right, 4 = left
   public void scroll(int direction, int amount) {
      // Moves the camera and recomputes tile and pixel offsets. Up and down are unbounded;
      // sideways moves happen only if the view stays inside the map. Example: cameraX 100000 gives
      // tile column 6 and pixel offset 96 - 100 = -4. Only a tile change in the direction moved
      // redraws an edge, and only scrolling up spawns the objects of the new top row.
      switch(direction) {
      case 1:
         cameraY -= amount;
         break;
      case 2:
         cameraY += amount;
         break;
      case 3:
         // The right edge of the view must stay left of the map's right edge.
         if ((cameraX + amount) / 1000 < levelWidth * 16 - 176) {
            cameraX += amount;
         }
         break;
      case 4:
         // Left moves stop before x 0.
         if (cameraX - amount > 0) {
            cameraX -= amount;
         }
         break;
      default:
         break;
      }

      tileOffsetX = cameraX / 1000 / 16;
      pixelOffsetX = tileOffsetX * 16 - cameraX / 1000;
      tileOffsetY = cameraY / 1000 / 16;
      pixelOffsetY = tileOffsetY * 16 - cameraY / 1000;
      if (prevTileY != tileOffsetY && direction == 1) {
         this.drawScreenEdge(backGraphics, directBuffer, 1);
         this.spawnEntities();
      }

      if (prevTileY != tileOffsetY && direction == 2) {
         this.drawScreenEdge(backGraphics, directBuffer, 2);
      }

      if (prevTileX != tileOffsetX && direction == 3) {
         this.drawScreenEdge(backGraphics, directBuffer, 3);
      }

      if (prevTileX != tileOffsetX && direction == 4) {
         this.drawScreenEdge(backGraphics, directBuffer, 4);
      }

      // Remembered so the next call can detect the next tile crossing.
      prevTileX = tileOffsetX;
      prevTileY = tileOffsetY;
   }

   // Spawns the objects placed in the map row that just scrolled into view.
   final void spawnEntities() {
      // Covers the row at tileOffsetY; the end index is exclusive.
      int end = levelWidth * tileOffsetY + levelWidth;

      // Each object sits at the centre of its cell. Codes 1 to 4 are pickups, 6 a steered vehicle
      // with turret, 8 to 19 other enemies (15 and 16 taken from the end of the pool), 30 marks a
      // target and restores full scroll speed, 31 to 33 start a boss fight and 34 clears the
      // level. The eleventh and fourteenth arguments set health [9] and points [12].
      for(int index = levelWidth * tileOffsetY; index < end; ++index) {
         int row = index / levelWidth;
         int col = index - levelWidth * row;
         switch(this.getObject(index)) {
         case 1:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 28, 0, 0, 3, 400, 0, 0, 0, 0, 0, false);
            break;
         case 2:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 29, 0, 0, 3, 401, 0, 0, 0, 0, 0, false);
            break;
         case 3:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 30, 0, 0, 3, 402, 0, 0, 0, 0, 0, false);
            break;
         case 4:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 31, 0, 0, 3, 403, 0, 0, 0, 0, 0, false);
            break;
         case 6: {
            // tank body plus its turret in the next free slot
            tempY = this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 19, 0, 0, 3, 200, this.getObject(index - levelWidth), 5, 0, 0, 100, false);
            int slot = tempY + 1;

            while(slot < enemies.length) {
               if (enemies[slot][0] != 0) {
                  ++slot;
                  continue;
               }

               enemies[slot][0] = 1;
               enemies[slot][1] = col * 16 * 1000 + 11000;
               enemies[slot][2] = row * 16 * 1000 + 8000;
               enemies[slot][3] = 5;
               enemies[slot][4] = 0;
               enemies[slot][5] = 0;
               enemies[slot][6] = 36;
               enemies[slot][7] = 202;
               enemies[slot][8] = 0;
               enemies[slot][9] = 0;
               enemies[slot][10] = 0;
               enemies[slot][11] = 0;
               enemies[slot][12] = 0;
               tempX = slot;
               break;
            }

            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempY][13] = tempX;
            break;
         }
         case 8:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 36, 25, 0, 3, 500, 0, 3, 0, 0, 30, false);
            break;
         case 9:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 44, 30, 0, 3, 501, 0, 3, 0, 0, 30, false);
            break;
         case 10:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 45, 0, 0, 3, 700, 0, 4, 0, 0, 50, false);
            break;
         case 11:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 46, 0, 0, 3, 701, 0, 7, 0, 0, 70, false);
            break;
         case 12:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 47, 0, 0, 3, 702, 0, 1, 0, 0, 10, false);
            break;
         case 13:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 48, 0, 0, 3, 703, 0, 3, 0, 0, 30, false);
            break;
         case 14:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 49, 0, 0, 3, 704, 0, 4, 0, 0, 40, false);
            break;
         case 15:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 41, 0, 0, 3, 210, 0, 3, 1000, 1500, 30, true);
            break;
         case 16:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 42, 0, 0, 3, 211, 0, 5, 800, 1000, 50, true);
            break;
         case 17:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 43, 0, 0, 3, 212, 0, 5, 0, 500, 50, false);
            break;
         case 18:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 50, 0, 0, 3, 705, 0, 6, 0, 0, 60, false);
            break;
         case 19:
            this.spawnSprite(enemies, 1, col * 16 * 1000 + 8000, row * 16 * 1000 + 8000, 51, 40, 0, 3, 502, 0, 3, 0, 0, 30, false);
            break;
         case 30:
            // The target area starts 5 px up and left of the cell; paint marks it and updatePlayer
            // tests arrival against it.
            targetX = col * 16 * 1000 - 5000;
            targetY = row * 16 * 1000 - 5000;
            targetMarked = true;
            scrollSpeed = 1000;
            break;
         case 31:
            // Boss x follows the player but stays 40 px inside the map: a player at 30 px gives 40
            // px, one at 150 px in a 192 px wide map gives min(152, 150) = 150.
            tempWidth = enemies[playerIndex][1];
            if (tempWidth < 100000) {
               tempWidth = Math.max(40000, tempWidth);
            } else {
               tempWidth = Math.min(levelWidth * 16 * 1000 - 40000, tempWidth);
            }

            // Boss body 25 px above this row with health 25 and 500 points, its cycle counter
            // reset; three riding turrets ([13] 105, 5 health) at fixed offsets with first-shot
            // timers 10, 15 and 20, so their shots are staggered.
            tempX = this.spawnSprite(enemies, 1, tempWidth, row * 16 * 1000 - 25000, 54, 0, 0, 6, 1000, 0, 25, 0, 1000, 500, false);
            enemies[tempX][13] = 0;
            tempX = this.spawnSprite(enemies, 1, tempWidth - 6000, row * 16 * 1000 - 45000, 5, 10, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 14000, row * 16 * 1000 - 45000, 5, 15, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 4000, row * 16 * 1000 - 30000, 5, 20, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            // Scrolling stops for the fight.
            scrollSpeed = 0;
            state = 203;
            break;
         case 32:
            tempWidth = enemies[playerIndex][1];
            if (tempWidth < 100000) {
               tempWidth = Math.max(40000, tempWidth);
            } else {
               tempWidth = Math.min(levelWidth * 16 * 1000 - 40000, tempWidth);
            }

            // Boss type 1001: health 40 and four riding turrets.
            tempX = this.spawnSprite(enemies, 1, tempWidth, row * 16 * 1000 - 25000, 54, 0, 0, 6, 1001, 0, 40, 0, 1000, 500, false);
            enemies[tempX][13] = 0;
            tempX = this.spawnSprite(enemies, 1, tempWidth - 10000, row * 16 * 1000 - 25000, 5, 0, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 18000, row * 16 * 1000 - 25000, 5, 5, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 3000, row * 16 * 1000 - 14000, 5, 10, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 3000, row * 16 * 1000 - 45000, 5, 15, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            scrollSpeed = 0;
            state = 203;
            break;
         case 33:
            tempWidth = enemies[playerIndex][1];
            if (tempWidth < 100000) {
               tempWidth = Math.max(40000, tempWidth);
            } else {
               tempWidth = Math.min(levelWidth * 16 * 1000 - 40000, tempWidth);
            }

            // Boss type 1002: health 40 and five riding turrets.
            tempX = this.spawnSprite(enemies, 1, tempWidth, row * 16 * 1000 - 25000, 54, 0, 0, 6, 1002, 0, 40, 0, 1000, 500, false);
            enemies[tempX][13] = 0;
            tempX = this.spawnSprite(enemies, 1, tempWidth - 15000, row * 16 * 1000 - 25000, 5, 0, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 23000, row * 16 * 1000 - 25000, 5, 4, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 3000, row * 16 * 1000 - 48000, 5, 8, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth - 13000, row * 16 * 1000 - 41000, 5, 12, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            tempX = this.spawnSprite(enemies, 1, tempWidth + 20000, row * 16 * 1000 - 41000, 5, 16, 0, 36, 202, 0, 0, 0, 0, 50, false);
            enemies[tempX][8] = enemies[tempX][1];
            enemies[tempX][9] = enemies[tempX][2];
            enemies[tempX][13] = 105;
            scrollSpeed = 0;
            state = 203;
            break;
         case 34:
            // Level end marker.
            state = 204;
            break;
         default:
            break;
         }

         // Checked after every cell of the row, starting the boss tune without prefetch.
         if (state == 203) {
            this.playMusic(bossMusic, false);
         }
      }

   }

   /**
    * Prepares a level run: frees every record in all three pools, clears any target, restores full
    * scroll speed, then places player and camera through initLevel, draws the full back buffer and
    * steps the enemies once.
    */
   public void resetLevel() {
      for(int i = 0; i < bullets.length; ++i) {
         bullets[i][0] = 0;
      }

      for(int i = 0; i < playerShots.length; ++i) {
         playerShots[i][0] = 0;
      }

      for(int i = 0; i < enemies.length; ++i) {
         enemies[i][0] = 0;
      }

      pixelOffsetX = 0;
      pixelOffsetY = 0;
      targetX = -1;
      targetY = 0;
      targetMarked = false;
      scrollSpeed = 1000;
      this.initLevel();
      this.drawScreenEdge(backGraphics, directBuffer, 0);
      this.updateEnemies();
   }

   // Object code of a map cell; the high bit only marks a flipped tile.
   public int getObject(int index) {
      // Example: a byte of -123 (flag set, code 5) gives 5.
      int value = levelObjects[index];
      if (value < 0) {
         value += 128;
      }

      return value;
   }

   /**
    * Object code of the cell under a point given in thousandths of a pixel, plus a look-ahead
    * offset in whole pixels, with the flag bit removed as in getObject. Overwrites tempX and tempY
    * with the cell column and row. Example: x 40000 with offset -8 gives column (40 - 8) / 16 = 2.
    */
   public int objectAt(int x, int y, int offsetX, int offsetY) {
      tempX = (x / 1000 + offsetX) / 16;
      tempY = (y / 1000 + offsetY) / 16;
      int value = levelObjects[tempY * levelWidth + tempX];
      if (value < 0) {
         value += 128;
      }

      return value;
   }

   /**
    * Sleeps the rest of the frame budget, never less than 5 ms. Returns 1 with more than 10 ms to
    * spare, -1 when under 5 ms remained, 0 otherwise. Example: a 55 ms budget with 40 ms used
    * sleeps 15 ms and returns 1.
    */
   int frameDelay(Thread thread, long startTime, int frameTime) {
      int result = 0;
      int delay = (int)(frameTime - (System.currentTimeMillis() - startTime));
      if (delay > 10) {
         result = 1;
      } else if (delay < 5) {
         delay = 5;
         result = -1;
      }

      try {
         Thread.sleep(delay);
      } catch (Exception e) {
      }

      return result;
   }

   // Frees the other music players and starts the given one if music is on.
   void playMusic(Player player, boolean prefetch) {
      // Frees the title, boss and current stage players unless one is the player requested;
      // deallocate also stops a playing player. prefetch readies the player before start, and with
      // music off nothing starts. Each step catches its own exception, so one failing player does
      // not block the others.
      try {
         try {
            if (player != titleMusic) {
               titleMusic.deallocate();
            }
         } catch (Exception e) {
         }

         try {
            if (player != bossMusic) {
               bossMusic.deallocate();
            }
         } catch (Exception e) {
         }

         try {
            if (player != currentMusic) {
               currentMusic.deallocate();
            }
         } catch (Exception e) {
         }

         if (player != null && musicOn) {
            if (prefetch) {
               try {
                  player.prefetch();
               } catch (Exception e) {
               }
            }

            player.start();
         }
      } catch (Exception e) {
      }

   }
}

/*
 * The game canvas and its loop. It loads the tables, owns the map, the actors, the script runner,
 * the battle screen, the bag and the pets, turns key events into KeyInput, runs the script while
 * it is not waiting, and paints the screen of the current phase: 2 the loading screen, 7 and 9 a
 * map being opened (7 with its title banner), 8 a text box, 10 the map, 11 a camera scroll, 12
 * a scrolling text, 13 a battle, 14 the menu (bag, pets, pet book, tasks, save, music), 19 the
 * end screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Game extends Canvas implements Runnable {
   static final int FRAME_MS = 80;
   static final int BANNER_MS = 2000;
   /** How many of the leader's steps each follower walks behind the one before. */
   static final int TRAIL_STEPS = 6;
   /** A walker walks or stands this long before it picks a new direction. */
   static final int WALK_LEG_MS = 1500;
   static final int BATTLE = 13;
   static final int MENU = 14;
   static final String[] MENU_ITEMS = {"背包", "宠物", "图鉴", "任务", "存档", "音乐"};
   static final String[] BAG_KINDS = {"全部", "药品", "诱饵", "精灵球", "能力"};
   static final String SAVE_STORE = "save";
   /** The species the pet shop has for sale, at level SHOP_PET_LEVEL. */
   static final int[] SHOP_PETS = {6, 9, 12};
   static final int SHOP_PET_LEVEL = 5;
   /** Steps on a map with wild pets before one may jump out, and the chance in 100 a step after. */
   static final int SAFE_STEPS = 20;
   static final int WILD_CHANCE = 4;

   // start and loop
   private volatile boolean running;
   static int phase;
   static int savedPhase;
   /** Set by the script: the map stands still and the player cannot walk. */
   static boolean paused;
   boolean needRefresh;

   // art and text
   static Font font;
   static int charWidth;
   static int lineHeight;
   static int defaultCellHeight;
   static Hashtable imageCache = new Hashtable();
   static Hashtable spriteCache = new Hashtable();
   static Image dialogBox;
   static int areaX = 0;
   static int areaY = 0;
   static int areaWidth = 240;
   static int areaHeight = 320;
   /** Height of the play view; a text box is this less 50 wide. */
   static int viewHeight = 274;

   // tables
   static int[][] enemyTable;
   static int[][] enemyStats = new int[6][2];
   static String[] itemNames;
   static String[] itemDescriptions;
   static short[][] itemStats;
   static String[] loadingTips;
   static String[] musicFiles;
   static String[] shopItemLabels = {"购买", "出售"};
   static String[] tabLabels = {"物品", "宠物"};
   /** The pets tab's choices (loadPetData): sell out of the Roster, or buy from petSlots. */
   static String[] petLabels;

   // map
   static TileMap world;
   String mapName;
   String nextMap;
   static String sceneCode = "000";
   static int cameraX;
   static int cameraY;
   static int mapOffsetX;
   static int mapOffsetY;
   static Vector actors = new Vector();
   /** The walking party, a Vector of Actor; element 0 is the leader. */
   static Vector partyActors = new Vector();
   static Actor leader;
   /** The trail the followers walk on: x, y and direction of the leader's last steps. */
   int[][] trail = new int[1][3];
   int[] followerIds;
   String[] followerNames;
   static Vector movingActors = new Vector();
   /** Tiles closed because an actor stands on them, as {column, row}. */
   Vector closedTiles = new Vector();
   static boolean hideSprites;
   boolean actorsFrozen;
   String targetName;
   int scrollX;
   int scrollY;
   int scrollSpeed;
   int moveMode;
   int stepCount;
   int stepTimer;
   boolean loading;
   boolean menuOpen;
   static AnimationData actionAnim;
   static int actionFrame;
   static boolean wildBattles;
   static String[] wrappedText;
   static Image[] loadingImages;
   static AnimationData loadingAnim;
   static int loadStep;
   static int loadTimer;
   static int loadOffsetX;
   static int loadOffsetY;
   static int tipIndex;
   static String[] tipLines;
   static int stageTimer;

   // script hooks
   ScriptRunner scriptRunner;
   String[] taskLines;
   ScrollingText scrollingText;
   static String tempLabel;
   static boolean introDone;
   static Vector itemDefs = new Vector();
   static int cursorX;
   static int cursorY;
   boolean cursorDirty;
   static boolean needSave;
   static Image statusImage;
   int money;

   // dialogs and menus
   Dialog dialog;
   static String[] dialogText;
   int dialogType;
   int dialogTimer;
   boolean dialogSkip;
   static int menuState;
   static int cursorState;
   static boolean touchEnabled;
   static boolean tipShowing;
   /** The menu's first grid, and the list open over it. */
   Dialog menuDialog;
   Dialog listDialog;
   /** The bag slots, or the pets, behind the rows of listDialog. */
   int[] listSlots;
   int bagKind;
   /** The bag slot or pet that the next choice acts on. */
   int chosen;
   MainMenu petBook;
   PetShop shop;
   /** The script that opened the current map, so that a saved game can open it again. */
   String mapScript;
   /** A continued game's leader position, set once the map's script has run. */
   int[] restoredPlace;

   // battle
   BattleScreen battleScreen;
   int transitionState = 4;
   int wipeWidth;
   static boolean doubleExp;
   static boolean reviveOnDefeat;
   static String battleData;
   static Actor battleNpc;
   Actor battleTarget;
   boolean actorBattle;
   String battleActorId;
   String playerActorId;

   // shop and pets
   static ItemManager bag;
   static Roster party;
   static byte[] itemIds = new byte[51];
   static int[] prices = new int[51];
   static short amount;
   /** The pets the shop has for sale. */
   static GameEvent[] petSlots = new GameEvent[5];

   // sound
   static MidiPlayer midi;
   static String musicName;
   static int musicOn = 1;
   static int musicIndex;

   public Game() {
      setFullScreenMode(true);
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      charWidth = font.charWidth('\u6C49');
      lineHeight = font.getHeight();
      defaultCellHeight = lineHeight + 4;
      loadTables();
      bag = ItemManager.getInstance();
      party = Roster.getInstance();
      world = new TileMap(240, 320);
      battleScreen = new BattleScreen(this);
      scriptRunner = new ScriptRunner(this);
      scriptRunner.run();
      scriptRunner.setDefaults();
      if (hasSave()) {
         // offer to continue
         openMenu(20, new String[] {"继续游戏", "新游戏"}, 1, 2);
      } else {
         scriptRunner.loadScript("start");
      }
   }

   // ---------------------------------------------------------------- tables

   /** Reads a UTF-8 text table: one row a line, columns split by tabs, '#' lines left out. */
   static String[][] readTable(String path) {
      try {
         InputStream in = "".getClass().getResourceAsStream(path);
         String[] lines = GameUtil.splitLines(new String(GameUtil.readAllBytes(in), "UTF-8"));
         Vector rows = new Vector();
         for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() > 0 && line.charAt(0) != '#') {
               rows.addElement(GameUtil.splitByChar(line, '\t'));
            }
         }
         String[][] table = new String[rows.size()][];
         rows.copyInto(table);
         return table;
      } catch (Exception e) {
         throw new IllegalStateException("cannot read " + path + ": " + e);
      }
   }

   static String[] column(String[][] table, int col) {
      String[] values = new String[table.length];
      for (int i = 0; i < table.length; i++) {
         values[i] = table[i][col];
      }
      return values;
   }

   static int[][] numbers(String[][] table, int from, int to) {
      int[][] values = new int[table.length][];
      for (int i = 0; i < table.length; i++) {
         int end = to < 0 ? table[i].length : to;
         values[i] = new int[end - from];
         for (int j = from; j < end; j++) {
            values[i][j - from] = Integer.parseInt(table[i][j].trim());
         }
      }
      return values;
   }

   static short[][] shorts(int[][] values) {
      short[][] result = new short[values.length][];
      for (int i = 0; i < values.length; i++) {
         result[i] = new short[values[i].length];
         for (int j = 0; j < values[i].length; j++) {
            result[i][j] = (short) values[i][j];
         }
      }
      return result;
   }

   static void loadTables() {
      // pets: action file, images, title, description, 13 enemy table columns, species columns
      String[][] pets = readTable("/data/pets.txt");
      Fighter.actionFiles = column(pets, 0);
      Fighter.imageLists = column(pets, 1);
      Fighter.titles = column(pets, 2);
      Fighter.descriptions = column(pets, 3);
      enemyTable = numbers(pets, 4, 17);
      ActionNames.species = numbers(pets, 17, -1);
      // skills: sprite file, actions, name, description, 7 columns (1 element, 2 power, 3 cost)
      String[][] skills = readTable("/data/skills.txt");
      Skill.spritePaths = column(skills, 0);
      Skill.actionLists = column(skills, 1);
      Skill.names = column(skills, 2);
      Skill.descriptions = column(skills, 3);
      Skill.skillCount = skills.length;
      BattleScreen.skillTable = shorts(numbers(skills, 4, 11));
      // items: name, description, values (1 kind, 2 sub kind, 3 price, 4 HP, 5 MP, 6.. stats)
      String[][] items = readTable("/data/items.txt");
      itemNames = column(items, 0);
      itemDescriptions = column(items, 1);
      itemStats = shorts(numbers(items, 2, -1));
      // map sprites: script name, action file, images, mode
      String[][] sprites = readTable("/data/sprites.txt");
      Actor.scriptNames = column(sprites, 0);
      Actor.actionFiles = column(sprites, 1);
      Actor.imageLists = column(sprites, 2);
      int[][] modes = numbers(sprites, 3, 4);
      Actor.modes = new byte[modes.length];
      for (int i = 0; i < modes.length; i++) {
         Actor.modes[i] = (byte) modes[i][0];
      }
      ActionNames.names = column(readTable("/data/stages.txt"), 0);
      loadingTips = column(readTable("/data/tips.txt"), 0);
      musicFiles = column(readTable("/data/music.txt"), 0);
   }

   static int getEnemyStat(int id, int col) {
      return enemyTable[id][col];
   }

   // ---------------------------------------------------------------- art and text

   /** An image in the game's art format: mode 2 takes name as a path, others look under /img/. */
   static Image loadImage(String name, int mode, String palette) {
      String key = name + '/' + palette;
      Image image = (Image) imageCache.get(key);
      if (image == null) {
         String path = mode == 2 ? name + ".png" : "/img/" + name + ".png";
         if (palette == null) {
            image = GameUtil.loadPngResource(path);
         } else {
            image = GameUtil.loadImageWithPalette(path, "/img/" + palette);
         }
         imageCache.put(key, image);
      }
      return image;
   }

   /** A sprite's animation /action/<name>.act, kept in spriteCache while its images are loaded. */
   static AnimationData loadWithImageNames(String name, String[] imageNames, String[] palettes) {
      AnimationData data = (AnimationData) spriteCache.get(name);
      if (data == null || data.images == null) {
         data = AnimationData.loadWithImageNames("/action/" + name + ".act", imageNames, palettes);
         spriteCache.put(name, data);
      }
      return data;
   }

   static String[] wrapText(String text, int width) {
      return GameUtil.wrapByWidth(text, width, font);
   }

   /** A text box; plain ones have no frame. */
   static void drawDialogBox(Graphics g, int x, int y, int w, int h, boolean plain) {
      g.setClip(x, y, w, h);
      g.setColor(16777215);
      g.fillRect(x, y, w, h);
      if (!plain) {
         g.setColor(9242659);
         g.drawRect(x, y, w - 1, h - 1);
         g.drawRect(x + 2, y + 2, w - 5, h - 5);
      }
      GameUtil.resetClip(g);
   }

   // ---------------------------------------------------------------- loop

   public void start() {
      running = true;
      new Thread(this).start();
   }

   public void stop() {
      running = false;
   }

   public void run() {
      while (running) {
         long begin = System.currentTimeMillis();
         update(FRAME_MS);
         refresh();
         long rest = FRAME_MS - (System.currentTimeMillis() - begin);
         try {
            Thread.sleep(rest > 1 ? rest : 1);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   void refresh() {
      needRefresh = false;
      repaint();
      serviceRepaints();
   }

   void update(int ms) {
      if (transitionState == 0) {
         enterBattle();
      }
      switch (phase) {
         case 2:
            updateLoading(ms);
            break;
         case 7:
         case 9:
            if (ScriptRunner.state == 4) {
               openMap();
               ScriptRunner.state = 3;
            }
            break;
         case 8:
            updateDialog(ms);
            break;
         case 10:
         case 11:
            stageTimer += ms;
            actionFrame++;
            moveScripted();
            if (phase == 11) {
               scrollCamera();
            } else {
               updateMap();
            }
            if (ScriptRunner.state == 4 && phase == 10 && targetName == null) {
               // the moves and scrolls the script waited for are over
               ScriptRunner.state = 3;
            }
            break;
         case BATTLE:
            if (transitionState == 1) {
               // the map wipes away before the battle wipes in
               wipeWidth += 15;
               if (wipeWidth >= 255) {
                  transitionState = 2;
               }
            } else {
               battleScreen.update();
               battleScreen.updateCounters();
            }
            break;
         case MENU:
            updateMenu();
            break;
         case 12:
            scrollingText.scroll();
            if (isAnyConfirm()) {
               scrollingText = null;
               phase = savedPhase;
               ScriptRunner.state = 3;
            }
            break;
      }
      while (ScriptRunner.state == 3 && transitionState != 0 && (phase != 2 || loading)) {
         scriptRunner.step();
      }
   }

   /**
    * BattleScreen.startBattle asked for a battle (x16, or a wild pet): the script waits for its end
    * unless the battle runs its own tutorial script.
    */
   void enterBattle() {
      transitionState = 1;
      wipeWidth = 0;
      savedPhase = phase;
      phase = BATTLE;
      if (battleScreen.tutorialScript == null) {
         ScriptRunner.state = 4;
      }
      battleScreen.loadImages();
   }

   /** Steps the loading animation every loadTimer ms; once it played through, loading may go on. */
   void updateLoading(int ms) {
      stageTimer += ms;
      if (stageTimer >= loadTimer) {
         stageTimer = 0;
         if (loadStep < loadingAnim.pieces[0].frameCount - 1) {
            loadStep++;
         } else {
            loading = true;
         }
      }
   }

   /** Loads the map mapName that changeMap named; the party goes along, other actors stay behind. */
   void openMap() {
      world.load("/map/" + mapName, true);
      closedTiles.removeAllElements();
      actors.removeAllElements();
      movingActors.removeAllElements();
      for (int i = 0; i < partyActors.size(); i++) {
         actors.addElement(partyActors.elementAt(i));
      }
      if (partyActors.size() > 0) {
         leader = (Actor) partyActors.elementAt(0);
      }
      scriptRunner.texts.removeAllElements();
      mapOffsetX = world.mapWidth < 240 ? (240 - world.mapWidth) / 2 : 0;
      mapOffsetY = world.mapHeight < 320 ? (320 - world.mapHeight) / 2 : 0;
      if (phase == 9) {
         wrappedText = null;
      }
      sceneCode = mapName;
      mapScript = ScriptRunner.scriptName;
   }

   // ---------------------------------------------------------------- map

   /** The party after it changed: the leader is its first actor, the followers stand on his trail. */
   void recountTeam() {
      if (partyActors.size() == 0) {
         return;
      }
      leader = (Actor) partyActors.elementAt(0);
      trail = new int[partyActors.size() * TRAIL_STEPS + 1][3];
      for (int i = 0; i < trail.length; i++) {
         trail[i][0] = leader.posX;
         trail[i][1] = leader.posY;
         trail[i][2] = leader.direction;
      }
      placeFollowers();
   }

   /** Each follower stands on the leader's trail, TRAIL_STEPS steps behind the one before. */
   void placeFollowers() {
      for (int i = 1; i < partyActors.size(); i++) {
         Actor follower = (Actor) partyActors.elementAt(i);
         if (follower.mode != 0) {
            continue;
         }
         int[] step = trail[Math.min(i * TRAIL_STEPS, trail.length - 1)];
         follower.posX = step[0];
         follower.posY = step[1];
         follower.direction = (byte) step[2];
         follower.setAction(step[2]);
      }
   }

   /** The leader took a step: it goes on the trail, and the followers walk it. */
   void stepTrail() {
      System.arraycopy(trail, 0, trail, 1, trail.length - 1);
      trail[0] = new int[] {leader.posX, leader.posY, leader.direction};
      placeFollowers();
   }

   /** The map in phase 10: the actors move, the player walks and meets what is on the map. */
   void updateMap() {
      openActorTiles();
      if (!paused) {
         moveWalkers();
      }
      closeActorTiles();
      if (ScriptRunner.state == 5 && !paused && leader != null && leader.mode != 4) {
         if (KeyInput.pressedKey >= 0) {
            cursorDirty = false;
         }
         if (restoredPlace != null) {
            leader.posX = restoredPlace[0];
            leader.posY = restoredPlace[1];
            leader.applyDirection(restoredPlace[2]);
            restoredPlace = null;
            recountTeam();
            centerCamera();
         }
         walkLeader(KeyInput.heldKey);
         if (phase == 10 && ScriptRunner.state == 5 && isConfirmPressed()) {
            meet();
         } else if (phase == 10 && KeyInput.consumeKey(9, true)) {
            openMenu(1, MENU_ITEMS, 3, 2);
            menuDialog = listDialog;
         }
      }
      KeyInput.clearPressed();
   }

   /** One step of the leader in direction d (0 up, 1 down, 2 left, 3 right), or standing. */
   void walkLeader(int d) {
      if (d < 0 || d > 3) {
         leader.nextFrame(leader.direction);
         return;
      }
      if (leader.direction != d) {
         leader.applyDirection(d);
      }
      leader.setAction(d);
      int x = leader.posX;
      int y = leader.posY;
      leader.advance();
      if (!canMove(leader)) {
         leader.posX = x;
         leader.posY = y;
         return;
      }
      stepTrail();
      centerCamera();
      actorBattle = false;
      if (wildBattles && BattleScreen.enemyIds != null && ++stepCount > SAFE_STEPS && GameUtil.randomBelow(100) < WILD_CHANCE) {
         // a wild pet jumps out
         stepCount = 0;
         BattleScreen.battleType = 0;
         battleScreen.startBattle(0);
         return;
      }
      for (int i = 0; i < actors.size(); i++) {
         Actor exit = (Actor) actors.elementAt(i);
         if (isTrigger(exit) && leader.collidesWith(exit)) {
            offer(exit.label);
            return;
         }
      }
   }

   /** An actor whose first module has collision boxes marks a place: walking into it runs its label. */
   static boolean isTrigger(Actor actor) {
      return actor.data.modules[0].collisionBoxes != null;
   }

   /** Fire: the actor in front of the leader turns to him and offers its label, or the tile's text shows. */
   void meet() {
      int d = leader.direction;
      // the leader reaches whom he stands next to
      leader.boundWidth = leader.width + world.tileWidth;
      leader.boundHeight = leader.height + world.tileHeight;
      for (int i = 0; i < actors.size(); i++) {
         Actor actor = (Actor) actors.elementAt(i);
         if (partyActors.contains(actor) || isTrigger(actor) || !leader.touchesCentered(actor)) {
            continue;
         }
         int dx = actor.posX + (actor.width >> 1) - leader.posX - (leader.width >> 1);
         int dy = actor.posY + actor.height - leader.posY - leader.height;
         if (d == 0 && -dy >= Math.abs(dx) || d == 1 && dy >= Math.abs(dx) || d == 2 && -dx >= Math.abs(dy) || d == 3 && dx >= Math.abs(dy)) {
            actor.faceToward(leader.posX + cameraX + (leader.width >> 1), leader.posY + cameraY + (leader.height >> 1));
            actor.nextFrame(actor.direction);
            // a standing NPC may challenge the hero; after the battle it walks on
            actorBattle = actor.mode == 1;
            battleActorId = actor.name;
            offer(actor.label);
            return;
         }
      }
      // the point just past the leader's head, feet or side
      int x = d == 2 ? leader.posX - 1 : d == 3 ? leader.posX + leader.width : leader.posX + (leader.width >> 1);
      int y = d == 0 ? leader.posY - 1 : d == 1 ? leader.posY + leader.height : leader.posY + leader.height - 1;
      String text = scriptRunner.getText(x / world.tileWidth, y / world.tileHeight);
      if (text != null) {
         scriptRunner.showDialog(text, 0, true, true, false);
      }
   }

   /** An actor's label is the name of a script to run, or else a text to show. */
   void offer(String label) {
      if (label == null) {
         return;
      }
      if (getClass().getResourceAsStream("/script/" + label) != null) {
         scriptRunner.loadScript(label);
      } else {
         scriptRunner.showDialog(label, 0, true, true, false);
      }
   }

   /**
    * Actors in mode 4 walk about near where they started, a leg at a time; the others outside the
    * party stand with their own actions.
    */
   void moveWalkers() {
      long now = System.currentTimeMillis();
      for (int i = 0; i < actors.size(); i++) {
         Actor actor = (Actor) actors.elementAt(i);
         if (actor.mode == 4 && !movingActors.contains(actor) && actor != leader) {
            actor.screenX = actor.posX;
            actor.screenY = actor.posY;
            actor.startTime = now;
            movingActors.addElement(actor);
         } else if (actor.mode != 4 && !actor.walking && !partyActors.contains(actor) && !isTrigger(actor)
               && actor.direction >= 0 && actor.direction < 4) {
            actor.nextFrame(actor.direction);
         }
      }
      for (int i = movingActors.size() - 1; i >= 0; i--) {
         Actor actor = (Actor) movingActors.elementAt(i);
         if (actor.mode != 4 || !actors.contains(actor)) {
            movingActors.removeElementAt(i);
            continue;
         }
         if (now - actor.lastTime > WALK_LEG_MS) {
            actor.lastTime = now;
            actor.applyDirection(GameUtil.randomBelow(4));
            actor.blocked = GameUtil.randomBelow(2) == 0;
         }
         if (actor.blocked || actorsFrozen) {
            actor.nextFrame(actor.direction);
            continue;
         }
         actor.setAction(actor.direction);
         int x = actor.posX;
         int y = actor.posY;
         actor.advance();
         if (!canMove(actor) || !actor.touchesSized(actor) || leader != null && actor.intersectsRect(leader.posX, leader.posY, leader.width, leader.height)) {
            actor.posX = x;
            actor.posY = y;
            actor.blocked = true;
         }
      }
   }

   /**
    * Walks the actors a script set walking, with the speed and frames of their walking
    * action, in direction walkDirection for walkLength frames; the script waits for targetName.
    */
   void moveScripted() {
      for (int i = 0; i < actors.size(); i++) {
         Actor actor = (Actor) actors.elementAt(i);
         if (!actor.walking) {
            continue;
         }
         if (actor.walkTicks >= actor.walkLength) {
            actor.walking = false;
            actor.reversed = false;
            actor.walkTicks = 0;
            actor.nextFrame(actor.direction);
            if (actor.name.equals(targetName)) {
               targetName = null;
            }
            continue;
         }
         int d = actor.walkDirection & 3;
         // reversed, setAction plays the opposite walk, whose steps go the other way
         actor.direction = (byte) (actor.reversed ? d ^ 1 : d);
         actor.setAction(d);
         actor.advance();
         actor.walkTicks++;
         if (actor == leader) {
            stepTrail();
         }
      }
   }

   /** Phase 11: the view moves scrollSpeed pixels a frame until it went scrollX and scrollY. */
   void scrollCamera() {
      int stepX = Math.min(Math.abs(scrollX), scrollSpeed) * (scrollX < 0 ? -1 : 1);
      int stepY = Math.min(Math.abs(scrollY), scrollSpeed) * (scrollY < 0 ? -1 : 1);
      scrollX -= stepX;
      scrollY -= stepY;
      cameraX = clampCamera(cameraX - stepX, world.mapWidth, 240);
      cameraY = clampCamera(cameraY - stepY, world.mapHeight, 320);
      world.setView(-cameraX, -cameraY);
      if (scrollX == 0 && scrollY == 0) {
         phase = 10;
      }
   }

   /** Opens the tiles that standing actors closed, before anyone moves. */
   void openActorTiles() {
      for (int i = 0; i < closedTiles.size(); i++) {
         int[] tile = (int[]) closedTiles.elementAt(i);
         world.setPassable(tile[0], tile[1], true);
      }
      closedTiles.removeAllElements();
   }

   /** Closes the tile under the feet of every actor outside the party, so that nobody walks through it. */
   void closeActorTiles() {
      for (int i = 0; i < actors.size(); i++) {
         Actor actor = (Actor) actors.elementAt(i);
         if (!partyActors.contains(actor) && !isTrigger(actor)) {
            int column = (actor.posX + (actor.width >> 1)) / world.tileWidth;
            int row = (actor.posY + actor.height - 1) / world.tileHeight;
            if (column >= 0 && row >= 0 && column < world.columns && row < world.rows && world.isWalkableCell(column, row)) {
               world.setPassable(column, row, false);
               closedTiles.addElement(new int[] {column, row});
            }
         }
      }
   }

   /** Puts the leader in the middle of the screen, as far as the map reaches. */
   void centerCamera() {
      if (leader == null) {
         return;
      }
      cameraX = clampCamera(120 - leader.posX - (leader.width >> 1), world.mapWidth, 240);
      cameraY = clampCamera(160 - leader.posY - (leader.height >> 1), world.mapHeight, 320);
      world.setView(-cameraX, -cameraY);
   }

   private static int clampCamera(int camera, int mapSize, int screenSize) {
      if (mapSize <= screenSize || camera > 0) {
         return 0;
      }
      return camera < screenSize - mapSize ? screenSize - mapSize : camera;
   }

   /** Whether an actor stands inside the map on walkable tiles only: every tile its box covers. */
   boolean canMove(Actor actor) {
      int right = actor.posX + actor.width - 1;
      int bottom = actor.posY + actor.height - 1;
      if (actor.posX < 0 || actor.posY < 0 || right >= world.mapWidth || bottom >= world.mapHeight) {
         return false;
      }
      for (int column = actor.posX / world.tileWidth; column <= right / world.tileWidth; column++) {
         for (int row = actor.posY / world.tileHeight; row <= bottom / world.tileHeight; row++) {
            if (!world.isWalkableCell(column, row)) {
               return false;
            }
         }
      }
      return true;
   }

   // ---------------------------------------------------------------- text box

   /**
    * A text box of ScriptRunner.showDialog: an instant one waits for a key; else it closes after
    * dialogType ms, or on a key when dialogSkip is set. A waiting script goes on when it closes.
    */
   void updateDialog(int ms) {
      dialogTimer += ms;
      boolean key = isAnyConfirm();
      if (dialog.instant ? key : dialogTimer >= dialogType || dialogSkip && key) {
         boolean resume = dialog.waitKey;
         dialog = null;
         phase = savedPhase;
         if (resume) {
            ScriptRunner.state = 3;
         }
      }
   }

   void paintTextBox(Graphics g) {
      if (dialogText[0].length() == 0) {
         return;
      }
      int height = Math.max(dialog.boxHeight, dialogText.length * 17 + 10);
      drawDialogBox(g, dialog.originX - 5, dialog.originY - 5, dialog.cellWidth + 10, height, false);
      g.setFont(font);
      for (int i = 0; i < dialogText.length; i++) {
         GameUtil.drawString(g, dialogText[i], dialog.originX, dialog.originY + i * 17, 0, -1);
      }
   }

   // ---------------------------------------------------------------- keys

   protected void keyPressed(int keyCode) {
      KeyInput.pressKey(keyCode);
      KeyInput.holdKey(keyCode);
   }

   /** Only the key that is held lets go of it: another may have been pressed in between. */
   protected void keyReleased(int keyCode) {
      int held = KeyInput.heldKey;
      KeyInput.holdKey(keyCode);
      if (KeyInput.heldKey == held) {
         KeyInput.clearHeld();
      } else {
         KeyInput.heldKey = held;
      }
   }

   static boolean isUpPressed() {
      return KeyInput.consumeKey(0, true);
   }

   static boolean isDownPressed() {
      return KeyInput.consumeKey(1, true);
   }

   static boolean isLeftPressed() {
      return KeyInput.consumeKey(2, true);
   }

   static boolean isRightPressed() {
      return KeyInput.consumeKey(3, true);
   }

   /** Fire, or the 5 key. */
   static boolean isConfirmPressed() {
      return KeyInput.consumeKey(4, true) || KeyInput.consumeKey(16, true);
   }

   /** The right soft key. */
   static boolean isCancelPressed() {
      return KeyInput.consumeKey(10, true);
   }

   /** Fire, the 5 key or the left soft key. */
   static boolean isAnyConfirm() {
      return isConfirmPressed() || KeyInput.consumeKey(9, true);
   }

   // ---------------------------------------------------------------- paint

   protected void paint(Graphics g) {
      GameUtil.resetClip(g);
      paintPhase(g, phase);
   }

   void paintPhase(Graphics g, int phase) {
      switch (phase) {
         case 2:
         case 7:
         case 9:
            paintLoading(g);
            break;
         case 8:
            paintPhase(g, savedPhase);
            paintTextBox(g);
            break;
         case 10:
         case 11:
            paintMap(g);
            break;
         case 12:
            paintPhase(g, savedPhase);
            scrollingText.draw(g, 20, 100, 0, -1);
            break;
         case MENU:
            paintMenu(g);
            break;
         case BATTLE:
            if (transitionState == 1) {
               paintPhase(g, savedPhase);
               g.setColor(0);
               for (int row = 0; row < 320; row += 4) {
                  g.fillRect(0, row, wipeWidth, 2);
                  g.fillRect(240 - wipeWidth, row + 2, wipeWidth, 2);
               }
            } else {
               battleScreen.paint(g);
            }
            break;
         case 19:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(statusImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            break;
         default:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            break;
      }
   }

   void paintLoading(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      if (loadingAnim != null) {
         loadingAnim.drawFrame(g, 0, loadStep, 120 + loadOffsetX, 320 + loadOffsetY, false);
      }
      GameUtil.resetClip(g);
      g.setFont(font);
      for (int i = 0; tipLines != null && i < tipLines.length; i++) {
         GameUtil.drawString(g, tipLines[i], 5, 240 + i * lineHeight, 16777215, -1);
      }
   }

   void paintMap(Graphics g) {
      world.paint(g, mapOffsetX, mapOffsetY);
      GameUtil.resetClip(g);
      if (!hideSprites) {
         // nearer the bottom is drawn later, in front; actors in mode 6 stand fixed on the screen
         Actor[] sorted = new Actor[actors.size()];
         for (int i = 0; i < sorted.length; i++) {
            Actor actor = (Actor) actors.elementAt(i);
            int j = i;
            for (; j > 0 && sorted[j - 1].posY + sorted[j - 1].height > actor.posY + actor.height; j--) {
               sorted[j] = sorted[j - 1];
            }
            sorted[j] = actor;
         }
         for (int i = 0; i < sorted.length; i++) {
            Actor actor = sorted[i];
            if (actor.mode == 6) {
               actor.drawCurrentFrame(g, actor.screenX, actor.screenY);
            } else {
               actor.drawCurrentFrame(g, actor.posX + cameraX + mapOffsetX, actor.posY + cameraY + mapOffsetY);
            }
         }
      }
      GameUtil.resetClip(g);
      world.paintOverlay(g, mapOffsetX, mapOffsetY);
      if (actionAnim != null) {
         // the stage's ambient animation, a step every ten frames
         actionAnim.drawFrame(g, 0, actionFrame / 10 % actionAnim.getPieceLength(0), 0, 0, false);
      }
      GameUtil.resetClip(g);
      paintSky(g);
      if (wrappedText != null && stageTimer < BANNER_MS) {
         drawDialogBox(g, 40, 10, 160, wrappedText.length * lineHeight + 10, false);
         g.setFont(font);
         for (int i = 0; i < wrappedText.length; i++) {
            GameUtil.drawString(g, wrappedText[i], 120 - font.stringWidth(wrappedText[i]) / 2, 15 + i * lineHeight, 0, -1);
         }
      }
   }

   /** What the script set over the map: weather, the light around the leader, a label, a cursor. */
   void paintSky(Graphics g) {
      if (world.weather != 0) {
         g.setColor(world.weather == 1 ? 8425727 : 16777215);
         for (int i = 0; i < 40; i++) {
            int x = (i * 97 + actionFrame * (world.weather == 1 ? 2 : 1)) % 240;
            int y = (i * 53 + actionFrame * (world.weather == 1 ? 12 : 3)) % 320;
            if (world.weather == 1) {
               g.drawLine(x, y, x - 2, y + 8);
            } else {
               g.fillRect(x, y, 2, 2);
            }
         }
      }
      if (world.lightOn && leader != null) {
         int x = leader.posX + cameraX + mapOffsetX + (leader.width >> 1) - world.lightRadius;
         int y = leader.posY + cameraY + mapOffsetY + (leader.height >> 1) - world.lightRadius;
         int size = world.lightRadius * 2;
         g.setColor(world.darkness);
         g.fillRect(0, 0, 240, y);
         g.fillRect(0, y + size, 240, 320 - y - size);
         g.fillRect(0, y, x, size);
         g.fillRect(x + size, y, 240 - x - size, size);
      }
      g.setFont(font);
      if (tempLabel != null) {
         GameUtil.drawString(g, tempLabel, 4, 300, 16777215, 0);
      }
      if (cursorDirty) {
         g.setColor(16711680);
         g.fillTriangle(cursorX, cursorY, cursorX + 10, cursorY + 4, cursorX + 4, cursorY + 10);
      }
   }

   // ---------------------------------------------------------------- sound

   /** Plays /music/<name>.mid over and over when music is on; kind 1 is map music, 2 battle music. */
   void playMusic(int kind, String name) {
      if (midi != null) {
         midi.close();
         midi = null;
      }
      if (musicOn > 0 && name != null) {
         midi = new MidiPlayer("/music/" + name + ".mid", -1);
         midi.play();
      }
   }

   // ---------------------------------------------------------------- script hooks and the shop

   /** A long text scrolls in a box over the screen until a key; the script waits. */
   void handleScriptText(String text) {
      scrollingText = new ScrollingText(text, 200, 120, lineHeight + 2, 1, font);
      savedPhase = phase;
      phase = 12;
      scriptRunner.setState(4);
   }

   /** Changes the screen: scene 1 is the shop, which opens on its tabs over the map. */
   void changeScene(int scene) {
      if (scene == 1) {
         shop = new PetShop(this);
         PetShop.arrows = loadImage("arrows", 3, null);
         enterMenu();
         amount = 0;
         shop.showPetMenu();
      }
   }

   /**
    * The shop's dialogs: the tabs and buy or sell (menu state 16), the list (18); a notice for an
    * empty list left state 10. A chosen item asks for the amount (PetShop.active) before the trade.
    */
   void updateShop() {
      if (menuState == 10) {
         menuState = 16;
         shop.petMenu.makeCurrent();
      }
      if (isCancelPressed()) {
         if (PetShop.active) {
            PetShop.active = false;
         } else if (menuState == 18) {
            menuState = 16;
            shop.shopMenu.makeCurrent();
         } else if (shop.shopMenu != null) {
            shop.shopMenu = null;
            shop.tab = -1;
            shop.petMenu.makeCurrent();
         } else {
            PetShop.arrows = null;
            shop = null;
            closeMenu();
         }
         return;
      }
      if (menuState == 18) {
         shop.listMenu.handleInput();
      } else if (shop.shopMenu != null) {
         shop.shopMenu.handleInput();
      } else {
         shop.petMenu.handleInput();
      }
   }

   /** A trade of the list's row: items by the chosen amount at Game.prices, pets one at a time. */
   void trade(int row) {
      if (shop.tab == 0) {
         if (shop.mode == 1) {
            money += bag.useItem(row, amount);
         } else if (money < prices[row] * amount) {
            scriptRunner.showDialog("钱不够", 1000, true, false, false);
         } else if (amount > 0 && bag.addItem(itemIds[row], amount) >= 0) {
            money -= prices[row] * amount;
         }
      } else if (shop.mode == 0) {
         // selling a pet out of the Roster; the last pet stays, as a battle needs one
         if (party.size() > 1) {
            money += getEnemyStat(party.get(row).getTypeId(), 1) / 2;
            party.removeAt(row);
         }
      } else {
         // the row-th pet left in petSlots, as PetShop lists them without gaps
         int slot = -1;
         for (int found = -1; found < row; ) {
            if (petSlots[++slot] != null) {
               found++;
            }
         }
         int price = getEnemyStat(petSlots[slot].getTypeId(), 1);
         if (money < price) {
            scriptRunner.showDialog("钱不够", 1000, true, false, false);
         } else if (party.add(petSlots[slot], false)) {
            money -= price;
            petSlots[slot] = null;
         }
      }
      ScriptRunner.setVariable("money", money);
   }

   /** Drops the item definition (x41) of an item id. */
   void clearIndex(int itemId) {
      for (int i = itemDefs.size() - 1; i >= 0; i--) {
         if (((ItemDef) itemDefs.elementAt(i)).getItemId() == itemId) {
            itemDefs.removeElementAt(i);
         }
      }
   }

   // ---------------------------------------------------------------- menu

   /** Opens a grid Dialog of the menu, over the map, in menuState state; its choices come to onMenuAction. */
   void openMenu(int state, String[] items, int rows, int columns) {
      if (phase != MENU) {
         enterMenu();
      }
      menuState = state;
      listDialog = new Dialog(null, items, 0, 0, rows, columns, 90);
      listDialog.showBackground = true;
      listDialog.centerX();
      listDialog.centerY();
   }

   void enterMenu() {
      phase = MENU;
      menuOpen = true;
      menuDialog = null;
   }

   void closeMenu() {
      menuOpen = false;
      menuDialog = null;
      listDialog = null;
      menuState = 0;
      phase = 10;
   }

   /** An empty list shows a notice instead, as the shop does. */
   void openList(int state, String[] items, String empty) {
      if (items.length == 0) {
         scriptRunner.showDialog(empty, 2000, true, false, false);
      } else {
         openMenu(state, items, Math.min(items.length, 6), 1);
      }
   }

   void updateMenu() {
      if (shop != null) {
         updateShop();
      } else if (menuState == 8) {
         petBook.moveSelection();
         if (isCancelPressed()) {
            petBook.release();
            petBook = null;
            backToMenu();
         }
      } else if (menuState != 20 && isCancelPressed()) {
         if (menuState == 3 || menuState == 4) {
            openBag();
         } else if (menuState == 6 || menuState == 7) {
            openTeamMenu();
         } else if (menuDialog == null || menuState == 1) {
            closeMenu();
         } else {
            backToMenu();
         }
      } else if (listDialog != null) {
         listDialog.handleInput();
      }
   }

   void backToMenu() {
      menuState = 1;
      listDialog = menuDialog;
      menuDialog.makeCurrent();
   }

   /** The menu's choices: actionId 0 is a confirm of row param. */
   void onMenuAction(Dialog source, int actionId, int param) {
      if (actionId != 0 || param < 0) {
         return;
      }
      switch (menuState) {
         case 1:
            if (param == 0) {
               openBag();
            } else if (param == 1) {
               openTeamMenu();
            } else if (param == 2) {
               petBook = new MainMenu();
               menuState = 8;
            } else if (param == 3) {
               openTaskMenu();
            } else if (param == 4) {
               saveGame(0);
               scriptRunner.showDialog("存档成功", 1000, true, false, false);
            } else {
               musicOn = musicOn > 0 ? 0 : 1;
               playMusic(1, musicName);
               scriptRunner.showDialog(musicOn > 0 ? "音乐：开" : "音乐：关", 1000, true, false, false);
            }
            break;
         case 2:
            bagKind = param;
            openBagItems();
            break;
         case 3:
            chosen = listSlots[param];
            int kind = bag.getItemValue(chosen, 1);
            if (kind == 1 || kind == 2) {
               openList(4, teamLabels(), "没有宠物");
            }
            break;
         case 4:
            bag.applyItemEffect(chosen, 1, party.get(param));
            openBagItems();
            break;
         case 5:
            chosen = param;
            openMenu(6, new String[] {"交换", "放生"}, 1, 2);
            break;
         case 6:
            if (param == 0) {
               openMenu(7, teamLabels(), party.size(), 1);
            } else {
               // the last pet stays: a battle needs one
               if (party.size() > 1) {
                  party.removeAt(chosen);
               }
               openTeamMenu();
            }
            break;
         case 7:
            party.swap(chosen, param);
            openTeamMenu();
            break;
         case 16:
            if (source == shop.petMenu) {
               shop.tab = (byte) param;
               shop.showShopList();
            } else {
               shop.mode = param;
               shop.showMenu();
            }
            break;
         case 18:
            if (shop.tab == 0 && !PetShop.active) {
               // how many: left adds one, right takes one
               PetShop.active = true;
            } else {
               trade(param);
               PetShop.active = false;
               shop.showMenu();
            }
            break;
         case 20:
            closeMenu();
            if (param == 0) {
               loadGame(0);
            } else {
               scriptRunner.loadScript("start");
            }
            break;
      }
   }

   void openBag() {
      openMenu(2, BAG_KINDS, 5, 1);
   }

   /** The items of bagKind (ItemManager.findItemsByType), name and count a row. */
   void openBagItems() {
      listSlots = bag.findItemsByType(bagKind);
      String[] labels = new String[listSlots.length];
      for (int i = 0; i < labels.length; i++) {
         labels[i] = bag.getItemName(listSlots[i]) + "×" + bag.getItemCount(listSlots[i]);
      }
      if (labels.length == 0) {
         openBag();
      }
      openList(3, labels, "没有任何物品");
   }

   String[] teamLabels() {
      String[] labels = new String[party.size()];
      for (int i = 0; i < labels.length; i++) {
         GameEvent pet = party.get(i);
         labels[i] = pet.getName() + " " + pet.getStat(10) + "级 " + pet.getStat(0) + "/" + pet.getMaxHp();
      }
      return labels;
   }

   void openTaskMenu() {
      openList(9, taskLines == null ? new String[0] : taskLines, "没有任务");
   }

   void openTeamMenu() {
      openList(5, teamLabels(), "没有宠物");
   }

   void paintMenu(Graphics g) {
      paintPhase(g, mapName == null ? 0 : 10);
      if (shop != null) {
         paintShop(g);
         return;
      }
      if (menuState == 8) {
         petBook.paint(g);
         return;
      }
      if (menuDialog != null && menuDialog != listDialog) {
         menuDialog.paint(g);
      }
      GameUtil.resetClip(g);
      listDialog.paint(g);
      GameUtil.resetClip(g);
      int row = listDialog.selectedIndex();
      if (menuState == 2 && row >= 0 && row < 4) {
         drawDialogBox(g, 20, 230, 200, 80, false);
         g.setClip(20, 232, 200, 76);
         bag.drawItems(g, 30, 235, (byte) row);
      } else if (menuState == 3 && row >= 0) {
         drawDialogBox(g, 10, 250, 220, 60, false);
         g.setFont(font);
         String[] lines = wrapText(bag.getItemDesc(listSlots[row]), 200);
         for (int i = 0; i < lines.length; i++) {
            GameUtil.drawString(g, lines[i], 15, 255 + i * lineHeight, 0, -1);
         }
      }
      GameUtil.resetClip(g);
   }

   void paintShop(Graphics g) {
      shop.petMenu.paint(g);
      GameUtil.resetClip(g);
      if (shop.shopMenu != null) {
         shop.shopMenu.paint(g);
         GameUtil.resetClip(g);
      }
      if (menuState == 18 && shop.listMenu != null) {
         shop.listMenu.paint(g);
         GameUtil.resetClip(g);
      }
      drawDialogBox(g, 0, 290, 240, 30, false);
      g.setFont(font);
      String line = "金钱：" + money + "元";
      int row = shop.listMenu == null ? -1 : shop.listMenu.selectedIndex();
      if (PetShop.active && row >= 0) {
         line += "  数量：" + amount + "  合计：" + prices[row] * amount + "元";
      }
      GameUtil.drawString(g, line, 6, 297, 0, -1);
      GameUtil.resetClip(g);
   }

   // ---------------------------------------------------------------- save

   static boolean hasSave() {
      try {
         RecordStore store = RecordStore.openRecordStore(SAVE_STORE + 0, true);
         boolean saved = store.getNumRecords() > 0;
         store.closeRecordStore();
         return saved;
      } catch (Exception e) {
         return false;
      }
   }

   /** Writes money, music, the script variables, the map, the leader's place, the party, the pets and the bag. */
   void saveGame(int slot) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeInt(money);
         out.writeInt(musicOn);
         out.writeUTF(musicName == null ? "" : musicName);
         out.writeInt(ScriptRunner.varValues.length);
         for (int i = 0; i < ScriptRunner.varValues.length; i++) {
            out.writeInt(ScriptRunner.varValues[i]);
         }
         out.writeUTF(mapScript);
         out.writeInt(leader.posX);
         out.writeInt(leader.posY);
         out.writeInt(leader.direction);
         out.writeInt(partyActors.size());
         for (int i = 0; i < partyActors.size(); i++) {
            Actor actor = (Actor) partyActors.elementAt(i);
            out.writeUTF(actor.name);
            out.writeInt(actor.spriteId);
         }
         out.writeInt(party.size());
         for (int i = 0; i < party.size(); i++) {
            GameEvent pet = party.get(i);
            out.writeInt(pet.getTypeId());
            out.writeUTF(pet.getName());
            for (int j = 0; j < 14; j++) {
               out.writeInt(pet.getStat(j));
            }
            out.writeInt(pet.getMaxHp());
            out.writeInt(pet.getMaxMp());
            out.writeInt(pet.getSkills().length);
            for (int j = 0; j < pet.getSkills().length; j++) {
               out.writeInt(pet.getSkill(j));
            }
         }
         out.writeInt(bag.getUsedSlots());
         for (int i = 0; i < bag.getUsedSlots(); i++) {
            out.writeInt(bag.getItemType(i));
            out.writeInt(bag.getItemCount(i));
         }
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(SAVE_STORE + slot, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Continues a saved game: the state comes back and the saved map's script opens it again. */
   void loadGame(int slot) {
      try {
         RecordStore store = RecordStore.openRecordStore(SAVE_STORE + slot, true);
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         store.closeRecordStore();
         money = in.readInt();
         musicOn = in.readInt();
         musicName = in.readUTF();
         int count = in.readInt();
         for (int i = 0; i < count; i++) {
            ScriptRunner.varValues[i] = in.readInt();
         }
         String script = in.readUTF();
         restoredPlace = new int[] {in.readInt(), in.readInt(), in.readInt()};
         count = in.readInt();
         for (int i = 0; i < count; i++) {
            scriptRunner.addActor(in.readUTF(), in.readInt(), restoredPlace[2], restoredPlace[0], restoredPlace[1]);
         }
         count = in.readInt();
         party.setSize(0);
         for (int i = 0; i < count; i++) {
            GameEvent pet = new GameEvent(in.readInt(), 0, 1, 0, 0, 0);
            pet.setName(in.readUTF());
            for (int j = 0; j < 14; j++) {
               pet.setStat(j, in.readInt());
            }
            pet.setMaxHp(in.readInt());
            pet.setMaxMp(in.readInt());
            int[] skills = new int[in.readInt()];
            for (int j = 0; j < skills.length; j++) {
               skills[j] = in.readInt();
            }
            pet.setSkills(skills);
            party.add(pet, true);
         }
         count = in.readInt();
         for (int i = 0; i < count; i++) {
            bag.addItem(in.readInt(), in.readInt());
         }
         scriptRunner.loadScript(script);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Event 3: a new list's amount starts at param. */
   void applyEvent(int event, int param) {
      if (event == 3) {
         amount = (short) param;
      }
   }

   /**
    * The pets tab of the shop: selling (mode 0) lists the Roster, buying (mode 1) the pets for sale
    * in petSlots, which the first visit fills.
    */
   void loadPetData() {
      if (petLabels == null) {
         petLabels = new String[] {"出售", "购买"};
         for (int i = 0; i < SHOP_PETS.length; i++) {
            petSlots[i] = new GameEvent(SHOP_PETS[i], 100, SHOP_PET_LEVEL, 0, 0, 1);
            petSlots[i].setName(Fighter.titles[SHOP_PETS[i]]);
         }
      }
   }

}

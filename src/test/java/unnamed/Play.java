package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.tianyu.client.GameMidlet;

/** Plays the running game frame by frame: its own loop is stopped, keys go in as the phone sends them. */
class Play {
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int FIRE = -5;
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;

   private static boolean stopped;

   /**
    * Waits until the map is shown and no script runs (the game's own loop plays the first script),
    * then stops the game's own loop; later calls play frames instead.
    */
   static Game onMap() throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (!(Game.phase == 10 && ScriptRunner.state == 5) && System.currentTimeMillis() < end) {
         if (stopped) {
            frames(1);
         } else {
            Thread.sleep(5);
         }
      }
      if (!stopped) {
         GameMidlet.gameCanvas.stop();
         Thread.sleep(4 * Game.FRAME_MS);
         stopped = true;
      }
      if (Game.phase != 10) {
         throw new AssertionError("not on the map: phase " + Game.phase + ", battle state " + BattleScreen.battleState + "/" + BattleScreen.prevBattleState + ", script " + ScriptRunner.state);
      }
      return GameMidlet.gameCanvas;
   }

   private static final Graphics screen = Image.createImage(240, 320).getGraphics();

   /** n frames as the loop runs them: update, then paint (the battle moves on while it paints). */
   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         GameMidlet.gameCanvas.update(Game.FRAME_MS);
         GameMidlet.gameCanvas.paint(screen);
      }
   }

   static void hold(int key, int n) {
      GameMidlet.gameCanvas.keyPressed(key);
      frames(n);
      GameMidlet.gameCanvas.keyReleased(key);
   }

   static void press(int key) {
      GameMidlet.gameCanvas.keyPressed(key);
      GameMidlet.gameCanvas.keyReleased(key);
      frames(1);
   }

   /** Runs frames until the map is shown and no script runs, at most n. */
   static void untilOnMap(int n) {
      for (int i = 0; i < n && !(Game.phase == 10 && ScriptRunner.state == 5); i++) {
         frames(1);
      }
   }

   /** Runs the given script lines from the first, one frame. */
   static void script(String... lines) {
      ScriptRunner.lines.removeAllElements();
      for (int i = 0; i < lines.length; i++) {
         ScriptRunner.lines.addElement(lines[i]);
      }
      GameMidlet.gameCanvas.scriptRunner.lineIndex = 0;
      ScriptRunner.state = 3;
      frames(1);
   }

   /** Runs frames until the battle is in the given state, at most n. */
   static void untilBattleState(int state, int n) {
      for (int i = 0; i < n && BattleScreen.battleState != state; i++) {
         frames(1);
      }
   }

   /** A wild battle against a pet of the given species and level, with the pets healed, up to the main menu. */
   static BattleScreen wildBattle(int species, int level) {
      for (int i = 0; i < Game.party.size(); i++) {
         Game.party.get(i).setStat(0, Game.party.get(i).getMaxHp());
         Game.party.get(i).setStat(1, Game.party.get(i).getMaxMp());
      }
      BattleScreen.enemyIds = new int[] {species};
      BattleScreen.levelMin = level;
      BattleScreen.levelMax = level;
      BattleScreen.battleType = 0;
      GameMidlet.gameCanvas.battleScreen.startBattle(0);
      untilBattleState(1, 300);
      return GameMidlet.gameCanvas.battleScreen;
   }

   /** Picks one of the main menu's six choices (0 skill, 1 capture, 2 items, 3 flee, 4 switch, 5 bait). */
   static void choose(int choice) throws Exception {
      Field cursor = BattleScreen.class.getDeclaredField("menuCursor");
      cursor.setAccessible(true);
      for (int i = 0; i < 6 && cursor.getInt(GameMidlet.gameCanvas.battleScreen) != choice; i++) {
         press(RIGHT);
      }
      press(FIRE);
   }

   /** Ends the battle with a skill on an enemy of 1 HP, and runs its result back to the map. */
   static void winBattle() throws Exception {
      lastBlow();
      untilPhase(10, 1000);
   }

   /** From the main menu, a skill on an enemy of 1 HP. */
   static void lastBlow() throws Exception {
      BattleScreen battle = GameMidlet.gameCanvas.battleScreen;
      untilBattleState(1, 300);
      battle.enemy.stats[0] = 1;
      BattleScreen.player.stats[1] = 99;
      choose(0);
      press(FIRE);
   }

   /** Runs frames until the game is in the given phase, declining a new skill on the way. */
   static void untilPhase(int phase, int n) {
      for (int i = 0; i < n && Game.phase != phase; i++) {
         if (BattleScreen.battleState == 10 && i % 10 == 0) {
            press(RIGHT_SOFT);
         }
         frames(1);
      }
   }
}

package unnamed;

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

   /** Waits until the first script ended on the map, then stops the game's own loop. */
   static Game onMap() throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (!(Game.phase == 10 && ScriptRunner.state == 5) && System.currentTimeMillis() < end) {
         Thread.sleep(5);
      }
      GameMidlet.gameCanvas.stop();
      Thread.sleep(4 * Game.FRAME_MS);
      return GameMidlet.gameCanvas;
   }

   static void frames(int n) {
      for (int i = 0; i < n; i++) {
         GameMidlet.gameCanvas.update(Game.FRAME_MS);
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
}

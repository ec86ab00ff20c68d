/*
 * Opens the map menu with the left soft key and works its entries by key, checking Game.menuState
 * and what each entry changes. SaveTest shares menu and close; close presses the right soft key
 * until phase 10, the map, is back, at most four times.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The menu a soft key opens on the map: its grid Dialogs report to Game.onMenuAction. */
@RunWith(InHost.class)
public class MenuTest {

   /** Opens the menu and confirms entry i of its 2x3 grid (up steps to the next entry). */
   static void menu(int entry) {
      Play.press(Play.LEFT_SOFT);
      assertEquals(Game.MENU, Game.phase);
      for (int i = 0; i < entry; i++) {
         Play.press(Play.UP);
      }
      Play.press(Play.FIRE);
   }

   static void close() {
      for (int i = 0; i < 4 && Game.phase != 10; i++) {
         Play.press(Play.RIGHT_SOFT);
      }
   }

   @Test
   public void thePotionFromTheBagHealsTheChosenPetAndAnEmptyKindSaysSo() throws Exception {
      Play.onMap();
      GameEvent pet = Game.party.get(0);
      // At HP 1 the potion brings it to 51, so one potion gives 50 here.
      pet.setStat(0, 1);
      int potions = Game.bag.getItemCount(Game.bag.indexOfId(5));
      menu(0);
      assertEquals(2, Game.menuState);
      // RIGHT then FIRE reaches state 3, the potion list; two more FIREs pick the potion and give
      // it to pet 0.
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertEquals("the potions", 3, Game.menuState);
      Play.press(Play.FIRE);
      assertEquals("whom to give it", 4, Game.menuState);
      Play.press(Play.FIRE);
      assertEquals(51, pet.getStat(0));
      assertEquals(potions - 1, Game.bag.getItemCount(Game.bag.indexOfId(5)));

      // One step back, four RIGHTs reach a kind with no items, which answers with a text box,
      // phase 8.
      Play.press(Play.RIGHT_SOFT);
      for (int i = 0; i < 4; i++) {
         Play.press(Play.RIGHT);
      }
      Play.press(Play.FIRE);
      assertEquals(8, Game.phase);
      assertEquals("没有任何物品", Game.dialogText[0]);
      Play.frames(30);
      close();
   }

   @Test
   public void theTeamSwapsAndReleasesPetsButKeepsTheLast() throws Exception {
      Play.onMap();
      // Exactly two pets, the second named to show the swap.
      Game.party.setSize(1);
      Game.party.add(new GameEvent(1, 100, 3, 0, 0, 1), false);
      Game.party.get(1).setName("second");
      menu(1);
      assertEquals(5, Game.menuState);
      Play.press(Play.FIRE);
      Play.press(Play.FIRE);
      assertEquals("swap with whom", 7, Game.menuState);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertEquals("second", Game.party.get(0).getName());

      // FIRE, UP, FIRE releases a pet; from two that leaves one, and the same keys again must keep
      // it.
      Play.press(Play.FIRE);
      Play.press(Play.UP);
      Play.press(Play.FIRE);
      assertEquals(1, Game.party.size());
      Play.press(Play.FIRE);
      Play.press(Play.UP);
      Play.press(Play.FIRE);
      assertEquals("the last pet stays", 1, Game.party.size());
      close();
   }

   @Test
   public void thePetBookMovesThroughItsEntriesAndLetsGo() throws Exception {
      Game game = Play.onMap();
      menu(2);
      assertEquals(8, Game.menuState);
      assertNotNull(game.petBook);
      // Set to 0 first: UP goes to 1, then DOWN goes to 0 and wraps to 29, the last entry.
      MainMenu.selected = 0;
      Play.press(Play.UP);
      assertEquals(1, MainMenu.selected);
      Play.press(Play.DOWN);
      Play.press(Play.DOWN);
      assertEquals("round to the last", 29, MainMenu.selected);
      Play.press(Play.RIGHT_SOFT);
      assertNull(game.petBook);
      assertEquals(1, Game.menuState);
      close();
   }

   @Test
   public void tasksListTheScriptsLinesOrSayThereAreNone() throws Exception {
      Game game = Play.onMap();
      // Cleared so the entry shows the no-tasks text; afterwards x27 with two lines opens list
      // state 9 with two items.
      game.taskLines = null;
      menu(3);
      assertEquals("没有任务", Game.dialogText[0]);
      Play.frames(30);
      close();
      Play.script("x27(\"找到走失的猫\",\"和村长说话\")");
      assertEquals(9, Game.menuState);
      assertEquals(2, game.listDialog.itemCount);
      close();
      assertEquals(10, Game.phase);
   }

   @Test
   public void musicGoesOffAndOn() throws Exception {
      Play.onMap();
      // A name is set so switching music back on has a track; entry 5 turns it off, and FIRE turns
      // it on again.
      Game.musicName = "m_map";
      menu(5);
      assertEquals(0, Game.musicOn);
      assertNull(Game.midi);
      Play.frames(15);
      Play.press(Play.FIRE);
      assertEquals(1, Game.musicOn);
      assertNotNull(Game.midi);
      Play.frames(15);
      close();
   }
}

/*
 * Saves through menu entry 4 after changing position, money, bag and party, wipes the static
 * party, bag and actors, builds a new Game and takes its continue offer, menuState 20, then checks
 * that the map, money, pets, item count, position and party actors return.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.tianyu.client.GameMidlet;

@RunWith(InHost.class)
public class SaveTest {

   @Test
   public void aSavedGameContinuesOnTheSameMapWithItsMoneyPetsAndItems() throws Exception {
      Game game = Play.onMap();
      Play.hold(Play.UP, 5);
      game.money = 321;
      Game.bag.addItem(30, 4);
      Game.party.add(new GameEvent(2, 100, 4, 0, 0, 1), false);
      Game.party.get(1).setName(Fighter.titles[2]);
      int x = Game.leader.posX;
      int y = Game.leader.posY;
      MenuTest.menu(4);
      assertEquals("存档成功", Game.dialogText[0]);
      Play.frames(15);
      MenuTest.close();

      // closed: a new start has nothing of it
      Game.actors.removeAllElements();
      Game.partyActors.removeAllElements();
      Game.party.setSize(0);
      while (ItemManager.getCount() > 0) {
         Game.bag.removeSlot(0);
      }
      // Play drives GameMidlet.gameCanvas, so the new Game runs the next frames.
      GameMidlet.gameCanvas = new Game();
      assertEquals("it offers to continue", 20, Game.menuState);
      Play.press(Play.FIRE);
      Play.untilOnMap(300);
      Play.frames(1);
      game = GameMidlet.gameCanvas;
      assertEquals("101", game.mapName);
      assertEquals(321, game.money);
      assertEquals(2, Game.party.size());
      assertEquals(Fighter.titles[2], Game.party.get(1).getName());
      assertEquals(4, Game.bag.getItemCount(Game.bag.indexOfId(30)));
      assertEquals(x, Game.leader.posX);
      assertEquals(y, Game.leader.posY);
      assertEquals(2, Game.partyActors.size());
   }
}

/*
 * Checks the shared bag and pet team through the live game objects: stacks cap at 99, a
 * fifty-second kind finds no slot, removing a slot closes the gap, and swap and remove keep the
 * team in order. Each test first calls Play.onMap and empties Game.bag or Game.party, because the
 * tests share that static state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of the bag (ItemManager) and the pet team (Roster). */
@RunWith(InHost.class)
public class BagRulesTest {

   /**
    * Removes slot 0 until getCount reaches zero, which works only because a removal shifts the
    * later slots down.
    */
   private static ItemManager emptyBag() throws Exception {
      Play.onMap();
      while (ItemManager.getCount() > 0) {
         Game.bag.removeSlot(0);
      }
      return Game.bag;
   }

   @Test
   public void aStackHoldsNinetyNineAtMost() throws Exception {
      ItemManager bag = emptyBag();
      // The call returns 1 even though only 99 of the 150 fit, and a later add to the full stack
      // leaves it at 99.
      assertEquals(1, bag.addItem(5, 150));
      assertEquals(99, bag.getItemCount(0));
      bag.addItem(5, 10);
      assertEquals(99, bag.getItemCount(0));
   }

   @Test
   public void theFiftySecondKindFindsNoSlot() throws Exception {
      ItemManager bag = emptyBag();
      for (int id = 0; id < 51; id++) {
         assertEquals(1, bag.addItem(id, 1));
      }
      // After the 51 kinds 0 to 50, adding kind 51 returns -1.
      assertEquals(-1, bag.addItem(51, 1));
      bag.addItem(50, 1);
      assertEquals("a kind already there still stacks", 2, bag.getItemCount(50));
   }

   @Test
   public void removingTheMiddleSlotClosesTheGap() throws Exception {
      ItemManager bag = emptyBag();
      bag.addItem(5, 1);
      bag.addItem(6, 2);
      bag.addItem(7, 3);
      // Slots [5,6,7] become [5,7], and the freed slot 2 reports type -1.
      bag.removeSlot(1);
      assertEquals(2, ItemManager.getCount());
      assertEquals(5, bag.getItemType(0));
      assertEquals(7, bag.getItemType(1));
      assertEquals(-1, bag.getItemType(2));
   }

   @Test
   public void theTeamSwapsAndRemovesInOrder() throws Exception {
      Play.onMap();
      Roster team = Game.party;
      team.setSize(0);
      for (int id = 0; id < 3; id++) {
         team.add(new GameEvent(id, 100, 2, 0, 0, 1), false);
      }
      // Type ids [0,1,2] become [2,1,0], then removeAt(1) leaves [2,0] and get(2) returns null.
      team.swap(0, 2);
      assertEquals(2, team.get(0).getTypeId());
      assertEquals(0, team.get(2).getTypeId());
      team.removeAt(1);
      assertEquals(2, team.size());
      assertEquals(0, team.get(1).getTypeId());
      assertNull(team.get(2));
   }
}

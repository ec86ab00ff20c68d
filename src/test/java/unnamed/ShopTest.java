/*
 * Drives the shop that script x43(1) opens with key presses and checks the bag, money and party
 * after each deal. Each test starts on the map through Play.onMap and ends with leave(), which
 * expects phase 10 again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shop that x43(1) opens: PetShop's dialogs answered by the Game. */
@RunWith(InHost.class)
public class ShopTest {

   /**
    * A negative slot from indexOfId means the bag lacks the item, so the count is 0.
    */
   static int count(int item) {
      int slot = Game.bag.indexOfId(item);
      return slot < 0 ? 0 : Game.bag.getItemCount(slot);
   }

   /** Confirms the list's row, sets the amount with left and confirms again. */
   static void take(int row, int amount) {
      // Each RIGHT moves one row down. The counts asserted below show that amount LEFT presses
      // choose amount pieces.
      for (int i = 0; i < row; i++) {
         Play.press(Play.RIGHT);
      }
      Play.press(Play.FIRE);
      for (int i = 0; i < amount; i++) {
         Play.press(Play.LEFT);
      }
      Play.press(Play.FIRE);
   }

   @Test
   public void buyingPaysForItemsTimesTheAmountAndForAPetButNotWithTooLittleMoney() throws Exception {
      Game game = Play.onMap();
      game.money = 1000;
      int small = count(5);
      int middle = count(6);
      Play.script("x43(1)");
      assertEquals(16, Game.menuState);
      Play.press(Play.FIRE);
      Play.press(Play.FIRE);
      assertEquals("the items for sale", 18, Game.menuState);
      take(0, 3);
      assertEquals(small + 3, count(5));
      // Three of item 5 at 30 each: 1000 - 90 = 910.
      assertEquals(1000 - 3 * 30, game.money);
      take(1, 2);
      assertEquals(middle + 2, count(6));
      // Then two of item 6 at 44 each: 910 - 88 = 822.
      assertEquals(1000 - 3 * 30 - 2 * 44, game.money);

      // 50 is less than the 88 that two of item 6 cost, so the purchase is refused and neither
      // money nor bag changes.
      game.money = 50;
      take(1, 2);
      assertEquals("钱不够", Game.dialogText[0]);
      assertEquals(50, game.money);
      assertEquals(middle + 2, count(6));
      Play.frames(15);

      game.money = 1000;
      int pets = Game.party.size();
      // Backs out of the item list and reaches the pets for sale, which the menu state check below
      // confirms.
      Play.press(Play.RIGHT_SOFT);
      Play.press(Play.RIGHT_SOFT);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertEquals("the pets for sale", 18, Game.menuState);
      Play.press(Play.FIRE);
      assertEquals(pets + 1, Game.party.size());
      assertEquals(Fighter.titles[Game.SHOP_PETS[0]], Game.party.get(pets).getName());
      assertEquals(1000 - Game.getEnemyStat(Game.SHOP_PETS[0], 1), game.money);
      Play.press(Play.FIRE);
      Play.press(Play.FIRE);
      assertEquals("all sold", "没有宠物", Game.dialogText[0]);
      leave();
      assertNull(game.shop);
   }

   @Test
   public void sellingTakesTheItemsForHalfTheirPriceAndAPetOutOfTheRoster() throws Exception {
      Game game = Play.onMap();
      // Empties the bag so that item 7 lands in slot 0, the first row of the sell list.
      while (ItemManager.getCount() > 0) {
         Game.bag.removeSlot(0);
      }
      Game.bag.addItem(7, 5);
      game.money = 0;
      Play.script("x43(1)");
      Play.press(Play.FIRE);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      take(0, 2);
      assertEquals(3, count(7));
      // Item 7 costs 80, so selling two at half price gives 2 × 40 = 80.
      assertEquals("half of 80, twice", 80, game.money);

      // A pet of kind 3, the id whose stat 1 sets the sale price checked below. It goes at the end
      // of the roster.
      Game.party.add(new GameEvent(3, 100, 2, 0, 0, 1), false);
      int pets = Game.party.size();
      Play.press(Play.RIGHT_SOFT);
      Play.press(Play.RIGHT_SOFT);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      Play.press(Play.FIRE);
      // pets - 1 RIGHT presses reach the last roster entry, the pet just added.
      for (int i = 0; i < pets - 1; i++) {
         Play.press(Play.RIGHT);
      }
      Play.press(Play.FIRE);
      assertEquals(pets - 1, Game.party.size());
      assertEquals(80 + Game.getEnemyStat(3, 1) / 2, game.money);

      Play.press(Play.RIGHT_SOFT);
      Play.press(Play.RIGHT_SOFT);
      // Drops the three remaining item 7s while the shop is open, which leaves the bag empty for
      // the last check.
      Game.bag.removeSlot(0);
      Play.press(Play.LEFT);
      Play.press(Play.FIRE);
      Play.press(Play.RIGHT);
      Play.press(Play.FIRE);
      assertEquals("an empty bag has nothing to sell", "没有任何物品", Game.dialogText[0]);
      leave();
   }

   /** After a notice, back out of the list, the tab and the shop. */
   static void leave() {
      Play.frames(30);
      for (int i = 0; i < 3; i++) {
         Play.press(Play.RIGHT_SOFT);
      }
      assertEquals(10, Game.phase);
   }
}

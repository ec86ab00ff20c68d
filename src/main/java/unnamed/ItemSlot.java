/*
 * Represents a stack of one item type. Name, description and stats come from Game's tables indexed
 * by typeId, and the count changes under the object's lock. draw prints the name and the count
 * side by side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemSlot {
   private int typeId;
   private int count;

   public ItemSlot(int typeId, int count) {
      // A negative typeId is ignored, so the slot keeps type 0.
      if (typeId >= 0) {
         this.typeId = typeId;
      }

      this.count = count;
   }

   public short getValue(int index) {
      return Game.itemStats[this.typeId][index];
   }

   public String getName() {
      return Game.itemNames[this.typeId];
   }

   public String getDescription() {
      return Game.itemDescriptions[this.typeId];
   }

   public synchronized int getCount() {
      return this.count;
   }

   public synchronized void decrement() {
      --this.count;
   }

   public boolean isEmpty() {
      return this.count <= 0;
   }

   // Adds to the stack, capped at 99; returns the overflow, or -1 if nothing overflowed.
   public synchronized int addCount(int amount) {
      this.count += amount;
      int remainder = -1;
      // Example: count 95 plus 10 gives 105, so 6 is returned and count becomes 99. Adding 4
      // instead reaches exactly 99 and returns 0.
      if (this.count >= 99) {
         remainder = this.count - 99;
         this.count = 99;
      }

      return remainder;
   }

   public int getId() {
      return this.typeId;
   }

   public void draw(Graphics g, int x, int y) {
      g.setColor(0);
      g.drawString(Game.itemNames[this.typeId], x, y, 0);
      String valueText = String.valueOf(this.count);
      // The count is drawn six character widths to the right of the name.
      g.drawString(valueText, x + 6 * Game.charWidth, y, 0);
   }
}

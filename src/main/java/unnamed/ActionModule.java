/*
 * Groups per-slot arrays that all share one length, capacity.
 */
package unnamed;

public class ActionModule {
   public short capacity;
   public byte[] types;
   public short[] hp;
   public byte[] flags;
   public short[] timers;
   public short[] values;
   public FrameRect[] slotsA;
   public FrameRect[] slotsB;
   public boolean dirty;
   public FrameRect head;

   /**
    * All five arrays are allocated zeroed with capacity entries. slotsA and slotsB stay null, and
    * head starts as a new FrameRect.
    */
   public ActionModule(short capacity) {
      this.capacity = capacity;
      this.types = new byte[capacity];
      this.hp = new short[capacity];
      this.flags = new byte[capacity];
      this.timers = new short[capacity];
      this.values = new short[capacity];
      this.head = new FrameRect();
      this.dirty = false;
   }
}

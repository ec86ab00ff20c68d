/*
 * Groups per-part arrays that all share one length, partCount.
 */
package unnamed;

public class ActionModule {
   public short partCount;
   public byte[] partImages;
   public short[] partFrames;
   public byte[] partTransforms;
   public short[] partOffsetX;
   public short[] partOffsetY;
   public FrameRect[] attackBoxes;
   public FrameRect[] collisionBoxes;
   public boolean dirty;
   public FrameRect bounds;

   /**
    * All five arrays are allocated zeroed with capacity entries. attackBoxes and collisionBoxes
    * stay null, and bounds starts as a new FrameRect.
    */
   public ActionModule(short capacity) {
      this.partCount = capacity;
      this.partImages = new byte[capacity];
      this.partFrames = new short[capacity];
      this.partTransforms = new byte[capacity];
      this.partOffsetX = new short[capacity];
      this.partOffsetY = new short[capacity];
      this.bounds = new FrameRect();
      this.dirty = false;
   }
}

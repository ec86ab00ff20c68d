/*
 * Holds three parallel short arrays, each allocated zeroed with size entries by the constructor.
 */
package unnamed;

public class Piece {
   public short frameCount;
   public short[] moduleIds;
   public short[] offsetsX;
   public short[] offsetsY;

   public Piece(short size) {
      this.frameCount = size;
      this.moduleIds = new short[size];
      this.offsetsX = new short[size];
      this.offsetsY = new short[size];
   }
}

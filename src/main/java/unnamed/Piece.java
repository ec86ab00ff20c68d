/*
 * Holds three parallel short arrays, each allocated zeroed with size entries by the constructor.
 */
package unnamed;

public class Piece {
   public short size;
   public short[] values;
   public short[] keys;
   public short[] extras;

   public Piece(short size) {
      this.size = size;
      this.values = new short[size];
      this.keys = new short[size];
      this.extras = new short[size];
   }
}

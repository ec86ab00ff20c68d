/*
 * Unpacks the game's compressed resources (.act animations, maps and scripts), which are stored
 * deflated (zlib).
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class Decompressor {

   /**
    * Inflates a whole zlib stream in memory; the output buffer starts at four times the input size
    * and grows as needed.
    */
   public static byte[] decompress(byte[] data) {
      Inflater inflater = new Inflater();
      inflater.setInput(data);
      ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
      byte[] buffer = new byte[1024];
      try {
         while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            // Zero output while more input or a dictionary is needed means the stream ended early;
            // without this check the loop would never end.
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
               throw new DataFormatException("truncated data");
            }
            out.write(buffer, 0, n);
         }
      } catch (DataFormatException e) {
         throw new IllegalArgumentException("not a compressed resource: " + e.getMessage());
      } finally {
         // Frees the inflater's native state on every path.
         inflater.end();
      }
      return out.toByteArray();
   }
}

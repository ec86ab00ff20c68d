/*
 * A rectangle in pixels: a part of an action image, or a hit box of an animation module.
 */
package unnamed;

public class FrameRect {
   public int x;
   public int y;
   public int width;
   public int height;
}

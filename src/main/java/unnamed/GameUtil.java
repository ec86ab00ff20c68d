/*
 * Static helpers for clipped drawing on MIDP Graphics, random numbers, text wrapping and
 * splitting, reading streams, and building images from resources. The drawing helpers set the clip
 * to the destination rectangle before each draw and leave it that way, so callers reset it
 * afterwards; resetClip restores a 240 by 320 rectangle at the origin. Both image loaders rebuild
 * a byte array from a length-prefixed body stored as reversed 100-byte blocks, then surround it
 * with the fixed header and trailer arrays. The palette variant also overlays palette bytes before
 * decoding. Loader failures are rethrown unchecked through sneakyThrow.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
	/**
	 * 3 combines Graphics.HCENTER (1) and Graphics.VCENTER (2).
	 */
	public static int centerAnchor = 3;
	/**
	 * 0x14 combines Graphics.TOP (16) and Graphics.LEFT (4); every draw call in this class anchors
	 * with it.
	 */
	public static int anchorFlags = 0x14;

	/**
	 * Copied to the start of each rebuilt image. Its 16 bytes fix where the body begins.
	 */
	public static final byte[] pngHeader = new byte[]{(byte)0x89, (byte)0x50, (byte)0x4E, (byte)0x47, (byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x0D, (byte)0x49, (byte)0x48, (byte)0x44, (byte)0x52
   };
   /**
    * Copied to the last 12 bytes of each rebuilt image, after the body.
    */
   public static final byte[] pngTrailer = new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x49, (byte)0x45, (byte)0x4E, (byte)0x44,
        (byte)0xAE, (byte)0x42, (byte)0x60, (byte)0x82, 
   };

   private static int frameCount = 0;

	public static Random random;
	
	static {
		// Seeded from the clock, so each run gets a different sequence.
		random = new Random(System.currentTimeMillis());
	}

   /**
    * Swaps codes 0 and 2, and 1 and 3. In MIDP Sprite transform codes this adds or removes a
    * horizontal mirror on the non-rotating transforms. Any other value, including the rotating
    * ones 4 to 7, maps to 0.
    */
   public static int mapTransform(int transform) {
      int n = 0;

      switch (transform) {
         case 0: {
            n = 2;
            break;
         }
         case 1: {
            n = 3;
            break;
         }
         case 2: {
            n = 0;
            break;
         }
         case 3: {
            n = 1;
            break;
         }
      }

      return n;
   }

	public static void drawRegionTransformed(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest) {
		// Transforms 4 to 7 rotate by 90 degrees in MIDP, so the drawn area is height wide and
		// width tall, and the clip swaps them to match.
		if (transform < 4) {
			g.setClip(x_dest, y_dest, width, height);
		} else {
			g.setClip(x_dest, y_dest, height, width);
		}
		g.drawRegion(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchorFlags);
	}
	
	/**
	 * Tiles are numbered row by row across the image. Example: a 64-pixel-wide image with 16x16
	 * tiles has 4 per row, so tile 6 is at column 2, row 1, i.e. source (32, 16).
	 */
	public static void drawTile(Graphics g, Image img, int tile_index, int tile_width, int tile_height, int transform, int x_dest, int y_dest) {
		int num_tiles_wide = img.getWidth() / tile_width;
		int x = tile_index % num_tiles_wide;
		int y = tile_index / num_tiles_wide;
		x *= tile_width;
		y *= tile_height;
		drawRegionTransformed(g, img, x, y, tile_width, tile_height, transform, x_dest, y_dest);
	}



	public static void drawImageTransformed(Graphics g, Image img, int x, int y, int transform) {
		// Without a transform the whole image is drawn directly, clipped to its own size.
		if (transform == 0) {
			g.setClip(x, y, img.getWidth(), img.getHeight());
			g.drawImage(img, x, y, anchorFlags);
		} else {
			drawRegionTransformed(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
		}
	}
	
	/**
	 * Returns a value from a up to b - 1, -1 when b < a, and a when they are equal. Example: a =
	 * 2, b = 5 gives 2 + n % 3, i.e. 2, 3 or 4. The unsigned shift keeps n non-negative.
	 */
	public static int randomRange(int a, int b) {
    	if (b < a) return -1;
    	if (b == a) return b;
    	
    	return a + (random.nextInt() >>> 1) % (b - a);
    }
	
	/**
	 * Returns 0 to max - 1; a max of zero or below is treated as 1, which always gives 0.
	 */
	public static int randomBelow(int max) {
		if (max <= 0) max = 1;
    	return (random.nextInt() >>> 1) % (max);
    }
    
	/**
	 * Breaks text wherever a newline appears or the running width reaches max_width. The character
	 * that overflows is not dropped: it starts the next line. A newline itself is left out of both
	 * lines.
	 */
	public static String[] wrapByWidth(String text, int max_width, Font font) {
		int start = 0;
		int end = 0;
		
		Vector sents = new Vector();
		
		// The added newline makes the loop emit the final line; without it, text after the last
		// break would be lost.
		text += '\n';
		
		
		for (int i = 0; i < text.length(); i++) {
			boolean wrap_word = false;
			if (text.charAt(i) == '\n') {
				wrap_word = true;
			} else {
				int width = font.substringWidth(text, start, i - start + 1);
				if (width >= max_width) wrap_word = true;
			}
			
			if (wrap_word) {
				sents.addElement(text.substring(start, i));
				start = i;
				if (text.charAt(i) == '\n') {
					start = i + 1;
				}
			}
		}
		String[] array = new String[sents.size()];
		sents.copyInto(array);
		
		return array;
	}
	
	/**
	 * Every separator ends a piece, so "a,,b" gives "a", "" and "b", a trailing separator gives a
	 * trailing empty string, and text with no separator comes back as one element.
	 */
	public static String[] splitByChar(String text, char ch) {
		int start = 0;
		int end = 0;
		
		Vector lines = new Vector();
		
		for (;;) {
			end = text.indexOf(ch, start);
			if (end == -1) {
				lines.addElement(text.substring(start));
				break;
			}
			lines.addElement(text.substring(start, end));
			start = end + 1;
		}
		
		String[] array = new String[lines.size()];
		lines.copyInto(array);
		
		return array;
	}	

	public static String[] splitLines(String text) {
		return splitByChar(text, '\n');
	}
	
	/**
	 * When a line reaches max_width it is cut after the last space since the line start. If the
	 * line has no such space, the word is cut at the current character and a space is appended.
	 * The last character always ends the final line; empty text gives an empty array.
	 */
	public static String[] wrapByWords(String text, int max_width, Font font) {
		int start = 0;
		int end = 0;
		
		int last_space = 0;
		
		Vector lines = new Vector();
		
		int length = text.length();
		
		boolean add_space = false;
		
		for (int i = 0; i < length; i++) {
			boolean wrap_word = false;
			add_space = false;
			char c = text.charAt(i);
			if (i == length - 1) {
				wrap_word = true;
				end = i + 1;
			} else {
				if (c == ' ') last_space = i;
				int width = font.substringWidth(text, start, i - start + 1);
				if (width >= max_width) {
					wrap_word = true;
					if (c != ' ') {
						if (last_space > start) {
							end = last_space + 1;
						} else {
							add_space = true;
							end = i;
						}
					} else {
						// The overflowing character is a space, so it stays at the end of this
						// line rather than starting the next one.
						end = i + 1;
					}
				}
			}
			
			if (wrap_word) {
				String line = text.substring(start, end);
				if (add_space) line += " ";
				lines.addElement(line);
				start = end;
			}
		}
		
		String[] array = new String[lines.size()];
		lines.copyInto(array);
		
		return array;
	}
	
	/**
	 * A negative outline color skips the outline. Type 0 draws four copies offset by one pixel up,
	 * down, left and right; type 1 draws a single copy shifted down-right; any other type draws no
	 * outline. The main text is drawn last so it sits on top.
	 */
	public static void drawOutlinedString(Graphics g, String str, int x, int y, int color, int color_outline, byte outline_type) {
		if (color_outline >= 0) {
			g.setColor(color_outline);
			if (outline_type == 0) {
				g.drawString(str, x, y - 1, anchorFlags);
				g.drawString(str, x, y + 1, anchorFlags);
				g.drawString(str, x - 1, y, anchorFlags);
				g.drawString(str, x + 1, y, anchorFlags);
			} else if (outline_type == 1) {
				g.drawString(str, x + 1, y + 1, anchorFlags);
			}
		}
		g.setColor(color);
		g.drawString(str, x, y, anchorFlags);
	}
	
	public static void drawString(Graphics g, String str, int x, int y, int color, int color_outline) {
		drawOutlinedString(g, str, x, y, color, color_outline, (byte)0);
	}

    /**
     * img is a strip of glyph cells, each separation pixels wide. Character code c shows cell c -
     * 48: the image is shifted left by that many cells and clipped to one cell. Each character
     * takes separation + space pixels whatever it is, and characters matching no branch leave a
     * gap.
     */
    public static void drawNumberImages(Graphics g, Image img, String str, int x, int y, int separation, int space) {
        int charCode;
    	int length = str.length();

        for (int i = 0; i < length; i++) {
        	charCode = str.charAt(i);
        	int left = i * (separation + space) + x;
        	int top = y;
        	
        	if (charCode - 48 >= 0) {
        		g.setClip(left, top, separation, img.getHeight());
	            g.drawImage(img, (left) - ((charCode - 48) * (separation)), top, anchorFlags);
	        } else if (charCode - 48 == -1) {       	
        		g.setClip(left, top, separation, img.getHeight());
        		g.drawImage(img, left - 10 * (separation), top, anchorFlags);
	        } else if (charCode - 48 == -5) { // +
        		// '+' and '-' also use cell 10, but with a shifted vertical clip and offset so
        		// only part of the cell shows.
        		g.setClip(left, top + 5, separation, img.getHeight() / 2 + 1);
	            g.drawImage(img, left - 10 * (separation), top - 5, anchorFlags);
	        } else if (charCode - 48 == -3) { // -
	        	g.setClip(left, top + 5, separation, img.getHeight() / 2);
	        	
	            g.drawImage(img, left - 10 * (separation), top + 6, anchorFlags);
	        }
        }
    }

    
    public static void collectGarbage() {
   		System.gc();
   	}
    
    /**
     * Edges that only touch count as intersecting, because the tests use strict < and >.
     */
    public static boolean intersects(int x, int y, int width, int height, int x_other, int y_other,  int width_other,  int height_other) {   	
		if (y_other + height_other < y || y_other > y + height) return false;
		if (x_other + width_other < x || x_other > x + width) return false;

		return true;
	}
    
	/**
	 * Reads 64 bytes at a time until end of stream, and closes the input stream when done.
	 */
	public static byte[] readAllBytes(InputStream input) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int bytes_read = 0;

		byte[] buffer = new byte[64];
		while(true) {
			bytes_read = input.read(buffer);
			if (bytes_read != -1) {
				baos.write(buffer, 0, bytes_read);
			} else {
				break;
			}
		}
		
		byte[] data = baos.toByteArray();
		
		baos.close();
		input.close();
		
		return data;
	}
	
	public static void printError(Exception e) {
		e.printStackTrace();
	}

	public static Image loadPngResource(String path) {
		Image img = null;

		try {
			byte[] png = null;

			DataInputStream input = new DataInputStream("".getClass().getResourceAsStream(path));
			
			byte[] buffer = new byte[4];
			input.readFully(buffer);

			// The first 4 bytes give the body length, big-endian.
			int bodyLength = ((buffer[0] & 0xFF) << 24) + (((buffer[1] & 0xFF) << 16)) + (((buffer[2] & 0xFF) << 8)) + (buffer[3] & 0xFF);

			png = new byte[GameUtil.pngHeader.length + bodyLength + GameUtil.pngTrailer.length];

			System.arraycopy(GameUtil.pngHeader, 0, png, 0, GameUtil.pngHeader.length);
			System.arraycopy(GameUtil.pngTrailer, 0, png, png.length - GameUtil.pngTrailer.length, GameUtil.pngTrailer.length);

			int bytes_wanted = bodyLength;

			int group = 100;
			
			int groups = bytes_wanted / group;
			int remainder = bytes_wanted % group;
			
			// the data is stored in blocks of 100 bytes in reverse order
			int offset = GameUtil.pngHeader.length + bodyLength;
			if (remainder != 0) {
				offset -= remainder;
				input.readFully(png, offset, remainder);
			}
			for (int ii = groups - 1; ii >= 0; ii--) {
				offset -= group;
				input.readFully(png, offset, group);
			}
			input.close();

			img = Image.createImage(png, 0, png.length);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return img;
	}
	
	/**
	 * Builds the image the same way as loadPngResource. The palette resource must hold at least 4
	 * bytes and fit in the array from byte 41 onward, or the copy fails and the error is rethrown.
	 */
	public static Image loadImageWithPalette(String img_path, String palette_path) {
		Image img = null;

		try {
			byte[] png = null;

			DataInputStream input = new DataInputStream("".getClass().getResourceAsStream(img_path));
			
			byte[] buffer = new byte[4];
			input.readFully(buffer);

			int bodyLength = ((buffer[0] & 0xFF) << 24) + (((buffer[1] & 0xFF) << 16)) + (((buffer[2] & 0xFF) << 8)) + (buffer[3] & 0xFF);

			png = new byte[pngHeader.length + bodyLength + pngTrailer.length];

			System.arraycopy(pngHeader, 0, png, 0, pngHeader.length);
			System.arraycopy(pngTrailer, 0, png, png.length - pngTrailer.length, pngTrailer.length);

			int bytes_wanted = bodyLength;

			int group = 100;
			
			int groups = bytes_wanted / group;
			int remainder = bytes_wanted % group;
			
			// the data is stored in blocks of 100 bytes in reverse order
			int offset = pngHeader.length + bodyLength;
			if (remainder != 0) {
				offset -= remainder;
				input.readFully(png, offset, remainder);
			}
			for (int ii = groups - 1; ii >= 0; ii--) {
				offset -= group;
				input.readFully(png, offset, group);
			}
			input.close();
			
			// the palette resource, without its first 4 bytes, is copied over the image data at byte 41
			offset = pngHeader.length + 25;
			byte[] pal_data = readAllBytes("".getClass().getResourceAsStream(palette_path));
			System.arraycopy(pal_data, 4, png, offset, pal_data.length - 4);
			
			img = Image.createImage(png, 0, png.length);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return img;
	}
	
	/**
	 * Replaces the first literal occurrence only, with no pattern matching. An empty find matches
	 * at 0, so replace is prepended.
	 */
	public static final String replaceFirst(String str, String find, String replace) {
	    int fi = str.indexOf(find);
	    if (fi < 0) return str;
	    return str.substring(0, fi) + replace + str.substring(fi + find.length());
	}


	public static final void resetClip(Graphics g) {
		g.setClip( 0, 0, 240, 320);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}

/*
 * Writes the game's generated resources from their readable sources in data-src/ into
 * src/main/resources/. Run from the repository root: java tools/MakeData.java
 *
 *   data-src/script.tbd.txt    variable names, one a line        -> /script.tbd
 *   data-src/script/NAME.txt   script lines                      -> /script/NAME (deflated UTF lines)
 *   data-src/action/NAME.txt   animation (format below)          -> /action/NAME.act (deflated)
 *   data-src/map/NAME.txt      tile map (format below)           -> /map/NAME (deflated)
 *   data-src/images.txt        blank placeholder images          -> PNGs in the game's art layout
 *   the names in /data/music.txt    silent placeholder tunes     -> /music/NAME.mid
 *
 * Animation lines: "size W H" (the sprite's width and height); "image x y w h; x y w h ..." the part
 * rectangles of one image (one line an image); "module img rect transform ox oy; ..." one module of
 * parts (none: an invisible module); "collide x y w h" a collision box of the last module; "piece module dx dy; ..." one
 * animation, a frame each.
 * Map lines: "tiles NAME ..." tile sheet names; "tile W H"; "back RRGGBB"; "legend C sheet:tile
 * sheet:tile flags" (tile 0 is none, flags any of b = blocked, f = layer 2 in front, - = none);
 * then "grid" and one line of legend characters a row.
 * Image lines: "PATH W H RRGGBB ..." a blank image cut into as many equal vertical strips as colors.
 */

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

public class MakeData {
   static final Path SRC = Paths.get("data-src");
   static final Path OUT = Paths.get("src/main/resources");

   public static void main(String[] args) throws IOException {
      writeVariables();
      for (File f : list("script")) {
         write("script/" + base(f), deflate(script(lines(f.toPath()))));
      }
      for (File f : list("action")) {
         write("action/" + base(f) + ".act", deflate(action(lines(f.toPath()))));
      }
      for (File f : list("map")) {
         write("map/" + base(f), deflate(map(lines(f.toPath()))));
      }
      for (String line : lines(SRC.resolve("images.txt"))) {
         String[] w = line.split("\\s+");
         write(w[0].substring(1), image(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Arrays.copyOfRange(w, 3, w.length)));
      }
      for (String line : lines(OUT.resolve("data/music.txt"))) {
         write("music/" + line + ".mid", silentMidi());
      }
   }

   static File[] list(String dir) {
      File[] files = SRC.resolve(dir).toFile().listFiles();
      Arrays.sort(files);
      return files;
   }

   static String base(File f) {
      return f.getName().substring(0, f.getName().lastIndexOf('.'));
   }

   /** The lines of a source, without blank lines and comment lines ("# " first). */
   static List<String> lines(Path p) throws IOException {
      List<String> out = new ArrayList<>();
      for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
         String s = line.trim();
         if (!s.isEmpty() && !s.startsWith("# ")) {
            out.add(s);
         }
      }
      return out;
   }

   static void write(String name, byte[] data) throws IOException {
      Path p = OUT.resolve(name);
      Files.createDirectories(p.getParent());
      Files.write(p, data);
   }

   static byte[] deflate(byte[] data) {
      Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
      d.setInput(data);
      d.finish();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      while (!d.finished()) {
         out.write(buf, 0, d.deflate(buf));
      }
      return out.toByteArray();
   }

   static void writeVariables() throws IOException {
      List<String> names = lines(SRC.resolve("script.tbd.txt"));
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(names.size());
      for (String n : names) {
         out.writeUTF(n);
      }
      write("script.tbd", bytes.toByteArray());
   }

   static byte[] script(List<String> lines) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (String line : lines) {
         out.writeUTF(line);
      }
      return bytes.toByteArray();
   }

   static int[] ints(String s) {
      return Arrays.stream(s.trim().split("\\s+")).mapToInt(Integer::parseInt).toArray();
   }

   /** Splits "word a b c; d e f" into the word's groups of numbers. */
   static List<int[]> groups(String line) {
      List<int[]> out = new ArrayList<>();
      if (line.indexOf(' ') < 0) {
         return out;
      }
      for (String g : line.substring(line.indexOf(' ') + 1).split(";")) {
         out.add(ints(g));
      }
      return out;
   }

   static byte[] action(List<String> lines) throws IOException {
      int[] size = {0, 0};
      List<List<int[]>> images = new ArrayList<>();
      List<List<int[]>> modules = new ArrayList<>();
      Map<Integer, List<int[]>> collide = new HashMap<>();
      List<List<int[]>> pieces = new ArrayList<>();
      for (String line : lines) {
         String word = line.split("\\s+")[0];
         switch (word) {
            case "size": size = ints(line.substring(5)); break;
            case "image": images.add(groups(line)); break;
            case "module": modules.add(groups(line)); break;
            case "collide": collide.computeIfAbsent(modules.size() - 1, k -> new ArrayList<>()).addAll(groups(line)); break;
            case "piece": pieces.add(groups(line)); break;
            default: throw new IOException("unknown line: " + line);
         }
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(images.size());
      for (List<int[]> rects : images) {
         out.writeShort(rects.size());
         for (int[] r : rects) {
            out.writeShort(r[0]);
            out.writeShort(r[1]);
            out.writeByte(r[2]);
            out.writeByte(r[3]);
         }
      }
      out.writeShort(modules.size());
      for (int m = 0; m < modules.size(); m++) {
         List<int[]> parts = modules.get(m);
         out.writeByte(parts.size());
         int[] bounds = {0, 0, 0, 0};
         for (int[] p : parts) {
            out.writeByte(p[0]);
            out.writeShort(p[1]);
            out.writeByte(p[2]);
            out.writeShort(p[3]);
            out.writeShort(p[4]);
            int[] r = images.get(p[0]).get(p[1]);
            bounds = new int[] {Math.min(bounds[0], p[3]), Math.min(bounds[1], p[4]), Math.max(bounds[2], p[3] + r[2]), Math.max(bounds[3], p[4] + r[3])};
         }
         out.writeBoolean(false);
         List<int[]> boxes = collide.get(m);
         out.writeBoolean(boxes != null);
         if (boxes != null) {
            out.writeInt(boxes.size());
            for (int[] b : boxes) {
               for (int v : b) {
                  out.writeShort(v);
               }
            }
         }
         out.writeShort(bounds[0]);
         out.writeShort(bounds[1]);
         out.writeShort(bounds[2] - bounds[0]);
         out.writeShort(bounds[3] - bounds[1]);
      }
      out.writeByte(size[0]);
      out.writeByte(size[1]);
      out.writeShort(pieces.size());
      for (List<int[]> frames : pieces) {
         out.writeByte(frames.size());
         for (int[] f : frames) {
            out.writeShort(f[0]);
            out.writeShort(f[1]);
            out.writeShort(f[2]);
         }
      }
      return bytes.toByteArray();
   }

   static byte[] map(List<String> lines) throws IOException {
      List<String> sheets = new ArrayList<>();
      int[] tile = {16, 16};
      int back = 0;
      Map<Character, String[]> legend = new HashMap<>();
      List<String> grid = new ArrayList<>();
      boolean inGrid = false;
      for (String line : lines) {
         if (inGrid) {
            grid.add(line);
            continue;
         }
         String[] w = line.split("\\s+");
         switch (w[0]) {
            case "tiles": sheets.addAll(Arrays.asList(w).subList(1, w.length)); break;
            case "tile": tile = ints(line.substring(5)); break;
            case "back": back = Integer.parseInt(w[1], 16); break;
            case "legend": legend.put(w[1].charAt(0), Arrays.copyOfRange(w, 2, 5)); break;
            case "grid": inGrid = true; break;
            default: throw new IOException("unknown line: " + line);
         }
      }
      int columns = grid.get(0).length();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(0);
      out.writeByte(sheets.size());
      for (String s : sheets) {
         out.writeUTF(s);
      }
      out.writeShort(tile[0]);
      out.writeShort(tile[1]);
      out.writeShort(columns);
      out.writeShort(grid.size());
      out.writeInt(back);
      for (int c = 0; c < columns; c++) {
         for (String row : grid) {
            String[] cell = legend.get(row.charAt(c));
            if (cell == null) {
               throw new IOException("no legend for '" + row.charAt(c) + "'");
            }
            int[] l1 = ints(cell[0].replace(':', ' '));
            int[] l2 = ints(cell[1].replace(':', ' '));
            out.writeByte(l1[0] | l2[0] << 4);
            out.writeByte(l1[1]);
            out.writeByte(l2[1]);
            out.writeShort((cell[2].contains("b") ? 0x08 : 0) | (cell[2].contains("f") ? 0x80 : 0));
         }
      }
      return bytes.toByteArray();
   }

   /**
    * A blank PNG in the game's art layout: a 4-byte body length, then the PNG without its 16-byte
    * head and 12-byte tail, in 100-byte blocks, last block first.
    */
   static byte[] image(int width, int height, String[] colors) throws IOException {
      BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      int strip = width / colors.length;
      for (int x = 0; x < width; x++) {
         int rgb = Integer.parseInt(colors[Math.min(x / strip, colors.length - 1)], 16);
         for (int y = 0; y < height; y++) {
            img.setRGB(x, y, rgb);
         }
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(img, "png", png);
      byte[] all = png.toByteArray();
      byte[] body = Arrays.copyOfRange(all, 16, all.length - 12);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(body.length);
      int rest = body.length % 100;
      int blocks = body.length / 100;
      out.write(body, blocks * 100, rest);
      for (int b = blocks - 1; b >= 0; b--) {
         out.write(body, b * 100, 100);
      }
      return bytes.toByteArray();
   }

   /** A standard MIDI file of one track that holds only a pause of one beat. */
   static byte[] silentMidi() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeBytes("MThd");
      out.writeInt(6);
      out.writeShort(0);
      out.writeShort(1);
      out.writeShort(96);
      byte[] track = {0x60, (byte) 0xFF, 0x2F, 0x00};
      out.writeBytes("MTrk");
      out.writeInt(track.length);
      out.write(track);
      return bytes.toByteArray();
   }
}

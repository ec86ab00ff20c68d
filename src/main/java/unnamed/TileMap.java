/*
 * Loads a compressed tile map and draws the part visible through a fixed-size view. Type 0 maps
 * hold two tile layers per cell plus packed flags for rotation, walkability and draw order; type 1
 * maps hold only flags plus freely placed object and overlay images. For type 0, paint keeps an
 * off-screen ring-buffer image one or two tiles larger than the view, redraws only columns and
 * rows that scroll into it, and blits it in up to four clipped pieces; paintOverlay then draws
 * front tiles on top. setView positions the view, and raising dirty forces a full cache rebuild.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{
  private static final byte LAYER1      = 0;
  private static final byte LAYER2      = 1;

  public byte              mapType;
  private boolean          multipart    = false;
  public short             tileWidth;
  public short             tileHeight;
  public short             columns;
  public short             rows;
  public short             mapWidth;
  public short             mapHeight;
  int                      backColor;
  Image[]                  tileImages;
  /**
   * Shared by all instances and only filled when a multipart map loads.
   */
  static int[]             partX;
  static int[]             partY;
  static boolean[]         partFlag;

  /**
   * One byte per cell: the low nibble is the image index for layer 1, the high nibble the image
   * index for layer 2; e.g. 0x52 gives layer1Image 2 and layer2Image 5.
   */
  private byte[][]         rawTiles;
  private byte[][]         layer1Image;
  private byte[][]         layer2Image;
  private byte[][]         layer1Tile;
  private byte[][]         layer2Tile;
  /**
   * Per-cell flags: bits 0-2 layer 1 rotation, bit 3 blocked, bits 4-6 layer 2 rotation, bit 7
   * draws layer 2 in front; the high byte is kept in flagHigh.
   */
  private short[][]        flags;

  private byte[][]         layer1Rotation;
  private byte[][]         layer2Rotation;
  private boolean[][]      blocked;
  private boolean[][]      layer2Front;
  private byte[][]         flagHigh;

  private byte[]           objIds;
  private short[]          objX;
  private short[]          objY;

  private byte[]           overlayIds;
  private short[]          overlayX;
  private short[]          overlayY;

  private short            viewWidth;
  private short            viewHeight;
  private short            viewX;
  private short            viewY;

  private boolean          useCache     = true;
  public boolean           dirty        = true;
  public Image             cache;
  private Graphics         cacheGraphics;
  /**
   * Tile coordinates of the columns and rows the cache currently holds; each tile sits in the
   * cache at (column % cacheCols, row % cacheRows).
   */
  private int              cacheStartX;
  private int              cacheStartY;
  private int              cacheCols;
  private int              cacheRows;

  private int              cacheWidth;
  private int              cacheHeight;
  private int              cacheEndX;
  private int              cacheEndY;
  public int               frameCounter;

  private int              offsetX;
  private int              offsetY;

  /** Set by the script: 0 clear, 1 rain, 2 snow. */
  public int               weather;
  /** Set by the script: the darkness over the map and the radius of the light around the leader. */
  public int               darkness;
  public int               lightRadius;
  public boolean           lightOn;

  public TileMap(int w, int h)
  {
    viewWidth = (short) w;
    viewHeight = (short) h;
  }

  public void load(String filename, boolean createCache)
  {
    try
    {
      // The resource is read whole and decompressed before parsing; any failure is printed and
      // leaves the map partly or wholly unloaded.
      InputStream in = this.getClass().getResourceAsStream(filename);
      byte[] data = Decompressor.decompress(GameUtil.readAllBytes(in));
      loadFromBytes(data, createCache);
      multipart = isMultipartName(filename);
      if (multipart)
      {
        partX = new int[3];
        partY = new int[3];
        partFlag = new boolean[3];
        // Picks one random x in each third of the map width and one y in each third of its height,
        // plus a random flag per part.
        partX[0] = GameUtil.randomRange(0, mapWidth / 3);
        partX[1] = GameUtil.randomRange(mapWidth / 3, 2 * mapWidth / 3);
        partX[2] = GameUtil.randomRange(2 * mapWidth / 3, mapWidth);
        partY[0] = GameUtil.randomRange(0, mapHeight / 3);
        partY[1] = GameUtil.randomRange(mapHeight / 3, 2 * mapHeight / 3);
        partY[2] = GameUtil.randomRange(2 * mapHeight / 3, mapHeight);
        partFlag[0] = GameUtil.randomBelow(2) > 0;
        partFlag[1] = GameUtil.randomBelow(2) > 0;
        partFlag[2] = GameUtil.randomBelow(2) > 0;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void loadFromBytes(byte[] data, boolean createCache)
  {
    // Stored first because initCache, called at the end of parsing, reads it.
    useCache = createCache;
    ByteArrayInputStream input = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(input);
    try
    {
      mapType = in.readByte();

      byte imageCount = in.readByte();
      tileImages = new Image[imageCount];
      for (int i = 0; i < imageCount; i++)
      {
        String imageName = in.readUTF();
        // Keeps the file name up to one character past its first dot and loads that under /map; a
        // missing image leaves a null slot and loading goes on.
        String name = imageName.substring(0, imageName.indexOf('.') + 2);
        try
        {
          tileImages[i] = GameUtil.loadPngResource("/map" + name);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          System.out.println("Can't find /map" + name);
        }
      }

      tileWidth = in.readShort();
      tileHeight = in.readShort();
      columns = in.readShort();
      rows = in.readShort();
      backColor = in.readInt();

      //load map
      if (mapType == 0)
      {
        // Arrays are indexed [column][row], matching the column-major read order below.
        rawTiles = new byte[columns][rows];
        layer1Tile = new byte[columns][rows];
        layer2Tile = new byte[columns][rows];
        flags = new short[columns][rows];
        layer1Image = new byte[columns][rows];
        layer2Image = new byte[columns][rows];

        layer1Rotation = new byte[columns][rows];
        layer2Rotation = new byte[columns][rows];
        blocked = new boolean[columns][rows];
        layer2Front = new boolean[columns][rows];
        flagHigh = new byte[columns][rows];

        for (int i = 0; i < columns; i++)
        {
          for (int j = 0; j < rows; j++)
          {
            rawTiles[i][j] = in.readByte();
            layer1Image[i][j] = (byte) (rawTiles[i][j] & 0x0f);
            layer2Image[i][j] = (byte) ((rawTiles[i][j] & 0xFF) >> 4);

            layer1Tile[i][j] = in.readByte();
            layer2Tile[i][j] = in.readByte();
            flags[i][j] = in.readShort();

            // Derived lookups are unpacked once here so drawing and walk checks need no bit work
            // per frame; e.g. low byte 0xB9 gives layer 1 rotation 1, blocked, layer 2 rotation 3
            // and layer 2 in front.
            layer1Rotation[i][j] = (byte) getRotation(flags[i][j], LAYER1);
            layer2Rotation[i][j] = (byte) getRotation(flags[i][j], LAYER2);
            blocked[i][j] = getFlag(flags[i][j], LAYER1);
            layer2Front[i][j] = getFlag(flags[i][j], LAYER2);
            flagHigh[i][j] = (byte) (flags[i][j] >> 8);
          }
        }
      }
      else if (mapType == 1)
      {
        flags = new short[columns][rows];
        blocked = new boolean[columns][rows];
        for (int i = 0; i < columns; i++)
        {
          for (int j = 0; j < rows; j++)
          {
            flags[i][j] = in.readShort();
            blocked[i][j] = getFlag(flags[i][j], LAYER1);
          }
        }
        // Counts are read unsigned, so up to 255 objects and 255 overlays.
        int count = in.readByte() & 0xFF;
        objIds = new byte[count];
        objX = new short[count];
        objY = new short[count];
        for (int i = 0; i < count; i++)
        {
          // Each object id packs its image index in the high nibble and its draw transform in the
          // low nibble.
          objIds[i] = in.readByte();
          objX[i] = in.readShort();
          objY[i] = in.readShort();
        }
        count = in.readByte() & 0xFF;
        overlayIds = new byte[count];
        overlayX = new short[count];
        overlayY = new short[count];
        for (int i = 0; i < count; i++)
        {
          overlayIds[i] = in.readByte();
          overlayX[i] = in.readShort();
          overlayY[i] = in.readShort();
        }
      }

      // Pixel size of the whole map; the multipart positions in load depend on it, which is why
      // load parses before placing them.
      mapWidth = (short) (tileWidth * columns);
      mapHeight = (short) (tileHeight * rows);

      initCache();

      input.close();
      in.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    frameCounter = 0;

  }

  private boolean isMultipartName(String name)
  {
    // Parses characters 5 to 7 of the path as a number and checks its tens digit: 105 gives 0 and
    // counts as multipart, 115 gives 1 and does not.
    String index = name.substring(5, 8);
    int num = Integer.parseInt(index);
    int result = num % 100 / 10;
    if (result != 0)
    {
      return false;
    }
    else
    {
      return true;
    }

  }

  private void initCache()
  {
    // Only type 0 maps with caching on get a cache; others are painted directly each frame.
    if (!useCache || mapType != 0)
    {
      return;
    }
    // An existing cache image is kept on later loads; only dirty is raised so the next paint
    // redraws it.
    if (cache == null)
    {
      // One spare tile lets a partly visible edge column fit, and a second covers a view that is
      // not a whole number of tiles wide: a 180-pixel view with 16-pixel tiles gives 11+1+1 = 13
      // columns, 208 pixels.
      cacheCols = viewWidth / tileWidth + 1;
      cacheRows = viewHeight / tileHeight + 1;
      if (viewWidth % tileWidth != 0)
      {
        cacheCols++;
      }
      if (viewHeight % tileHeight != 0)
      {
        cacheRows++;
      }
      cacheWidth = cacheCols * tileWidth;
      cacheHeight = cacheRows * tileHeight;
      cache = Image.createImage(cacheWidth, cacheHeight);
      cacheGraphics = cache.getGraphics();
    }
    dirty = true;
  }

  public void setView(int x, int y)
  {
    viewX = (short) x;
    viewY = (short) y;
  }

  public short toColumn(short x)
  {
    return (short) (x / tileWidth);
  }

  public short toRow(short y)
  {
    return (short) (y / tileHeight);
  }

  private int highNibble(byte b)
  {
    return (b & 0xFF) >> 4;
  }

  private int lowNibble(byte b)
  {
    return b & 0x0F;
  }

  public void paint(Graphics g, int x, int y)
  {
    g.setClip(x, y, viewWidth, viewHeight);
    int vx = viewX + offsetX;
    int vy = viewY + offsetY;
    // Type 1 maps draw only objects that intersect the view, each with its own transform, and skip
    // the tile cache.
    if (mapType == 1)
    {
      for (int i = 0; i < objIds.length; i++)
      {
        Image image = tileImages[highNibble(objIds[i])];
        if (GameUtil.intersects(vx, vy, viewWidth, viewHeight, objX[i], objY[i], image.getWidth(), image.getHeight()))
        {
          GameUtil.drawImageTransformed(g, image, x + (objX[i] - vx), y + (objY[i] - vy), lowNibble(objIds[i]));
        }
      }
      return;
    }

    if (!useCache || cache == null)
    {
      g.setColor(backColor);
      g.fillRect(x, y, viewWidth, viewHeight);
      paintLayers(g, x, y, false);
      return;
    }

    // firstColumn and firstRow are the first visible column and row; lastColumn and lastRow end
    // the window the cache can hold.
    int firstColumn = vx / tileWidth;
    int lastColumn = firstColumn + cacheCols - 1;
    int firstRow = vy / tileHeight;
    int lastRow = firstRow + cacheRows - 1;

    if (dirty)
    {
      dirty = false;
      cacheGraphics.setColor(backColor);
      cacheGraphics.fillRect(0, 0, cacheWidth, cacheHeight);
      renderCache(firstColumn, firstRow, lastColumn, lastRow);
      cacheStartX = firstColumn;
      cacheEndX = lastColumn;
      cacheStartY = firstRow;
      cacheEndY = lastRow;
    }
    // Scrolling horizontally redraws only the newly exposed columns, clamped to the new window; a
    // jump wider than the cache redraws all of it. E.g. moving from column 4 to 6 with 13 cache
    // columns redraws columns 17 and 18.
    if (cacheStartX != firstColumn)
    {
      int startColumn = 0;
      int endColumn = 0;
      if (firstColumn < cacheStartX)
      {
        startColumn = firstColumn;
        endColumn = cacheStartX - 1;
        if (endColumn > lastColumn)
        {
          endColumn = lastColumn;
        }
      }
      else
      {
        startColumn = cacheEndX + 1;
        endColumn = lastColumn;
        if (startColumn < firstColumn)
        {
          startColumn = firstColumn;
        }
      }
      // Uses the old row range because rows are updated only in the next step.
      renderCache(startColumn, cacheStartY, endColumn, cacheEndY);
      cacheStartX = firstColumn;
      cacheEndX = lastColumn;
    }

    // Runs after the column update so the new row strip spans the new column range, covering the
    // corner both moves expose.
    if (cacheStartY != firstRow)
    {
      int startRow = 0;
      int endRow = 0;
      if (firstRow < cacheStartY)
      {
        startRow = firstRow;
        endRow = cacheStartY - 1;
        if (endRow > lastRow)
        {
          endRow = lastRow;
        }
      }
      else
      {
        startRow = cacheEndY + 1;
        endRow = lastRow;
        if (startRow < firstRow)
        {
          startRow = firstRow;
        }
      }
      renderCache(cacheStartX, startRow, cacheEndX, endRow);
      cacheStartY = firstRow;
      cacheEndY = lastRow;
    }

    // Cache offsets where the view starts and ends; when the end wraps below the start, the view
    // straddles the cache edge. E.g. cacheWidth 208, vx 100, viewWidth 180: startX is 100 and endX
    // is 72, so the left piece is 108 pixels from cache x 100 and the right piece 72 pixels from
    // cache x 0.
    int startX = vx % cacheWidth, endX = (vx + viewWidth) % cacheWidth, startY = vy % cacheHeight, endY = (vy + viewHeight) % cacheHeight;
    g.setColor(backColor);
    g.fillRect(x, y, viewWidth, viewHeight);
    // Depending on which axes wrap, the cache is blitted whole or in two or four clipped pieces.
    if (endX > startX)
    {
      if (endY > startY)
      {
        g.drawImage(cache, -startX + x, -startY + y, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setClip(x, y, viewWidth, cacheHeight - startY);
        g.drawImage(cache, -startX + x, -startY + y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, cacheHeight - startY + y, viewWidth, endY);
        g.drawImage(cache, -startX + x, cacheHeight - startY + y, Graphics.TOP | Graphics.LEFT);
      }
    }
    else
    {
      if (endY > startY)
      {
        g.setClip(x, y, cacheWidth - startX, viewHeight);
        g.drawImage(cache, -startX + x, -startY + y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cacheWidth - startX + x, y, endX, viewHeight);
        g.drawImage(cache, cacheWidth - startX + x, -startY + y, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setClip(x, y, cacheWidth - startX, cacheHeight - startY);
        g.drawImage(cache, -startX + x, -startY + y, Graphics.TOP | Graphics.LEFT);

        g.setClip(cacheWidth - startX + x, y, endX, cacheHeight - startY);
        g.drawImage(cache, cacheWidth - startX + x, -startY + y, Graphics.TOP | Graphics.LEFT);

        g.setClip(x, cacheHeight - startY + y, cacheWidth - startX, endY);
        g.drawImage(cache, -startX + x, cacheHeight - startY + y, Graphics.TOP | Graphics.LEFT);

        g.setClip(cacheWidth - startX + x, cacheHeight - startY + y, endX, endY);
        g.drawImage(cache, cacheWidth - startX + x, cacheHeight - startY + y, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * Type 1 maps draw overlay images here; type 0 maps draw the layer 2 tiles flagged to sit in
   * front of sprites, straight from the tile images rather than from the cache.
   */
  public void paintOverlay(Graphics g, int x, int y)
  {
    if (mapType == 1)
    {

      for (int i = 0; i < overlayIds.length; i++)
      {
        Image image = tileImages[highNibble(overlayIds[i])];
        if (GameUtil.intersects(viewX, viewY, viewWidth, viewHeight, overlayX[i], overlayY[i], image.getWidth(), image.getHeight()))
        {
          GameUtil.drawImageTransformed(g, image, x + (overlayX[i] - viewX) + offsetX, y + (overlayY[i] - viewY) + offsetY, lowNibble(overlayIds[i]));
        }
      }
      return;
    }
    paintLayers(g, x, y, true);
  }

  public void paintLayers(Graphics g, int x, int y, boolean front)
  {
    // The visible cell range is clamped to the map so off-map parts of the view draw nothing.
    short firstColumn = toColumn(viewX);
    short firstRow = toRow(viewY);
    if (firstColumn < 0)
    {
      firstColumn = 0;
    }
    if (firstRow < 0)
    {
      firstRow = 0;
    }
    int endColumn = Math.min(columns, toColumn((short) (viewX + viewWidth)) + 1);
    int endRow = Math.min(rows, toRow((short) (viewY + viewHeight)) + 1);
    for (int i = firstColumn; i < endColumn; i++)
    {
      for (int j = firstRow; j < endRow; j++)
      {
        if (i < 0 || j < 0 || i >= columns || j >= rows)
        {
          continue;
        }
        int tileX = i * tileWidth - viewX + offsetX + x;
        int tileY = j * tileHeight - viewY + offsetY + y;

        // The foreground pass draws only front layer 2 tiles; the background pass draws layer 1
        // and then the layer 2 tiles not marked front, in the same order renderCache uses.
        if (front)
        {
          // Tile numbers are stored one-based as unsigned bytes, so 0 means empty and 255 becomes
          // index 254.
          int tileIndex = (layer2Tile[i][j] & 0xFF) - 1;
          if (tileIndex >= 0 && layer2Front[i][j])
          {
            GameUtil.drawTile(g, tileImages[layer2Image[i][j]], tileIndex, tileWidth, tileHeight, layer2Rotation[i][j], tileX, tileY);
          }
        }
        else
        {
          int tileIndex = (layer1Tile[i][j] & 0xFF) - 1;

          if (tileIndex >= 0)
          {
            GameUtil.drawTile(g, tileImages[layer1Image[i][j]], tileIndex, tileWidth, tileHeight, layer1Rotation[i][j], tileX, tileY);
          }

          tileIndex = (layer2Tile[i][j] & 0xFF) - 1;

          if (tileIndex >= 0 && !layer2Front[i][j])
          {
            GameUtil.drawTile(g, tileImages[layer2Image[i][j]], tileIndex, tileWidth, tileHeight, layer2Rotation[i][j], tileX, tileY);
          }
        }
      }
    }
  }

  public void renderCache(int firstColumn, int firstRow, int lastColumn, int lastRow)
  {
    // render tiles
    cacheGraphics.setColor(backColor);
    for (int i = firstColumn; i <= lastColumn; i++)
    {
      // Tiles land in the cache at their column and row modulo its size, which is what lets paint
      // wrap the image.
      int cellX = (i % cacheCols) * tileWidth;
      for (int j = firstRow; j <= lastRow; j++)
      {
        int cellY = (j % cacheRows) * tileHeight;
        // Each cell is cleared to backColor first, so stale tiles from an earlier position are
        // overwritten even when the cell is empty or off the map.
        cacheGraphics.setClip(cellX, cellY, tileWidth, tileHeight);
        cacheGraphics.fillRect(cellX, cellY, tileWidth, tileHeight);
        if (!(i < 0 || i >= columns || j < 0 || j >= rows))
        {
          int tileIndex = (layer1Tile[i][j] & 0xFF) - 1;
          if (tileIndex >= 0)
          {
            GameUtil.drawTile(cacheGraphics, tileImages[layer1Image[i][j]], tileIndex, tileWidth, tileHeight, layer1Rotation[i][j], cellX, cellY);
          }
          tileIndex = (layer2Tile[i][j] & 0xFF) - 1;
          if (tileIndex >= 0 && !layer2Front[i][j])
          {
            GameUtil.drawTile(cacheGraphics, tileImages[layer2Image[i][j]], tileIndex, tileWidth, tileHeight, layer2Rotation[i][j], cellX, cellY);
          }

        }
      }
    }
  }

  private boolean getFlag(short flag, byte layer)
  {
    if (layer == 0)
    {
      // Bit 3 of the low byte for layer 0 and bit 7 for layer 1.
      if (((flag & 0xFF) >> 3 & 0x01) == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else
    {
      if (((flag & 0xFF) >> 7 & 0x01) == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  private int getRotation(short flag, byte layer)
  {
    if (layer == 0)
    {
      // Three bits per layer give values 0 to 7, used as the draw rotation.
      return (flag & 0xFF) & 0x07;
    }
    else
    {
      return ((flag & 0xFF) >> 4) & 0x07;
    }
  }

  public boolean isWalkableAt(int x, int y)
  {
    // Pixel coordinates become cells by integer division.
    return isWalkableCell(x / tileWidth, y / tileHeight);
  }

  public boolean isWalkableCell(int column, int row)
  {
    // Out-of-range cells are clamped to the nearest edge cell, so queries off the map report that
    // border tile's walkability.
    if (column < 0)
    {
      column = 0;
    }
    if (row < 0)
    {
      row = 0;
    }
    if (column > columns - 1)
    {
      column = columns - 1;
    }
    if (row > rows - 1)
    {
      row = rows - 1;
    }
    return !blocked[column][row];
  }

  public void setLight(int darkness, int radius, boolean on)
  {
    this.darkness = darkness;
    this.lightRadius = radius;
    this.lightOn = on;
  }

  public void setPassable(int col, int row,boolean toPass)
  {
    if(toPass)
    {
      // Bit 3 is the same bit getFlag reads as blocked.
      flags[col][row] = (short) (flags[col][row] & ~0x08);
    }
    else
    {
      flags[col][row] = (short) (flags[col][row] | 0x08);
    }
    // keep the walkability lookup in step with the changed flag
    if (blocked != null)
    {
      blocked[col][row] = !toPass;
    }
  }
}

/*
 * Lays out a grid of text cells, paints the rows scrolled into view, and moves a selection through
 * it from key input, reporting each move to the game canvas. The constructor sizes the cells with
 * layout and makes the new dialog the static current one, and only the current dialog draws its
 * cursor and highlight. handleInput updates selectedItem and scrollRow, and paint then uses them
 * to pick rows. Indexes run row by row, as row * columns + column.
 */
package unnamed;

import com.tianyu.client.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Dialog {
   public String[] items;
   public Image icon;
   public int originX;
   public int originY;
   public int columns;
   public int itemCount;
   public int visibleRows;
   public int cellHeight;
   public int cellWidth;
   public int[] marks = null;
   public boolean showCursor = true;
   public boolean multiline;
   /**
    * Shared by all dialogs and set by makeCurrent, which the constructor calls. The most recently
    * built dialog therefore owns the cursor until another one calls makeCurrent.
    */
   private static Dialog current;
   int textColor = 0;
   int outlineColor = 16751291;
   int selectedItem = -1;
   int scrollRow;
   int rowCount;
   int iconScale;
   int[][] cellBounds = new int[3][2];
   public boolean visible = true;
   boolean wrapAround;
   boolean scrollable;
   boolean hidden;
   boolean showBackground;
   boolean filled;
   boolean hideCountdown;
   boolean locked;
   static byte[] defaultMargins = new byte[]{-1, -1, -1};
   int stepCounter = 0;
   boolean plainText;
   int scrollPos;
   int pageCount;
   int visibleCount = 5;
   // text boxes of ScriptRunner.showDialog
   boolean instant;
   boolean closeOnDone;
   boolean closeOnEnd;
   boolean waitKey;
   int boxHeight;
   int boxY;

   public Dialog(String title, String[] items, int originX, int originY, int visibleRows, int columns, int minWidth) {
      this.items = items;
      int count = 0;
      if (items == null) {
         count = 0;
      } else {
         count = items.length;
      }

      // layout reads this.items for widths, so items has to be assigned first.
      this.layout(count, originX, originY, visibleRows, columns);
      if (this.cellWidth < minWidth) {
         this.cellWidth = minWidth;
      }

      this.resetSelection();
      this.makeCurrent();
   }

   /**
    * Cell width is the widest item's font width plus 2, or just 2 when items is null. rowCount is
    * itemCount divided by columns, rounded up: 7 items in 3 columns gives 7/3 = 2, then 2*3 < 7
    * makes it 3.
    */
   private void layout(int itemCount, int originX, int originY, int visibleRows, int columns) {
      this.originX = originX;
      this.originY = originY;
      this.visibleRows = visibleRows;
      this.columns = columns;
      this.cellWidth = 0;
      if (this.items != null) {
         int i;
         for(i = 0; i < this.items.length; ++i) {
            if (Game.font.stringWidth(this.items[i]) > this.cellWidth) {
               this.cellWidth = Game.font.stringWidth(this.items[i]);
            }
         }
      }

      this.cellWidth += 2;
      this.cellHeight = Game.defaultCellHeight;
      this.itemCount = itemCount;
      this.rowCount = itemCount / this.columns;
      if (this.rowCount * this.columns < itemCount) {
         ++this.rowCount;
      }

   }

   /** Lays the cells out again for the current items, origin and grid, keeping the width it has. */
   public void layout() {
      int width = this.cellWidth;
      this.layout(this.items == null ? 0 : this.items.length, this.originX, this.originY, this.visibleRows, this.columns);
      if (this.cellWidth < width) {
         this.cellWidth = width;
      }
   }

   public void resetSelection() {
      this.selectedItem = 0;
      this.scrollRow = 0;
   }

   /**
    * handleInput uses action 0 for confirm, 1 for left, 2 for right, 3 for down and 4 for up,
    * always passing selectedIndex as param.
    */
   protected final void notifyCanvas(int actionId, int param) {
      GameMidlet.gameCanvas.onMenuAction(this, actionId, param);
   }

   public void makeCurrent() {
      current = this;
   }

   public void centerX() {
      this.originX = Game.areaX + (Game.areaWidth - this.totalWidth()) / 2;
   }

   public void centerY() {
      this.originY = Game.areaY + (Game.areaHeight - this.totalHeight()) / 2;
   }

   public int totalWidth() {
      return this.cellWidth * this.columns;
   }

   /**
    * Counts cell heights only. paint adds a 5-pixel gap between rows, and centerY does not include
    * those gaps.
    */
   public int totalHeight() {
      return this.cellHeight * this.visibleRows;
   }

   public void paint(Graphics g) {
      // Rows are cellHeight + 5 apart, or packed with no gap when hidden or hideCountdown is set.
      int spacing = 5;
      if (this.hidden || this.hideCountdown) {
         spacing = 0;
      }

      if (this.filled) {
         g.setColor(16751291);
         g.fillRect(0, 0, 240, 320);
      }

      int i;
      int j;
      int y;
      if (this.showBackground) {
         // The box extends the grid by a 25-pixel margin, starts 12 pixels up and left of the
         // origin, and is limited to 240x320. For example, cellWidth 60 with 2 columns gives a
         // width of 145.
         i = 25;
         j = this.cellWidth * this.columns + i;
         y = (this.cellHeight + spacing) * this.visibleRows - spacing + i;
         int left = this.originX - i / 2 < 0 ? 0 : this.originX - i / 2;
         int top = this.originY - i / 2 + 3 < 0 ? 0 : this.originY - i / 2;
         Game.drawDialogBox(g, left, top, j > 240 ? 240 : j, y > 320 ? 320 : y, this.hidden);
      }

      // A locked dialog draws only the fill and the box, with no cells or arrows.
      if (!this.locked) {
         int x;
         // scroll arrow above the list
         if (PetShop.arrows != null && !this.hidden) {
            x = PetShop.arrows.getWidth() / 4;
            j = this.originY + (this.cellHeight + spacing) * -1;
            // The clip shows only the left half of the image, centered on x = 120. The arrow below
            // shows the right half.
            g.setClip(120 - x, j, PetShop.arrows.getWidth() / 2, PetShop.arrows.getHeight() + 5);
            g.drawImage(PetShop.arrows, 120 - x, j + 5, 0);
         }

         // Only visibleRows rows from scrollRow are drawn. On a short last row the index can pass
         // the last item, and the check below skips those cells.
         for(i = this.scrollRow; i < this.scrollRow + this.visibleRows; ++i) {
            for(j = 0; j < this.columns; ++j) {
               x = this.originX + this.cellWidth * j;
               y = this.originY + (this.cellHeight + spacing) * (i - this.scrollRow);
               int index = i * this.columns + j;
               if (this.items != null) {
                  int offset = 0;
                  g.setColor(0);
                  if (this.icon != null) {
                     offset += this.icon.getWidth() / this.iconScale - 5;
                  }

                  // The two-pixel cursor frame is drawn around the selected cell only while this
                  // dialog is current.
                  if (this.showCursor && this.selectedItem == index && current == this) {
                     g.setColor(16627200);
                     g.setClip(x - 3 + offset, y - 3, this.cellWidth + 6, this.cellHeight + 6);
                     g.drawRect(x - 2 + offset, y - 2, this.cellWidth + 3, this.cellHeight + 3);
                     g.setColor(3488557);
                     g.drawRect(x - 3 + offset, y - 3, this.cellWidth + 5, this.cellHeight + 5);
                     g.setClip(this.originX, this.originY, this.cellWidth, this.cellHeight);
                  }

                  if (index < this.items.length) {
                     if (!this.hidden) {
                        if (this.selectedItem == index && current == this) {
                           // A cursorState of 2 or 1 draws the selected cell black and counts down
                           // once per paint. The cell stays black for two frames before the normal
                           // highlight color returns.
                           if (Game.cursorState == 2) {
                              g.setColor(0);
                              Game.cursorState = 1;
                           } else if (Game.cursorState == 1) {
                              g.setColor(0);
                              Game.cursorState = 0;
                           } else {
                              g.setColor(8936755);
                           }
                        } else {
                           g.setColor(12227170);
                        }

                        g.setClip(x - 1 + offset, y - 1, this.cellWidth + 2, this.cellHeight + 2);
                        g.drawRect(x - 1 + offset, y - 1, this.cellWidth + 1, this.cellHeight + 1);
                        g.fillRect(x + offset, y, this.cellWidth, this.cellHeight);
                     }

                     g.setFont(Game.font);
                     if (this.multiline) {
                        // Text is vertically centered using (cellHeight - fontHeight) >> 1.
                        // Multiline text is left-aligned 5 pixels in, other text is centered
                        // horizontally, and plainText cells get no text.
                        g.setClip(x + offset + 5, y + (this.cellHeight - Game.font.getHeight() >> 1), this.cellWidth, this.cellHeight);
                        GameUtil.drawString(g, this.items[index], x + offset + 5, y + (this.cellHeight - Game.font.getHeight() >> 1), this.textColor, this.outlineColor);
                     } else if (!this.plainText) {
                        g.setClip(x + offset + (this.cellWidth - Game.font.stringWidth(this.items[index]) >> 1) - 1, y + (this.cellHeight - Game.font.getHeight() >> 1), this.cellWidth, this.cellHeight);
                        GameUtil.drawString(g, this.items[index], x + offset + (this.cellWidth - Game.font.stringWidth(this.items[index]) >> 1) - 1, y + (this.cellHeight - Game.font.getHeight() >> 1), this.textColor, this.outlineColor);
                     }

                     // Cleared after every cell, so a textColor set before paint affects only
                     // the first cell drawn.
                     this.textColor = 0;
                  }
               }
            }
         }

         // scroll arrow below the list
         if (PetShop.arrows != null && !this.hidden) {
            int quarterWidth = PetShop.arrows.getWidth() / 4;
            y = this.originY + (this.cellHeight + spacing) * this.visibleRows;
            g.setClip(120 - quarterWidth, y, PetShop.arrows.getWidth() / 2, PetShop.arrows.getHeight());
            // Offsetting the image three quarters of its width to the left brings its right half
            // into the clip window.
            g.drawImage(PetShop.arrows, 120 - 3 * PetShop.arrows.getWidth() / 4, y, 0);
         }

      }
   }

   /**
    * Returns -1 for an empty dialog or for a selection at or past itemCount.
    */
   public int selectedIndex() {
      return this.itemCount > 0 && this.selectedItem < this.itemCount ? this.selectedItem : -1;
   }

   public void handleInput() {
      if (this.showCursor) {
         int index;
         if (Game.isAnyConfirm()) {
            index = this.selectedIndex();
            if (index >= 0 && this.selectedIndex() < this.itemCount) {
               this.notifyCanvas(0, this.selectedIndex());
            }
         }

         // Left and right move a whole row, because they add or subtract columns, while up and
         // down step one index.
         if (Game.isLeftPressed()) {
            if (PetShop.active) {
               // in the shop the keys change the amount, clamped to 0..99
               Game.amount = Game.amount < 99 ? (short)(Game.amount + 1) : 99;
            } else {
               System.out.println("allLine:" + this.rowCount);
               // Row moves need an unlocked dialog with at least two rows. The canvas is notified
               // either way.
               if (!this.locked && this.rowCount > 1) {
                  // When the selection is on the top visible row and rows are scrolled out above,
                  // the view scrolls up before the selection moves.
                  if (this.scrollRow > 0 && this.selectedItem / this.columns - this.scrollRow <= 0) {
                     --this.scrollRow;
                  }

                  if (this.selectedItem >= this.columns) {
                     this.selectedItem -= this.columns;
                  } else if (this.wrapAround) {
                     ;
                  } else {
                     // From the first row without wrapAround, the selection jumps to the last row,
                     // staying in its column if that row reaches it. With 8 items in 3 columns,
                     // lastIndex is 1, so index 0 goes to 7 + 0 - 1 = 6 and index 2 goes to 7. The
                     // view then shows the last page.
                     index = this.selectedItem % this.columns;
                     int lastIndex = (this.itemCount - 1) % this.columns;
                     if (index >= lastIndex) {
                        this.selectedItem = this.itemCount - 1;
                     } else {
                        this.selectedItem = this.itemCount - 1 + index - lastIndex;
                     }

                     if (this.visibleRows > this.rowCount) {
                        this.scrollRow = 0;
                     } else {
                        this.scrollRow = this.rowCount - this.visibleRows;
                     }
                  }
               }

               this.notifyCanvas(1, this.selectedIndex());
            }
         }

         if (Game.isRightPressed()) {
            if (PetShop.active) {
               Game.amount = Game.amount > 0 ? (short)(Game.amount - 1) : 0;
            } else {
               if (!this.locked && this.rowCount > 1) {
                  // Scrolls down when rows remain below the view and the selection sits on the
                  // last visible row.
                  if (this.rowCount - this.scrollRow > this.visibleRows && this.selectedItem / this.columns - this.scrollRow >= this.visibleRows - 1) {
                     ++this.scrollRow;
                  }

                  this.selectedItem += this.columns;
                  if (this.selectedItem > this.itemCount - 1) {
                     // Past the last item, the selection returns to the first row in the same
                     // column. With 8 items in 3 columns, 5 + 3 = 8 and 8 % 3 = 2. With wrapAround
                     // the move is undone instead.
                     if (!this.wrapAround) {
                        this.scrollRow = 0;
                        this.selectedItem %= this.columns;
                     } else {
                        this.selectedItem -= this.columns;
                     }
                  }
               }

               this.notifyCanvas(2, this.selectedIndex());
            }
         }

         if (Game.isDownPressed()) {
            if (!this.locked && this.columns > 1) {
               if (this.selectedItem >= 1) {
                  --this.selectedItem;
                  // Stepping back from column 0 lands on the previous row's last column, which
                  // wrapAround undoes. Otherwise the view scrolls up once the selection is in its
                  // upper half.
                  if (this.selectedItem % this.columns == this.columns - 1) {
                     if (this.wrapAround) {
                        ++this.selectedItem;
                     } else if (this.rowCount > this.visibleRows && this.selectedItem / this.columns - this.scrollRow <= this.visibleRows / 2 && this.scrollRow > 0) {
                        --this.scrollRow;
                     }
                  }
               } else if (this.wrapAround) {
                  ;
               } else {
                  // From index 0 without wrapAround, the selection wraps to the last item and the
                  // view to the last page.
                  this.selectedItem = this.itemCount - 1;
                  if (this.rowCount > this.visibleRows) {
                     this.scrollRow = this.rowCount - this.visibleRows;
                  } else {
                     this.scrollRow = 0;
                  }
               }

               // In menu state 15 with touch enabled, the touch cursor follows the selection at 22
               // pixels per index, starting from x = 129.
               if (Game.menuState == 15 && Game.touchEnabled) {
                  Game.cursorX = 129 + 22 * this.selectedItem;
                  Game.cursorY = 0;
               }
            }

            this.notifyCanvas(3, this.selectedIndex());
         }

         if (Game.isUpPressed()) {
            if (!this.locked && this.columns > 1) {
               if (this.selectedItem < this.itemCount - 1) {
                  ++this.selectedItem;
                  if (this.wrapAround) {
                     // Moving into column 0 means entering a new row, so wrapAround reverts the
                     // step. Otherwise the view scrolls down once the selection reaches the lower
                     // half and rows remain below.
                     if (this.selectedItem % this.columns == 0) {
                        --this.selectedItem;
                     }
                  } else if (this.rowCount - this.scrollRow > this.visibleRows && this.selectedItem / this.columns - this.scrollRow >= this.visibleRows / 2) {
                     ++this.scrollRow;
                  }
               } else if (this.wrapAround) {
                  ;
               } else {
                  this.selectedItem = 0;
                  this.scrollRow = 0;
               }

               if (Game.menuState == 15 && Game.touchEnabled) {
                  Game.cursorX = 129 + 22 * this.selectedItem;
                  Game.cursorY = 0;
               }
            }

            this.notifyCanvas(4, this.selectedIndex());
         }
      }

   }
}

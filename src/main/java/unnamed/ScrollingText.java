/*
 * Wraps text to a box width and, when it is taller than the box, scrolls it upward in a loop.
 * scroll moves it on each call, and draw renders only the lines in view.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollingText {
   String[] lines;
   int width;
   int height;
   int lineHeight;
   int scrollOffset;
   int scrollSpeed;
   Font font;
   boolean scrolling;

   public ScrollingText(String text, int width, int height, int lineHeight, int scrollSpeed, Font font) {
      // Null text returns before any field is set.
      if (text == null) {
         return;
      }

      this.width = width;
      this.height = height;
      this.lineHeight = lineHeight;
      this.scrollSpeed = scrollSpeed;
      this.font = font;
      this.lines = GameUtil.wrapByWidth(text, this.width - 5, this.font);
      this.scrollOffset = 0;
      // Overflowing text starts one line below the top.
      if (this.lineHeight * this.lines.length > this.height) {
         this.scrolling = true;
         this.scrollOffset = this.lineHeight;
      }
   }

   public void scroll() {
      if (this.scrolling) {
         this.scrollOffset -= this.scrollSpeed;
         // Once every line has moved above the top, the text restarts below the bottom edge at
         // offset height. For example, 10 lines of 20 pixels restart at offset -200.
         if (this.scrollOffset <= -this.lineHeight * this.lines.length) {
            this.scrollOffset = this.height;
         }
      }

   }

   public void draw(Graphics g, int x, int y, int fg, int bg) {
      Game.drawDialogBox(g, x, y, this.width, this.height, false);
      g.setClip(x, y + 5, this.width, this.height - 10);
      g.setFont(this.font);
      // only draw the lines that fall inside the visible area
      int start = -this.scrollOffset / this.lineHeight;
      if (start < 0) {
         start = 0;
      }

      int end = (this.height - this.scrollOffset) / this.lineHeight + 1;
      if (end > this.lines.length - 1) {
         end = this.lines.length - 1;
      }

      for(int i = start; i <= end; ++i) {
         GameUtil.drawString(g, this.lines[i], x + (this.width - this.font.stringWidth(this.lines[i])) / 2, y + 5 + this.lineHeight * i + this.scrollOffset, fg, bg);
      }

   }
}

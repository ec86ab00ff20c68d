/*
 * Shows a 30-entry menu. The constructor loads an animation, title, icon id and description for
 * every entry. paint draws the selected entry's animated portrait, its title with an icon, and an
 * upward-scrolling description. moveSelection cycles the static selected index and rewraps the
 * description through loadDescription. release drops every loaded image and reference, after which
 * the menu cannot be painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu {
   Image iconStrip;
   AnimationData[] menuAnims;
   String[] titles;
   String[] descriptions;
   AnimationData menuAnim;
   AnimationData backdropAnim;
   Image backdrop;
   int lastIndex;
   public static int selected;
   byte state;
   int frameCounter;
   String[] wrappedText;
   int scrollOffset;
   int[] iconIds;

   public MainMenu() {
      this.menuAnim = null;
      this.backdropAnim = null;
      this.frameCounter = 0;
      this.menuAnims = new AnimationData[30];
      this.titles = new String[30];
      this.descriptions = new String[30];
      this.iconIds = new int[30];
      selected = 0;
      this.lastIndex = 0;
      this.state = 0;
      this.scrollOffset = 0;

      for(int i = 0; i < this.menuAnims.length; ++i) {
         // Each entry takes its title from Fighter.titles and its description from Fighter.descriptions.
         // Its animation comes from /action/<Fighter.actionFiles entry>.act, with image names split at
         // ';' from Fighter.imageLists.
         this.iconIds[i] = Game.enemyTable[i][9];
         this.titles[i] = Fighter.titles[i];
         this.descriptions[i] = Fighter.descriptions[i];
         String[] parts = GameUtil.splitByChar(Fighter.imageLists[i], ';');
         this.menuAnims[i] = AnimationData.loadWithImageNames("/action/" + Fighter.actionFiles[i] + ".act", parts, null);
      }

      // These fields were just set to null, so these blocks always load.
      if (this.backdropAnim == null) {
         this.backdrop = Game.loadImage("ui_black", 3, null);
         Image[] images = new Image[2];
         images[0] = Game.loadImage("ui_beijing", 3, null);
         images[1] = Game.loadImage("ui_beijing2", 3, null);
         this.backdropAnim = AnimationData.fromResource("/action/ui_beijing.act", images);
      }

      if (this.menuAnim == null) {
         Image[] images = new Image[2];
         images[0] = Game.loadImage("ui_caidan", 3, null);
         images[1] = Game.loadImage("UI_text", 3, null);
         this.menuAnim = AnimationData.fromResource("/action/ui_menu.act", images);
      }

      if (this.iconStrip == null) {
         this.iconStrip = Game.loadImage("buff", 3, null);
      }

      // The first description is wrapped at 160 pixels, with four leading spaces as an indent.
      String leadText = "    " + this.descriptions[0];
      this.wrappedText = GameUtil.wrapByWords(leadText, 160, Game.font);
   }

   public void paint(Graphics g) {
      // Advances the description scroll by one pixel per paint.
      ++this.scrollOffset;
      int arrowOffset = 243;
      int textOffset = 182;
      g.setClip(0, 0, 240, 320);
      g.setColor(16777215);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.backdrop, 120, 160, GameUtil.centerAnchor);
      this.menuAnim.drawFrame(g, 7, 0, 240 + this.menuAnim.width >> 1, 320 + arrowOffset >> 1, false);
      int portraitY = 149;
      ++this.frameCounter;
      // The frame is frameCounter / 2, so each animation frame shows for two paints, and the
      // counter restarts after moduleCount frames.
      if (this.frameCounter / 2 > this.menuAnims[selected].moduleCount - 1) {
         this.frameCounter = 0;
      }

      this.menuAnims[selected].drawAction(g, this.frameCounter / 2, 115, 140, false);
      GameUtil.drawString(g, this.titles[selected], 120 - Game.font.stringWidth(this.titles[selected]) / 2, portraitY + 4, -1, 0);
      // The icon strip is shifted left by 10 pixels per icon id behind a 10x13 clip, so only one
      // icon cell shows, just left of the title.
      g.setClip(120 - Game.font.stringWidth(this.titles[selected]) / 2 - 10, portraitY + 7, 10, 13);
      g.drawImage(this.iconStrip, 120 - Game.font.stringWidth(this.titles[selected]) / 2 - 10 - 10 * this.iconIds[selected], portraitY + 7, 0);
      g.setClip(35, portraitY + 30, 176, 85);
      g.setColor(16711935);
      g.fillRect(35, portraitY + 30, 170, 85);
      int textY = portraitY + 100;

      for(int i = 0; i < this.wrappedText.length; ++i) {
         GameUtil.drawString(g, this.wrappedText[i], 37, textY + (i + 1) * 20 - this.scrollOffset, -1, 0);
      }

      g.setClip(0, 0, 240, 320);
      // Restarts the scroll after twice the height the text takes at 20 pixels per line.
      if (this.scrollOffset > this.wrappedText.length * 40) {
         this.scrollOffset = 0;
      }

   }

   public void moveSelection() {
      // Down or left moves to the previous entry, and up or right to the next, wrapping between 0
      // and 29. Down and left win when both are held.
      if (!Game.isDownPressed() && !Game.isLeftPressed()) {
         if (Game.isUpPressed() || Game.isRightPressed()) {
            ++selected;
            if (selected > 29) {
               selected = 0;
            }

            this.loadDescription();
         }
      } else {
         --selected;
         if (selected < 0) {
            selected = 29;
         }

         this.loadDescription();
      }

   }

   public void release() {
      for(int i = 0; i < this.menuAnims.length; ++i) {
         this.menuAnims[i].releaseImages();
         this.menuAnims[i] = null;
         this.titles[i] = null;
         this.descriptions[i] = null;
      }

      if (this.backdropAnim != null) {
         this.backdropAnim.releaseImages();
         this.backdropAnim = null;
      }

      if (this.menuAnim != null) {
         this.menuAnim.releaseImages();
         this.menuAnim = null;
      }

      this.iconIds = null;
      this.backdrop = null;
      this.iconStrip = null;
   }

   void loadDescription() {
      // Reads backdropAnim, so it must not run after release. The scroll restarts at the top of
      // the new description.
      this.lastIndex = this.backdropAnim.moduleCount - 1;
      this.state = 2;
      this.scrollOffset = 0;
      this.wrappedText = GameUtil.wrapByWords("    " + this.descriptions[selected], 160, Game.font);
   }
}

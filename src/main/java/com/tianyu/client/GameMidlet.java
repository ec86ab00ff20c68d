/*
 * The MIDlet the phone starts: it creates the game canvas once, shows it and starts its loop.
 */
package com.tianyu.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class GameMidlet extends MIDlet {
   public static Game gameCanvas;

   protected void startApp() {
      if (gameCanvas == null) {
         gameCanvas = new Game();
         Display.getDisplay(this).setCurrent(gameCanvas);
         gameCanvas.start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      gameCanvas.stop();
   }
}

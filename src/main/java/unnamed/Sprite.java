/*
 * Base for animated sprites: loadSprite fetches AnimationData for a resource name and a
 * ';'-separated action list, setAction picks which action plays from frame 0, and the draw methods
 * look up the frame id at data.pieces[action].moduleIds[frame] and pass it to drawAction.
 * Drawing errors are caught and logged with the sprite, action and frame ids instead of being
 * thrown. release releases the images and drops data, so loadSprite must run again before the next
 * draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{

  AnimationData data;
  String        name;
  int           spriteId;
  int           flag;
  byte          frame;
  byte          action;
  int           frameTick;
  int           animSpeed;
  int           width;
  int           height;
  int           x;
  int           y;
  int           boundsWidth;
  int           boundsHeight;
  int           elapsedTicks;
  boolean       actionDone;
  final int     layer = 2;

  public Sprite(int id)
  {
    spriteId = id;
  }

  void loadSprite(String name, String names)
  {
    String[] nameList = GameUtil.splitByChar(names, ';');
    // splitByChar returns null when there is no separator, so the whole string becomes the single
    // action name.
    if (nameList == null) // 只有一个actions
    {
      nameList = new String[1];
      nameList[0] = names;
    }
    data = Game.loadWithImageNames(name, nameList, null);
    width = data.width;
    height = data.height;
  }

  void setAction(int action)
  {
    this.action = (byte) action;
    frame = 0;
    elapsedTicks = 0;
    actionDone = false;
  }

  /**
   * With data null afterwards, any draw call fails inside its try block and only logs.
   */
  void release()
  {
    if (data != null)
    {
      data.releaseImages();
      data = null;
    }
    action = 0;
    frame = 0;
    elapsedTicks = 0;
  }

  void drawActionFrame(Graphics g, int action, int x, int y)
  {
    try
    {
      // Uses the given action but the current frame index, so that frame index must exist in the
      // given action too.
      short module = data.pieces[action].moduleIds[frame];
      data.drawAction(g, module, x, y, false);
      g.drawRect(this.x, this.y, boundsWidth, boundsHeight);// 画出碰撞范围以便测试
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("sprID=" + spriteId);
      System.out.println("action=" + action);
      System.out.println("frame=" + frame);
    }
  }

  void drawCurrentFrame(Graphics g, int x, int y)
  {
    try
    {
      short module = data.pieces[action].moduleIds[frame];
      data.drawAction(g, module, x, y, false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("sprID=" + spriteId);
      System.out.println("action=" + action);
      System.out.println("frame=" + frame);
    }
  }

  void drawCentered(Graphics g, int scale)
  {
    try
    {
      drawCurrentFrame(g, x - (data.width >> 1), y
          - data.height);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println(spriteId);
      System.out.println(action);
      System.out.println(frame);
    }
  }
}

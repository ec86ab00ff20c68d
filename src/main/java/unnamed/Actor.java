/*
 * Moves and animates a map character built on Sprite, loading its name and animation files from
 * static tables indexed by its sprite id. Each tick a caller picks a direction and calls setAction
 * or nextFrame, which choose an action, step the frame every third call and set the per-tick
 * velocity dx, dy. advance then adds that velocity to posX, posY. Direction codes 0 to 3 run
 * through every method, with reversed swapping each opposite pair, and applyDirection also accepts
 * codes of 4 and up as raw action numbers. Several rectangle tests compare this actor with another
 * by position, hit boxes or a fixed-size box centred on it.
 */
package unnamed;

public class Actor extends Sprite
{
    /**
     * Movement style: 0 takes the velocity from the current frame's offsets in the animation data,
     * 1 uses action 0 with a fixed 4-pixel step.
     */
    byte  stepKind; 
    byte  direction;
    
    int frameWidth;
    int frameHeight;
    
    int frameCount; 
    int tileCount; 
    int walkDirection;
    int walkTicks;
    int walkLength; 
    long startTime;
    long lastTime; 

    boolean walking; 
    
    static boolean cameraFollows = false;
    
    
    /**
     * When reversed is set, each direction picks the action of its opposite: up with down, left
     * with right.
     */
    boolean moved, reversed, blocked; 

    String label;
    byte mode;
    int index;
    int posX, posY;

    /**
     * Velocity added to posX, posY by advance; it is set by setAction and applyDirection.
     */
    int dx, dy; 

    /**
     * Per-sprite tables indexed by spriteId; they must be filled before any Actor is built, since
     * the constructor reads them.
     */
    static String[] actionFiles, imageLists, scriptNames;
    static byte[] modes;
 
    public int screenX, screenY; 

    public int spawnPhase;
    public int step = 2;
    /**
     * Size of the box used by touchesCentered, centred on the actor's own rectangle.
     */
    public int boundWidth = 240;
    public int boundHeight = 293;
    /**
     * Size of the box used by touchesSized, centred on the screenX, screenY position.
     */
    public int hitWidth = 280;
    public int hitHeight = 333; 


    
    public Actor(int spriteId)
    {
        super(spriteId); 
        init();
    }

   
    /**
     * Takes the script name for this sprite id, then loads its action file and image list from the
     * static tables.
     */
    void init()
    {
        name = scriptNames[spriteId];
        loadSprite();
    }

    
    void loadSprite()
    {
        loadSprite(actionFiles[spriteId], imageLists[spriteId]);
    }

    
    /**
     * Inclusive overlap test of the actor's rectangle against x, y, w, h, where touching edges
     * count as a hit: posX 10 with width 20 overlaps a rectangle at x 30.
     */
    boolean intersectsRect(int x, int y, int w, int h)
    {
        if(posX + width < x || posX > x + w || posY + height < y || posY > y + h)
            return false;

        return true;
    }
    
    
    /**
     * Tests this actor's full rectangle against each collision box of the other actor's first
     * module, offsetting each box by that actor's position. It returns true on the first
     * overlapping box and false when there are no boxes.
     */
    boolean collidesWith(Actor a)
    { 
        int boxCount = a.data.modules[0].collisionBoxes.length;
        FrameRect[] hitBoxes = a.data.modules[0].collisionBoxes; 
        
        int i = 0; 
          
        while (i < boxCount)
        {   
            if(GameUtil.intersects(this.posX, this.posY, this.width, this.height, a.posX + hitBoxes[i].x, a.posY + hitBoxes[i].y, hitBoxes[i].width, hitBoxes[i].height))
                return true;
            
            i++;
        }

        return false;
    }


    /**
     * Applies one tick of movement; the velocity must be set first by setAction or applyDirection.
     */
    void advance()
    {
        moved = true;
        posX += dx;
        posY += dy;
    }


    // directions: 0 = up, 1 = down, 2 = left, 3 = right
    void setAction(int d) 
    {
        // The action is picked for the direction first; for stepKind 1 the velocity is also fixed
        // here.
        switch(stepKind)
        {
            case 0:                
                switch(d)
                {
                case 0:
                    if(reversed)
                        action = 5;
                    else
                        action = 4;
                    
                    break;
                case 1:
                    if(reversed)
                        action = 4;
                    else
                        action = 5;
                    
                    break;
                case 2:
                    if(reversed)
                        action = 7;
                    else
                        action = 6;
                    
                    break;
                case 3:
                    if(reversed)
                        action = 6;
                    else
                        action = 7;
                    
                    break;                    
                }
                break;

            case 1:
                action = 0;
                switch(d)
                {
                case 0:
                    dx = 0;
                    dy = -4;
                    break;
                case 1:
                    dx = 0;
                    dy = 4;
                    break;
                case 2:
                    dx = -4;
                    dy = 0;
                    break;
                case 3:
                    dx = 4;
                    dy = 0;
                    break;
                }
                break;
            }

            // The frame advances only every third call: frameTick counts 0, 1, 2, then resets and
            // steps frame, which wraps to 0 after the last frame. A missing action leaves
            // actFrames at 0, so frame stays 0.
            int actFrames = 0;

            try
            {  
                actFrames = data.pieces[action].frameCount;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            if(actFrames > 1)
            {
                if(frameTick < 2)
                {
                    frameTick++;
                }
                else
                {
                    frameTick = 0;
                    if(frame >= actFrames - 1)
                        frame = 0;
                    else
                        frame++;
                }
            }
            else
            {
                frame = 0;
            }

        // For stepKind 0 the velocity comes from the new frame's offset, so movement follows the
        // animation.
        switch(stepKind)
        {
            case 0:
            dx = data.pieces[action].offsetsX[frame];
            dy = data.pieces[action].offsetsY[frame];
            break;

            default:
            break;
        }
    }


    /**
     * Chooses walking actions 0 to 3 for the direction, honouring reversed, and steps the frame
     * with the same three-call timing as setAction; dx and dy are left unchanged.
     */
    void nextFrame(int d)
    {
        switch(d)
        {
        case 0:
            if(reversed)
            action = 1;
            else
                action = 0;

            break;

        case 1:
            if(reversed)
            action = 0;
            else
                action = 1;

            break;

        case 2:
            if(reversed)
            action = 3;
            else
                action = 2;

            break;

        case 3:
            if(reversed)
            action = 2;
            else
                action = 3;

            break;
        }

        int actFrames = 0;
        

        try
        {  
            actFrames = data.pieces[action].frameCount;
        }
        catch(Exception e)
        {
            // Debug output to identify which sprite and action had no animation data.
            e.printStackTrace();
            System.out.println("sprID="+spriteId);
            System.out.println("currentAction="+action);
            System.out.println("currentFrame="+frame);
            System.out.println("currentDir="+direction);
        }


        if(actFrames > 1)
        {
            if(frameTick < 2 )
            {
                frameTick++;
            }
            else
            {
                frameTick = 0;
                if(frame < actFrames - 1)
                    frame++;
                else
                    frame = 0;
            }
        }
        else
        {
            frame = 0;
        }
    }
    

    /**
     * Turns to the opposite of d (up to down, left to right and back), stores it through
     * applyDirection, then selects the matching action and frame.
     */
    void setFacing(int d)
    {
        int newDir = 0; 
        
        switch(d)
        {
        case 0:
            newDir = 1;

            break;

        case 1:
            newDir = 0;

            break;

        case 2:
            newDir = 3;

            break;

        case 3:
            newDir = 2;
            
            break;
        }

        applyDirection(newDir);
        nextFrame(newDir);
    }
    
    
    /**
     * The code goes to the script variable first, so scripts see every call, including raw action
     * codes.
     */
    void applyDirection(int dir)
    {
        ScriptRunner.setVariable(ScriptRunner.varNames[9], dir);
        // Codes 0 to 3 are directions; anything higher is used directly as an action number and
        // restarts that action at frame 0.
        if(dir < 4)
        {
            direction = (byte)dir; 
            // For stepKind 0 the velocity is read from the current action and frame, which keep
            // their values.
            if(stepKind != 1)
            {
                dx = data.pieces[action].offsetsX[frame];
                dy = data.pieces[action].offsetsY[frame];
            }
            else
            {
                action = 0;
                switch(direction)
                {
                case 0:
                    dx = 0;
                    dy = -4;
                    break;
                case 1:
                    dx = 0;
                    dy = 4;
                    break;
                case 2:
                    dx = -4;
                    dy = 0;
                    break;
                case 3:
                    dx = 4;
                    dy = 0;
                    break;
                }
            }
        }
        else
        {
            action = (byte)dir;
            frame = 0; 
        }
    }
    
    
    /**
     * Centres a boundWidth by boundHeight box on the actor: with width 40 its left edge is posX +
     * (40 - 240) / 2 = posX - 100. That box is then tested against the other actor's plain
     * rectangle.
     */
    public boolean touchesCentered(Actor a)
    {
        
        return GameUtil.intersects((posX + ((width - boundWidth) >> 1)), (posY + ((height - boundHeight) >> 1)), boundWidth, boundHeight, a.posX, a.posY, a.width, a.height);
    }


    /**
     * Works like touchesCentered but uses the hitWidth by hitHeight box, placed from screenX,
     * screenY rather than posX, posY.
     */
    public boolean touchesSized(Actor a)
    {
        return GameUtil.intersects((screenX + ((width - hitWidth) >> 1)), (screenY + ((height - hitHeight) >> 1)), hitWidth, hitHeight, a.posX, a.posY, a.width, a.height); 
    }


    /**
     * x, y are compared with the actor's centre shifted by the camera offset; the axis with the
     * larger distance wins, and ties go to the vertical axis. With the centre at 100,100 and the
     * point at 150,120, the distances are 50 against 20, so the actor faces right (3).
     */
    public void faceToward(int x, int y)
    {
        int cx = posX + Game.cameraX + (width >> 1);
        int cy = posY + Game.cameraY + (height >> 1);
        if(Math.abs(x - cx) > Math.abs(y - cy))
        {
            if(cx > x)
                applyDirection(2);
            else
                applyDirection(3);
        }
        else
        {
            if(y > cy)
                applyDirection(1);
            else
                applyDirection(0);
        }
    }

}

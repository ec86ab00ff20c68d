/*
 * Turns raw key codes into small game key numbers and keeps the last pressed and held key in
 * static fields that game code polls and clears. pressKey and holdKey normalise a code, try the
 * arrow table first and fall back to the other keys, with -1 meaning no key.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class KeyInput
{
    public static int pressedKey = -1, heldKey = -1;

    
    /**
     * Shared system fonts, created once when the class loads.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);


    /**
     * Codes 1 to 5 become 0 to 4; any other code gives -1, so the caller can try mapKeyCode.
     */
    public static int mapArrowKey(int k)
    {
        switch(k)
        {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            default: return -1;
        }
    }
    

    /**
     * Maps 6, 7, '#', '*' and the digits onto 9 to 22: '5' (53) gives 11 + 5 = 16, and anything
     * else gives -1.
     */
    public static int mapKeyCode(int k)
    {
        switch (k)
        {
        case 6: return 9;
        case 7: return 10;
        case 35: return 21; // '#'
        case 42: return 22; // '*'
        default:
            // digits '0'..'9' map to 11..20
            if (k >= 48 && k <= 57)
                return 11 + (k - 48);
            return -1;
        }
    }
    
    
    public static void pressKey(int k)
    {
        // The absolute value makes a negative code map the same as its positive.
        int code = Math.abs(k);
        pressedKey = mapArrowKey(code);
        if (pressedKey < 0)
            pressedKey = mapKeyCode(code);
    }
    
    
    public static void holdKey(int k)
    {
        int code = Math.abs(k);
        heldKey = mapArrowKey(code);
        if (heldKey < 0)
            heldKey = mapKeyCode(code);
    }
    
    
    /**
     * Reports whether any key is pending and can clear it, so that one press is handled only once.
     */
    public static final boolean consumePressed(boolean consume)
    {
        boolean pressed = pressedKey >= 0;
        if (consume)
            pressedKey = -1;
        
        return pressed;
    }
    
    
    /**
     * Clears the pending key only when it matches k, leaving any other key for a later check.
     */
    public static final boolean consumeKey(int k, boolean consume)
    {
        boolean pressed = pressedKey == k;
        if (consume)
        {
            if (pressed)
                pressedKey = -1;
        }
        
        return pressed;
    }
    
    
    
    public static void reset()
    {
        pressedKey = -1;
        heldKey = -1;
    }


    public static void clearPressed()
    {
        pressedKey = -1;
    }


    public static void clearHeld()
    {
        heldKey = -1;
    }
}

/*
 * A position paired with a text label, held in public fields.
 */
package unnamed;

public class NamedPoint 
{
    public int x, y; 
    public String text;
    
    public NamedPoint(int x, int y, String text)
    {
        this.x = x; 
        this.y = y; 
        this.text = text;
    }
}

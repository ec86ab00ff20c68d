package unnamed;

public class NamedPoint 
{
    public int x, y; 
    public String s; 
    
    public NamedPoint(int x, int y, String s)
    {
        this. x = x; 
        this.y = y; 
        this.s = s;
    }
}

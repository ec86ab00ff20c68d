package unnamed;

public class Roster
{

    static private Roster instance = null;

    private GameEvent[] slots = new GameEvent[5];
    private int ln = 0;

    private Roster()
    {
    }


    public final synchronized static Roster getInstance()
    {
        if(instance == null)
        {
            instance = new Roster();
        }

        return instance;
    }


    public synchronized void swap(int roster1, int roster2)
    {

        if(roster1 == roster2)
            return;

        GameEvent aux = null;

        aux = slots[roster1];

        slots[roster1] = slots[roster2];

        slots[roster2] = aux;
    }


    public synchronized void removeAt(int r)
    {
        slots[r] = null;

        for(int i = r ; i < ln - 1 ; i++)
        {
            slots[i] = slots[i+1];
        }

        ln--;
    }


    public synchronized boolean add(GameEvent c, boolean randomize)
    {
        if(ln < 5)
        {
            slots[ln] = new GameEvent(c);

            if(!randomize)
            {
                slots[ln].setSkills(ActionNames.skillsForLevel(c.getTypeId(), c.getStat(10), (byte)0, 4));
            }
            else
            {
                slots[ln].setSkills(c.getSkills());
            }

            ln++;

            return true;
        }

        return false;
    }

    public synchronized int size()
    {
        return ln;
    }


    public synchronized void setSize(int size)
    {
        ln = size;        
    }
    

    public GameEvent get(int i)
    {
        if(ln > i)
        {
            return slots[i];

        }

        return null;
    }

}

/*
 * Single shared list of up to five GameEvent slots, filled in order, with count marking how many
 * are in use. Every method is synchronized on the instance except get.
 */
package unnamed;

public class Roster
{

    static private Roster instance = null;

    private GameEvent[] slots = new GameEvent[5];
    private int count = 0;

    private Roster()
    {
    }


    /**
     * Synchronized so two threads cannot each create their own instance.
     */
    public final synchronized static Roster getInstance()
    {
        if(instance == null)
        {
            instance = new Roster();
        }

        return instance;
    }


    public synchronized void swap(int first, int second)
    {

        if(first == second)
            return;

        GameEvent aux = slots[first];

        slots[first] = slots[second];

        slots[second] = aux;
    }


    /**
     * Shifts later entries left to close the gap, keeping slots 0 to count-1 filled.
     */
    public synchronized void removeAt(int index)
    {
        slots[index] = null;

        for(int i = index ; i < count - 1 ; i++)
        {
            slots[i] = slots[i+1];
        }

        count--;
    }


    /**
     * Stores a copy of pet; its skills are either copied from pet or rebuilt from its type id and
     * stat 10. Returns false when all five slots are in use.
     */
    public synchronized boolean add(GameEvent pet, boolean keepSkills)
    {
        if(count < 5)
        {
            slots[count] = new GameEvent(pet);

            if(!keepSkills)
            {
                slots[count].setSkills(ActionNames.skillsForLevel(pet.getTypeId(), pet.getStat(10), (byte)0, 4));
            }
            else
            {
                slots[count].setSkills(pet.getSkills());
            }

            count++;

            return true;
        }

        return false;
    }

    public synchronized int size()
    {
        return count;
    }


    /**
     * Sets count directly and leaves slots unchanged.
     */
    public synchronized void setSize(int size)
    {
        count = size;        
    }
    

    /**
     * An index at or past count gives null.
     */
    public GameEvent get(int i)
    {
        if(count > i)
        {
            return slots[i];

        }

        return null;
    }

}

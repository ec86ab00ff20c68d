/*
 * A single shared inventory of up to 51 item slots. addSlot appends at the static count and
 * removeSlot shifts later slots down, so occupied slots stay packed at indices 0 to count - 1.
 * Adding merges into an existing slot with the same id; useItem, applyItemEffect and decayItem
 * take units away and remove a slot once it is empty. findItemsByType and drawItems select slots
 * by their item values 1 and 2, which work as category codes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemManager {

    private int MAX_SLOTS = 51;
    private int slotWidth = 4;
    private int gridRows = 4;
    private static ItemManager instance;
    /**
     * The number of occupied slots, shared by every method that walks or appends to slots.
     */
    private static int count;
    private ItemSlot[] slots;

    /*
     *  Private constructor
     */
    private ItemManager() {
        slots = new ItemSlot[MAX_SLOTS];
    }

    /*
     *  Returns the single instance of the ItemManager object
     */
    public synchronized static ItemManager getInstance() {
        if (instance == null) {
            instance = new ItemManager();
        }
        return instance;
    }
    
    /*
     *  Returns 0 if an item slot with the same item as the one requested
     *  was found and accepted the count, and 1 if a new slot was made or
     *  the existing slot returned a negative result
     *  Returns -1 if the slot list is full and the item needed another slot
     */
    public synchronized int addItem(int item_id, int count) {
    	
    	// Inside this method count is the parameter, which hides the static slot counter. The cap
    	// applies only to the amount added in this call.
    	if (count > 99) {
    		count = 99;
    	}
    	
        int idx = indexOfId(item_id);
        if (idx < 0) {
            if (isFull()) {
                return -1;
            }
            this.addSlot(new ItemSlot(item_id, count));
            return 1;
        }
        return this.slots[idx].addCount(count) < 0 ? 1 : 0;
    }
    
    /**
     * The requested amount is taken first, then the effect is applied. If value 1 is 2, stat 0 and
     * stat 1 rise by values 4 and 5, capped at max HP and max MP (e.g. 30 + 50 with max 60 gives
     * 60). If value 1 is 1, stat index value2/3 rises by value 4 + index, and index 0 or 1 also
     * raises max HP or MP. Too few units leaves pet unchanged.
     */
    public synchronized GameEvent applyItemEffect(int slot, int count, GameEvent pet) {
		if (this.slots[slot] != null) {
			if (this.slots[slot].getCount() < count) {
				return pet;
			} else {
				this.slots[slot].addCount(-count);
				if (this.slots[slot].getValue(1) == 2) {
					pet.setStat(0, pet.getStat(0) + this.slots[slot].getValue(4) < pet.getMaxHp() ? pet.getStat(0) + this.slots[slot].getValue(4) : pet.getMaxHp());
					pet.setStat(1, pet.getStat(1) + this.slots[slot].getValue(5) < pet.getMaxMp() ? pet.getStat(1) + this.slots[slot].getValue(5) : pet.getMaxMp());
				} else if (this.slots[slot].getValue(1) == 1) {
					pet.setStat(this.slots[slot].getValue(2) / 3, pet.getStat(this.slots[slot].getValue(2) / 3) + this.slots[slot].getValue(4 + this.slots[slot].getValue(2) / 3));
					if (this.slots[slot].getValue(2) / 3 == 0) {
						pet.setMaxHp(pet.getMaxHp() + this.slots[slot].getValue(4 + this.slots[slot].getValue(2) / 3));
					} else if (this.slots[slot].getValue(2) / 3 == 1) {
						pet.setMaxMp(pet.getMaxMp() + this.slots[slot].getValue(4 + this.slots[slot].getValue(2) / 3));
					}
				}

				if (this.slots[slot].isEmpty()) {
					removeSlot(slot);
				}
			}
		}
		
		return pet;
	}
    
    /* Takes count items from the slot and returns value 3 of the item
     * times count, halved; returns 0 if the slot is empty or holds too few
     */
	public final synchronized int useItem(int slot, int count) {
		int value = 0;

		if (this.slots[slot] == null) {
			return value;
		}
		
		if (this.slots[slot].getCount() < count) {
			return value;
		} else {
			// Example: value 3 of 15 and count 3 gives 45 >> 1 = 22.
			value = (this.slots[slot].getValue(3) * count) >> 1;
			this.slots[slot].addCount(-count);
		}

		if (this.slots[slot].isEmpty()) {
			removeSlot(slot);
		}

		return value;
	}

	/**
	 * Expects an occupied slot; takes one unit and removes the slot once it is empty.
	 */
	public final synchronized void decayItem(int slot) {
		if (this.slots[slot].getCount() > 0) {
			this.slots[slot].decrement();
		}

		if (this.slots[slot].isEmpty()) {
            this.removeSlot(slot);
        }
	}
	
	/**
	 * Counts slots up to the first null, which equals count while slots stay packed.
	 */
	public final synchronized int getUsedSlots() {
		int i;
		int counts = 0;
		
		for (i = 0; i < MAX_SLOTS; i++) {
			if (this.slots[i] == null) {
				break;
			}
			counts++;
		}
		
		return counts;
	}
	
	/**
	 * Example: with count 4, removing slot 1 moves slots 2 and 3 down to 1 and 2, clears slot 3,
	 * and leaves count at 3. An empty slot is left alone.
	 */
	public final synchronized void removeSlot(int slot) {
		if (this.slots[slot] != null) {
			for (int i = slot; i < ItemManager.count - 1; i++) {
				this.slots[i] = this.slots[i + 1];
			}
			this.slots[ItemManager.count - 1] = null;
			ItemManager.count--;
		}
	}
	
	public final synchronized String getItemName(int slot) {
		String name = null;
		if (this.slots[slot] != null) name = this.slots[slot].getName();
		return name;
	}
	
	public final synchronized String getItemDesc(int slot) {
		String desc = null;
		if (this.slots[slot] != null) desc = this.slots[slot].getDescription();
		return desc;
	}
	
	/**
	 * Returns the item id held in the slot, or -1 when the slot is empty.
	 */
	public final synchronized int getItemType(int slot) {
		int itemtype = -1;
		if (this.slots[slot] != null) itemtype = this.slots[slot].getId();
		return itemtype;
	}

	public final synchronized int getItemCount(int slot) {
		int counts = 0;
		if (this.slots[slot] != null) counts = this.slots[slot].getCount();
		return counts;
	}
	
	/**
	 * Returns slot indices in two passes: the first sizes the array, the second fills it. Type 0
	 * is all slots; 1 is value 1 == 2; 2 and 3 are value 1 == 3 with value 2 of 8 and 7; 4 is
	 * value 1 == 1. Any other type gives an empty array.
	 */
	public int[] findItemsByType(int itemtype) {
		int length = 0;
		
		for (int i = 0; i < ItemManager.count; i++) {
			if (itemtype == 2 || itemtype == 3) {
				if (this.slots[i].getValue(1) == 3) {
					if (this.slots[i].getValue(2) == (itemtype == 2 ? 8 : 7)) {
						length++;
					}
				}
			} else if (itemtype == 0) {
				length = ItemManager.count;
				break;
			} else {
				if (itemtype == 1) {
					if (this.slots[i].getValue(1) == 2) {
						length++;
					}
				} else if (itemtype == 4) {
					if (this.slots[i].getValue(1) == 1) {
						length++;
					}
				}
			}
		}
		
		int[] array = new int[length];
		length = 0;
		int i = 0;
		
		for (i = 0; i < ItemManager.count; i++) {
			if (this.slots[i] == null) {
				continue;
			}
			
			if (itemtype == 2 || itemtype == 3) {
				if (this.slots[i].getValue(1) == 3) {
					if (this.slots[i].getValue(2) == (itemtype == 2 ? 8 : 7)) {
						array[length] = i;
						length++;
					}
				}
			} else if (itemtype == 0) {
				array[length] = i;
				length++;
			} else {
				if (itemtype == 1) {
					if (this.slots[i].getValue(1) == 2) {
						array[length] = i;
						length++;
					}
				} else if (itemtype == 4) {
					if (this.slots[i].getValue(1) == 1) {
						array[length] = i;
						length++;
					}
				}
			}
		}
		
		return array;
	}
	
	public final synchronized int getItemValue(int slot, int vtype) {
		int value = 0;
		if (this.slots[slot] != null) value = this.slots[slot].getValue(vtype);
		return value;
	}
	
	/**
	 * Appends without a bounds check, so callers test isFull first, as addItem does.
	 */
	public final synchronized void addSlot(ItemSlot slot) {
		this.slots[ItemManager.count] = slot;
		ItemManager.count++;
	}
	
	/**
	 * Returns the first occupied slot holding this id, or -1.
	 */
	public int indexOfId(int id) {
		int i = 0;
		while (i < ItemManager.count) {
			if (this.slots[i].getId() == id) {
				return i;
			}
			i++;
		}
		
		return -1;
	}
	
	public boolean isFull() {
		if (ItemManager.count == MAX_SLOTS) return true;
		return false;
	}

	/**
	 * Category 0 places each item by its slot index; categories 1 to 3 use the same filters as
	 * findItemsByType types 1 to 3 and stack matches without gaps, each row lineHeight + 2 tall.
	 * Other categories draw nothing.
	 */
	public synchronized void drawItems(Graphics g, int x, int y, byte cat) {
		int counts = 0;
		
		switch(cat) {
		case 0:
			for (int i = 0; i < this.slots.length; i++) {
				if (this.slots[i] != null) {
					this.slots[i].draw(g, x, y + (Game.lineHeight + 2) * i);
				}
			}
			break;
		case 1:
			for (int i = 0; i < this.slots.length; i++) {
				if (this.slots[i] != null) {
					if (this.slots[i].getValue(1) == 2) {
						this.slots[i].draw(g, x, y + (Game.lineHeight + 2) * counts);
						counts++;
					}
				}
			}
			break;
		case 2:
			for (int i = 0; i < this.slots.length; i++) {
				if (this.slots[i] != null) {
					if (this.slots[i].getValue(1) == 3) {
						if (this.slots[i].getValue(2) == 8) {
							this.slots[i].draw(g, x, y + (Game.lineHeight + 2) * counts);
							counts++;
						}
					}
				}
			}
			break;
		case 3:
			for (int i = 0; i < this.slots.length; i++) {
				if (this.slots[i] != null) {
					if (this.slots[i].getValue(1) == 3) {
						if (this.slots[i].getValue(2) == 7) {
							this.slots[i].draw(g, x, y + (Game.lineHeight + 2) * counts);
							counts++;
						}
					}
				}
			}
			break;
		}
		
	}
   
	public final int getGridRows() {
		return this.gridRows;
	}

	public static int getCount() {
		return count;
	}
}

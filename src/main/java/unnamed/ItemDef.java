/*
 * Holds an item's id, name and description; only the id can be read back.
 */
package unnamed;

public class ItemDef {
	private int itemId;
	private String name;
	private String description;
	
	public ItemDef(int itemId, String name, String description) {
		this.itemId = itemId;
		this.name = name;
		this.description = description;
	}
	
	public int getItemId() {
		return itemId;
	}
}

/*
 * Builds the list dialogs for trading items and pets: mode 1 sells what the player owns, any other
 * mode buys, and tab 0 means items while other values mean pets. buildLabels turns the current
 * mode and tab into display rows and, for item rows, fills the shared Game.itemIds and Game.prices
 * arrays at the same indices, so a chosen row number maps straight to an id and a price.
 * showPetMenu, showShopList and showMenu each build a centred Dialog with a background and set
 * Game.menuState for the screen it belongs to.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class PetShop
{
  public static boolean active = false;

  Dialog                petMenu;
  Dialog                shopMenu;
  Dialog                listMenu;
  Dialog                tradeMenu;
  int                   mode;
  byte                  tab;
  int                   pageIndex;
  Game                  game;
  public static Image   arrows = null;

  public PetShop(Game game)
  {
    this.game = game;
  }

  /**
   * Returns null when there is nothing to list; showMenu treats null as an empty shop.
   */
  public String[] buildLabels()
  {
    String[] label = null;
    if (mode == 1) // 出售模式
    {
      if (tab == 0)
      {
        int item_count = 0;
        int start = 0;
        int end = Game.bag.getUsedSlots();
        int j = 0;
        for (int i = start; i < end; i++)
        {
          int item_type = Game.bag.getItemType(i); //获得物品类型
          int price=Game.itemStats[item_type][3];
          if (Game.bag.getGridRows() > 0)
          {
            item_count++;
            // Selling pays half the listed value, e.g. a price of 15 yields 7 after integer
            // division.
            Game.prices[j++] = price/2;
          }
        }
        if (item_count > 0)
        {
          int k = 0;
          label = new String[item_count];
          // Walks slots 0 to j-1 in order, so label k and prices[k] describe the same slot.
          for (int i = 0; i < j; i++)
          {
            Game.itemIds[k] = (byte) Game.bag.getItemType(i);
            label[k] = Game.bag.getItemName(i) + "×" + Game.bag.getItemCount(i) + " / " + Game.prices[i] + "元";
            k++;
          }
        }
      }
      else
      {
        int start = 0;
        int end = Game.petSlots.length;
        int pet_count = 0;
        // Counts first so the array is sized to the occupied pet slots; the second pass packs them
        // without gaps.
        for (int i = start; i < end; i++)
        {
          if (Game.petSlots[i] != null)
          {
            pet_count++;
          }
        }
        if (pet_count > 0)
        {
          label = new String[pet_count];
          int j = 0;
          for (int i = 0; i < end; i++)
          {
            if (Game.petSlots[i] != null)
            {
              label[j] = "<<" + Game.petSlots[i].getName() + ">>" + "   "
                  + Game.petSlots[i].getStat(10) + "级";
              j++;
            }
          }
        }
      }
    }
    else
    {
      if (tab == 0)
      {
        int start = 5;
        int end = 48;
        int j = 0;
        // The bound is inclusive, so ids 5 through 48 give 44 rows and j is never zero here.
        for (int i = start; i <= end; i++)
        {
          int price = Game.itemStats[i][3];
          Game.itemIds[j] = (byte) i;
          Game.prices[j] = price;
          j++;
        }
        if (j > 0)
        {
          label = new String[j];
          for (int i = 0; i < j; i++)
          {
            label[i] = Game.itemNames[Game.itemIds[i]] + " / " + Game.prices[i] + "元";
          }
        }
      }
      else
      {
        int pet_size = Game.party.size();
        if (pet_size > 0)
        {
          label = new String[pet_size];
          for (int i = 0; i < pet_size; i++)
          {
            label[i] = "<<" + Game.party.get(i).getName() + ">>" + "   "
                + Game.party.get(i).getStat(10) + "级";
          }
        }
      }
    }
    return label;
  }

  public void showMenu()
  {
    String[] label = buildLabels();
    if (tab == 0)
    {
      // An empty list clears shopMenu and shows a 2000 ms notice instead of opening a list.
      if (label == null)
      {
        shopMenu = null;
        Game.menuState = 10;
        game.scriptRunner.showDialog("没有任何物品", 2000, true, false, false);
      }
      else
      {
        listMenu = new Dialog(null, label, 0, 25, 6, 1, 150);
        if (mode != 1)
        {
          game.applyEvent(3, 0);
        }
        else
        {
          game.applyEvent(3, 0);
        }
        listMenu.centerX();
        listMenu.showBackground = true;
        Game.menuState = 18;
      }
    }
    else
    {
      if (label == null)
      {
        shopMenu = null;
        Game.menuState = 10;
        game.scriptRunner.showDialog("没有宠物", 2000, true, false, false);
      }
      else
      {
        listMenu = new Dialog(null, label, 0, 25, 6, 1, 150);
        listMenu.centerX();
        listMenu.showBackground = true;
        Game.menuState = 18;
      }
    }
  }

  public void showShopList()
  {
    if (tab == 0)
    {
      String[] label = new String[Game.shopItemLabels.length];
      for (int i = 0; i < Game.shopItemLabels.length; i++)
      {
        label[i] = Game.shopItemLabels[i];
      }
      shopMenu = new Dialog(null, label, 0, 40, 2, 1, 78);
      shopMenu.centerX();
      shopMenu.showBackground = true;
      Game.menuState = 16;
    }
    else
    {
      // Pet labels are loaded on demand, so loadPetData runs before petLabels is read.
      game.loadPetData();
      String[] label = new String[Game.petLabels.length];
      for (int i = 0; i < Game.petLabels.length; i++)
      {
        label[i] = Game.petLabels[i];
      }
      shopMenu = new Dialog(null, label, 0, 40, 2, 1, 78);
      shopMenu.centerX();
      shopMenu.showBackground = true;
      Game.menuState = 16;
    }
  }

  public void showPetMenu()
  {
    String[] label = new String[Game.tabLabels.length];
    for (int i = 0; i < Game.tabLabels.length; i++)
    {
      label[i] = Game.tabLabels[i];
    }
    petMenu = new Dialog(null, label, 0, 40, 3, 1, 78);
    petMenu.centerX();
    petMenu.showBackground = true;
    // Clears the previous tab choice by setting it to -1.
    tab = -1;
    Game.menuState = 16;
  }
}

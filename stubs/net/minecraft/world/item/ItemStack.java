/* Stand-in for Minecraft 1.20.1, not the game: only what BelroDor and its host call. */
package net.minecraft.world.item;

public class ItemStack {
    /** An empty hand: a stack of the air item. */
    public static final ItemStack EMPTY = new ItemStack(new Item(new Item.Properties()));

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item m_41720_() {
        return item;
    }
}

// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

/**
 * Minecraft's ItemStack holds an item and count; this holds neither.
 */
public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack();

    @Override
    public String toString() {
        return this == f_41583_ ? "empty" : "item";
    }
}

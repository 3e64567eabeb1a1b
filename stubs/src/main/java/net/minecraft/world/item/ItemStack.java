package net.minecraft.world.item;

/** Stand-in for Minecraft's ItemStack: a count of one item. */
public record ItemStack(String item, int count) {
    @Override
    public String toString() {
        return count + " " + item;
    }
}

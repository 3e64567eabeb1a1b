package net.minecraft.world.level.block;

/** Stand-in for Minecraft's Blocks: the vanilla blocks the worlds here are built of. */
public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", true);
    public static final Block OAK_LOG = new Block("oak_log", true);
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves");
    public static final Block VINE = new Block("vine", false);

    private Blocks() {
    }
}

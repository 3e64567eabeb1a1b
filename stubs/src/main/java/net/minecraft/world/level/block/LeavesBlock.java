package net.minecraft.world.level.block;

/** Stand-in for Minecraft's LeavesBlock: every kind of leaves, which the falling trunks collide with. */
public class LeavesBlock extends Block {
    public LeavesBlock(String name) {
        super(name, true);
    }
}

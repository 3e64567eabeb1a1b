package net.minecraftforge.fml.javafmlmod;

/** Stand-in for Forge's FMLJavaModLoadingContext, which the loader hands to the mod's constructor. */
public final class FMLJavaModLoadingContext {
}

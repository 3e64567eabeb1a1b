package net.fabricmc.api;

/** Stand-in for Fabric's ModInitializer: the {@code main} entrypoint the loader starts. */
public interface ModInitializer {
    void onInitialize();
}

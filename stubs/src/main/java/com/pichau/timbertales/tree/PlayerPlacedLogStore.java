package com.pichau.timbertales.tree;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Stand-in for Timber Tales' record of the logs that players placed, one per level. */
public final class PlayerPlacedLogStore {
    private static final Map<ServerLevel, PlayerPlacedLogStore> STORES = new WeakHashMap<>();

    private final Set<BlockPos> placed = new HashSet<>();

    public static PlayerPlacedLogStore get(ServerLevel level) {
        return STORES.computeIfAbsent(level, key -> new PlayerPlacedLogStore());
    }

    public void add(BlockPos pos) {
        placed.add(pos.immutable());
    }

    public boolean contains(BlockPos pos) {
        return placed.contains(pos);
    }
}

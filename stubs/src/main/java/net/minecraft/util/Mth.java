package net.minecraft.util;

/** Stand-in for Minecraft's Mth: the float maths the mods call. */
public final class Mth {
    private Mth() {
    }

    public static float sin(float radians) {
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    /** {@code min} wins when the bounds cross, as in the game. */
    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}

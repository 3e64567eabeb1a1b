/*
 * Forks each loader twice, with and without Timber Tales, and reads the printed log to see whether
 * a Timber Tales tree in the path of a felled tree goes down.
 */
package com.pedro.dominotrees;

import static org.junit.jupiter.api.Assertions.assertTrue;

import launcher.Launcher;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Jobs 1-3 and 9: each loader starts the mod, which acts on Timber Tales trees only when Timber Tales is there. */
class StartTest {
    /**
     * Script lines read kind, x, z, height: the felled tree at x=0 falls west onto a Timber Tales
     * tree two blocks away.
     */
    private static final String WORLD = "dt 0 0 6\ntt -2 0 6\nfell dt 0 0 west\n";

    @ParameterizedTest
    @CsvSource({"fabric, Fabric 26.3", "neoforge, NeoForge 26.2", "forge, Forge 26.2"})
    void startsWithAndWithoutTimberTales(String loader, String loadLine) throws Exception {
        String with = Launcher.fork(loader, "target/classes", "dynamictrees,timber_tales", WORLD);
        assertTrue(with.contains("Loaded (" + loadLine + ")") && with.contains("tt -2 0: 0/6 trunk blocks"), with);
        String without = Launcher.fork(loader, "target/classes", "dynamictrees", WORLD);
        assertTrue(without.contains("Timber Tales is not installed") && without.contains("tt -2 0: 6/6 trunk blocks"), without);
    }
}

/*
 * Checks the height rule on its own.
 */
package com.pedro.dominotrees.domino;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DominoRulesTest {
    @Test
    void canToppleUpToTheToleranceAboveTheFallingHeight() {
        // The first argument may exceed the second by two: 7 over 5 topples, 8 does not.
        assertTrue(DominoRules.canTopple(7, 5));
        assertFalse(DominoRules.canTopple(8, 5));
        assertTrue(DominoRules.canTopple(0, 1));
    }
}

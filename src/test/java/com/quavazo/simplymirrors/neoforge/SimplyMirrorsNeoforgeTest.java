/*
 * Runs StartChecks.startAndCheck for the neoforge loader; any exception thrown fails this test.
 */
package com.quavazo.simplymirrors.neoforge;

import com.quavazo.simplymirrors.StartChecks;

import org.junit.jupiter.api.Test;

class SimplyMirrorsNeoforgeTest {
    @Test
    void neoforgeStartRegistersTheMirror() throws Exception {
        StartChecks.startAndCheck("neoforge");
    }
}

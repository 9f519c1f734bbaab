package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;

public class RootCheckerTest {

    /** FileUtils.forceDelete falls back to deleting in-process only when the command throws. */
    @Test
    public void aFailingCommandThrows() throws Exception {
        assertEquals("ok\n", RootChecker.execCommand(new String[]{"sh", "-c", "echo ok"}, "/"));
        try {
            RootChecker.execCommand(new String[]{"sh", "-c", "exit 3"}, "/");
            throw new AssertionError("no exception");
        } catch (IOException expected) {
        }
    }
}

/*
 * Captures standard output while ReadVersionInfo.main runs with no arguments, then checks that it
 * starts with a name line for this package.
 */
package com.drarozo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ReadVersionInfoTest {
    @Test
    public void printsItsPackageName() {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));

        try {
            ReadVersionInfo.main(new String[0]);
        } finally {
            // Restored in finally, so a main that throws still leaves System.out as it was for
            // later tests.
            System.setOut(original);
        }

        assertTrue(printed.toString().startsWith("Name:\t\t\tcom.drarozo"));
    }
}

/*
 * Captures standard output while What.main runs without arguments. Checks that it prints two @(#)
 * lines, the first containing "launchpad jvm", then an empty line.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class WhatTest {

    @Test
    void printsTheBuildIdentification() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        What.main(new String[0]);
        // Output is restored before asserting, so a failed match does not leave System.out
        // captured.
        System.setOut(out);
        assertTrue(printed.toString().matches("@\\(#\\).* launchpad jvm .*\n@\\(#\\)CXC1725059.*\n\n"));
    }
}

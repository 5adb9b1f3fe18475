package com.lanravo.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the example host game under Robolectric (the host) and prints what its screens show.
 * mvn -q test-compile exec:java (see the README).
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        // Robolectric leaves threads behind that exec:java would wait on
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

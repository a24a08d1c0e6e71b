/*
 * Runs the activity test through JUnit from a main method; inside the test it advances the paused
 * main looper and real time in turns until GameActivity has nothing pending or a minute passes,
 * then stops the activity's servers and fails with the names still pending.
 */
package com.tapsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * Runs GameActivity under Robolectric, the host here, until every call it made has answered
 * (or a minute has passed), then exits.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("example failed: " + failure.getTrace());
        }
        // Exit status is 0 only when the test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
        while (!game.answered() && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, such as results delivered to the main
            // thread; the sleep gives background work real time.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        game.stop();
        if (!game.answered()) {
            throw new AssertionError("no answer from: " + game.waitingFor());
        }
    }
}

package com.evdalix.TwitGrowAndroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Waits for Parse SDK callbacks under Robolectric's default PAUSED looper mode.
 *
 * <p>Parse 1.13.1 does its network work on Bolts background executors and then posts the
 * callback (FindCallback, SaveCallback, FunctionCallback, ...) to the Android main looper
 * (Task.UI_THREAD_EXECUTOR = Handler(Looper.getMainLooper())). The JUnit test thread IS the
 * main thread in Robolectric and a paused looper runs posted work only when idled, so we
 * alternately idle the main looper and sleep briefly until the callback has flagged completion.
 */
public final class MainLooperWait {
  /**
   * Twenty seconds gives network callbacks through the stub server plenty of margin.
   */
  public static final long DEFAULT_TIMEOUT_MS = 20_000;

  private MainLooperWait() {}

  public static void until(BooleanSupplier done) {
    until(done, DEFAULT_TIMEOUT_MS);
  }

  public static void until(BooleanSupplier done, long timeoutMs) {
    // nanoTime is used because it is not moved by changes to the wall clock.
    long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
    while (true) {
      shadowOf(Looper.getMainLooper()).idle(); // run callbacks posted to the main looper so far
      // The condition is checked after idling, so callbacks already posted count toward it.
      if (done.getAsBoolean()) {
        return;
      }
      // The condition is checked once more before failing, so a result arriving right at the
      // deadline still passes.
      if (System.nanoTime() > deadline) {
        throw new AssertionError("timed out after " + timeoutMs + " ms waiting for a main-looper callback");
      }
      try {
        // The short sleep gives the background executors time to post their callbacks.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // The interrupt flag is restored before failing, so callers can still see it.
        Thread.currentThread().interrupt();
        throw new AssertionError("interrupted", e);
      }
    }
  }

  /** Holder filled by a callback; {@link #await()} returns it once the callback ran. */
  public static final class Result<T> {
    private volatile boolean done;
    private T value;
    private Exception error;
    private String callbackThread;

    public void set(T value, Exception error) {
      // These fields are written before the volatile done flag. A reader that sees done also sees
      // them.
      this.value = value;
      this.error = error;
      this.callbackThread = Thread.currentThread().getName();
      this.done = true; // volatile write publishes value/error
    }

    public Result<T> await() {
      until(() -> done);
      return this;
    }

    public T value() { return value; }
    public Exception error() { return error; }
    public String callbackThread() { return callbackThread; }

    /** The value, failing the test if the callback reported an error. */
    public T getOrThrow() {
      await();
      // An error from the callback fails the test instead of returning a null value.
      if (error != null) {
        throw new AssertionError("Parse callback failed: " + error, error);
      }
      return value;
    }
  }
}

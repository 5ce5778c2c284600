/*
 * Produces jittered retry delays for EServiceClient and records how many it has handed out. Each
 * public getNextBackoffDelay call counts a failout, makes the delay it returns the base for the
 * next call, and adds it to totalDelay, which the client compares with fixed limits to choose its
 * response. After a successful reconnect the client calls resetFailout, setInitialDelay(0) and
 * resetDelay together to start again. readTimeout is 0 from the constructor on.
 */
package com.att.app2.core.api.rest.service.eservice;

import java.util.Random;

public class EServiceRecovery {

    private int maxAttempts;
    private int failouts;
    private long initialDelayInSeconds;
    private long totalDelay;
    private Random number;
    private int readTimeout;
    static final int INDEFINITE_MAX_ATTEMPTS = Integer.MAX_VALUE;

    /**
     * A maxAttempts of 0 or less means no limit on attempts.
     */
    public EServiceRecovery(int maxAttempts, int initialDelayInSeconds) {
        this.readTimeout = 0;
        this.maxAttempts = maxAttempts;
        this.initialDelayInSeconds = initialDelayInSeconds;
        number = new Random();
    }

    /**
     * The delay is the base plus 2^failout, times 50 only while the base is 0, then moved up or
     * down by a random amount below a tenth. E.g. base 0 and failout 3: 8 × 50 = 400, jitter 0–39,
     * so 361 to 439; base 100 and failout 3: 108 ± up to 10. From failout 11 on it is 12000 ± up
     * to 1199.
     */
    private long getNextBackoffDelay(int failout) {
        long backoff;

        if (failout < 11) {
            backoff = (initialDelayInSeconds + ((long) Math.pow(2, failout)));
            backoff = (initialDelayInSeconds == 0) ? backoff * 50 : backoff * 1;
        } else {
            backoff = 12000L;
        }
        // Math.max keeps the bound of nextInt at least 1, since bases under 10 would give 0 and
        // nextInt(0) throws.
        int toBeIncreasedOrDecreased = number.nextInt(Math.max(1, (int) (backoff / 10)));
        boolean increased = number.nextBoolean();
        if (increased) {
            backoff = backoff + toBeIncreasedOrDecreased;
        } else {
            backoff = backoff - toBeIncreasedOrDecreased;
        }
        return backoff;
    }

    public long getTotalDelay() {
        return totalDelay;
    }

    /*
       decide if we continue and when
     */
    public long getNextBackoffDelay() {
        // With a limit, e.g. maxAttempts 3, the first three calls return delays and each later
        // call returns -1.
        long delay;
        if (maxAttempts <= 0) {
            if (failouts >= INDEFINITE_MAX_ATTEMPTS) {
                delay = getNextBackoffDelay(INDEFINITE_MAX_ATTEMPTS - 1); //failouts at the int limit, use the largest value below it
            } else {
                delay = getNextBackoffDelay(failouts);
            }
        } else if (failouts >= maxAttempts) {
            delay = -1; // stop backing off
        } else {
            delay = getNextBackoffDelay(failouts);
        }

        // Every call counts, and a returned value other than -1 is added to totalDelay.
        failouts = failouts + 1;
        if (delay < 0) {
            return delay;
        }
        // Because the delay becomes the next base, delays grow from one call to the next instead
        // of restarting from the constructor's value.
        initialDelayInSeconds = delay;
        totalDelay += delay;
        return initialDelayInSeconds;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public int getFailouts() {
        return failouts;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setInitialDelay(long initialDelayInSeconds) {
        this.initialDelayInSeconds = initialDelayInSeconds;
    }

    public long getInitialDelayInSeconds() {
        return initialDelayInSeconds;
    }

    public void resetFailout() {
        this.failouts = 0;
    }

    @Override
    public String toString() {
        return "<maxAttempts: " + this.maxAttempts + ", failouts: " + this.failouts + ">";
    }

    public void resetDelay() {
        totalDelay = 0L;
    }
}

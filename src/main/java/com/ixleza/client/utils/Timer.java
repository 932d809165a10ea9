/*
 * Runs a thread that wakes every 50 ms and, while started, sends the elapsed elapsedRealtime time
 * less paused time to a TimeDisplayAction, split into hours, minutes, seconds and hundredths.
 * startTimer, pauseTimer and restartTimer change the shared fields under the object's lock.
 */
package com.ixleza.client.utils;

import android.os.SystemClock;

import com.ixleza.client.interfaces.TimeDisplayAction;

public class Timer extends Thread {

    protected long base;
    protected long startStopDelta;
    protected long stop;
    public final int DELAY = 50;
    /**
     * Volatile so the run loop sees changes made from other threads.
     */
    public volatile boolean isStarted = false;
    public boolean isPause = false;
    public TimeDisplayAction action;

    public Timer(TimeDisplayAction action) {
        this.action = action;
    }

    public void init() {
        base = calcCurrentTime();
        startStopDelta = 0;
        stop = 0;
        isStarted = true;
    }

    synchronized public void startTimer() {
        if (isPause) {
            // Resuming adds the pause length to startStopDelta; e.g. base 1000, paused at 4000 and
            // resumed at 6000 gives a delta of 2000, so at 7000 the shown time is 4000.
            startStopDelta += calcCurrentTime() - stop;

        } else {
            init();
        }
        isStarted = true;
    }

    synchronized public void pauseTimer() {
        isPause = true;
        isStarted = false;
        stop = calcCurrentTime();
    }

    synchronized public void restartTimer() {
        // Resets the fields and has the display show zero; the timer stays stopped until
        // startTimer.
        init();
        isStarted = false;
        isPause = false;
        action.setZeroTime();
    }

    @Override
    public void run() {
        while (!interrupted()) {
            try {
                if (isStarted) {
                    processTime();
                }
                sleep(DELAY);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // restore the flag so the loop ends
                interrupt();
            }
        }
    }

    protected long calcCurrentTime() {
        return SystemClock.elapsedRealtime();
    }

    synchronized protected void processTime() {
        long time = calcCurrentTime() - base - startStopDelta;

        long hours = time / (1000 * 60 * 60);
        long rem = time % (1000 * 60 * 60);
        long minutes = rem / (1000 * 60);
        rem = rem % (1000 * 60);
        long seconds = rem / 1000;
        // Example: 3723450 ms gives 1 h, 2 min, 3 s and 450 / 10 = 45 hundredths.
        long mseconds = (time % 1000) / 10;

        action.display(time, hours, minutes, seconds, mseconds);
    }
}

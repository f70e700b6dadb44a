package com.solbevan.athkar;

/**
 * A lookup running off the main thread that the screen can call off; AsyncTask provides cancel.
 */
public interface BackgroundTask {
   boolean cancel(boolean mayInterruptIfRunning);
}

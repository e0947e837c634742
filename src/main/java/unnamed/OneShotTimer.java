/*
 * Calls cv.openClock() once after a delay of cv.autoStartSeconds times 1000 ms. The first pass
 * only sets waited and sleeps, the second acts and sets stopped, and one more sleep runs before
 * the thread ends.
 */
package unnamed;

public final class OneShotTimer implements Runnable {
    public Calculator cv;
    public boolean stopped;
    public boolean waited;

    public OneShotTimer(Calculator cv) {
        this.stopped = false;
        this.waited = false;
        this.cv = cv;
    }

    public final void run() {
        while (!this.stopped) {
            if (this.waited) {
                this.cv.openClock();
                this.stopped = true;
            }

            this.waited = true;

            try {
                Thread.sleep(this.cv.autoStartSeconds * 1000);
            } catch (InterruptedException e) {
            }
        }

    }
}

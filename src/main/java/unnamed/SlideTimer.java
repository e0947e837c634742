/*
 * Waits one delay on its own thread, then acts once: it calls cv.openClock() when built with
 * isclock, otherwise cv.setMenu(cv.clockReturnScreen).
 */
package unnamed;

public final class SlideTimer implements Runnable {
    public boolean stopped;
    public Calculator cv;
    public boolean waited;
    public boolean isclock;

    public SlideTimer(Calculator cv, boolean isclock) {
        this.stopped = false;
        this.cv = cv;
        this.isclock = isclock;
        this.waited = false;
    }

    public final void run() {
        while (!this.stopped) {
            // waited is false on the first pass, so that pass only sleeps and the action runs on
            // the second pass. The delay is cv.stopPressSeconds or cv.startPressSeconds times
            // 1000 ms, so 5 gives 5000 ms.
            if (this.waited) {
                if (this.isclock) {
                    this.cv.openClock();
                } else {
                    this.cv.setMenu(this.cv.clockReturnScreen);
                }

                this.stopped = true;
            }

            this.waited = true;
            if (!this.isclock) {
                try {
                    Thread.sleep(this.cv.stopPressSeconds * 1000);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(this.cv.startPressSeconds * 1000);
                } catch (InterruptedException e) {
                }
            }
        }

    }
}

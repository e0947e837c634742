/*
 * Waits one delay on its own thread, then acts once: it calls cv.openClock() when built with
 * isclock, otherwise cv.setMenu(cv.clockReturnScreen).
 */
package unnamed;

public final class SlideTimer implements Runnable {
    public boolean mn;
    public Calculator cv;
    public boolean au;
    public boolean isclock;

    public SlideTimer(Calculator cv1, boolean isclock1) {
        this.mn = false;
        this.cv = cv1;
        this.isclock = isclock1;
        this.au = false;
    }

    public final void run() {
        while (!this.mn) {
            // au is false on the first pass, so that pass only sleeps and the action runs on the
            // second pass. The delay is cv.settingValue or cv.featureValue2 times 1000 ms, so 5
            // gives 5000 ms.
            if (this.au) {
                if (this.isclock) {
                    this.cv.openClock();
                } else {
                    this.cv.setMenu(this.cv.clockReturnScreen);
                }

                this.mn = true;
            }

            this.au = true;
            if (!this.isclock) {
                try {
                    Thread.sleep(this.cv.settingValue * 1000);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(this.cv.featureValue2 * 1000);
                } catch (InterruptedException e) {
                }
            }
        }

    }
}

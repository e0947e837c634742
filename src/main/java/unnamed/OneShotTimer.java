/*
 * Calls cv.openClock() once after a delay of cv.featureValue times 1000 ms. The first pass only
 * sets au and sleeps, the second acts and sets mn, and one more sleep runs before the thread ends.
 */
package unnamed;

public final class OneShotTimer implements Runnable {
    public Calculator cv;
    public boolean mn;
    public boolean au;

    public OneShotTimer(Calculator cv1) {
        this.mn = false;
        this.au = false;
        this.cv = cv1;
    }

    public final void run() {
        while (!this.mn) {
            if (this.au) {
                this.cv.openClock();
                this.mn = true;
            }

            this.au = true;

            try {
                Thread.sleep(this.cv.featureValue * 1000);
            } catch (InterruptedException e) {
            }
        }

    }
}

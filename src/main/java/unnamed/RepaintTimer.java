/*
 * Each pass clears cv.marqueeRunning before calling repaint, so the loop continues only if that
 * flag is set true again during the 250 ms sleep; otherwise mn ends the thread.
 */
package unnamed;

// Repaints the canvas every 250 ms for as long as it keeps requesting it.
public final class RepaintTimer implements Runnable {
    public boolean mn;
    public int dm;
    public Calculator cv;

    public RepaintTimer(Calculator cv1) {
        this.mn = false;
        this.dm = 0;
        this.cv = cv1;
    }

    public final void run() {
        while(!this.mn) {
            if (this.cv.marqueeRunning) {
                this.cv.marqueeRunning = false;
                // dm grows by 10 per frame and wraps to 0 once above 30000: 30000 becomes 30010,
                // which resets to 0.
                this.dm += 10;
                if (this.dm > 30000) {
                    this.dm = 0;
                }

                this.cv.repaint();

                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }
            } else {
                this.mn = true;
            }
        }

    }
}

/*
 * Each pass clears cv.marqueeRunning before calling repaint, so the loop continues only if that
 * flag is set true again during the 250 ms sleep; otherwise stopped ends the thread.
 */
package unnamed;

// Repaints the canvas every 250 ms for as long as it keeps requesting it.
public final class RepaintTimer implements Runnable {
    public boolean stopped;
    public int phase;
    public Calculator cv;

    public RepaintTimer(Calculator cv) {
        this.stopped = false;
        this.phase = 0;
        this.cv = cv;
    }

    public final void run() {
        while(!this.stopped) {
            if (this.cv.marqueeRunning) {
                this.cv.marqueeRunning = false;
                // phase grows by 10 per frame and wraps to 0 once above 30000: 30000 becomes 30010,
                // which resets to 0.
                this.phase += 10;
                if (this.phase > 30000) {
                    this.phase = 0;
                }

                this.cv.repaint();

                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }
            } else {
                this.stopped = true;
            }
        }

    }
}

/*
 * Counts 50 ms ticks on its own thread and, once the key has been held about 400 ms, calls
 * cv.keyPressed(keyCode) on every further tick until stopped is set true.
 */
package unnamed;

public final class ScrollRepeater implements Runnable {
    public Calculator cv;
    public boolean stopped;
    public int ticks;
    public int keyCode;

    public ScrollRepeater(Calculator cv, int keyCode) {
        this.stopped = false;
        this.ticks = 0;
        this.cv = cv;
        this.keyCode = keyCode;
    }

    public final void run() {
        while (!this.stopped) {
            this.ticks++;
            // As in KeyPressTimer, ticks passes 8 about 400 ms after the press.
            if (this.ticks > 8) {
                this.cv.keyPressed(this.keyCode);
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }

    }
}

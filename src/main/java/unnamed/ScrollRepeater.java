/*
 * Counts 50 ms ticks on its own thread and, once the key has been held about 400 ms, calls
 * cv.keyPressed(keyCode) on every further tick until mn is set true.
 */
package unnamed;

public final class ScrollRepeater implements Runnable {
    public Calculator cv;
    public boolean mn;
    public int dm;
    public int keyCode;

    public ScrollRepeater(Calculator cv1, int keyCode1) {
        this.mn = false;
        this.dm = 0;
        this.cv = cv1;
        this.keyCode = keyCode1;
    }

    public final void run() {
        while (!this.mn) {
            this.dm++;
            // As in KeyPressTimer, dm passes 8 about 400 ms after the press.
            if (this.dm > 8) {
                this.cv.keyPressed(this.keyCode);
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }

    }
}

/*
 * Counts 50 ms ticks on its own thread and, unless mn is set true first, sets cv.resetInput and
 * calls cv.keyPressed(48) once.
 */
package unnamed;

public final class KeyPressTimer implements Runnable {
    public Calculator cv;
    public boolean mn;
    public int dm;

    public KeyPressTimer(Calculator cv1) {
        this.mn = false;
        this.dm = 0;
        this.cv = cv1;
    }

    public final void run() {
        while (!this.mn) {
            this.dm++;
            // dm reaches 9 after eight 50 ms sleeps, about 400 ms from start.
            if (this.dm > 8) {
                this.cv.resetInput = true;
                this.cv.keyPressed(48);
                this.mn = true;
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }

    }
}

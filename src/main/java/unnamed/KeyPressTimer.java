/*
 * Counts 50 ms ticks on its own thread and, unless stopped is set true first, sets
 * cv.resetInput and calls cv.keyPressed(KEY_NUM0) once.
 */
package unnamed;

public final class KeyPressTimer implements Runnable {
    public Calculator cv;
    public boolean stopped;
    public int ticks;

    public KeyPressTimer(Calculator cv) {
        this.stopped = false;
        this.ticks = 0;
        this.cv = cv;
    }

    public final void run() {
        while (!this.stopped) {
            this.ticks++;
            // ticks reaches 9 after eight 50 ms sleeps, about 400 ms from start.
            if (this.ticks > 8) {
                this.cv.resetInput = true;
                this.cv.keyPressed(Calculator.KEY_NUM0);
                this.stopped = true;
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }

    }
}

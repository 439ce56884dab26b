package f.e.b.b.h.e;

import f.e.b.b.b.h_2;

/** Stand-in for Google Analytics' logger, under its compiled name (not rebuilt). */
public class o0 implements h_2 {
    public int level;

    /** Sets the log level. */
    public void a(int level) {
        this.level = level;
    }
}

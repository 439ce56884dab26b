package f.e.b.b.h.e;

import android.util.Log;

/**
 * Stand-in for Google Analytics' dispatch service, under its compiled name (an analytics service,
 * not rebuilt): c() gives the service, m() wakes it, d() its runner, a(task) runs a task.
 */
public class e_2 {
    public e_2 c() {
        return this;
    }

    public void m() {
        Log.i("GoogleAnalytics", "dispatch");
    }

    public e_2 d() {
        return this;
    }

    public void a(Runnable task) {
        task.run();
    }
}

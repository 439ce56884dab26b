package f.e.b.b.h.e;

/** Stand-in for Google Analytics' dispatch task, under its compiled name (not rebuilt). */
public class h_2 implements Runnable {
    private final e_2 service;

    public h_2(e_2 service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.m();
    }
}

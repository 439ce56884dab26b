package f.e.b.b.a;

/**
 * Stand-in for AdMob's ad listener, under the compiled name the app calls (an ad service, not
 * rebuilt): J() loaded, b(code) failed, G() closed, I() left the app, K() opened.
 */
public abstract class c {
    public void J() {}

    public void b(int errorCode) {}

    public void G() {}

    public void I() {}

    public void K() {}

    public void onAdClicked() {}
}

package f.e.b.b.b;

/** Stand-in for Google Analytics' screen view builder, under its compiled name (not rebuilt). */
public class d_2 extends g_2 {
    public d_2() {
        super("screenview");
    }
}

package f.e.b.b.b;

/** Stand-in for Google Analytics' event builder, under its compiled name (not rebuilt). */
public class e_2 extends g_2 {
    public e_2() {
        super("event");
    }
}

package f.e.b.b.b;

/** Stand-in for Google Analytics' logger type, under its compiled name (not rebuilt). */
public interface h_2 {
}

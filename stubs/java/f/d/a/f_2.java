package f.d.a;

/** Stand-in for a Flurry agent option, under its compiled name (not rebuilt). */
public enum f_2 {
    d
}

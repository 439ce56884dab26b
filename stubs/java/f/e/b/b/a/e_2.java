package f.e.b.b.a;

/**
 * Stand-in for AdMob's ad request, under the compiled name the app calls (an ad service, not
 * rebuilt); {@code new e_2.a().a()} builds one.
 */
public class e_2 {
    public static class a {
        public e_2 a() {
            return new e_2();
        }
    }
}

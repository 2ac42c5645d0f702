/* Stand-in for the older billing library's fixed results: the response codes the client answers with. */
package b.a.a.a;

public final class n {
    public static final e e = new e(5);
    public static final e f = new e(-2);
    public static final e g = new e(-2);
    public static final e i = new e(0);
    public static final e j = new e(-1);
    public static final e k = new e(-3);
    public static final e l = new e(-2);
    public static final e m = new e(-2);
}

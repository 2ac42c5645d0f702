/* Stand-in for the Play Billing library's SKU query parameter: one SKU. */
package b.a.a.a;

public class o {
    public final String a;

    public o(String sku) {
        a = sku;
    }
}

// Stand-in for Google Play's in-app billing inventory: there is no Play Store here.
package inapp.billing.util;

import java.util.HashMap;
import java.util.Map;

/** The purchases the store reports as owned, by sku. */
public class Inventory {

    final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

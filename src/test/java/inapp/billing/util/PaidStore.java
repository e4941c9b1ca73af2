package inapp.billing.util;

/** Test-only: makes the billing stand-in's store own a purchase, and empties it again. */
public class PaidStore {

    public static void own(String sku, String developerPayload) {
        Purchase purchase = new Purchase();
        purchase.sku = sku;
        purchase.developerPayload = developerPayload;
        IabHelper.owned.purchases.put(sku, purchase);
    }

    public static void clear() {
        IabHelper.owned.purchases.clear();
    }
}

// Stand-in for Google Play's in-app billing purchase: there is no Play Store here.
package inapp.billing.util;

/** One owned item and the payload given when it was bought. */
public class Purchase {

    String sku;
    String developerPayload;

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}

// Stand-in for Google Play's in-app billing result: there is no Play Store here.
package inapp.billing.util;

/** A billing response code: 0 is success, anything else a failure. */
public class IabResult {

    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

/*
 * Stand-in for the InMobi SDK 9.0.1 (com.inmobi), which Maven Central does not serve; its ad service
 * is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork (placement id 0 is empty).
 */
package com.inmobi.ads;

import com.dalrira.stub.ads.AdNetwork;

public class InMobiAdRequestStatus {
    private final StatusCode statusCode;

    public enum StatusCode {
        NO_ERROR, NETWORK_UNREACHABLE, NO_FILL
    }

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    /** The status of a load that AdNetwork answered as given. */
    static InMobiAdRequestStatus of(int answer) {
        return new InMobiAdRequestStatus(answer == AdNetwork.FILLED ? StatusCode.NO_ERROR
                : answer == AdNetwork.NO_FILL ? StatusCode.NO_FILL : StatusCode.NETWORK_UNREACHABLE);
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        switch (statusCode) {
            case NO_FILL:
                return "Ad request successful but no ad served.";
            case NETWORK_UNREACHABLE:
                return "Network unreachable.";
            default:
                return "";
        }
    }
}

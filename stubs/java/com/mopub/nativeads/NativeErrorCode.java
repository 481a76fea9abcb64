// Stand-in for the MoPub SDK.
package com.mopub.nativeads;

/**
 * Only three of the SDK's many error codes.
 */
public enum NativeErrorCode {
    NETWORK_NO_FILL, NETWORK_TIMEOUT, UNSPECIFIED
}

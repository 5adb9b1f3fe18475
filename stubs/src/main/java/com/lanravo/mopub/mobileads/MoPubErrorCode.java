/* Stand-in for the MoPub ads SDK classes the project keeps under com.lanravo.mopub.mobileads (ad service;
 * no ad server here): 
 * why an ad did not load. */
package com.lanravo.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}

/*
 * Stand-in for Google's ads library, which no package registry here serves: an ad request with
 * no targeting, made by its Builder. It fetches nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /**
     * Only build exists, unlike the library's Builder, which also takes keywords and network
     * extras.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

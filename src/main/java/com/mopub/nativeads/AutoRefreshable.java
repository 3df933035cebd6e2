/*
 * Declares an empty interface that can serve only as a type marker.
 */
package com.mopub.nativeads;

public interface AutoRefreshable {
}

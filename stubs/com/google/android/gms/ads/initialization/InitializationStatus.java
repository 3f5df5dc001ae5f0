// Stand-in for the ad service's start-up status: it holds nothing.
package com.google.android.gms.ads.initialization;

/**
 * This declares no methods, unlike the SDK's interface, which offers getAdapterStatusMap.
 */
public interface InitializationStatus {
}

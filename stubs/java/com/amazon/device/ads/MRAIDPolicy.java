// Stand-in for Amazon APS com.amazon.device.ads.MRAIDPolicy.
package com.amazon.device.ads;

public enum MRAIDPolicy { MOPUB }

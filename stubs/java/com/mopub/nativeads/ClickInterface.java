// Stand-in for MoPub SDK com.mopub.nativeads.ClickInterface: an ad that handles clicks on its view.
package com.mopub.nativeads;

import android.view.View;

public interface ClickInterface {
    void handleClick(View view);
}

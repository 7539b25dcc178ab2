// Stand-in for the ads SDK's banner view, which no registry here serves: an empty view whose
// ad counts as loaded once it is requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /**
     * True before any request here; the SDK's view reports false until a load starts.
     */
    public boolean isLoading() {
        return !loaded;
    }
}

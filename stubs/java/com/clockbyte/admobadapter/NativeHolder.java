// Stand-in for NativeHolder of the clockbyte admobadapter library (com.clockbyte.admobadapter):
// the RecyclerView holder of an ad row, over the wrapper view the ad is put into.
package com.clockbyte.admobadapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class NativeHolder extends RecyclerView.ViewHolder {

    public NativeHolder(ViewGroup adViewWrapper) {
        super(adViewWrapper);
    }

    public ViewGroup getAdViewWrapper() {
        return (ViewGroup) itemView;
    }
}

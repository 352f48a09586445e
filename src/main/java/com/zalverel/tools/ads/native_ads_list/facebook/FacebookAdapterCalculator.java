package com.zalverel.tools.ads.native_ads_list.facebook;

import com.clockbyte.admobadapter.AdmobAdapterCalculator;

/**
 * Places the Facebook list ads the same way the AdMob/DFP list does.
 */
public class FacebookAdapterCalculator extends AdmobAdapterCalculator {
}

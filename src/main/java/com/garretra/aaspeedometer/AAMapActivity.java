package com.garretra.aaspeedometer;

/**
 * Base of the map screens: an AAActivity, so a FragmentActivity that can hold the map fragment of
 * its layout, with the free edition's banner from setupAds().
 */
public class AAMapActivity extends AAActivity {
}

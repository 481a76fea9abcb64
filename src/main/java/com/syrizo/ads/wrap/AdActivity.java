package com.syrizo.ads.wrap;

import com.syrizo.ads.activity.SuperMADActivity;

/**
 * An activity that shows ads on its own; AdDelegate.isOut() tells ads shown from it apart.
 */
public class AdActivity extends SuperMADActivity {
}

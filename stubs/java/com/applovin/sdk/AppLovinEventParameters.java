// Stand-in for the AppLovin SDK.
package com.applovin.sdk;

public class AppLovinEventParameters {
    public static final String REVENUE_AMOUNT = "amount";
    public static final String REVENUE_CURRENCY = "currency";
}

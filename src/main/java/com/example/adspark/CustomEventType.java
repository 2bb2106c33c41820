/*
 * Holds the event names that AdSparkModule's event methods pass to AppLog.onEventV3; each of the
 * fourteen constants is used by exactly one of those methods.
 */
package com.example.adspark;

public class CustomEventType {
    /**
     * AppLog receives the string value, not the constant name, so renaming a constant changes
     * nothing recorded, while editing a value changes the event name that is reported.
     */
    public static final String REGISTER = "grown_attribution_event_register";
    public static final String PURCHASE = "grown_attribution_event_purchase";
    public static final String KEY_BEHAVIOR = "grown_attribution_event_key_behavior";
    public static final String ORDER = "grown_attribution_event_order";
    public static final String DOWNLOAD = "grown_attribution_event_download";
    public static final String DEEPLINK = "grown_attribution_event_deelink";
    public static final String AUTHORIZATION = "grown_attribution_event_authorization";
    public static final String AD_PURCHASE = "grown_attribution_event_ad_purchase";
    public static final String RETENTION_2D = "grown_attribution_event_retention_2d";
    public static final String ADD_TO_CART = "grown_attribution_event_add_to_cart";
    public static final String FORM_SUBMIT = "grown_attribution_event_form_submit";
    public static final String APP_RE_ACTIVE_WAKE_UP = "grown_attribution_event_app_re_active_wake_up";
    public static final String CUSTOM_ACTIVITION = "grown_attribution_event_custom_activition";
    public static final String CUSTOM_REGISTER = "grown_attribution_event_custom_register";

}

/*
 * Holds the directory and file names of the app's HTML pages. PATH ends with a slash and the names
 * carry no directory, so PATH followed by a name forms a full page path. RUNNER is the only name
 * without an .html extension.
 */
package com.syvoza.myapplication.constant;

public class WebPageConstant {

    public static final String PATH = "/demo/file/html/";
    public static final String COUPONS = "coupons.html";
    public static final String DISCLAIMER = "disclaimer.html";
    public static final String MEMBERSHIP_RULES = "membershiprules.html";
    public static final String TOP_UP_SERVICE_AGREEMENT = "top-upserviceagreement.html";
    public static final String PLATFORM_AGREEMENT = "platformagreement.html";
    public static final String PRIVACY_AGREEMENT = "privacyagreement.html";
    public static final String AVOID_PAYMENT_PROTOCOL = "avoidpaymentprotocol.html";
    public static final String MERCHANTS_DISTRIBUTION_RULE = "merchantsdistributionrule.html";
    public static final String RUNNER = "runner";

    /**
     * The private constructor stops instantiation.
     */
    private WebPageConstant() {
    }
}

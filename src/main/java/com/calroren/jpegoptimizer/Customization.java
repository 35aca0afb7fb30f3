/*
 * Holds publisher strings, package ids and market-link fields that the rest of the app reads
 * statically. Constructing a Customization picks one Market subclass from CUR_MARKET. Its
 * constructor first clears the shared addresses, then sets a URI prefix and a "more apps" address,
 * then calls init to build the app addresses. The inner classes are non-static, so they can only
 * be created through a Customization instance, which is what the constructor does.
 */
package com.calroren.jpegoptimizer;

import android.content.Context;

class Customization {
    /**
     * Appended to the "more apps" search addresses of the Google Play and SlideMe markets.
     */
    public static String GOOGLE_PUBLISHER = "Sample Publisher";
    public static String SLIDE_ME_PUBLISHER = "Sample Publisher";
    public static String SUPPORT_MAIL = "support@publisher.example";

    /**
     * Used in the Amazon "more apps" address and compared against the stored marker in GaussBlur.
     */
    public static String PACKAGE_ID = "com.calroren.jpegoptimizer";
    public static String PACKAGE_ID_PRO = "com.calroren.jpegoptimizerpro";

    /**
     * The choice of market decides which Market subclass the Customization constructor builds.
     */
    static enum Markets{
        GOOGLE_PLAY,
        SAMSUNG_APPS,
        AMAZON,
        SLIDE_ME,
        NO_MARKET
    }

    /**
     * Changing this field before constructing a Customization selects a different set of
     * addresses.
     */
    public static Markets CUR_MARKET = Markets.GOOGLE_PLAY;

    /**
     * Overwritten by Market.init. It is set to null for NO_MARKET.
     */
    public static String appMarketAddress = "";
    public static String appMarketAddressPro = "";

    /**
     * Set by each market subclass constructor. The base Market constructor sets it to null.
     */
    public static String moreSoftMarketAddress = "";


    /**
     * Base of the market chain. With appMarketBase left null, init changes nothing, so a bare
     * Market (NO_MARKET) leaves both addresses null and appMarketAddressPro at its earlier value.
     */
    class Market{
        String appMarketBase = null;

        /**
         * Runs before the subclass constructor body, so each subclass starts from cleared static
         * addresses.
         */
        public Market(){
            appMarketAddress = null;
            moreSoftMarketAddress = null;
        }

        /**
         * Both addresses are the market prefix followed by PACKAGE_ID_PRO. Subclasses must set
         * appMarketBase before calling this, or nothing is filled in.
         */
        public void init() {
            if (appMarketBase != null) {
                appMarketAddress = appMarketBase + PACKAGE_ID_PRO;
                appMarketAddressPro = appMarketBase + PACKAGE_ID_PRO;
            }
        }
    }

    /**
     * Each subclass sets its prefix and "more apps" address, then calls init to build the app
     * addresses from that prefix.
     */
    class GooglePlay extends Market{
        public GooglePlay(){
            super();
            appMarketBase = "market://details?id=";
            moreSoftMarketAddress = "market://search?q=pub:" + GOOGLE_PUBLISHER;
            init();
        }
    }

    class SamsungApps extends Market{
        public SamsungApps(){
            super();
            appMarketBase = "samsungapps://ProductDetail/";
            moreSoftMarketAddress = "samsungapps://SellerDetail/" + SAMSUNG_SELLER_ID;
            init();
        }
    }

    class Amazon extends Market{
        public Amazon() {
            super();
            appMarketBase = "http://www.amazon.com/gp/mas/dl/android?p=";
            moreSoftMarketAddress = "http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE_ID + "&showAll=1";
            init();
        }
    }

    class SlideMe extends Market{
        public SlideMe(){
            super();
            appMarketBase = "sam://details?id=";
            moreSoftMarketAddress = "sam://search?q=pub:" + SLIDE_ME_PUBLISHER;
            init();
        }
    }
    /**
     * Always returns false, whatever context is passed.
     */
    public static boolean liteVersion(Context context){
        return false;
    }

    /**
     * Static fields are initialised when the class loads, before any constructor runs, so
     * SamsungApps sees this value even though it is declared below.
     */
    public static String SAMSUNG_SELLER_ID = "YOUR_SAMSUNG_SELLER_ID";

    /**
     * The created market object is discarded. Only its side effects on the static address fields
     * matter.
     */
    public Customization(){
        // Each market constructor fills in the static market addresses
        switch(CUR_MARKET){
            case GOOGLE_PLAY:
                new GooglePlay();
                break;
            case SAMSUNG_APPS:
                new SamsungApps();
                break;
            case AMAZON:
                new Amazon();
                break;
            case SLIDE_ME:
                new SlideMe();
                break;
            case NO_MARKET:
                new Market();
                break;
        }
    }


}

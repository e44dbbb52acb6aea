package com.cytevia.oocllite.urls;

/**
 * Server API url definitions
 */
public class ApiUrls {
    /**
     * Sent unencoded as the installSource query value in getAppVersionUrl. There is no setter, so
     * it stays "GOOGLE_PLAY".
     */
    private static String installSource = "GOOGLE_PLAY";
    /**
     * Returns the same host as getMobappHost, but from its own literal, so changing one leaves the
     * other as it is.
     */
    public static String getMobappBaseUrl() {
        return "https://app.carrier.example";
    }

    /**
     * URL to download the latest component file of a module
     */
    public static String getModuleDetailUrl(int moduleId) {
        // moduleId is appended in decimal, e.g. 42 gives
        // "...getLastActivityVersionComponentFileByModuleID?moduleId=42".
        return "https://app.carrier.example/proxy/interface/AppService/interface/moduleDetail/getLastActivityVersionComponentFileByModuleID?moduleId=" + moduleId;
    }



    public static String getInstallSource() {
        return installSource;
    }

    /**
     * URL to send API log.
     */
    public static String getApiLogUrl() {
        return "https://store.carrier.example/store_prs/external/api/newApiLog";
    }

    public static String getAgreementUrl() {
        return "https://portal.carrier.example/appleapp/rest/common/agreement";
    }

    /***
     * URL for getting the session cookie
     */
    public static String getCookieUrl() {
        return "https://portal.carrier.example/admin/portal/portal_pss_cookie.jsf?ENTRY_TYPE=CARRIER";
    }

    /**
     * get the newest version information of all modules
     */
    public static String getModuleListUrl() {
        return "https://app.carrier.example/app_prs/component/getAllModuleLastVersionComponentInfoList";
    }


    /***
     * MOC hostUrl
     */
    public static String getMocHost() {
        // getMocHost, getMocPortalUrl and getMocServerUrl return the same value from separate
        // literals. Keep them in step when the host changes.
        return "https://portal.carrier.example";
    }

    /**
     * Url used to accept terms of use
     */
    public static String getTouAcceptanceUrl() {
        return "https://gateway.partner.example/openapi/touAcceptance";
    }

    /**
     * URL of MOC server Api
     */
    public static String getMocPortalUrl() {
        return "https://portal.carrier.example";
    }

    /**
     * URL of OEP API host
     */
    public static String getOepApiHost() {
        return "https://platform.carrier.example";
    }

    /**
     * URL of MOC server host
     */
    public static String getMocServerUrl() {
        return "https://portal.carrier.example";
    }

    /**
     * URL of push notification host
     */
    public static String getNotificationHost() {
        return "https://push.carrier.example";
    }

    /**
     * Mobile app server host
     */
    public static String getMobappHost() {
        return "https://app.carrier.example";
    }

    /**
     * URL of the proxy interface
     */
    public static String getProxyInterfaceUrl() {
        return "https://app.carrier.example/proxy/interface";
    }

	public static String getAppLogUrl(){
		return "https://app.carrier.example/app_prs/appLog/saveAppLog";
	}

    public static String getAppVersionUrl() {
        // platForm is fixed to Android. installSource is read each time this is called.
        return "https://app.carrier.example/app_prs/appversion/getLastVersion?platForm=Android&installSource="+installSource;
    }
}

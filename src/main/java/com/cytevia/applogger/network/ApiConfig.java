/*
 * Base URL given to the Retrofit builder in RetrofitFactory; a full @Url argument replaces it.
 */
package com.cytevia.applogger.network;

public class ApiConfig {

      public static String baseUrl = "http://203.0.113.19:3000";

}

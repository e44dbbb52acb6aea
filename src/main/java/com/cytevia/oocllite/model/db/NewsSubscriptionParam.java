/*
 * Mutable bean describing one news-subscription request: device identity, a status code, the
 * subscriber's email, a token and a nested SubscriptionBean. The subscription splits into one
 * CorpNewsBean, holding a list of categories and a language, and a list of LocalNewsBean entries,
 * each with a country, a category, a language and its own list of trade type and value pairs.
 * Every class only stores what its setters receive, with no validation, defaults or copying.
 */
package com.cytevia.oocllite.model.db;

import java.util.List;

public class NewsSubscriptionParam {

    private String deviceId;
    private String deviceType;
    /**
     * Stays 0 until setStatus is called; the code gives no meaning to particular values.
     */
    private int status;
    private String subscriberEmail;
    /**
     * Null until set; code walking the tree must check each level, since getSubscription,
     * getCorpNews and the list getters can all return null.
     */
    private SubscriptionBean subscription;
    private String tokenKey;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getStatus() {
        return status;
    }

    public String getSubscriberEmail() {
        return subscriberEmail;
    }

    public SubscriptionBean getSubscription() {
        return subscription;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubscriberEmail(String subscriberEmail) {
        this.subscriberEmail = subscriberEmail;
    }

    public void setSubscription(SubscriptionBean subscription) {
        // The reference is kept, not copied, so later changes to the passed object show up here.
        this.subscription = subscription;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public static class SubscriptionBean {

        /**
         * These field names start with a capital letter, unlike the outer class's fields, and are
         * used as written in the getters and setters.
         */
        private CorpNewsBean CorpNews;
        private List<LocalNewsBean> LocalNews;

        public CorpNewsBean getCorpNews() {
            return CorpNews;
        }

        public List<LocalNewsBean> getLocalNews() {
            return LocalNews;
        }

        public void setCorpNews(CorpNewsBean CorpNews) {
            this.CorpNews = CorpNews;
        }

        /**
         * The list itself is stored, so adding to it afterwards changes this bean's contents.
         */
        public void setLocalNews(List<LocalNewsBean> LocalNews) {
            this.LocalNews = LocalNews;
        }

        public static class CorpNewsBean {

            /**
             * Several categories under one language, whereas each LocalNewsBean holds a single
             * category string.
             */
            private List<String> subscriptionCategory;
            private String subscriptionLanguage;

            public List<String> getSubscriptionCategory() {
                return subscriptionCategory;
            }

            public String getSubscriptionLanguage() {
                return subscriptionLanguage;
            }

            public void setSubscriptionCategory(List<String> subscriptionCategory) {
                this.subscriptionCategory = subscriptionCategory;
            }

            public void setSubscriptionLanguage(String subscriptionLanguage) {
                this.subscriptionLanguage = subscriptionLanguage;
            }
        }

        public static class LocalNewsBean {

            private String countryCode;
            private String subscriptionCategory;
            private String subscriptionLanguage;
            /**
             * Each element is one pair of TradeType and TradeValue strings; the list may be null
             * or empty.
             */
            private List<SubscriptionTradeBean> subscriptionTrade;

            public String getCountryCode() {
                return countryCode;
            }

            public String getSubscriptionCategory() {
                return subscriptionCategory;
            }

            public String getSubscriptionLanguage() {
                return subscriptionLanguage;
            }

            public List<SubscriptionTradeBean> getSubscriptionTrade() {
                return subscriptionTrade;
            }

            public void setCountryCode(String countryCode) {
                this.countryCode = countryCode;
            }

            public void setSubscriptionCategory(String subscriptionCategory) {
                this.subscriptionCategory = subscriptionCategory;
            }

            public void setSubscriptionLanguage(String subscriptionLanguage) {
                this.subscriptionLanguage = subscriptionLanguage;
            }

            public void setSubscriptionTrade(List<SubscriptionTradeBean> subscriptionTrade) {
                this.subscriptionTrade = subscriptionTrade;
            }

            public static class SubscriptionTradeBean {

                /**
                 * Capitalised like the fields of SubscriptionBean; both are free strings with no
                 * check on their values.
                 */
                private String TradeType;
                private String TradeValue;

                public String getTradeType() {
                    return TradeType;
                }

                public String getTradeValue() {
                    return TradeValue;
                }

                public void setTradeType(String TradeType) {
                    this.TradeType = TradeType;
                }

                public void setTradeValue(String TradeValue) {
                    this.TradeValue = TradeValue;
                }
            }
        }
    }
}

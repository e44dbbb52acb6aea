/*
 * Plain holder for one LocalNews string, built empty or with a value and read back through its
 * getter and setter.
 */
package com.cytevia.oocllite.model.db;

public class AddLocalJson {
    private String LocalNews;

    public AddLocalJson(String localNews) {
        LocalNews = localNews;
    }

    public AddLocalJson() {
    }

    public String getLocalNews() {
        return LocalNews;
    }

    public void setLocalNews(String localNews) {
        LocalNews = localNews;
    }
}

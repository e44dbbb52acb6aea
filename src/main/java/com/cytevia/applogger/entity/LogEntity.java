/*
 * Plain holder for one stored log row, built either with a known row id or, for a row not yet
 * stored, with a null id.
 */
package com.cytevia.applogger.entity;

/**
 * A row of the AppLog table (LogEntityDao): bUploaded is 0 while waiting, 1 while being sent,
 * 2 once uploaded.
 */
public class LogEntity {

    private Long id;
    private String content;
    /**
     * Boxed, so it can be null as well as 0, 1 or 2.
     */
    private Integer bUploaded;

    public LogEntity(Long id, String content, Integer bUploaded) {
        this.id = id;
        this.content = content;
        this.bUploaded = bUploaded;
    }

    /**
     * Used for a new row; the id stays null until setId or the store fills it.
     */
    public LogEntity(String content, Integer bUploaded) {
        this(null, content, bUploaded);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getBUploaded() {
        return bUploaded;
    }

    public void setBUploaded(Integer bUploaded) {
        this.bUploaded = bUploaded;
    }
}

/*
 * A plain Serializable description of a share with id, title, image, url, content and method_id;
 * unlike the response wrappers, it does not extend BaseEntity.
 */
package com.tordezo.http.entity;

import java.io.Serializable;

public class ShareEntity implements Serializable{

    public String id;
    public String title;
    public String image;
    public String url;
    public String content;
    public String method_id;

    /**
     * Quotes every field, so a null field prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "ShareEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", content='" + content + '\'' +
                ", method_id='" + method_id + '\'' +
                '}';
    }
}

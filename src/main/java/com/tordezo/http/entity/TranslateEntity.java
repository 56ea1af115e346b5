package com.tordezo.http.entity;

import java.util.List;

/**
 * A translation reply: the translated lines.
 */
public class TranslateEntity extends BaseEntity {
    public List<String> translation;

    public List<String> getTranslation() {
        return translation;
    }
}

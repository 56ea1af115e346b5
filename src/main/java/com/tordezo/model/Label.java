/*
 * Holds one text string that is set in the constructor and read back only through getText.
 */
package com.tordezo.model;

public class Label {
    private String text;

    public Label(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

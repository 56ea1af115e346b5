package com.tordezo.prepare.entity.xunfei;

import java.util.ArrayList;
import java.util.List;

/**
 * One evaluated sentence: its text and its words.
 */
public class XunFeiSentence {
    public String content;
    public List<XunFeiWord> words = new ArrayList<>();
}

package com.tordezo.prepare.entity.xunfei;

/**
 * One evaluated word and its score from 0 to 5.
 */
public class XunFeiWord {
    public String content;
    public float total_score;
}

package com.tordezo.prepare.entity.xunfei;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a read-aloud evaluation: the sentences that were read.
 */
public class XunFeiResult {
    public List<XunFeiSentence> sentences = new ArrayList<>();
}

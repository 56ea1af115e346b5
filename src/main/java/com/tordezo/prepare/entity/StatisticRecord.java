package com.tordezo.prepare.entity;

/**
 * A wrong answer given in the current lesson: the exercise and the answer text.
 */
public class StatisticRecord {
    public int exerciseId;
    public String answer;

    public StatisticRecord(int exerciseId, String answer) {
        this.exerciseId = exerciseId;
        this.answer = answer;
    }
}

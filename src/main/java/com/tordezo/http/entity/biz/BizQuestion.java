package com.tordezo.http.entity.biz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One quiz question. It is Serializable, so every field type must stay serializable too.
 */
public class BizQuestion implements Serializable {
    /**
     * show_time : 123
     * question : I don’t believe _____.
     * options : ["there life are on other planets","there are life on other planets","life are on other planets"]
     * answer : 0
     * go_back_time : 124
     */

    @SerializedName("show_time")
    public long showTime;
    /**
     * question and options have no annotation, so their JSON keys are the field names themselves.
     */
    public String question;
    public List<String> options;

    /**
     * The correct choice, counted from 1: the film screen takes 1 for the first option (A), 2 for
     * B and 3 for C.
     */
    @SerializedName("answer")
    public int answerIndex;

    @SerializedName("go_back_time")
    public long goBackTime;

    public int getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public long getGoBackTime() {
        return goBackTime;
    }

    public void setGoBackTime(long goBackTime) {
        this.goBackTime = goBackTime;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}

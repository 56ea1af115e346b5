/*
 * Holds one vocabulary word: the word, its word class, phonetic transcription, Chinese and English
 * meanings and the word's audio, plus an example with Chinese and English text, a separate example
 * sentence and that sentence's audio. Several JSON keys differ from the field names, so the
 * annotations decide where each value lands.
 */
package com.tordezo.http.entity.biz;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BizWord implements Serializable {

    /**
     * name : inch
     * property : v.
     * phonogram : [ɪntʃ] phonogram
     * sentence_cn : 食言
     * sentence_en : go back one's word
     * example_word : They went back on their word .
     * example_sound_url :
     * defi_cn : 一英寸 meaning cn
     * meaning_en :
     */

    /**
     * 单词
     */
    @SerializedName("name")
    public String word;
    /**
     * 词性
     */
    @SerializedName("property")
    public String wordClass;
    /**
     * [ɪntʃ] 音音标
     */
    public String phonogram;

    /**
     * 单词例句，中文
     */
    @SerializedName("sentence_cn")
    public String exampleCn;
    /**
     * 单词例句，英文
     */
    @SerializedName("sentence_en")
    public String exampleEn;
    /**
     * 例句配音
     */
    @SerializedName("example_sound_url")
    public String exampleSoundUrl;
    /**
     * 例句，英文
     */
    @SerializedName("example_word")
    public String exampleWord;

    /**
     * 一英寸 释义
     */
    @SerializedName("defi_cn")
    public String meaningCn;

    /**
     * Filled from meaning_en; the sample above shows this key arriving empty.
     */
    @SerializedName("meaning_en")
    public String meaningEn;
    /**
     * Filled from the audio key, which the sample above leaves out; it is kept apart from
     * exampleSoundUrl.
     */
    @SerializedName("audio")
    public String wordSoundUrl;

    public String getExampleCn() {
        return exampleCn;
    }

    public void setExampleCn(String exampleCn) {
        this.exampleCn = exampleCn;
    }

    public String getExampleEn() {
        return exampleEn;
    }

    public void setExampleEn(String exampleEn) {
        this.exampleEn = exampleEn;
    }

    public String getExampleWord() {
        return exampleWord;
    }

    public void setExampleWord(String exampleWord) {
        this.exampleWord = exampleWord;
    }

    public String getExampleSoundUrl() {
        return exampleSoundUrl;
    }

    public void setExampleSoundUrl(String exampleSoundUrl) {
        this.exampleSoundUrl = exampleSoundUrl;
    }

    /**
     * Returns the value read from defi_cn, not from a meaning_cn key.
     */
    public String getMeaningCn() {
        return meaningCn;
    }

    public void setMeaningCn(String meaningCn) {
        this.meaningCn = meaningCn;
    }

    public String getMeaningEn() {
        return meaningEn;
    }

    public void setMeaningEn(String meaningEn) {
        this.meaningEn = meaningEn;
    }

    public String getPhonogram() {
        return phonogram;
    }

    public void setPhonogram(String phonogram) {
        this.phonogram = phonogram;
    }

    /**
     * Returns the value read from the name key.
     */
    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Returns the value read from the property key, such as v. in the sample.
     */
    public String getWordClass() {
        return wordClass;
    }

    public void setWordClass(String wordClass) {
        this.wordClass = wordClass;
    }

    public String getWordSoundUrl() {
        return wordSoundUrl;
    }

    public void setWordSoundUrl(String wordSoundUrl) {
        this.wordSoundUrl = wordSoundUrl;
    }
}

package com.tordezo.prepare.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A lesson's explanation video: its file, screenshot, subtitles, intro, tip times and tips.
 */
public class TipVideo implements Serializable {
    public String path;
    public String screenshot;
    public String srtEnglish;
    public String srtBoth;
    public String introChinese;
    public String introEnglish;
    public int[] timestamps;
    public List<String> tips;
}

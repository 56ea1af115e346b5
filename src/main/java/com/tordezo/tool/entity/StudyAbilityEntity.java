/*
 * Response entity extending BaseEntity whose data holds two URL strings, studyAbilityUrl and
 * faqUrl.
 */
package com.tordezo.tool.entity;

import com.tordezo.http.entity.BaseEntity;

public class StudyAbilityEntity extends BaseEntity {

    public StudyAbilityUrls data;

    public static class StudyAbilityUrls {
        public String studyAbilityUrl;
        public String faqUrl;
    }
}

/*
 * Plain data holder carrying a tutor id, its new status code and a message, with a toString that
 * prints all three fields.
 */
package com.netease.nim.uikit.entities;

public class TutorStatusChangedEntity {
    public String tutorId;
    public int newStatus;
    public String msg;

    public TutorStatusChangedEntity(final String tutorId, final int newStatus, final String msg) {
        this.tutorId = tutorId;
        this.newStatus = newStatus;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "TutorStatusChangedEntity{" +
                "tutorId='" + tutorId + '\'' +
                ", newStatus=" + newStatus +
                ", msg='" + msg + '\'' +
                "}";
    }
}

/*
 * Wraps a list of leave balances, each with an id, a name, a remaining count kept as a string, and
 * a bound flag.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class LeaveRemainingNumEntity extends BaseEntity {
    public ArrayList<RemainingNumData> data;

    public static class RemainingNumData {
        public boolean isBounded;
        public String name;
        public String remainingNum;
        public String id;
    }
}

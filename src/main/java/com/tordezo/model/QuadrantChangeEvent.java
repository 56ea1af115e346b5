package com.tordezo.model;

/**
 * Posted by CircleMenuLayout when its items are turned into another quadrant (1 or 2).
 */
public class QuadrantChangeEvent {
    public int quadrant;

    public QuadrantChangeEvent(int quadrant) {
        this.quadrant = quadrant;
    }
}

/*
 * Wraps purchase instructions as a plain list of text lines.
 */
package com.tordezo.http.entity;

import java.util.ArrayList;

public class PurchaseInstructionsEntity extends BaseEntity {

    public ArrayList<String> data;

}

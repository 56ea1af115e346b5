/*
 * Holds a single TextBookDataEntity in its data field.
 */
package com.tordezo.http.entity;

public class CommonUseTextbookEntity extends BaseEntity{

	public TextBookDataEntity data;

}

/*
 * Empty model type with no fields or methods, so instances carry no state.
 */
package com.tordezo.model;

public class Joint {
}

/*
 * Empty class: it declares no fields, constructors or methods.
 */
package com.tordezo.business.common;

public class DubPreviewDestroyedEvent {
}

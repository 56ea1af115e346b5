/*
 * Declares a public class with an empty body: no fields, constructors or methods.
 */
package com.tordezo.http;

public class ApiConstants {
}

/*
 * Declares an empty utility class with no fields or methods.
 */
package com.ixleza.client.utils;

public class ConfigUtils {
}

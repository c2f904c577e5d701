/*
 * Declares an empty class with no fields or methods.
 */
package com.leaf.filemaster.notification;

public class NotifyUtils {
}

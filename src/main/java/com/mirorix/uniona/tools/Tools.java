/*
 * Declares an empty class with no members.
 */
package com.mirorix.uniona.tools;

public class Tools {
}

/*
 * Empty public class with no fields or methods of its own.
 */
package com.smart;

public class ParentPackage {
}

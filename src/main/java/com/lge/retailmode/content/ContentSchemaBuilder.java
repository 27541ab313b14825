/*
 * Empty class with no fields or methods and no behaviour.
 */
package com.lge.retailmode.content;

public class ContentSchemaBuilder {
}

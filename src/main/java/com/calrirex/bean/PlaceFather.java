/*
 * Empty class with no fields or methods; it carries only its type.
 */
package com.calrirex.bean;

public class PlaceFather {
}

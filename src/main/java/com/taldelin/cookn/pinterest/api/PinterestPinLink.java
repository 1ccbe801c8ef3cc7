/*
 * Empty class with no fields or methods beyond those of Object.
 */
package com.taldelin.cookn.pinterest.api;

public class PinterestPinLink {
}

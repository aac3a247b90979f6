/*
 * Empty subclass of AppUtils that adds no fields or methods.
 */
package ui.base;

import m3.AppUtils;

public class BaseSheet extends AppUtils {
}

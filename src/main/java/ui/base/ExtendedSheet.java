/*
 * Empty subclass of BaseSheet that inherits everything from it unchanged.
 */
package ui.base;

public class ExtendedSheet extends BaseSheet {
}

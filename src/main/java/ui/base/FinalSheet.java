/*
 * Empty subclass of ExtendedSheet that inherits everything from it unchanged.
 */
package ui.base;

public class FinalSheet extends ExtendedSheet {
}

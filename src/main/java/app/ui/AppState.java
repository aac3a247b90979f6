/*
 * Lists the states the main screen can be in, new file through closing.
 */
package app.ui;

public enum AppState {
   NEWFILE,
   UNAUTHORISED,
   AUTHORISED,
   RUNNING,
   LOCALDIALOG,
   LOCKED,
   SEARCH,
   CLOSING;
}

package ui.base;

import app.dialog.AppUtils;

/**
 * Declares no members; all behavior comes from AppUtils.
 */
public class BaseSheet extends AppUtils {
}

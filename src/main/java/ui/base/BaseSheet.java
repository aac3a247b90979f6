package ui.base;

import common.AppUtils;

/**
 * Declares no members; all behavior comes from AppUtils.
 */
public class BaseSheet extends AppUtils {
}

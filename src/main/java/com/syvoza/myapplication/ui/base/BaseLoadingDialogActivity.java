/*
 * An abstract activity that extends BaseTitleActivity and adds no members of its own.
 */
package com.syvoza.myapplication.ui.base;

public abstract class BaseLoadingDialogActivity extends BaseTitleActivity {
}

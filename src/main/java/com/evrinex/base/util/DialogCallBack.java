package com.evrinex.base.util;

/**
 * {@link IDialogCallBack} whose cancel does nothing unless overridden; only onSure must be
 * written.
 */
public abstract class DialogCallBack implements IDialogCallBack {

    @Override
    public abstract void onSure(String tag);

    @Override
    public void onCancel(String tag) {
    }
}

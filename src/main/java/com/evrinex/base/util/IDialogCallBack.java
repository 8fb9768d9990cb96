package com.evrinex.base.util;

/**
 * Button callbacks of {@link AlertDialogHelper}'s dialogs; both receive the dialog's tag.
 */
public interface IDialogCallBack {

    void onSure(String tag);

    void onCancel(String tag);
}

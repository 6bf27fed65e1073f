package com.veltevio.flplatform.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogUtil {

    /**
     * Asks whether to leave the game: exitListener is on the exit button, otherListener on the
     * button that stays in the game, cancelListener runs when the dialog is cancelled.
     */
    public static void popExitGame(Activity activity, DialogInterface.OnClickListener exitListener,
                                   DialogInterface.OnCancelListener cancelListener,
                                   DialogInterface.OnClickListener otherListener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", exitListener)
                .setNegativeButton("取消", otherListener)
                .setOnCancelListener(cancelListener)
                .show();
    }
}

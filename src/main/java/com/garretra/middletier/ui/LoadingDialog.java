/*
 * Shows a spinner dialog that cannot be cancelled while it polls a DoneChecker until the checker
 * reports done or a timeout passes. show starts a Timer whose task posts a message every 80 ms to
 * the Handler, so each check runs on the thread that created this object rather than on the timer
 * thread. When the work is done the handler calls onDone and dismisses the dialog. On timeout it
 * stops polling, hides the spinner and calls onTimeout. setDoneChecker and setCallback must both
 * be called before show, because the handler uses them without null checks.
 */
package com.garretra.middletier.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layout;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog {
    protected Dialog dialog;
    private ImageView spinner;
    private Context context;
    private TextView statusText;
    private Button cancelButton;
    private int timeoutSeconds = 60;
    private Timer timer;
    private boolean running = false;
    private DoneChecker doneChecker;
    private long startTime;
    private LoadingCallback callback;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Ticks queued before the timer was cancelled find running false and do nothing.
            if (!running) {
                return;
            }
            if (doneChecker.isDone()) {
                // running stays true until dismiss below clears it, and dismiss cancels the timer
                // again; Timer.cancel has no effect on repeat calls.
                timer.cancel();
                callback.onDone();
                dismiss();
            } else {
                // Integer division truncates. With timeoutSeconds 60, an elapsed time of 60.9 s
                // gives 60, which is not greater than 60, so onTimeout fires only after 61 full
                // seconds.
                long elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000);
                if (elapsedSeconds > timeoutSeconds) {
                    timer.cancel();
                    // After a timeout the dialog stays shown with only the spinner hidden, and a
                    // later dismiss skips the timer cancel because running is already false.
                    running = false;
                    spinner.setVisibility(View.GONE);
                    callback.onTimeout();
                }
            }
        }
    };

    public LoadingDialog(Context context) {
        this.context = context;

    }

    private Dialog createDialog(String message, View.OnClickListener onClickEvent) {
        Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(Layout.gps_load_view, null);

        statusText = (TextView) view.findViewById(Ids.textViewStatus);
        statusText.setText(message);

        spinner = (ImageView) view.findViewById(Ids.imageView1);
        spinner.setImageBitmap(null);
        spinner.setImageDrawable(context.getResources().getDrawable(Drawables.loading_animation));
        // Posting to the view's queue calls start only after the view has been attached to the
        // window.
        final AnimationDrawable animation = (AnimationDrawable) spinner.getDrawable();

        spinner.post(new Runnable() {
            @Override
            public void run() {
                if (animation != null) {
                    animation.start();
                }
            }
        });

        cancelButton = (Button) view.findViewById(Ids.buttonCancel);

        customDialog.setContentView(view);
        // Because the dialog is not cancellable, only the cancel button's listener, dismiss, or a
        // done result closes it.
        customDialog.setCancelable(false);
        cancelButton.setOnClickListener(onClickEvent);

        return customDialog;
    }

    public void setDoneChecker(DoneChecker checker) {
        this.doneChecker = checker;
    }

    public void setCallback(LoadingCallback callback) {
        this.callback = callback;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void show(String message, View.OnClickListener onClickEvent) {

        // startTime is taken before the timer starts, so the first tick, at delay 0, measures from
        // this point.
        startTime = System.currentTimeMillis();
        timer = new Timer();
        // With a delay of 0 and a period of 80 ms, the first check is queued at once and about 12
        // follow each second.
        timer.scheduleAtFixedRate(new PollTask(), 0, 80);
        running = true;

        this.dialog = createDialog(message, onClickEvent);
        this.dialog.show();
    }

    public void dismiss() {
        if (this.dialog != null) {
            if (running) {
                timer.cancel();
                running = false;
            }

            // Any exception from Dialog.dismiss is caught, so this method does not throw from
            // here.
            try {
                this.dialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }


    private class PollTask extends TimerTask {
        @Override
        public void run() {
            // Message.obtain reuses pooled messages, and sending through the handler moves the
            // check off the timer thread.
            Message msg = Message.obtain(handler);
            handler.sendMessage(msg);
        }
    }
}

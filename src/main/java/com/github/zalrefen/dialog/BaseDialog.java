/*
 * Wraps an Android Dialog built around a given or inflated view, offers chainable window and
 * behaviour setters, and sends each dialog lifecycle event to overridable hooks and registered
 * observers. The private MyDialog subclass catches platform callbacks and listener events and
 * forwards them to one anonymous DialogEventObserver made in the constructor. That forwarder calls
 * the matching BaseDialog hook first, then each non-null registered observer in registration
 * order. The observer list is guarded by its own lock and is emptied after dismissal unless
 * disableDestroyOnDismiss was called. show, cancel and dismiss act only while the owner activity
 * exists and is neither finishing nor destroyed.
 */
package com.github.zalrefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * T is the concrete subclass, so each setter's (T) this cast lets a chain of calls keep returning
 * that subclass, as DefaultAlertDialog does by extending BaseDialog<DefaultAlertDialog>.
 */
public class BaseDialog<T extends BaseDialog> {
    /**
     * Registered observers, guarded by synchronizing on the list itself; it can hold one null
     * entry, since the identity check in addObserver lets a single null in, and snapshotObservers
     * prunes it.
     */
    private final List<DialogEventObserver> observers = new ArrayList<>();
    /**
     * True by default: after the dismiss event is delivered, all observers are removed, so a
     * dialog shown again starts with none.
     */
    private boolean destroyOnDismiss = true;
    /**
     * contentView, dialog and window are the content view, the platform dialog and its window;
     * subclasses use them directly.
     */
    protected View contentView;
    protected Dialog dialog;
    protected Window window;

    public BaseDialog(@NonNull Activity activity, @LayoutRes int layout) {
        // Theme 0 lets Dialog pick the default dialog theme from the activity.
        this(activity, layout, 0);
    }

    public BaseDialog(@NonNull Activity activity, @LayoutRes int layout, @StyleRes int theme) {
        // Inflates with no parent, so layout params on the layout's root element are not applied.
        this(activity, View.inflate(activity, layout, null), theme);
    }

    public BaseDialog(@NonNull Activity activity, @NonNull View view) {
        this(activity, view, 0);
    }

    public BaseDialog(@NonNull Activity activity, @NonNull View view, @StyleRes int theme) {
        contentView = view;
        // One forwarder serves all events: each method runs this class's hook, then loops over a
        // snapshot of observers, so an observer may add or remove observers, itself included,
        // during the callback without breaking the loop.
        dialog = new MyDialog(this, new DialogEventObserver() {
            @Override
            public void onBackPressed() {
                BaseDialog.this.onBackPressed();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onBackPressed();
                }
            }

            @Override
            public void onAttachedToWindow() {
                BaseDialog.this.onAttached();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onAttachedToWindow();
                }
            }

            @Override
            public void onCancel() {
                BaseDialog.this.onCancel();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onCancel();
                }
            }

            @Override
            public void onContentChanged() {
                BaseDialog.this.onContentChanged();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onContentChanged();
                }
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                BaseDialog.this.onCreate(savedInstanceState);
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onCreate(savedInstanceState);
                }
            }

            @Override
            public void onDetachedFromWindow() {
                BaseDialog.this.onDetached();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onDetachedFromWindow();
                }
            }

            @Override
            public void onDismiss() {
                BaseDialog.this.onDismiss();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onDismiss();
                }
                // Clearing after the loop means every observer still receives this dismiss before
                // being dropped.
                if (destroyOnDismiss) {
                    clearObservers();
                }
            }

            @Override
            public void onShow() {
                BaseDialog.this.onShow();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onShow();
                }
            }

            @Override
            public void onStart() {
                BaseDialog.this.onStart();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onStart();
                }
            }

            @Override
            public void onStop() {
                BaseDialog.this.onStop();
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onStop();
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                BaseDialog.this.onWindowFocusChanged(hasFocus);
                for (DialogEventObserver observer : snapshotObservers()) {
                    observer.onWindowFocusChanged(hasFocus);
                }
            }
        }, activity, theme);
        // Recorded so isOwnerAlive can gate show, cancel and dismiss on this activity's state.
        dialog.setOwnerActivity(activity);

        window = dialog.getWindow();
        // Must come before setContentView below, because the platform rejects feature requests
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Zero decor padding and a transparent window background leave the content view's own
        // background and shape as the only visible frame.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
    }

    // Copies the registered observers, dropping null entries on the way.
    private List<DialogEventObserver> snapshotObservers() {
        // The copy is made under the lock so it is consistent with concurrent add and remove;
        // callers then run callbacks on the copy outside the lock. Null entries are removed from
        // the live list, not just skipped.
        synchronized (observers) {
            List<DialogEventObserver> list = new ArrayList<>();
            Iterator<DialogEventObserver> iterator = observers.iterator();
            while (iterator.hasNext()) {
                DialogEventObserver observer = iterator.next();
                if (observer == null) {
                    iterator.remove();
                } else {
                    list.add(observer);
                }
            }
            return list;
        }
    }

    /**
     * Returns false when there is no owner activity or it is destroyed or finishing; any of these
     * makes show, cancel and dismiss do nothing.
     */
    private boolean isOwnerAlive() {
        Activity activity = dialog.getOwnerActivity();
        return activity != null
                && !activity.isDestroyed()
                && !activity.isFinishing();
    }

    /**
     * Hooks below are empty defaults for subclasses; each runs before the observers for the same
     * event.
     */
    public void onAttached() {
    }

    public void onBackPressed() {
    }

    public void onCancel() {
    }

    public void onContentChanged() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDetached() {
    }

    public void onDismiss() {
    }

    /**
     * Key hooks return true to consume the key; false lets the platform Dialog handle it as usual.
     */
    protected boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    protected boolean onKeyLongPress(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    protected boolean onKeyMultiple(int keyCode, int repeatCount, @NonNull KeyEvent event) {
        return false;
    }

    protected boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        return false;
    }

    public void onShow() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The identity check keeps each instance registered at most once; two equal but distinct
     * objects are both kept.
     */
    public void addObserver(DialogEventObserver observer) {
        synchronized (observers) {
            for (DialogEventObserver registered : observers) {
                if (registered == observer) {
                    return;
                }
            }
            observers.add(observer);
        }
    }

    public T setWindowAnimations(@StyleRes int resId) {
        window.setWindowAnimations(resId);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public T setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return (T) this;
    }

    public T setDimAmount(float amount) {
        window.setDimAmount(amount);
        return (T) this;
    }

    public T setGravity(int gravity) {
        window.setGravity(gravity);
        return (T) this;
    }

    /**
     * x and y are offsets in the window layout params, read relative to the gravity set with
     * setGravity.
     */
    public T setPosition(int x, int y) {
        // The params are fetched, changed and written back because changes only reach the window
        // through setAttributes.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = x;
        layoutParams.y = y;
        window.setAttributes(layoutParams);
        return (T) this;
    }

    public T setPadding(int left, int top, int right, int bottom) {
        window.getDecorView().setPadding(left, top, right, bottom);
        return (T) this;
    }

    /**
     * Rotates only the content view; the window keeps its own size and position.
     */
    public T setRotation(float rotation) {
        contentView.setRotation(rotation);
        return (T) this;
    }

    /**
     * Values are pixels or LayoutParams constants, such as -2 for WRAP_CONTENT.
     */
    public T setSize(int width, int height) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        return (T) this;
    }

    public T setWindowType(int windowType) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.type = windowType;
        window.setAttributes(layoutParams);
        return (T) this;
    }

    @CallSuper
    public T show() {
        // Skipped when the owner is gone or the dialog is already showing, so repeated calls do
        // not show it twice.
        if (isOwnerAlive() && !dialog.isShowing()) {
            // Off the main thread the show is deferred through contentView.post; the alive and
            // showing checks were made at call time, not when the posted task runs.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                dialog.show();
            } else {
                contentView.post(() -> dialog.show());
            }
        }
        return (T) this;
    }

    public void clearObservers() {
        synchronized (observers) {
            observers.clear();
        }
    }

    /**
     * Removes only the first entry identical to observer; an unknown or already removed observer
     * leaves the list unchanged.
     */
    public void removeObserver(DialogEventObserver observer) {
        synchronized (observers) {
            Iterator<DialogEventObserver> iterator = observers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == observer) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    @CallSuper
    public void cancel() {
        // Unlike show there is no isShowing check; only the owner's state gates the call.
        if (isOwnerAlive()) {
            dialog.cancel();
        }
    }

    /**
     * Keeps observers across dismissals; nothing in this class turns clearing back on.
     */
    public void disableDestroyOnDismiss() {
        destroyOnDismiss = false;
    }

    @CallSuper
    public void dismiss() {
        if (isOwnerAlive()) {
            dialog.dismiss();
        }
    }

    public Activity getOwnerActivity() {
        return dialog.getOwnerActivity();
    }

    public WindowManager.LayoutParams getWindowAttributes() {
        return window.getAttributes();
    }

    public Context getContext() {
        return dialog.getContext();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Platform Dialog subclass that reports its lifecycle into the single forwarder; owner is used
     * only for key events, which need a boolean result the observer interface lacks.
     */
    private static class MyDialog extends Dialog {
        private final DialogEventObserver observer;
        private final BaseDialog<?> owner;

        MyDialog(BaseDialog<?> owner, DialogEventObserver observer, @NonNull Context context, int theme) {
            super(context, theme);
            this.observer = observer;
            this.owner = owner;
            // Cancel, dismiss and show arrive through listeners rather than overrides; replacing
            // these listeners on dialog would cut off the matching BaseDialog hooks and observers.
            setOnCancelListener(dialog -> observer.onCancel());
            setOnDismissListener(dialog -> observer.onDismiss());
            setOnShowListener(dialog -> observer.onShow());
        }

        @Override
        public void onAttachedToWindow() {
            observer.onAttachedToWindow();
        }

        @Override
        public void onBackPressed() {
            // The platform handles back first, then the event is reported.
            super.onBackPressed();
            observer.onBackPressed();
        }

        @Override
        public void onContentChanged() {
            observer.onContentChanged();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            observer.onCreate(savedInstanceState);
        }

        @Override
        public void onDetachedFromWindow() {
            observer.onDetachedFromWindow();
        }

        @Override
        public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
            // Short-circuit: if the owner's hook returns true, the platform handler is not called.
            return owner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyLongPress(int keyCode, @NonNull KeyEvent event) {
            return owner.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, @NonNull KeyEvent event) {
            return owner.onKeyMultiple(keyCode, repeatCount, event)
                    || super.onKeyMultiple(keyCode, repeatCount, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
            return owner.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }

        @Override
        protected void onStart() {
            // Platform start and stop work runs before the event is reported.
            super.onStart();
            observer.onStart();
        }

        @Override
        protected void onStop() {
            super.onStop();
            observer.onStop();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            observer.onWindowFocusChanged(hasFocus);
        }
    }
}

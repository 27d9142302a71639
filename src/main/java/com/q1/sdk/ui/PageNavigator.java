/*
 * Keeps a stack of pages in a LinkedList and shows only the top page, in a single MainDialog. show
 * pushes and displays. closePage pops, then either displays the new top or, when the stack is
 * empty, closes everything. Each display dismisses the old dialog and builds a new one, so the
 * page's views are rebuilt and its onViewCreated runs again. A separate loading dialog covers the
 * page while requests run, and closeAll removes it together with the stack.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Dialog;

import com.q1.sdk.internal.AppInfo;
import com.q1.sdk.internal.CallbackHolder;
import com.q1.sdk.internal.Q1SdkManager;
import com.q1.sdk.internal.ResourceUtil;
import com.q1.sdk.internal.SdkUtils;
import com.q1.sdk.internal.task.DefaultHandler;

import java.util.LinkedList;

/**
 * Shows the SDK's pages, one at a time in one MainDialog, and keeps the pages behind the current
 * one for back. Called on the main thread, except execute.
 */
public class PageNavigator {
    /**
     * Used as a stack: push and peek both work on the head, so the head is the page on screen.
     */
    private static final LinkedList<DialogPage> pages = new LinkedList<DialogPage>();
    /**
     * The only page dialog; null when nothing is shown.
     */
    private static MainDialog dialog;
    /**
     * At most one loading dialog at a time; null when it is hidden.
     */
    private static Dialog loading;

    private static Activity activity() {
        return Q1SdkManager.getInstance().getActivity();
    }

    static void show(DialogPage page) {
        // Pushed before display, so currentPage already returns the new page while its views are
        // being bound.
        pages.push(page);
        display(page);
    }

    private static void display(DialogPage page) {
        if (dialog != null) {
            // The old window is dismissed, not reused; a page behind keeps its object and fields,
            // but gets new views when it is shown again.
            dialog.dismiss();
        }
        dialog = new MainDialog(activity());
        // A new handler for each display, so host always wraps the dialog that is now on screen.
        page.host = new DefaultHandler(dialog);
        // Taken from the page, so the back key cannot cancel pages such as AutoLoginPage.
        dialog.setCancelable(page.isCancelable());
        dialog.showPage(page);
        dialog.show();
    }

    static DialogPage currentPage() {
        return pages.peek();
    }

    public static void closePage() {
        // poll on an empty stack returns null rather than throwing, so closing with no pages falls
        // through to closeAll.
        pages.poll();
        if (pages.isEmpty()) {
            closeAll();
        } else {
            display(pages.peek());
        }
    }

    /**
     * Back and close do the same thing here: one page is popped.
     */
    public static void goBack() {
        closePage();
    }

    public static void closeAll() {
        // Loading is removed first, so no spinner is left over a dismissed page.
        hideLoading();
        pages.clear();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the loading view over a page's dialog while its request runs; called off the main
     * thread.
     */
    public static void showLoading(final DefaultHandler handler) {
        // A handler without a dialog gets no loading view.
        if (handler.getDialog() == null) {
            return;
        }
        handler.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, so a page dismissed by then gets no spinner, and
                // a second call keeps the first spinner.
                if (loading == null && handler.getDialog().isShowing()) {
                    loading = new Dialog(activity());
                    loading.setContentView(ResourceUtil.getLayout("q1_loading"));
                    loading.setCancelable(false);
                    loading.show();
                }
            }
        });
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public static void showLogin() {
        showLoginPage(true);
    }

    public static void showLoginPage(boolean quickStart) {
        show(new LoginPage(quickStart));
    }

    public static void showAutoLogin() {
        show(new AutoLoginPage());
    }

    public static void showPhoneConfirm(String phone, boolean bindMode) {
        show(new RegisterPhoneConfirmPage(phone, bindMode));
    }

    public static void showPhoneLogin(String phone, boolean bindMode) {
        show(new NoRegisterPage(phone, bindMode));
    }

    /**
     * Signs in with the phone and the code that was checked, for the login callback in progress.
     */
    public static void loginWithCode(String phone, String code, int bind, boolean bindMode) {
        Q1SdkManager.getInstance().loginWithCode(phone, code, bind, CallbackHolder.getInstance().getLoginCallback());
    }

    public static void showCaptchaError() {
        show(new NoFindPwdPage(activity().getString(ResourceUtil.getString("Q1_Resp_ForgetCheckCode_2"))));
    }

    public static void showAccountNotExist() {
        show(new NoFindPwdPage(null));
    }

    public static void showPay(int payType, int roleId, String serverOrderNo, int goodsPrice, String goodsName, String goodsId, String extra) {
        show(new PayCenterPage(SdkUtils.parseIntOrZero(AppInfo.getAppId()), true, payType, roleId, serverOrderNo,
                goodsPrice, goodsName, goodsId, extra));
    }

    public static void showUserCenter() {
        show(new UserCenterPage());
    }

    /**
     * Shows the user center again, so that it reads the saved account anew.
     */
    public static void refreshAccountView() {
        // Only the user center is redrawn; on any other page this call does nothing.
        if (currentPage() instanceof UserCenterPage) {
            // display without push leaves the stack unchanged; the same page just gets new views
            // and reads its state again.
            display(currentPage());
        }
    }

    public static void showIdAuth(boolean cancelable) {
        show(new IdAuthPage(cancelable));
    }

    public static void openPage(String url) {
        show(new WebPage(url));
    }
}

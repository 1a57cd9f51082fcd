package app.reader;

import android.util.Pair;
import android.view.View;

import java.util.ArrayList;

/**
 * Submit buttons of the account forms: mode 0 password reset, 1 sign-up, 2 sign-in. The request
 * runs on the fragment's backgroundTasks, and the matching AuthPollTask waits for its reply.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final AccountFragment fragment;
    public final int mode;

    public ButtonClickListener(AccountFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        AccountFragment fragment = this.fragment;
        // validateInputs returns true when a field failed; its error is shown on that field.
        if (fragment.validateInputs()) {
            return;
        }
        // The first pair names the endpoint under AccountFragment.apiHostname.
        ArrayList args = new ArrayList();
        Runnable poll;
        switch (this.mode) {
            case 0:
                args.add(new Pair("action", "account/reset"));
                poll = fragment.forgotPasswordCallback;
                break;
            case 1:
                args.add(new Pair("action", "account/register"));
                args.add(new Pair("name", fragment.nameInput.getText().toString()));
                poll = fragment.signupCallback;
                break;
            default:
                args.add(new Pair("action", "account/login"));
                poll = fragment.loginCallback;
                break;
        }
        args.add(new Pair("email", fragment.emailInput.getText().toString()));
        if (fragment.passwordInput != null) {
            args.add(new Pair("password", fragment.passwordInput.getText().toString()));
        }
        // The poll reads status_code, so the previous reply must not be seen as this one's.
        AccountFragment.responseValues.clear();
        view.setEnabled(false);
        fragment.loadingDialog.show();
        fragment.backgroundTasks.args = args;
        fragment.backgroundTasks.n0();
        fragment.handler.postDelayed(poll, 3000);
    }
}

/*
 * Swaps the account form shown inside an AccountFragment when a view is clicked. onClick first
 * records the target screen name in the fragment's currentScreen field. It then asks the fragment
 * to build the matching view, using the inflater and container captured at construction, and
 * places that view in the binding's root layout through ViewHelper.replaceContent.
 */
package app.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.FormBinding;
import viewutil.ViewHelper;

/**
 * Mode 0 shows the signup form, mode 1 the forgot-password form; any other mode shows the login form.
 */
public final class AccountClickListener implements View.OnClickListener {
	/**
	 * Fixed for the life of the listener; any value other than 0 or 1, e.g. 2 or -1, falls to the
	 * login branch.
	 */
	public final int mode;
	public final AccountFragment fragment;
	public final FormBinding binding;
	public final LayoutInflater inflater;
	public final ViewGroup container;

	public AccountClickListener(AccountFragment accountFragment, FormBinding formBinding, LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
		this.mode = i;
		this.fragment = accountFragment;
		this.binding = formBinding;
		this.inflater = layoutInflater;
		this.container = viewGroup;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0 : {
				AccountFragment accountFragment = this.fragment;
				// The screen name is stored before the new view is built and placed, so it names
				// the form this click puts on screen.
				accountFragment.currentScreen = "REGISTER";
				ViewHelper.replaceContent(this.binding.rootLayout, accountFragment.createSignupView(this.inflater, this.container));
				return;
			}
			case 1 : {
				AccountFragment accountFragment = this.fragment;
				accountFragment.currentScreen = "PWFORGOT";
				ViewHelper.replaceContent(this.binding.rootLayout, accountFragment.createForgotPasswordView(this.inflater, this.container));
				return;
			}
			default : {
				AccountFragment accountFragment = this.fragment;
				accountFragment.currentScreen = "LOGIN";
				ViewHelper.replaceContent(this.binding.rootLayout, accountFragment.createLoginView(this.inflater, this.container));
				return;
			}
		}
	}
}

/*
 * Polls for the result of a login, sign-up or password-reset request by reading the static
 * AccountFragment.responseValues map, where the presence of a status_code key marks that a reply
 * has arrived. Each run counts one attempt. With no reply it re-posts the screen's matching
 * callback three seconds later, and at attempts 2 and 4 it changes the loading text. On the run
 * that sees attempt 6 it writes a 405/server_unavailable status itself and reports failure. Once a
 * reply is seen it resets the counter and updates the screen's inputs, loading dialog and error
 * window for the chosen flow.
 */
package app.reader;

import android.os.Handler;
import android.view.View;

import org.zendalin.blb.R;

/** Asynchronous authentication service connection checker.
 *
 */
public final class AuthPollTask implements Runnable {

	/** Implementation selector: 0 login, 1 sign-up, anything else password reset.
	 *
	 */
	public final int mode;

	/** Parent account screen.
	 *
	 */
	public final AccountFragment screen;

	/** Number of attempts.
	 *
	 */
	public final int[] attempts;

	/** Constructor for the login, sign-up or password-reset polling task.
	 *
	 * @param accountFragment Parent Account menu
	 * @param type Implementation selector
	 */
	public AuthPollTask(final AccountFragment accountFragment, final int type) {
    	this.mode = type;
		this.screen = accountFragment;
		// A one-element array gives the final field a mutable counter that lasts across runs of
		// the same task. It is reset to 0 whenever a reply or a time-out ends a round.
		this.attempts = new int[]{0};
	}

	/** Complex authentication service connection checker.
	 *
	 */
	@Override
	public final void run() {
    	// Mode 2 and any unknown mode share the password-reset branch; mode 1 is sign-up and mode
    	// 0 is login.
    	switch (this.mode) {
			case 2:
			default: {
				// Post-increment means the value compared is the count before this run, so the
				// first run sees 0. Attempts 2 and 4 only change the text and still fall through
				// to the reply check below.
				final int attempt = this.attempts[0]++;
				if (attempt == 2) {
					screen.loadingText.setText(screen.getString(R.string.stillAuthenticating));
				} else if (attempt == 4) {
					screen.loadingText.setText(screen.getString(R.string.giveUpAuthenticating));
				} else if (attempt == 6) {
					this.attempts[0] = 0;
					AccountFragment.responseValues.put("status_code", "405");
					AccountFragment.responseValues.put("status_msg", "server_unavailable");
					AccountFragment.showForgotPasswordError(screen);
					return;
				}

				// The reply check depends only on the key being present. The status is then
				// compared with the string "200", so a missing or non-200 value takes the error
				// path.
				if (AccountFragment.responseValues.containsKey("status_code")) {
					this.attempts[0] = 0;
					final String statusCode = (String) AccountFragment.responseValues.get("status_code");
					if ("200".equals(statusCode)) {
						screen.forgotPasswordButton.setEnabled(true);
						screen.emailInput.setText("");
						screen.loadingDialog.dismiss();
						screen.errorWindow.setText(R.string.password_request_sent);
						screen.errorWindow.setVisibility(View.VISIBLE);
						// On success EmptyTextRunnable with selector 2 is scheduled 60000 ms (one
						// minute) later on a new Handler, which needs a Looper on the calling
						// thread.
						new Handler().postDelayed(new EmptyTextRunnable(screen, 2), 60000);
					} else {
						AccountFragment.showForgotPasswordError(screen);
					}
				} else {
					// No reply yet, so the next poll is left to the screen's forgot-password
					// callback, posted 3000 ms ahead on the screen's handler.
					screen.handler.postDelayed(screen.forgotPasswordCallback, 3000);
				}
				break;
			}
			case 1: {
				final int attempt = this.attempts[0]++;
				if (attempt == 2) {
					screen.loadingText.setText(screen.getString(R.string.stillAuthenticating));
				} else if (attempt == 4) {
					screen.loadingText.setText(screen.getString(R.string.giveUpAuthenticating));
				} else if (attempt == 6) {
					this.attempts[0] = 0;
					AccountFragment.responseValues.put("status_code", "405");
					AccountFragment.responseValues.put("status_msg", "server_unavailable");
					// The sign-up form reports the time-out as any refused sign-up.
					this.run();
					return;
				}
				if (AccountFragment.responseValues.containsKey("status_code")) {
					this.attempts[0] = 0;
					final String statusCode = (String) AccountFragment.responseValues.get("status_code");
					if ("200".equals(statusCode)) {
						screen.signupButton.setEnabled(true);

						screen.nameInput.setText("");
						screen.emailInput.setText("");
						screen.passwordInput.setText("");
						screen.rePasswordInput.setText("");

						screen.loadingDialog.dismiss();
						screen.errorWindow.setText(R.string.registration_request_sent);
						screen.errorWindow.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new EmptyTextRunnable(screen, 1), 60000);
					} else {
						// On refusal only the two password fields are cleared; the name and email
						// are kept so they can be corrected.
						screen.signupButton.setEnabled(true);
						screen.passwordInput.setText("");
						screen.rePasswordInput.setText("");
						screen.loadingDialog.dismiss();

						// Map the server's status message to a user-facing message
						final String str = (String) AccountFragment.responseValues.get("status_msg");
						int resource;
						// A switch on a String throws NullPointerException if the reply carries
						// status_code without status_msg; any unlisted message falls to
						// unknownError.
						switch (str) {
							case "invalid_name_response":
								resource = R.string.invalid_name_response;
								break;
							case "missing_station_id":
								resource = R.string.missing_station_id;
								break;
							case "invalid_secret_response":
								resource = R.string.invalid_secret_response;
								break;
							case "server_unavailable":
								resource = R.string.server_unavailable;
								break;
							case "invalid_fields_response":
								resource = R.string.invalid_fields_response;
								break;
							case "duplicate_email_response":
								resource = R.string.duplicate_email_response;
								break;
							case "bad_request":
								resource = R.string.bad_request;
								break;
							case "invalid_email_response":
								resource = R.string.invalid_email_response;
								break;
							case "invalid_request":
								resource = R.string.invalid_request;
								break;
							default:
								resource = R.string.unknownError;
								break;
						}

						screen.errorWindow.setText(resource);
						screen.errorWindow.setVisibility(View.VISIBLE);
						// Failure schedules selector 4 instead of 1, after the same one-minute
						// delay.
						new Handler().postDelayed(new EmptyTextRunnable(screen, 4), 60000);
					}
				} else {
					screen.handler.postDelayed(screen.signupCallback, 3000);
				}
				break;
			}
			case 0: {
				final int attempt = this.attempts[0]++;
				if (attempt == 2) {
					screen.loadingText.setText(screen.getString(R.string.stillAuthenticating));
				} else if (attempt == 4) {
					screen.loadingText.setText(screen.getString(R.string.giveUpAuthenticating));
				} else if (attempt == 6) {
					this.attempts[0] = 0;
					AccountFragment.responseValues.put("status_code", "405");
					AccountFragment.responseValues.put("status_msg", "server_unavailable");
					AccountFragment.showLoginError(screen);
					return;
				}
				if (AccountFragment.responseValues.containsKey("status_code")) {
					this.attempts[0] = 0;
					final String statusCode = (String) AccountFragment.responseValues.get("status_code");
					if ("200".equals(statusCode)) {
						screen.loginButton.setEnabled(true);
						screen.loadingDialog.dismiss();

						// Each session value is replaced only if the reply contains it. Otherwise
						// the screen's previous value is kept and is still written to sessionStore
						// below.
						if (AccountFragment.responseValues.containsKey("access_token")) {
							screen.accessToken = (String) AccountFragment.responseValues.get("access_token");
						}
						if (AccountFragment.responseValues.containsKey("session_id")) {
							screen.sessionId = (String) AccountFragment.responseValues.get("session_id");
						}
						if (AccountFragment.responseValues.containsKey("device_name")) {
							screen.deviceName = (String) AccountFragment.responseValues.get("device_name");
						}

						// The static loggedIn flag is set before persisting, so LOGGED_IN is
						// stored as true together with the three session strings.
						AccountFragment.loggedIn = true;
						screen.sessionStore.putString("ACCESS_TOKEN", screen.accessToken);
						screen.sessionStore.putString("SESSION_ID", screen.sessionId);
						screen.sessionStore.putString("DEVICE_NAME", screen.deviceName);
						screen.sessionStore.putBoolean("LOGGED_IN", AccountFragment.loggedIn);
					} else {
						AccountFragment.showLoginError(screen);
					}
				} else {
					screen.handler.postDelayed(screen.loginCallback, 3000);
				}
			}
		}

	}

}

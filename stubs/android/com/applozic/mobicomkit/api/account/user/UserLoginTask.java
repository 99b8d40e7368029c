/*
 * Stand-in for the Applozic chat SDK (chat service): registers the chat user on the device (kept in
 * SharedPreferences, there being no chat server here) and reports onSuccess on the main thread.
 */
package com.applozic.mobicomkit.api.account.user;

import android.content.Context;
import android.os.AsyncTask;

import com.applozic.mobicomkit.api.account.register.RegistrationResponse;

public class UserLoginTask extends AsyncTask<Void, Void, Void> {

	public interface TaskListener {
		void onSuccess(RegistrationResponse registrationResponse, Context context);

		void onFailure(RegistrationResponse registrationResponse, Exception exception);
	}

	private final User user;
	private final TaskListener taskListener;
	private final Context context;

	public UserLoginTask(User user, TaskListener listener, Context context) {
		this.user = user;
		this.taskListener = listener;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		new UserClientService(context).register(user);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Always reports success. The SDK's task calls onFailure when registration fails.
		taskListener.onSuccess(new RegistrationResponse(), context);
	}
}

/*
 * Routes avatar taps in a chat. If the sender matches the user's selected tutor, the
 * exclusive-tutor screen opens; otherwise, a tutor user is taken to the sender's student card.
 * Long clicks do nothing.
 */
package com.tordezo.tool.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tordezo.tool.activity.MyExclusiveTutorActivity;
import com.tordezo.tool.activity.StudentsDataCardActivity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.netease.nim.uikit.NimKit;
import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TutorSessionEventListener implements SessionEventListener {
	@Override
	public void onAvatarClicked(Context context, IMMessage message) {
		String selectedTutorId = UserProfileManger.getInstance(context).getTutorID();
		// Nothing happens without a message or a stored tutor id.
		if (message == null || TextUtils.isEmpty(selectedTutorId)) {
			return;
		}
		// A match on the whole trailing number of the sender's NIM account: "u123" matches tutor id "123", "u1123" does not.
		String fromAccount = message.getFromAccount();
		// The length check must come first: when the whole account equals the tutor id, there is
		// no preceding character to inspect.
		if (fromAccount.endsWith(selectedTutorId) && (fromAccount.length() == selectedTutorId.length()
				|| !Character.isDigit(fromAccount.charAt(fromAccount.length() - selectedTutorId.length() - 1)))) {
			Intent intentMyExclusiveTutor = new Intent(context, MyExclusiveTutorActivity.class);
			context.startActivity(intentMyExclusiveTutor);
		} else if (NimKit.getInstance().isTutor) {
			// Reached only when the sender is not the selected tutor; users who are not tutors get
			// no action here.
			StudentsDataCardActivity.start(context, UserInfoHelper.getStudentIdByNimId(message.getFromAccount()));
		}
	}

	@Override
	public void onAvatarLongClicked(Context context, IMMessage message) {
	}
}

// Stand-in for the Kakao SDK (com.kakao.usermgmt.UserManagement): answers the profile of the
// session's account, or "session closed" when no account is signed in.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {
    public static void requestMe(MeResponseCallback callback) {
        if (Session.getCurrentSession().isOpened()) {
            callback.onSuccess(new UserProfile(Session.getTestUserId()));
        } else {
            callback.onSessionClosed(new ErrorResult("session is closed"));
        }
    }
}

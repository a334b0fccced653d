package net.mivonor.styledo.glb.sns;

import android.app.Activity;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;

/**
 * Kakao sign-in: opens the current Kakao session. The ISessionCallback the caller added to the
 * session carries the result.
 */
public class KakaoHelper {

    public static void login(Activity activity) {
        Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, activity);
    }
}

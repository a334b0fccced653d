// Stand-in for the Kakao SDK (com.kakao.auth.AuthType).
package com.kakao.auth;

public enum AuthType {
    KAKAO_LOGIN_ALL
}

// Stand-in for the Kakao SDK (com.kakao.auth.ApprovalType).
package com.kakao.auth;

public enum ApprovalType {
    INDIVIDUAL
}

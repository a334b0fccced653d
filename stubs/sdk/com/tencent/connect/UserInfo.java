// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo): only named as a field type.
package com.tencent.connect;

public class UserInfo {
}

// Stand-in for the Tencent QQ SDK's QQToken (com.tencent.connect.auth): the session token; the stand-in never has one.
package com.tencent.connect.auth;

public class QQToken {
}

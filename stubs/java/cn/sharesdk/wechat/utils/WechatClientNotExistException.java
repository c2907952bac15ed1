// Stand-in for ShareSDK's WechatClientNotExistException (cn.sharesdk.wechat.utils), the Throwable its WeChat platforms report to onError.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}

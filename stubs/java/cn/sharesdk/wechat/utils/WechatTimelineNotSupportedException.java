// Stand-in for ShareSDK's WechatTimelineNotSupportedException (cn.sharesdk.wechat.utils), the Throwable its WeChat platforms report to onError.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {
}

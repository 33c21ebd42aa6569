// Stand-in for the WeChat app's sign-in (its OpenSDK is an outside service, not rebuilt here): it
// agrees at once as this device's WeChat account and hands back the code that the backend turns into an openid.
package standin;

public final class WechatSignIn {
    private WechatSignIn() {
    }

    public static String authorize(String deviceId) {
        return "wxcode-" + deviceId;
    }
}

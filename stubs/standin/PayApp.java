// Stand-in for the WeChat Pay and Alipay apps (outside billing services, not rebuilt here): the user
// always comes back from them without paying, so only the backend's own order state can say paid.
package standin;

public final class PayApp {
    private PayApp() {
    }

    /**
     * Hands the order to the pay app (1 WeChat, 2 Alipay) and calls back when the user returns.
     */
    public static void pay(String orderNo, int payWay, Runnable onReturn) {
        onReturn.run();
    }
}

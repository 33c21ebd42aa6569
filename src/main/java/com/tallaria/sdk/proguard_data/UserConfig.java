package com.tallaria.sdk.proguard_data;

import java.util.List;

/**
 * The user's config from the backend: membership, the goods on sale, the service contact and the
 * share link.
 */
public class UserConfig {
    private Vip vip;
    private Contract contract;
    private String share_url;
    private List<Good> goods;

    public Vip getVip() {
        return vip;
    }

    public Contract getContract() {
        return contract;
    }

    public String getShare_url() {
        return share_url;
    }

    public List<Good> getGoods() {
        return goods;
    }

    public static class Vip {
        /**
         * True while the backend counts the user as a member.
         */
        private boolean isvip;
        /**
         * Expiry, "yyyy-MM-dd HH:mm:ss".
         */
        private String time;

        public boolean isVip() {
            return isvip;
        }

        public String getTime() {
            return time;
        }
    }

    public static class Contract {
        /**
         * Customer-service QQ number.
         */
        private String num;

        public String getNum() {
            return num;
        }
    }

    public static class Good {
        private int gid;
        private String name;
        private double price;
        private double original;
        /**
         * Pay ways offered, "1" WeChat and "2" Alipay, e.g. "12".
         */
        private String payway;
        private boolean hot;

        public int getGid() {
            return gid;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public double getOriginal() {
            return original;
        }

        public String getPayway() {
            return payway;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }
    }
}

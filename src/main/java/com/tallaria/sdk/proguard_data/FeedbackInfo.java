package com.tallaria.sdk.proguard_data;

import java.util.List;

/**
 * One feedback, as its list row, with its pictures and replies. Times are "yyyy-MM-dd HH:mm:ss".
 */
public class FeedbackInfo extends FeedbackItem {
    private List<ImageBean> img;
    private List<ReplyBean> reply;

    public List<ImageBean> getImg() {
        return img;
    }

    public List<ReplyBean> getReply() {
        return reply;
    }

    public static class ImageBean {
        /**
         * The picture's URL.
         */
        private String path;

        public String getPath() {
            return path;
        }
    }

    public static class ReplyBean {
        /**
         * 1 the user's reply, 2 customer service's.
         */
        private int type;
        private String describe;
        private String addtime;
        private List<ImageBean> img;

        public int getType() {
            return type;
        }

        public String getDescribe() {
            return describe;
        }

        public String getAddtime() {
            return addtime;
        }

        public List<ImageBean> getImg() {
            return img;
        }
    }
}

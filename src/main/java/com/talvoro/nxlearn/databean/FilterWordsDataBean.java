/*
 * Maps the text-check reply. The outer object wraps a result that holds a list of rejections, and
 * each rejection holds a list of hit words.
 */
package com.talvoro.nxlearn.databean;

import java.util.List;

/**
 * Baidu text-check reply; a non-empty result.reject means the text is refused, hit lists
 * the offending words.
 */
public class FilterWordsDataBean {
    /**
     * May be null if the reply has no result, so check it before reading reject.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Check result.
     */
    public static class ResultBean {
        /**
         * A null list and an empty list both mean nothing was refused.
         */
        private List<RejectBean> reject;

        public List<RejectBean> getReject() {
            return reject;
        }

        public void setReject(List<RejectBean> reject) {
            this.reject = reject;
        }

        /**
         * One refusal.
         */
        public static class RejectBean {
            /**
             * Example: one rejection whose hit list is two words means those two words caused that
             * refusal.
             */
            private List<String> hit;

            public List<String> getHit() {
                return hit;
            }

            public void setHit(List<String> hit) {
                this.hit = hit;
            }
        }
    }
}

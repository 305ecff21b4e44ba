/*
 * Models a reply listing top tabs: code and msg plus a result whose toptablist pairs each tabname
 * with a tabval, both strings.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class LanguageTabBean {
    private String code;
    private String msg;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<TopTabListBean> toptablist;

        public List<TopTabListBean> getToptablist() {
            return toptablist;
        }

        /**
         * tabname and tabval are independent strings. Nothing here ties a name to a unique value,
         * so duplicates pass through unchanged.
         */
        public static class TopTabListBean {
            private String tabname;
            private String tabval;

            public String getTabname() {
                return tabname;
            }

            public String getTabval() {
                return tabval;
            }
        }
    }
}

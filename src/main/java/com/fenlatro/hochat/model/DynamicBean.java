/*
 * Shape of a dynamic-feed response: DynamicBean wraps a list of ListEntity items, each a flat set
 * of post fields such as author, title, image list, video link and like, greeting and follow
 * state. DynamicModel receives it inside BaseTBean as the result of the list request and hands it
 * to its callback unchanged. No field has an initial value, so every one, including the list
 * itself, stays null until its setter runs.
 */
package com.fenlatro.hochat.model;

import java.util.List;

/**
 * 动态列表数据
 */

public class DynamicBean {
    /**
     * Null until setList is called, so code reading getList must handle null as well as an empty
     * list.
     */
    private List<ListEntity> list;

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Declared as a non-static inner class, so each ListEntity instance belongs to an enclosing
     * DynamicBean and cannot be created with a plain new outside one.
     */
    public class ListEntity {

        private String inserttime;
        private String videoimg;
        private String avatar;
        private String type;
        private String title;
        /**
         * The only non-String field in the entry; like the others it is null until its setter
         * runs, so readers must check before iterating.
         */
        private List<String> imglist;
        private String likecount;
        private String uid;
        private String nationalflag;
        private String videourl;
        /**
         * Flags such as islike, ishello and isfollow are strings rather than booleans, so their
         * meaning rests on the text values the sender supplies.
         */
        private String islike;
        private String nickname;
        private String id;
        private String ishello;
        private String isfollow;
        /**
         * Age is text as well, and nothing here validates it as a number.
         */
        private String age;

        public void setInserttime(String inserttime) {
            this.inserttime = inserttime;
        }

        public void setVideoimg(String videoimg) {
            this.videoimg = videoimg;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImglist(List<String> imglist) {
            this.imglist = imglist;
        }

        public void setLikecount(String likecount) {
            this.likecount = likecount;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setNationalflag(String nationalflag) {
            this.nationalflag = nationalflag;
        }

        public void setVideourl(String videourl) {
            this.videourl = videourl;
        }

        public void setIslike(String islike) {
            this.islike = islike;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIshello(String ishello) {
            this.ishello = ishello;
        }

        public void setIsfollow(String isfollow) {
            this.isfollow = isfollow;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getInserttime() {
            return inserttime;
        }

        public String getVideoimg() {
            return videoimg;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getImglist() {
            return imglist;
        }

        public String getLikecount() {
            return likecount;
        }

        public String getUid() {
            return uid;
        }

        public String getNationalflag() {
            return nationalflag;
        }

        public String getVideourl() {
            return videourl;
        }

        public String getIslike() {
            return islike;
        }

        public String getNickname() {
            return nickname;
        }

        public String getId() {
            return id;
        }

        public String getIshello() {
            return ishello;
        }

        public String getIsfollow() {
            return isfollow;
        }

        public String getAge() {
            return age;
        }
    }
}

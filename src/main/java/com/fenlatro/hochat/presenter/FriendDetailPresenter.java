/*
 * Serves another user's profile screen. It loads their details, their 1v1 call prices and the
 * first page of their photos and private videos, toggles follow, and unlocks profile parts with
 * VIP or diamonds. Each request builds a query string, passes it through DESUtrl.encryptDES, runs
 * the HttpUtil call on the io scheduler and delivers the reply on the main thread to the attached
 * FriendDetailView. attach must come before any request, since it sets the view and creates the
 * composite that collects every subscription; detach cancels those subscriptions and drops the
 * view.
 */
package com.fenlatro.hochat.presenter;

import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.model.PhotoList;
import com.fenlatro.hochat.model.PriceBean;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.FriendDetailView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FriendDetailPresenter implements BasePresenter {
    /**
     * This is null before attach and after detach, and addDisposable checks for that.
     */
    private CompositeDisposable compositeDisposable;
    private FriendDetailView view;

    @Override
    public void start() {
    }

    @Override
    public void attach(BaseView view) {
        // The cast throws ClassCastException unless the view implements FriendDetailView.
        this.view = (FriendDetailView) view;
        compositeDisposable = new CompositeDisposable();
    }

    public void requestUserData(String userid) {
        // md5d stays empty if encryption throws, and the empty value is still sent.
        String md5d = "";
        try {
            md5d = DESUtrl.encryptDES("touserid=" + userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getOtherDetails(md5d)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OtherDetailsBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(OtherDetailsBean bean) {
                        // Only code "1" carries a result; any other code shows the server's
                        // message instead.
                        if (bean.getCode().equals("1")) {
                            view.loadData(bean.getResult());
                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parsing failures show one fixed message rather than the
                        // server's.
                        ToastUtil.show("Network Error");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void requestUser1V1Price(String userid) {

        String md5d = "";
        try {
            md5d = DESUtrl.encryptDES("touserid=" + userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().get1V1Price(md5d).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PriceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(PriceBean bean) {
                        if (bean.getCode().equals("1")) {
                            String audio = bean.getResult().getAudioprice();
                            String video = bean.getResult().getVideoprice();

                            // setPrice takes video first and audio second, the reverse of the
                            // order the values are read above.
                            view.setPrice(video, audio);
                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }

                    // Failures of the price request are not reported to the user.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void detach() {
        // Subscriptions are cleared before the view is nulled, so a reply still in flight is not
        // delivered to a null view.
        unDisposable();
        view = null;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // After detach the composite is null, and the disposable is simply not tracked.
        if (compositeDisposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    @Override
    public void unDisposable() {
        if (compositeDisposable != null) {
            // clear disposes everything the composite holds; the composite is then dropped, and
            // attach makes a new one.
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    public void requestFollow(String userid, String isfollow) {
        String from = "";
        // isfollow is the current state: "1" (following) sends type 0 to unfollow, and any other
        // value sends type 1 to follow.
        if (isfollow.equals("1")) {
            from = "0";
        } else {
            from = "1";
        }
        String md5d = "";
        try {
            md5d = DESUtrl.encryptDES("touserid=" + userid + "&type=" + from);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().setFollowList(md5d)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // A null reply or a null code is ignored silently.
                        if (bean != null && bean.getCode() != null) {
                            if (bean.getCode().equals("1")) {
                                // On success the view gets the flipped state: isfollow "0" becomes
                                // "1", and "1" becomes "0".
                                if (isfollow.equals("0")) {
                                    view.setFollow("1");
                                } else {
                                    view.setFollow("0");
                                }
                            } else {
                                ToastUtil.show(bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void requestPhotoData(String id) {
        String md5d = "";
        try {
            // Only the first page is ever requested.
            md5d = DESUtrl.encryptDES("touserid=" + id + "&pageindex=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getPhotolist(md5d).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PhotoList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Calling super first runs BaseObserver's own handling of the event before
                        // this presenter tracks the subscription.
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(PhotoList photoList) {
                        super.onNext(photoList);
                        // Putting the constant first means equals cannot throw on a null code;
                        // codes other than "1" get no handling in this override.
                        if ("1".equals(photoList.getCode())) {
                            List<PhotoList.ResultBean.ListBean> list = photoList.getResult().getList();
                            view.setPhotoData(list);
                        }
                    }
                });

    }

    public void requestVideoData(String id) {
        String md5d = "";
        try {
            // This is the same first-page-only request as requestPhotoData, made against the
            // private video list.
            md5d = DESUtrl.encryptDES("touserid=" + id + "&pageindex=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getUserPrivateVideoList(md5d)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VideoList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(VideoList videoList) {
                        super.onNext(videoList);
                        // As with photos, a code other than "1" leaves the view untouched here.
                        if ("1".equals(videoList.getCode())) {
                            view.setVideoData(videoList.getResult().getVideolist());
                        }
                    }
                });

    }

    /**
     * UnlockDialog's choice: unlocks one part of the profile (type "0" photo .. "4" call) with VIP or
     * with diamonds; -1 opens the diamond purchase, -2 the VIP offer.
     */
    public void requestUnlock(String touserid, String type, boolean vip) {
        String md5d = "";
        try {
            // touserid and type go into one query string, for example touserid=42&type=0 for a
            // photo unlock.
            md5d = DESUtrl.encryptDES("touserid=" + touserid + "&type=" + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        (vip ? HttpUtil.getInstance().vipUnlockOtherDatails(md5d) : HttpUtil.getInstance().diamondUnlockOtherDatails(md5d))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ConfBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ConfBean bean) {
                        super.onNext(bean);
                        if ("1".equals(bean.getCode())) {
                            // The vip flag that picked the endpoint also picks the view callback,
                            // vipunlock or diamondunlock, and each gets the same type.
                            if (vip) {
                                view.vipunlock(type);
                            } else {
                                view.diamondunlock(type);
                            }
                        } else if ("-1".equals(bean.getCode())) {
                            view.showDiamondDialog();
                        } else if ("-2".equals(bean.getCode())) {
                            view.showVipDialog();
                        } else {
                            // Codes other than 1, -1 and -2 only show the server's message.
                            ToastUtil.show(bean.getMsg());
                        }
                    }
                });
    }
}

/*
 * Loads the paged home list into HomeView and sends follow or unfollow requests. It caches the
 * first page under "homedata", and a reshuffled copy of each loaded page under "randomJson", in
 * shared preferences. attach sets the view and creates the composite that tracks subscriptions.
 * unDisposable cancels the subscriptions and drops the view, while detach does nothing, so
 * releasing the presenter goes through unDisposable.
 */
package com.fenlatro.hochat.presenter;

import com.google.gson.Gson;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.HomeView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomePresenter implements BasePresenter {
  private CompositeDisposable compositeDisposable;
  private HomeView view;

  @Override
  public void start() {
  }

  @Override
  public void attach(BaseView view) {
    this.view = (HomeView) view;
    compositeDisposable = new CompositeDisposable();
  }

  @Override
  public void detach() {

  }

  @Override
  public void addDisposable(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  @Override
  public void unDisposable() {
    compositeDisposable.clear();
    compositeDisposable = null;
    view = null;
  }

  public void requestData(final int pageindex, boolean isRefresh) {
    // The tab comes from shared preferences, with an empty default. Page 2 with a stored tab value
    // t gives pageindex=2&tabval=t before encryption.
    final String md5d = "pageindex=" + pageindex + "&tabval=" + SPUtils.get(Constant.Home_Tab, "");
    String param = "";
    try {
      param = DESUtrl.encryptDES(md5d);
    } catch (Exception e) {
      e.printStackTrace();
    }
    HttpUtil.getInstance().getIndexList(param)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<HomeListBean>() {
          @Override
          public void onSubscribe(Disposable d) {
            addDisposable(d);
          }

          @Override
          public void onNext(HomeListBean bean) {
            // A null reply is dropped without updating the view.
            if (bean == null) {
              return;
            }
            if (bean.getCode().equals("1")) {
              //缓存首页第一页数据
              if (pageindex == 1) {
                // Only page 1 is cached, serialised whole, so each reload of page 1 overwrites the
                // previous copy.
                Gson gson = new Gson();
                String url = gson.toJson(bean);
                SPUtils.put("homedata", url);
              }
              // The third argument is false on every path in this class; failures call setData
              // with null and the same isRefresh.
              view.setData(bean.getResult(), isRefresh, false);
              // Every successful page, not only page 1, rewrites the shuffled cache when it has
              // enough entries.
              saveRandomData(bean.getResult().getList());
            } else {
              view.setData(null, isRefresh, false);
              ToastUtil.show(bean.getMsg());
            }
          }

          @Override
          public void onError(Throwable e) {
            // Network or parsing failures take the same null path as a refused code, with a fixed
            // message.
            view.setData(null, isRefresh, false);
            ToastUtil.show("Failed to load");
          }

          @Override
          public void onComplete() {

          }
        });
  }

  public void requestFollow(String userid, String isfollow) {
    String from = "";
    //为1取消关注
    if (isfollow.equals("1")) {
      // This uses the same mapping as the profile presenter: "1" sends type 0 and anything else
      // sends type 1. On success the view gets the flipped state.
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
            if (bean != null && bean.getCode() != null) {
              if (bean.getCode().equals("1")) {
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

  public void requestFollowWithRight(String userid, String isfollow) {
    String from = "";
    //为1取消关注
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
    // This sends the same request as requestFollow, but the reply goes only to BaseObserver: the
    // view is not updated and the subscription is not added to the composite.
    HttpUtil.getInstance().setFollowList(md5d)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver());
  }

  //主播列表超过5个时缓存到 randomJson
  private void saveRandomData(List<HomeListBean.ResultBean.ListBean> mlist) {
    List<HomeListBean.ResultBean.ListBean> list = new ArrayList<>();
    // diff is a random order of the indices 0 to size-1, so list holds every entry of mlist
    // exactly once, shuffled.
    List diff = getDiffNoRandom(mlist.size());
    for (int i = 0; i < diff.size(); i++) {
      list.add(mlist.get((Integer) diff.get(i)));
    }
    // The list is saved only with six or more entries; with five or fewer, the previous randomJson
    // value is kept.
    if (list.size() > 5) {
      List<HomeListBean.ResultBean.ListBean> five = list.subList(0, 4);
      Gson gson = new Gson();
      String json = gson.toJson(list);
      SPUtils.put("randomJson", json);
    }
  }

  /**
   * 生成 0 1 2 3 ....... size -1 的不重复随机排列
   *
   * @param size
   * @return
   */
  public List getDiffNoRandom(int size) {
    // The list is a raw type but holds only Integers, which saveRandomData casts back.
    List list = new ArrayList<Integer>();
    Random rd = new Random();
    // bool marks the indices already drawn, and a draw that hits a marked index is repeated.
    boolean[] bool = new boolean[size];
    int num = 0;
    for (int i = 0; i < size; i++) {// 循环size次
      // For size 3, draws of 2, then 2 again (rejected), then 0, then 1 give [2, 0, 1]. Later
      // picks need more retries as free slots run out, and size 0 returns an empty list.
      do {
        // 如果产生的数相同继续循环
        num = rd.nextInt(size);//从 0，1  size-1 中随机一个数
      } while (bool[num]);
      bool[num] = true;
      list.add(num);
    }
    return list;
  }
}

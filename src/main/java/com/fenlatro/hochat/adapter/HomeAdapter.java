/*
 * Feeds a RecyclerView home list with two row kinds: one banner row holding a ViewPager with a row
 * of indicator dots, and profile cards. Converting the banner row stores its pager, dot container,
 * pager adapter and dot list in fields. The auto-advance Handler, the shared page listener and
 * clearPoint all act on whatever those fields last held. onBindViewHolder resizes each card by
 * position to give a staggered look. onViewAttachedToWindow makes the banner span every column and
 * restarts the three-second timer.
 */
package com.fenlatro.hochat.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.ObjectAnimatorUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeAdapter extends BaseMultiItemQuickAdapter<HomeMultipleItem, BaseViewHolder> {
    private int pageindex = 1;
    /**
     * Card spacing, tall height and short height, converted from dp once when the class loads,
     * using the application context.
     */
    private static final int MARGIN = DisplayUtil.dip2px(MyApplication.getContext(), 5);
    private static final int MAXHEIGHT = DisplayUtil.dip2px(MyApplication.getContext(), 250);
    private static final int MINHEIGHT = DisplayUtil.dip2px(MyApplication.getContext(), 206);
    private ViewPager banner;
    private LinearLayout point_layout;
    private HomeNewViewPagerAdapter viewPagerAdapter;
    private ArrayList<View> mPointList;
    private Context mContext;
    private RelativeLayout.LayoutParams frameparams;
    /**
     * Turns true once a banner row is bound and is never reset in this class; it picks which of
     * the two height and margin patterns the cards use.
     */
    private boolean hasBanner = false;

    /**
     * The timer starts here, before any banner exists, so its first tick usually finds no banner
     * and stops; attaching the banner row starts it again.
     */
    public HomeAdapter(List data, Context context) {
        super(data);
        mContext = context;
        addItemType(HomeMultipleItem.Page_Item, R.layout.item_homepage);
        addItemType(HomeMultipleItem.Def_Item, R.layout.item_homefragment);
        setPageChange();
    }

    /**
     * Height in pixels of the most recently bound banner pager, or 0 before any banner row has
     * been converted.
     */
    public int getPageHeight() {
        if (banner != null) {
            return banner.getHeight();
        }
        return 0;
    }

    private Handler handler;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Auto-advance loop. Message 0 reschedules itself every 3000 ms. It stops when no banner is
     * bound, when the bound banner is not attached to a window, or when it has one page or none.
     * Attaching the banner row starts it again.
     */
    private void setPageChange() {
        // The no-argument Handler runs its ticks on the Looper of the thread that builds the
        // adapter, which has to be the UI thread for the pager calls below.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // The next tick is queued before the checks, so each early exit below has
                        // to remove it again to end the loop.
                        handler.sendEmptyMessageDelayed(0, 3000);
                        if (viewPagerAdapter == null || banner == null || !ViewCompat.isAttachedToWindow(banner)) {
                            handler.removeMessages(0);
                            return;
                        }
                        if (viewPagerAdapter.getRelCount() > 1) {
                            // Reads the live position so that a manual swipe is continued, not
                            // overwritten. Because the pager reports Integer.MAX_VALUE pages,
                            // position 4 of a 3-image banner moves to 5, which the pager adapter
                            // shows as image 5 % 3 = 2.
                            pageindex = banner.getCurrentItem();
                            banner.setCurrentItem(pageindex + 1, true);
                        } else {
                            handler.removeMessages(0);
                        }
                        break;
                }
            }
        };
        // Clears anything already queued before the first tick is posted, so only one message 0 is
        // pending.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder.getItemViewType() == HomeMultipleItem.Page_Item) {
            hasBanner = true;
        }
        // Cards get fixed heights by layout position, in cycles of four. With a banner bound, p %
        // 4 of 0 or 1 is short and 2 or 3 is tall; without one, 0 and 3 are short and 1 and 2 are
        // tall. For example, p = 6 gives 6 % 4 = 2, which is tall in both cases.
        if (holder.getItemViewType() == HomeMultipleItem.Def_Item) {
            View root = holder.getView(R.id.home_root);
            int p = holder.getLayoutPosition();
            if (hasBanner) {
                switch (p % 4) {
                    case 0:
                    case 1:
                        setStaggered(p, MINHEIGHT, root);
                        break;
                    default:
                        setStaggered(p, MAXHEIGHT, root);
                }
            } else {
                switch (p % 4) {
                    case 0:
                    case 3:
                        setStaggered(p, MINHEIGHT, root);
                        break;
                    default:
                        setStaggered(p, MAXHEIGHT, root);
                }
            }

        }

    }

    /**
     * Builds fresh params with 5 dp top and bottom and a 5 dp / 10 dp side pair whose order
     * alternates by position. With a banner, p % 4 of 0 or 2 puts 5 dp at the start and other
     * positions swap the pair; without a banner, the odd positions get the 5 dp start. For p = 5
     * with a banner, 5 % 4 = 1, so the start margin is 10 dp.
     */
    private void setStaggered(int p, int height, View root) {
        RelativeLayout.LayoutParams frameparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        if (hasBanner) {
            switch (p % 4) {
                case 0:
                case 2:
                    // setMargins gives left and right values, but the start and end margins set
                    // next take over once the layout direction is resolved, so the sides mirror in
                    // right-to-left layouts.
                    frameparams.setMargins(MARGIN, MARGIN, MARGIN * 2, MARGIN);
                    frameparams.setMarginStart(MARGIN);
                    frameparams.setMarginEnd(MARGIN * 2);
                    break;
                default:
                    frameparams.setMargins(MARGIN * 2, MARGIN, MARGIN, MARGIN);
                    frameparams.setMarginStart(MARGIN * 2);
                    frameparams.setMarginEnd(MARGIN);
            }
        } else {
            switch (p % 4) {
                case 1:
                case 3:
                    frameparams.setMargins(MARGIN, MARGIN, MARGIN * 2, MARGIN);
                    frameparams.setMarginStart(MARGIN);
                    frameparams.setMarginEnd(MARGIN * 2);
                    break;
                default:
                    frameparams.setMargins(MARGIN * 2, MARGIN, MARGIN, MARGIN);
                    frameparams.setMarginStart(MARGIN * 2);
                    frameparams.setMarginEnd(MARGIN);
            }
        }
        root.setLayoutParams(frameparams);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMultipleItem item) {
        // An item without a bean is skipped, and its recycled view keeps what it last showed.
        HomeListBean.ResultBean.ListBean bean = item.getBean();
        if (bean == null) {
            return;
        }
        switch (helper.getItemViewType()) {
            case HomeMultipleItem.Page_Item:
                // Old dots are removed and the shared list is emptied before this row's views
                // replace the fields, so the handler and page listener follow only the newest
                // banner.
                if (point_layout != null) {
                    point_layout.removeAllViews();
                }
                if (mPointList == null) {
                    mPointList = new ArrayList<>();
                } else {
                    mPointList.clear();
                }
                banner = helper.itemView.findViewById(R.id.viewpager);
                point_layout = helper.itemView.findViewById(R.id.point_layout);
                viewPagerAdapter = new HomeNewViewPagerAdapter(bean.getBannerlist(), mContext);
                banner.setAdapter(viewPagerAdapter);

                // One dot per real banner image. The first starts selected and wider,
                // Display_Width / 30 by Display_Height / 160. The rest are squares of
                // Display_Height / 160, so a 1600 px display height gives 10 px dots, each 10 px
                // after the previous one.
                for (int i = 0; i < viewPagerAdapter.getRelCount(); i++) {
                    if (i == 0) {
                        View pointview = new View(MyApplication.getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Width / 30,
                                Constant.Display_Height / 160);
                        params.setMargins(10, 0, 0, 0);
                        params.setMarginStart(10);
                        pointview.setLayoutParams(params);
                        pointview.setBackgroundResource(R.drawable.point_sel);
                        mPointList.add(pointview);
                        point_layout.addView(pointview);

                    } else {
                        View pointview = new View(MyApplication.getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Height / 160,
                                Constant.Display_Height / 160);
                        params.setMargins(10, 0, 0, 0);
                        params.setMarginStart(10);
                        pointview.setLayoutParams(params);
                        pointview.setBackgroundResource(R.drawable.point_nosel);
                        mPointList.add(pointview);
                        point_layout.addView(pointview);
                    }
                }
                // Built once and shared by every bind; it reads mPointList and the stored language
                // each time a page is selected.
                if (pageChangeListener == null) {
                    pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        try {
                            clearPoint();
                            if (mPointList != null) {
                                View pointV;
                                // The dot order is mirrored in right-to-left layouts or when the
                                // stored language is "ar". With 3 dots, position 7 gives 7 % 3 =
                                // 1, which is dot 1 either way; position 6 picks dot 0 left to
                                // right but dot 2 when mirrored.
                                if ("ar".equals((String) SPUtils.get(Constant.Language, "")) || TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                                    pointV = mPointList.get(mPointList.size() - 1 - position % mPointList.size());
                                } else {
                                    pointV = mPointList.get(position % mPointList.size());
                                }
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Width / 30,
                                        Constant.Display_Height / 160);
                                params.setMargins(10, 0, 0, 0);
                                params.setMarginStart(10);
                                pointV.setLayoutParams(params);
                                pointV.setBackgroundResource(R.drawable.point_sel);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                    };
                }
                // Removing before adding keeps the shared listener registered only once on a pager
                // that is bound again.
                banner.removeOnPageChangeListener(pageChangeListener);
                banner.addOnPageChangeListener(pageChangeListener);
                viewPagerAdapter.notifyDataSetChanged();

                break;
            case HomeMultipleItem.Def_Item:
                // Visibility is set in both branches because row views are recycled and may still
                // show a previous card's state.
                if (bean.getAge().equals("")) {
                    helper.itemView.findViewById(R.id.age).setVisibility(View.GONE);
                } else {
                    helper.itemView.findViewById(R.id.age).setVisibility(View.VISIBLE);
                    helper.setText(R.id.age, bean.getAge());
                }
                // A price of "30" shows as 30/min; a null or empty price hides the whole price
                // row.
                if (TextUtils.isEmpty(bean.getVideoprice())) {
                    helper.getView(R.id.video_price_linear).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.video_price_linear).setVisibility(View.VISIBLE);
                    helper.setText(R.id.video_min_price, bean.getVideoprice() + "/min");
                }
                helper.setText(R.id.nick, bean.getNickname());
                ImgLoader.display(bean.getAvatar(), (ImageView) helper.getView(R.id.avatar), R.mipmap.def_placeholder);
                ImgLoader.displayRound(bean.getNationalflag(), (ImageView) helper.getView(R.id.country_img), 40);
                // In this list library, setGone(id, true) shows the view and false makes it GONE,
                // so only an online state of "1" shows the marker, with its label hidden at first.
                if ("1".equals(bean.getOnlinestate())) {
                    helper.setGone(R.id.online, true);
                    helper.setVisible(R.id.online_tv, false);
                } else {
                    helper.setGone(R.id.online, false);
                }
                // Each bind replaces the click listener. A tap shows the label, animates its alpha
                // for 2100 ms and hides it when the set ends; the end listener is added after
                // start and still fires, because the animation runs later.
                helper.getView(R.id.online).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.setVisible(R.id.online_tv, true);
                        ObjectAnimator fadeIn = ObjectAnimatorUtils.getAnimator(helper.getView(R.id.online_tv), "alpha", 2100, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0);
                        AnimatorSet animatorSet = new AnimatorSet();  //组合动画
                        animatorSet.setDuration(2100);
                        animatorSet.play(fadeIn);
                        animatorSet.start();
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                helper.setVisible(R.id.online_tv, false);
                            }
                        });
                    }
                });

                break;
        }
    }


    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Removes any pending tick before posting, so repeated attaches keep one step every 3000
        // ms instead of stacking ticks.
        if (holder.getItemViewType() == HomeMultipleItem.Page_Item) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid, the banner row spans every column so that it sits above the cards.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getItemViewType() == HomeMultipleItem.Page_Item) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    /**
     * Returns every dot to the unselected square size and drawable; onPageSelected then enlarges
     * only the chosen one.
     */
    private void clearPoint() {
        if (mPointList == null) {
            return;
        }
        for (View view : mPointList) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Height / 160,
                    Constant.Display_Height / 160);
            params.setMargins(10, 0, 0, 0);
            params.setMarginStart(10);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.point_nosel);
        }
    }

}

/*
 * Feeds a list view with search results, choosing one of four row layouts per item from its ctype,
 * its type and how many files it carries. Items build up through addData, which appends and asks
 * the list to redraw. getView reuses a recycled row only when its tag holds the holder class that
 * matches the chosen layout. Otherwise it inflates that layout and caches the child views in a new
 * holder. The holder is then filled from the item: text fields directly, most pictures through the
 * shared image loader and its options, and video rows through a player whose controller is
 * attached once, when the row is built.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.util.ResourceUtil;
import com.android.tiantianhaokan.util.VideoThumbLoader;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.yczbj.ycvideoplayerlib.controller.VideoPlayerController;
import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

public class SearchListAdapter extends BaseAdapter {
    /**
     * Backing list that starts empty and only grows through addData; getData returns this same
     * list, so any change made through that reference is not followed by notifyDataSetChanged
     * unless the caller triggers it.
     */
    private List<HotspotListBean.DataBean> mArticles = new ArrayList<>();
    /**
     * Process-wide loader fetched once; the picture slots use it with the options below, except
     * the video cover and the choice row's video thumbnail.
     */
    private ImageLoader instance;
    private Context context;
    /**
     * One placeholder serves for loading, an empty address and a failure, with memory and disk
     * caching; the empty-address case is what blanks a slot when an item has no file for it.
     */
    private DisplayImageOptions options;
    private VideoThumbLoader mVideoThumbLoader;

    public SearchListAdapter(Context context) {
        this.context = context;
        this.instance = ImageLoader.getInstance();
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)
                .showImageForEmptyUri(R.drawable.def_image)
                .showImageOnFail(R.drawable.def_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        mVideoThumbLoader = new VideoThumbLoader(context);
    }

    /**
     * Appends rather than replaces, so later pages stack under earlier ones; a null list is
     * ignored without a redraw, while an empty list still triggers notifyDataSetChanged.
     */
    public void addData(List<HotspotListBean.DataBean> list) {
        if (list != null) {
            mArticles.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<HotspotListBean.DataBean> getData() {
        return mArticles;
    }

    @Override
    public int getCount() {
        return this.mArticles.size();
    }

    @Override
    public HotspotListBean.DataBean getItem(int i) {
        return this.mArticles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HotspotListBean.DataBean articlesBean = getItem(position);
        // Only the holder that matches the chosen layout is set in a call, and mViews ends up as
        // either the recycled row or a fresh inflation.
        OneViewHolder oneholder = null;
        HotSpotViewHodler holder = null;
        VideoHodler videoholder = null;
        ViewHodler ofchoiceholder = null;
        View mViews = null;
        if (articlesBean.getCtype().equals("1")) {
            if (articlesBean.getType().equals("1")) {
                if (articlesBean.getFile().size() > 1) {
                    // The instanceof check stops a row inflated for another layout from being
                    // reused with the wrong holder; getViewTypeCount is not overridden, so
                    // BaseAdapter reports a single view type and the list may hand back a row of
                    // any layout.
                    if (view != null && view.getTag() != null && view.getTag()
                            instanceof HotSpotViewHodler) {
                        mViews = view;
                        holder = (HotSpotViewHodler) view.getTag();
                    } else {
                        holder = new HotSpotViewHodler();
                        mViews = View.inflate(this.context, R.layout.hotspot_itme_three_img_view, null);
                        holder.image_icon1 = mViews.findViewById(R.id.ariticle_img_1);
                        holder.image_icon2 = mViews.findViewById(R.id.ariticle_img_2);
                        holder.image_icon3 = mViews.findViewById(R.id.ariticle_img_3);
                        holder.title = mViews.findViewById(R.id.article_itme_title);
                        holder.readnum = mViews.findViewById(R.id.article_read_num);
                        holder.date = mViews.findViewById(R.id.article_itme_time);
                        holder.authorname = mViews.findViewById(R.id.author_name);
                        mViews.setTag(holder);
                    }

                    // relative image paths get the server host prefixed
                    if (holder.image_icon1 != null && holder.image_icon2 != null && holder.image_icon3 != null) {
                        String thumbImage1 = "";
                        String thumbImage2 = "";
                        String thumbImage3 = "";
                        // The file list is known to hold at least two entries here. Each slot
                        // loads its entry if it exists and is non-empty, else an empty address.
                        if (articlesBean.getFile().size() >= 1) {
                            if (!TextUtils.isEmpty(articlesBean.getFile().get(0))) {
                                if (!articlesBean.getFile().get(0).startsWith("http://app.example")) {
                                    thumbImage1 = "http://app.example/" + articlesBean.getFile().get(0);
                                } else {
                                    thumbImage1 = articlesBean.getFile().get(0);
                                }

                            }

                        }
                        // An empty address shows the empty-address image, so a recycled row never
                        // keeps another item's picture.
                        this.instance.displayImage(thumbImage1, holder.image_icon1, this.options);
                        if (articlesBean.getFile().size() >= 2) {
                            if (!TextUtils.isEmpty(articlesBean.getFile().get(1))) {
                                if (!articlesBean.getFile().get(1).startsWith("http://app.example")) {
                                    thumbImage2 = "http://app.example/" + articlesBean.getFile().get(1);
                                } else {
                                    thumbImage2 = articlesBean.getFile().get(1);
                                }
                            }

                        }
                        this.instance.displayImage(thumbImage2, holder.image_icon2, this.options);
                        // A two-file item fails this size check, so thumbImage3 stays empty and
                        // the third slot shows the placeholder.
                        if (articlesBean.getFile().size() >= 3) {
                            if (!TextUtils.isEmpty(articlesBean.getFile().get(2))) {
                                if (!articlesBean.getFile().get(2).startsWith("http://app.example")) {
                                    thumbImage3 = "http://app.example/" + articlesBean.getFile().get(2);
                                } else {
                                    thumbImage3 = articlesBean.getFile().get(2);
                                }
                            }
                        }
                        this.instance.displayImage(thumbImage3, holder.image_icon3, this.options);
                    }

                    // Text fields are set on every bind, recycled or fresh, so no text from a
                    // previous item survives.
                    holder.title.setText(articlesBean.getTitle());
                    holder.readnum.setText(articlesBean.getRead_num());
                    holder.date.setText(articlesBean.getTime_text());
                    holder.authorname.setText(articlesBean.getNickname());
                } else {
                    if (view != null && view.getTag() != null && view.getTag()
                            instanceof OneViewHolder) {
                        mViews = view;
                        oneholder = (OneViewHolder) view.getTag();
                    } else {
                        oneholder = new OneViewHolder();
                        mViews = View.inflate(this.context, R.layout.hotspot_itme_img_view, null);
                        oneholder.image_icon = mViews.findViewById(R.id.ariticle_img);
                        oneholder.title = mViews.findViewById(R.id.article_itme_title);
                        oneholder.readnum = mViews.findViewById(R.id.article_read_num);
                        oneholder.date = mViews.findViewById(R.id.article_itme_time);
                        oneholder.authorname = mViews.findViewById(R.id.author_name);
                        mViews.setTag(oneholder);
                    }

                    if (oneholder.image_icon != null) {
                        String thumbImage = "";
                        // This layout shows only the first file, with the same prefix rule as the
                        // three-image row.
                        if (!articlesBean.getFile().get(0).startsWith("http://app.example")) {
                            thumbImage = "http://app.example/" + articlesBean.getFile().get(0);
                        } else {
                            thumbImage = articlesBean.getFile().get(0);
                        }
                        this.instance.displayImage(thumbImage, oneholder.image_icon, this.options);
                    }
                    oneholder.title.setText(articlesBean.getTitle());
                    oneholder.readnum.setText(articlesBean.getRead_num());
                    oneholder.date.setText(articlesBean.getTime_text());
                    oneholder.authorname.setText(articlesBean.getNickname());
                }
            } else {
                // Any ctype "1" item whose type is not "1" lands here.
                if (view != null && view.getTag() != null && view.getTag()
                        instanceof VideoHodler) {
                    mViews = view;
                    videoholder = (VideoHodler) view.getTag();
                } else {
                    videoholder = new VideoHodler();
                    // A controller is created only when a row is inflated, so a recycled video row
                    // keeps its controller and player, and only the title, source and cover change
                    // below.
                    VideoPlayerController controller = new VideoPlayerController(context);
                    mViews = View.inflate(this.context, R.layout.hotspot_itme_video_view, null);
                    videoholder.mVideoPlayer = mViews.findViewById(R.id.video_player);
                    videoholder.setController(controller);
                    ViewGroup.LayoutParams layoutParams = videoholder.mVideoPlayer.getLayoutParams();
                    // Player width is the screen width minus the layout_left_right dimension; e.g.
                    // a 1080 px screen with a 30 px dimension gives 1050 px wide, and 1050 * 9 /
                    // 16f = 590.625, truncated to 590 px tall.
                    int width = (int) (mViews.getResources().getDisplayMetrics().widthPixels
                            - mViews.getResources().getDimension(R.dimen.layout_left_right));
                    layoutParams.width = width;
                    // 16:9 player
                    float height = width * 9 / 16f;
                    layoutParams.height = (int) height;
                    videoholder.mVideoPlayer.setLayoutParams(layoutParams);
                    videoholder.title = mViews.findViewById(R.id.article_itme_title);
                    videoholder.readnum = mViews.findViewById(R.id.article_read_num);
                    videoholder.date = mViews.findViewById(R.id.article_itme_time);
                    videoholder.authorname = mViews.findViewById(R.id.author_name);
                    mViews.setTag(videoholder);
                }

                if (videoholder.mVideoPlayer != null) {
                    String thumbImage = "";
                    // The prefixed first file serves both as the source handed to setUp and as the
                    // address the cover screenshot is taken from.
                    if (!articlesBean.getFile().get(0).startsWith("http://app.example")) {
                        thumbImage = "http://app.example/" + articlesBean.getFile().get(0);
                    } else {
                        thumbImage = articlesBean.getFile().get(0);
                    }

                    videoholder.mController.setTitle(articlesBean.getTitle());
                    videoholder.mVideoPlayer.setUp(thumbImage, null);
                    // getRootView returns the topmost ancestor, which for a freshly inflated row
                    // not yet attached is the row itself, so whether the share view is found
                    // depends on where the row is attached at that moment.
                    TextView textView = videoholder.mVideoPlayer.getRootView().findViewById(R.id.share);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                    // The controller's cover image is filled through ResourceUtil from the same
                    // address, then cropped to fill the 16:9 frame.
                    ResourceUtil.loadVideoScreenshot(context, thumbImage, videoholder.mController.imageView(), 1000);
                    videoholder.mController.imageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                videoholder.title.setText(articlesBean.getTitle());
                videoholder.readnum.setText(articlesBean.getRead_num());
                videoholder.date.setText(articlesBean.getTime_text());
                videoholder.authorname.setText(articlesBean.getNickname());
            }
        } else {
            // Any ctype other than "1" uses the choice layout, which also shows the description,
            // the avatar, a coin count and the collection state.
            if (view != null && view.getTag() != null && view.getTag()
                    instanceof ViewHodler) {
                mViews = view;
                ofchoiceholder = (ViewHodler) view.getTag();
            } else {
                mViews = View.inflate(this.context, R.layout.ofchoice_itme_img_view, null);
                ofchoiceholder = new ViewHodler();
                ofchoiceholder.ofchoiceTitle = mViews.findViewById(R.id.article_itme_title);
                ofchoiceholder.ofchoicecoent = mViews.findViewById(R.id.article_itme_content);
                ofchoiceholder.ofchoiceimg = mViews.findViewById(R.id.ariticle_img);
                ofchoiceholder.playimg = mViews.findViewById(R.id.play_img);
                ofchoiceholder.authorimg = mViews.findViewById(R.id.author_img);
                ofchoiceholder.authorname = mViews.findViewById(R.id.author_name);
                ofchoiceholder.ofchoicettxlayout = mViews.findViewById(R.id.ofchoice_ttx_layout);
                ofchoiceholder.ttxnum = mViews.findViewById(R.id.ofchoice_ttx_num);
                ofchoiceholder.ofchoicereadnum = mViews.findViewById(R.id.article_read_num);
                ofchoiceholder.collectionimg = mViews.findViewById(R.id.ariticle_collection);
                ofchoiceholder.collectionnum = mViews.findViewById(R.id.ariticle_collection_num);
                mViews.setTag(ofchoiceholder);
            }
            ofchoiceholder.ofchoiceTitle.setText(articlesBean.getTitle());
            ofchoiceholder.ofchoicecoent.setText(articlesBean.getDesc());

            // Type "1" items show their first file through the image loader with the play badge
            // hidden; other types load it through Glide, which first shows a tenth-size thumbnail,
            // and show the play badge. No host prefix is added in this layout, so file entries are
            // used as given.
            if (articlesBean.getType().equals("1")) {
                this.instance.displayImage(articlesBean.getFile().get(0), ofchoiceholder.ofchoiceimg, this.options);
                ofchoiceholder.playimg.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(articlesBean.getFile().get(0)).thumbnail(0.1f)
                        .into(ofchoiceholder.ofchoiceimg);
                ofchoiceholder.playimg.setVisibility(View.VISIBLE);
            }

            this.instance.displayImage(articlesBean.getAvatar(), ofchoiceholder.authorimg, this.options);
            ofchoiceholder.authorname.setText(articlesBean.getNickname());

            // The coin row shows only when the coin string parses to a positive number; e.g. "0.5"
            // shows it with the text "0.5", while "0" hides it. The raw string, not the parsed
            // value, is what gets displayed.
            if (Float.parseFloat(articlesBean.getTtx_coin()) > 0) {
                ofchoiceholder.ofchoicettxlayout.setVisibility(View.VISIBLE);
                ofchoiceholder.ttxnum.setText(articlesBean.getTtx_coin());
            } else {
                ofchoiceholder.ofchoicettxlayout.setVisibility(View.GONE);
            }
            ofchoiceholder.ofchoicereadnum.setText(articlesBean.getRead_num());
            // Only the exact string "0" means not collected; any other value shows the collected
            // icon.
            if (articlesBean.getIs_collect().equals("0")) {
                ofchoiceholder.collectionimg.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_collection));
            } else {
                ofchoiceholder.collectionimg.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_collection_true));
            }
            ofchoiceholder.collectionnum.setText(articlesBean.getCollect_num());
        }
        return mViews;
    }

    /**
     * Caches the single-image row's views so a recycled row skips findViewById; getView tells
     * holder kinds apart by their class alone.
     */
    class OneViewHolder {
        public TextView authorname;
        public TextView date;
        public ImageView image_icon;
        public TextView readnum;
        public TextView title;
    }

    /**
     * Caches the three-image row's views; its image fields are checked together before any picture
     * is loaded.
     */
    class HotSpotViewHodler {
        public TextView authorname;
        public TextView date;
        public ImageView image_icon1;
        public ImageView image_icon2;
        public ImageView image_icon3;
        public TextView readnum;
        public TextView title;
    }

    /**
     * Caches the video row's player and its controller, which stays tied to this player for as
     * long as the row is recycled.
     */
    class VideoHodler {
        public TextView authorname;
        public TextView date;
        public VideoPlayerController mController;
        public VideoPlayer mVideoPlayer;
        public TextView readnum;
        public TextView title;

        /**
         * Must run after mVideoPlayer is assigned, because it sets the player type and then
         * attaches the controller to that player; getView calls it right after findViewById.
         */
        void setController(VideoPlayerController controller) {
            this.mController = controller;
            mVideoPlayer.setPlayerType(222);
            this.mVideoPlayer.setController(this.mController);

        }
    }

    /**
     * Holds the choice row's views, looked up once when the row is inflated.
     */
    class ViewHodler {
        public ImageView authorimg;
        public TextView authorname;
        public ImageView collectionimg;
        public TextView collectionnum;
        public TextView ofchoiceTitle;
        public TextView ofchoicecoent;
        public ImageView ofchoiceimg;
        public TextView ofchoicereadnum;
        public View ofchoicettxlayout;
        public ImageView playimg;
        public TextView title;
        public TextView ttxnum;
    }
}

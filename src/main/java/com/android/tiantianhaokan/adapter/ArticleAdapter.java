/*
 * Feeds a list view with news items, choosing one of three row layouts per item. Items whose type
 * is "1" get a three-thumbnail row when they have more than one file and a one-thumbnail row
 * otherwise; every other type gets an inline video player row. Callers append pages with addData,
 * which triggers a redraw. getView then reads each item and reuses the recycled row only if its
 * tag holds the holder class of the needed layout; otherwise it inflates that layout and caches
 * its views in a new holder. Relative file paths are completed with the media host prefix before
 * images go to the shared image loader or videos go to the player.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.yczbj.ycvideoplayerlib.controller.VideoPlayerController;
import org.yczbj.ycvideoplayerlib.player.VideoPlayer;

/**
 * 文章（资讯）Adapter
 */

public class ArticleAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build video controllers and load video cover images.
     */
    private Context context;
    /**
     * Backing list; it starts empty and grows only through addData, so rows are only ever appended
     * after existing positions.
     */
    private List<HotspotListBean.DataBean> mArticles = new ArrayList<>();
    /**
     * Shared loader singleton; every thumbnail request in getView goes through it with the options
     * below.
     */
    private ImageLoader instance;
    /**
     * Built once: the default image shows while loading, for an empty address and on failure, and
     * loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    private VideoThumbLoader mVideoThumbLoader;


    public ArticleAdapter(Context context) {
        this.context = context;
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image)    //加载图片时，显示在ImageView上的图片
                .showImageForEmptyUri(R.drawable.def_image) //空图片URL的话，显示在ImageView上的图片
                .showImageOnFail(R.drawable.def_image)  //加载图片失败时，显示在ImageView上的图片
                .cacheInMemory(true)//是否缓存在内存中
                .cacheOnDisc(true)  //是否缓存在磁盘上
                .build();


        mVideoThumbLoader = new VideoThumbLoader(context);

    }

    /**
     * Appends a page of items and redraws; a null page is ignored and leaves the list unchanged.
     */
    public void addData(List<HotspotListBean.DataBean> articles) {

        if (articles != null) {
            this.mArticles.addAll(articles);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show at the next
     * redraw and need notifyDataSetChanged to keep the view in step.
     */
    public List<HotspotListBean.DataBean> getData() {
        return mArticles;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public HotspotListBean.DataBean getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id is not tied to an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Layout choice: type "1" with two or more files gets the three-image row, type "1" with
        // fewer files gets the one-image row, and any other type gets the video row. getType is
        // compared with equals on the value itself, so it has to be non-null.
        HotspotListBean.DataBean dataBean = getItem(position);
        //根据不同的类型显示不同的布局
        if (dataBean.getType().equals("1")) {
            if (dataBean.getFile().size() > 1) {//三个缩略图
                ViewHodler viewHodler;
                // The list can hand back a row built for a different layout, because the adapter
                // declares no view types. The instanceof check reuses the row only when it carries
                // this holder; otherwise a fresh three-image row is inflated.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHodler) {
                    viewHodler = (ViewHodler) convertView.getTag();
                } else {
                    viewHodler = new ViewHodler();

                    convertView = View.inflate(context, R.layout.hotspot_itme_three_img_view, null);
                    viewHodler.image_icon1 = convertView.findViewById(R.id.ariticle_img_1);
                    viewHodler.image_icon2 = convertView.findViewById(R.id.ariticle_img_2);
                    viewHodler.image_icon3 = convertView.findViewById(R.id.ariticle_img_3);
                    viewHodler.title = convertView.findViewById(R.id.article_itme_title);
                    viewHodler.readnum = convertView.findViewById(R.id.article_read_num);
                    viewHodler.date = convertView.findViewById(R.id.article_itme_time);
                    viewHodler.authorname = convertView.findViewById(R.id.author_name);
                    convertView.setTag(viewHodler);
                }
                // Image loads are skipped when any of the three image views is missing from the
                // layout, but the text fields below are still set.
                if (viewHodler.image_icon1 != null && viewHodler.image_icon2 != null && viewHodler.image_icon3 != null) {

                    // Shared by all three slots; each slot either assigns a fresh address or
                    // passes null, so no slot loads the previous slot's address.
                    String filePath = null;
                    // The size check always holds in this branch. A missing or empty entry loads an
                    // empty address into its slot, so a recycled row shows the empty-address image
                    // and not another article's picture.
                    if (dataBean.getFile().size() >= 1 && !TextUtils.isEmpty(dataBean.getFile().get(0))) {
                        // Example: an entry "a/b.jpg" becomes the host prefix followed by
                        // "/a/b.jpg", while an entry that already starts with the prefix is used
                        // unchanged.
                        if (!dataBean.getFile().get(0).startsWith("http://media.example")) {
                            //相对路径补全为完整地址
                            filePath = "http://media.example/" + dataBean.getFile().get(0);
                        } else {
                            filePath = dataBean.getFile().get(0);
                        }

                        instance.displayImage(filePath, viewHodler.image_icon1, options);

                    } else {
                        instance.displayImage(null, viewHodler.image_icon1, options);
                    }
                    if (dataBean.getFile().size() >= 2 && !TextUtils.isEmpty(dataBean.getFile().get(1))) {
                        if (!dataBean.getFile().get(1).startsWith("http://media.example")) {
                            //相对路径补全为完整地址
                            filePath = "http://media.example/" + dataBean.getFile().get(1);
                        } else {
                            filePath = dataBean.getFile().get(1);
                        }
                        instance.displayImage(filePath, viewHodler.image_icon2, options);
                    } else {
                        instance.displayImage(null, viewHodler.image_icon2, options);
                    }
                    // Entries past the third are never shown; with exactly two files the third
                    // slot gets the empty address.
                    if (dataBean.getFile().size() >= 3 && !TextUtils.isEmpty(dataBean.getFile().get(2))) {
                        if (!dataBean.getFile().get(2).startsWith("http://media.example")) {
                            //相对路径补全为完整地址
                            filePath = "http://media.example/" + dataBean.getFile().get(2);
                        } else {
                            filePath = dataBean.getFile().get(2);
                        }
                        instance.displayImage(filePath, viewHodler.image_icon3, options);
                    } else {
                        instance.displayImage(null, viewHodler.image_icon3, options);
                    }
                }
                // Texts are set outside the image guard, so every bind overwrites the recycled
                // row's old texts.
                viewHodler.title.setText(dataBean.getTitle());
                viewHodler.readnum.setText(dataBean.getRead_num());
                viewHodler.date.setText(dataBean.getTime_text());
                viewHodler.authorname.setText(dataBean.getNickname());
            } else {//一个缩略图
                // Reached for type "1" with zero or one file; the code below reads the first entry
                // without a size check, so it relies on the item having at least one file.
                OneViewHolder viewHodler;
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof OneViewHolder) {
                    viewHodler = (OneViewHolder) convertView.getTag();
                } else {
                    viewHodler = new OneViewHolder();

                    convertView = View.inflate(context, R.layout.hotspot_itme_img_view, null);
                    viewHodler.image_icon = convertView.findViewById(R.id.ariticle_img);
                    viewHodler.title = convertView.findViewById(R.id.article_itme_title);
                    viewHodler.readnum = convertView.findViewById(R.id.article_read_num);
                    viewHodler.date = convertView.findViewById(R.id.article_itme_time);
                    viewHodler.authorname = convertView.findViewById(R.id.author_name);
                    convertView.setTag(viewHodler);
                }
                if (viewHodler.image_icon != null) {
                    String filePath = null;
                    if (!dataBean.getFile().get(0).startsWith("http://media.example")) {
                        //相对路径补全为完整地址
                        filePath = "http://media.example/" + dataBean.getFile().get(0);
                    } else {
                        filePath = dataBean.getFile().get(0);
                    }
                    instance.displayImage(filePath, viewHodler.image_icon, options);

                }
                viewHodler.title.setText(dataBean.getTitle());
                viewHodler.readnum.setText(dataBean.getRead_num());
                viewHodler.date.setText(dataBean.getTime_text());
                viewHodler.authorname.setText(dataBean.getNickname());
            }
        } else {
            // Video rows are reused only when the recycled row carries a video holder; otherwise a
            // new controller and player row are built together.
            VideoHodler viewHodler;
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof VideoHodler) {
                viewHodler = (VideoHodler) convertView.getTag();
            } else {
                viewHodler = new VideoHodler();

                // Each new row gets its own controller, which stays with that row through the
                // holder and is reused with it on recycle.
                VideoPlayerController controller = new VideoPlayerController(context);
                View videoItemView = View.inflate(context, R.layout.hotspot_itme_video_view, null);
                viewHodler.mVideoPlayer = videoItemView.findViewById(R.id.video_player);
                // setController passes the controller to mVideoPlayer, so the player has to be
                // looked up first, as it is on the line above.
                viewHodler.setController(controller);
                ViewGroup.LayoutParams vlayoutParams = viewHodler.mVideoPlayer.getLayoutParams();
                float widthPixels = videoItemView.getResources().getDisplayMetrics().widthPixels;
                float dimension = videoItemView.getResources().getDimension(R.dimen.layout_left_right);
                //播放器宽度为屏宽减去左右边距，高度按16:9计算
                vlayoutParams.width = (int) (widthPixels - dimension);
                // Example: with a 1080 px screen and a 30 px margin the width is 1050, and the
                // height is 1050*9/16 = 590.625, truncated to 590.
                vlayoutParams.height = (int) (vlayoutParams.width * 9.0f / 16);
                viewHodler.mVideoPlayer.setLayoutParams(vlayoutParams);
                viewHodler.title = videoItemView.findViewById(R.id.article_itme_title);
                viewHodler.readnum = videoItemView.findViewById(R.id.article_read_num);
                viewHodler.date = videoItemView.findViewById(R.id.article_itme_time);
                viewHodler.authorname = videoItemView.findViewById(R.id.author_name);

                // The tag goes on the item view, which becomes the returned row, so a later
                // recycle finds the holder.
                videoItemView.setTag(viewHodler);
                convertView = videoItemView;
            }
            if (viewHodler.mVideoPlayer != null) {
                String filePath = null;
                if (!dataBean.getFile().get(0).startsWith("http://media.example")) {
                    //相对路径补全为完整地址
                    filePath = "http://media.example/" + dataBean.getFile().get(0);
                } else {
                    filePath = dataBean.getFile().get(0);
                }
                // Title and source are set again on every bind, so a reused player takes the new
                // item's video.
                viewHodler.mController.setTitle(dataBean.getTitle());
                viewHodler.mVideoPlayer.setUp(filePath, null);
                // The share and back controls are looked up from the player's root view and hidden
                // when they are present.
                TextView share = viewHodler.mVideoPlayer.getRootView().findViewById(R.id.share);
                if (share != null) share.setVisibility(View.GONE);
                ImageView back =  viewHodler.mVideoPlayer.getRootView().findViewById(R.id.back);
                if (back != null) back.setVisibility(View.GONE);
                // The cover image is loaded from the same video address into the controller's
                // image view, which is then center-cropped.
                ResourceUtil.loadVideoScreenshot(context, filePath, viewHodler.mController.imageView(), 1000);
                // Cleared on every bind so a recycled row shows no leftover length text.
                viewHodler.mController.setLength("");
                viewHodler.mController.imageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            //标题不显示
            viewHodler.title.setVisibility(View.GONE);
            viewHodler.readnum.setText(dataBean.getRead_num());
            viewHodler.date.setText(dataBean.getTime_text());
            viewHodler.authorname.setText(dataBean.getNickname());
        }
        return convertView;
    }

    /**
     * Holder for the three-image layout; all of its fields are filled once, when the row is
     * inflated.
     */
    class ViewHodler {
        public TextView title;
        public TextView readnum;
        public TextView date;
        public ImageView image_icon1, image_icon2, image_icon3;
        public TextView authorname;

    }

    class OneViewHolder {
        public TextView title;
        public TextView readnum;
        public TextView date;
        public ImageView image_icon;
        public TextView authorname;

    }


    /**
     * Holder for the video layout; mController is assigned only through setController.
     */
    class VideoHodler {
        public TextView title;
        public TextView readnum;
        public TextView date;
        public VideoPlayer mVideoPlayer;
        public VideoPlayerController mController;
        public TextView authorname;

        /**
         * Stores the controller and attaches it to the player after setting a fixed player type;
         * mVideoPlayer has to be assigned before this is called.
         */
        void setController(VideoPlayerController controller) {
            mController = controller;
            mVideoPlayer.setPlayerType(222);
            mVideoPlayer.setController(mController);
        }

    }
}

/*
 * Shows a growing list of hotspot article beans as rows. Each row has a cover image or video
 * frame, the author's avatar and name, a coin count, a read count and the collection state.
 * addData appends batches and redraws. getView inflates or reuses a row whose child views are
 * cached in a ViewHodler tag, then binds every field from the bean at that position. Cover and
 * avatar URLs load through the shared ImageLoader, while video entries get a frame through
 * ResourceUtil.loadVideoScreenshot. The showInfo flag set at construction decides whether each
 * row's info section is visible.
 */
package com.android.tiantianhaokan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.util.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OfChoiceListAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only holds the holder of the row being bound at that
     * moment.
     */
    private ViewHodler viewholder;
    private List<HotspotListBean.DataBean> mArticles = new ArrayList<>();
    private ImageView mImageView;
    private Context context;
    private ImageLoader instance;
    private DisplayImageOptions options;

    private boolean mFirst = true;
    /**
     * Always set from the constructor argument, so the default is overwritten.
     */
    private boolean mShowInfo = true;


    public OfChoiceListAdapter(Context context, boolean showInfo) {
        this.context = context;
        this.mShowInfo = showInfo;
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.def_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.def_image) // resource or drawable
                .showImageOnFail(R.drawable.def_image) // resource or drawable
                .cacheInMemory(true) // default is false
                .cacheOnDisc(true) // default is false
                .build();
    }

    /**
     * A null batch is ignored, and entries repeated across batches are all kept.
     */
    public void addData(List<HotspotListBean.DataBean> datas) {
        if (datas != null) {
            mArticles.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself. A caller that changes it must call notifyDataSetChanged.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotspotListBean.DataBean mDataBean = getItem(position);
        // Each child view is looked up only when a row is first inflated. Recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewholder = new ViewHodler();
            convertView = View.inflate(context, R.layout.ofchoice_itme_img_view, null);
            viewholder.ofchoiceTitle = convertView.findViewById(R.id.article_itme_title);
            viewholder.ofchoicecoent = convertView.findViewById(R.id.article_itme_content);
            viewholder.ofchoiceimg = convertView.findViewById(R.id.ariticle_img);
            viewholder.playimg = convertView.findViewById(R.id.play_img);
            viewholder.authorimg = convertView.findViewById(R.id.author_img);
            viewholder.authorname = convertView.findViewById(R.id.author_name);
            viewholder.ofchoicettxlayout = convertView.findViewById(R.id.ofchoice_ttx_layout);
            viewholder.ttxnum = convertView.findViewById(R.id.ofchoice_ttx_num);
            viewholder.ofchoicereadnum = convertView.findViewById(R.id.article_read_num);
            viewholder.collectionimg = convertView.findViewById(R.id.ariticle_collection);
            viewholder.collectionnum = convertView.findViewById(R.id.ariticle_collection_num);
            viewholder.Info = convertView.findViewById(R.id.info);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHodler) convertView.getTag();
        }
        // Visibility is set on every bind, in both branches, because a recycled row keeps whatever
        // visibility it had before.
        if (mShowInfo) viewholder.Info.setVisibility(View.VISIBLE);
        else viewholder.Info.setVisibility(View.GONE);

        viewholder.ofchoiceTitle.setText(mDataBean.getTitle());
        viewholder.ofchoicecoent.setText(mDataBean.getDesc());
        String url;

        // Type "1" is an image article, anything else is a video
        if (mDataBean.getType().equals("1")) {
            // Only the first file entry is shown, and getFile() must hold at least one entry or
            // get(0) throws. A relative entry gets the host string plus a "/" separator, so
            // "a/b.jpg" becomes the prefix followed by "/a/b.jpg".
            url = mDataBean.getFile().get(0);
            if (!url.startsWith("http://cdn.example"))
                url = "http://cdn.example" + "/" + mDataBean.getFile().get(0);
            instance.displayImage(url, viewholder.ofchoiceimg, options);
            viewholder.playimg.setVisibility(View.GONE);
        } else {
            url = mDataBean.getFile().get(0);
            if (!url.startsWith("http://cdn.example"))
                url = "http://cdn.example" + "/" + mDataBean.getFile().get(0);
            // Video entries load a frame from the video URL into the same image view and show the
            // play icon. The image branch hides that icon, so a recycled row does not keep a stale
            // one.
            ResourceUtil.loadVideoScreenshot(context, url, viewholder.ofchoiceimg, 1000L);
            viewholder.playimg.setVisibility(View.VISIBLE);
        }

        // Unlike the cover URL, a null avatar goes to the loader unchanged, and the empty-URI
        // placeholder is shown.
        url = mDataBean.getAvatar();
        if (url != null &&!url.startsWith("http://cdn.example"))
            url = "http://cdn.example" + "/" + mDataBean.getAvatar();
        instance.displayImage(url, viewholder.authorimg, options);
        viewholder.authorname.setText(mDataBean.getNickname());
        // The coin text is parsed as a float, so "0" or "0.00" hides the coin layout, and any
        // positive value shows the raw string. A null or non-numeric value makes parseFloat throw.
        if (Float.parseFloat(mDataBean.getTtx_coin()) > 0) {
            viewholder.ofchoicettxlayout.setVisibility(View.VISIBLE);
            viewholder.ttxnum.setText(mDataBean.getTtx_coin());
        } else {
            viewholder.ofchoicettxlayout.setVisibility(View.GONE);
        }
        viewholder.ofchoicereadnum.setText(mDataBean.getRead_num());
        // "0" means not collected and shows the plain icon. Any other value, null included, shows
        // the clicked icon, since the constant is compared first.
        if ("0".equals(mDataBean.getIs_collect())) {
            viewholder.collectionimg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sc));
        } else {
            viewholder.collectionimg.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sc_click));
        }
        viewholder.collectionnum.setText(mDataBean.getCollect_num());
        return convertView;
    }

    class ViewHodler {
        public TextView ofchoiceTitle;
        public TextView ofchoicecoent;
        public ImageView ofchoiceimg;
        public ImageView playimg;
        public TextView authorname;
        public TextView ofchoicereadnum;
        public View ofchoicettxlayout;
        public ImageView collectionimg;
        public CircleImageView authorimg;
        public TextView collectionnum;
        public TextView ttxnum;
        public View Info;
    }

}
